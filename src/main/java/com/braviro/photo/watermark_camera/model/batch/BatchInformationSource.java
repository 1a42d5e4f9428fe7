/*
 * Names the two places batch processing can take its information from; getEntries lists both
 * constants in declaration order.
 */
package com.braviro.photo.watermark_camera.model.batch;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum BatchInformationSource {
    CURRENT_INFO,
    ORIGINAL_PHOTO;

    private static final EnumEntries<BatchInformationSource> $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries<BatchInformationSource> getEntries() {
        return $ENTRIES;
    }
}
