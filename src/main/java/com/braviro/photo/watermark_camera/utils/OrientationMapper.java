/*
 * Maps raw orientation codes into a range that depends on a level, with helpers that test the 0 to
 * 7 and 5 to 7 bands.
 */
package com.braviro.photo.watermark_camera.utils;

/**
 * 方向值映射器，按映射级别将方向值归一化到 0~7 范围。
 */
public final class OrientationMapper {
    public static final OrientationMapper INSTANCE = new OrientationMapper();

    /**
     * 判断方向值是否在 5~7 范围内。
     */
    public static boolean isReversedOrientation(int orientation) {
        return 5 <= orientation && orientation < 8;
    }

    /**
     * 判断方向值是否在 0~7 范围内。
     */
    public static boolean isValidOrientation(int orientation) {
        return orientation >= 0 && orientation < 8;
    }

    /**
     * 将方向值归一化。
     *
     * @param orientation 原始方向值（-1 保持原样）
     * @param level       映射级别：>=3 时 0~7 原样保留，==2 时 0~5 原样保留，其余按表映射；超出范围取 0
     * @return 归一化后的方向值
     */
    public static int normalizeOrientation(int orientation, int level) {
        // -1 passes through unchanged at every level, before any range check.
        if (orientation == -1) return -1;
        Integer direct = null;
        if (level >= 3) {
            boolean valid = isValidOrientation(orientation);
            if (valid) {
                direct = orientation;
            }
            return direct != null ? direct.intValue() : 0;
        }
        if (level == 2) {
            // At level 2, codes 6 and 7 fall outside the range and become 0, unlike level 3 and
            // above.
            boolean valid = orientation >= 0 && orientation < 6;
            if (valid) {
                direct = orientation;
            }
            return direct != null ? direct.intValue() : 0;
        }
        // Below level 2, codes are folded by table: 0 and 1 give 0, 2 and 3 give 1, 4 gives 3, 5
        // gives 4, and anything else gives 0. For example, normalizeOrientation(4, 1) returns 3.
        switch (orientation) {
            case 0:
            case 1:
                return 0;
            case 2:
            case 3:
                return 1;
            case 4:
                return 3;
            case 5:
                return 4;
            default:
                return 0;
        }
    }

    private OrientationMapper() {
    }
}
