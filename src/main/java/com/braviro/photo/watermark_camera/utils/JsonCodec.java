/*
 * Holds three shared Gson instances behind static helpers that turn parse and serialization
 * failures into null or empty-string results instead of exceptions. The helpers use gson, which
 * skips HTML escaping; gsonSerializeNulls also writes null fields, and gsonPretty indents its
 * output. The methods are static synchronized, so they lock on the JsonCodec class and run one at
 * a time.
 */
package com.braviro.photo.watermark_camera.utils;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Type;

public abstract class JsonCodec {

    public static final Gson gson;
    public static final Gson gsonSerializeNulls;
    public static final Gson gsonPretty;

    static {
        gson = new GsonBuilder().disableHtmlEscaping().create();
        gsonSerializeNulls = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();
        gsonPretty = new GsonBuilder().setPrettyPrinting().create();
    }

    public static synchronized <T> T fromJson(String json, Class<T> type) {
        // Null or empty JSON returns null without calling Gson. A parse failure is logged at debug
        // level when it has a message and also returns null, so callers cannot tell bad input from
        // absent input.
        if (json == null || json.isEmpty()) return null;
        try {
            return gson.fromJson(json, type);
        } catch (Exception e) {
            if (e.getMessage() != null && !e.getMessage().isEmpty()) {
                Log.d("fromJson", e.getMessage());
            }
            return null;
        }
    }

    /**
     * This variant takes a reflect Type for generic targets such as parameterized lists, and
     * prints the stack trace on failure instead of logging.
     */
    public static synchronized <T> T fromJsonType(String json, Type type) {
        if (json == null || json.isEmpty()) return null;
        try {
            return gson.fromJson(json, type);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static synchronized String toJson(Object obj) {
        // A null object gives the empty string, the same result as a serialization failure.
        if (obj == null) return "";
        try {
            return gson.toJson(obj);
        } catch (Exception e) {
            if (e.getMessage() != null && !e.getMessage().isEmpty()) {
                Log.d("toJson", e.getMessage());
            }
            return "";
        }
    }
}
