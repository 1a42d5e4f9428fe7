/*
 * Declares an empty abstract base type with no members or behavior.
 */
package com.braviro.photo.watermark_camera.video;

public abstract class VideoMarkerBaseI {
}
