/*
 * Decides whether a source is MP4 from either of two MIME types or, failing that, from the ".mp4"
 * extension of a display name or path.
 */
package com.braviro.photo.watermark_camera.video;

import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

public final class Mp4SourceChecker {
    public static final Mp4SourceChecker INSTANCE = new Mp4SourceChecker();

    public final boolean isMp4Source(String mimeType, String fallbackMimeType, String displayName, String filePath) {
        // Kotlin's ignoreCase equals treats a null type as non-matching, so null MIME entries are
        // skipped safely.
        List<String> mimeTypes = CollectionsKt.listOf(mimeType, fallbackMimeType);
        for (String type : mimeTypes) {
            if (StringsKt.equals(type, "video/mp4", true) || StringsKt.equals(type, "application/mp4", true)) {
                return true;
            }
        }
        List<String> names = CollectionsKt.listOf(displayName, filePath);
        for (String name : names) {
            // The extension check ignores case, so "CLIP.MP4" matches.
            if (name != null && StringsKt.endsWith(name, ".mp4", true)) {
                return true;
            }
        }
        return false;
    }
}
