/*
 * Pairs int arrays of attribute identifiers with index fields that give positions in those arrays.
 * Element k is read as Array[Array_name], so each index field must stay aligned with the array
 * entry it names.
 */
package app.resources;

public abstract class StyleableRes {
    public static int[] AutoAlignText = {2130968832, 2130969451};
    /**
     * Having no initializer, this field defaults to 0, so it selects 2130968832;
     * AutoAlignText_maxLength selects element 1, 2130969451.
     */
    public static int AutoAlignText_color;
    public static int AutoAlignText_maxLength = 1;
    /**
     * The array holds 22 consecutive values, from 2130969242 to 2130969263, indexed 0 to 21 by the
     * fields below in name order. For example, SwitchButton[SwitchButton_kswTintColor] is element
     * 21, 2130969263. Inserting an entry means renumbering every later index.
     */
    public static int[] SwitchButton = {2130969242, 2130969243, 2130969244, 2130969245, 2130969246, 2130969247,
            2130969248, 2130969249, 2130969250, 2130969251, 2130969252, 2130969253, 2130969254, 2130969255, 2130969256,
            2130969257, 2130969258, 2130969259, 2130969260, 2130969261, 2130969262, 2130969263};
    /**
     * Index 0 comes from default initialization, not from an explicit value.
     */
    public static int SwitchButton_kswAnimationDuration;
    public static int SwitchButton_kswBackColor = 1;
    public static int SwitchButton_kswBackDrawable = 2;
    public static int SwitchButton_kswBackRadius = 3;
    public static int SwitchButton_kswFadeBack = 4;
    public static int SwitchButton_kswTextAdjust = 5;
    public static int SwitchButton_kswTextExtra = 6;
    public static int SwitchButton_kswTextOff = 7;
    public static int SwitchButton_kswTextOn = 8;
    public static int SwitchButton_kswTextThumbInset = 9;
    public static int SwitchButton_kswThumbColor = 10;
    public static int SwitchButton_kswThumbDrawable = 11;
    public static int SwitchButton_kswThumbHeight = 12;
    public static int SwitchButton_kswThumbMargin = 13;
    public static int SwitchButton_kswThumbMarginBottom = 14;
    public static int SwitchButton_kswThumbMarginLeft = 15;
    public static int SwitchButton_kswThumbMarginRight = 16;
    public static int SwitchButton_kswThumbMarginTop = 17;
    public static int SwitchButton_kswThumbRadius = 18;
    public static int SwitchButton_kswThumbRangeRatio = 19;
    public static int SwitchButton_kswThumbWidth = 20;
    public static int SwitchButton_kswTintColor = 21;
}
