/*
 * Enumerates the five states a batch export can be in; getEntries returns a list of them, built
 * once from values(), in declaration order.
 */
package com.braviro.photo.watermark_camera.model.batch;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum BatchExportStatus {
    PENDING,
    EXPORTING,
    SUCCESS,
    FAILED,
    CANCELLED;

    private static final EnumEntries<BatchExportStatus> $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries<BatchExportStatus> getEntries() {
        return $ENTRIES;
    }
}
