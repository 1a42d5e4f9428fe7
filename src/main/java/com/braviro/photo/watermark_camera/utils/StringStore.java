/*
 * Contract for settable text and a read-only label.
 */
package com.braviro.photo.watermark_camera.utils;

abstract public interface StringStore {
      String getText();
    void setText( String text);

      String getLabel();
}
