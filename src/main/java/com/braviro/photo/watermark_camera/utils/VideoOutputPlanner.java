/*
 * Picks one of three CameraVideoOutputPlan values: a clean-copy request wins even when offline,
 * then offline yields the offline watermarked-only plan, and otherwise the plain watermarked-only
 * plan is used.
 */
package com.braviro.photo.watermark_camera.utils;

/**
 *
 * 根据应用内设置与联网状态决定应保留的已水印副本和可选纯净副本。
 */
public final class VideoOutputPlanner {

    public static final VideoOutputPlanner instance;

    static {
        VideoOutputPlanner planner = new VideoOutputPlanner();
        instance = planner;
    }

    public final CameraVideoOutputPlan planFor(boolean saveCleanCopyRequested, boolean offline) {
        if (saveCleanCopyRequested) return CameraVideoOutputPlan.WATERMARKED_AND_CLEAN;
        if (offline) return CameraVideoOutputPlan.OFFLINE_WATERMARKED_ONLY;
        return CameraVideoOutputPlan.WATERMARKED_ONLY;
    }
}
