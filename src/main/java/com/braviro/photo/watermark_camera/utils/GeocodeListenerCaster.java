/*
 * Casts an object to Geocoder.GeocodeListener; a wrong type throws ClassCastException.
 */
package com.braviro.photo.watermark_camera.utils;

import android.location.Geocoder;

public abstract class GeocodeListenerCaster {
    public static Geocoder.GeocodeListener asGeocodeListener(Object value) {
        return (Geocoder.GeocodeListener) value;
    }
}
