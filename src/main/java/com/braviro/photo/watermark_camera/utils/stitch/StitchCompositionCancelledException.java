/*
 * Defines a CancellationException subtype with a fixed message, signalling a cancelled stitch
 * composition.
 */
package com.braviro.photo.watermark_camera.utils.stitch;

import java.util.concurrent.CancellationException;

public final class StitchCompositionCancelledException extends CancellationException {
    public StitchCompositionCancelledException() {
        super("Stitch composition was cancelled");
    }
}
