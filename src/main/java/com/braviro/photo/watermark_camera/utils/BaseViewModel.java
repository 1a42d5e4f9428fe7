/*
 * Empty abstract class; subclasses inherit no declared members.
 */
package com.braviro.photo.watermark_camera.utils;

abstract public class BaseViewModel {
}
