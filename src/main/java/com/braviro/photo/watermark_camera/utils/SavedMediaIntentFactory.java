/*
 * Packs the details of a saved photo or video into the extras of a new Intent that has no action
 * or component set.
 */
package com.braviro.photo.watermark_camera.utils;

import android.content.Intent;
import android.net.Uri;

public final class SavedMediaIntentFactory {
    public static final SavedMediaIntentFactory INSTANCE = new SavedMediaIntentFactory();

    private SavedMediaIntentFactory() {
        super();
    }

    public static Intent buildSavedMediaIntent(String path, Uri uri, String displayName, boolean isVideo) {
        Intent intent = new Intent();
        // A null path, uri or name leaves its extra absent, so readers must handle a missing key.
        // The isVideo flag is always written.
        if (path != null) {
            intent.putExtra("saved_media_path", path);
        }
        if (uri != null) {
            intent.putExtra("saved_media_uri", uri.toString());
        }
        if (displayName != null) {
            intent.putExtra("saved_media_display_name", displayName);
        }
        intent.putExtra("saved_media_is_video", isVideo);
        return intent;
    }
}
