/*
 * Holds one int identifier per style name in public, non-final static fields of an abstract class,
 * read directly by callers. The values are not compile-time constants. Names are ordered by
 * character code, with all uppercase-initial names before lowercase ones, and the values rise with
 * that order from 2131951616 to 2131952835.
 */
package app.resources;

public abstract class StyleRes {
    public static int ActionContainer = 2131951616;
    public static int ActionIcon = 2131951617;
    public static int ActivityActionContainer = 2131951618;
    public static int ActivityTitleBar = 2131951619;
    /**
     * ActivityTitleBar is 2131951619 and BottomSheetDialog is 2131951918, so the values between
     * them are not listed here.
     */
    public static int BottomSheetDialog = 2131951918;
    public static int BottomSheetStyleWrapper = 2131951919;
    public static int CancelButton = 2131951921;
    public static int CustomBlueButton = 2131951925;
    public static int DialogCancelButton = 2131951929;
    public static int DialogConfirmButton = 2131951930;
    public static int DialogContainer = 2131951931;
    public static int DialogContent = 2131951932;
    public static int DialogTitle = 2131951934;
    public static int FocusButtonNormalStyle = 2131951943;
    public static int FocusButtonSelectedStyle = 2131951944;
    public static int PhotoDetailItemIconStyle = 2131951966;
    public static int PhotoDetailItemStyle = 2131951967;
    public static int PhotoDetailItemTextStyle = 2131951968;
    public static int PrivacyDialogCancelButton = 2131951991;
    public static int PrivacyDialogConfirmButton = 2131951992;
    public static int SettingItemCenterTextStyle = 2131952011;
    public static int SettingItemLinearLayoutStyle = 2131952012;
    public static int SettingItemRightArrow = 2131952013;
    public static int SettingItemTextStyle = 2131952014;
    public static int SettingItemVerticalLinearLayoutStyle = 2131952015;
    public static int SettingLinearLayoutCard = 2131952016;
    public static int SettingSwitchStyle = 2131952017;
    public static int SettingTitleStyle = 2131952018;
    /**
     * Case matters in the ordering: SettingTitleStyle (2131952018) sorts before
     * SettingsItemContainer (2131952019), because 'T' has a lower character code than 's'.
     */
    public static int SettingsItemContainer = 2131952019;
    public static int SettingsItemIcon = 2131952020;
    public static int SettingsItemText = 2131952021;
    public static int SizeSettingItemLinearLayoutStyle = 2131952084;
    public static int SizeSettingItemRightArrow = 2131952085;
    public static int SplashAdActionButton = 2131952087;
    public static int SplashTheme = 2131952088;
    public static int SwitchButtonStyle = 2131952090;
    public static int TabLayoutStyles = 2131952091;
    public static int TabTextStyle = 2131952092;
    /**
     * Theme_WatermarkCamera (2131952315) and Theme_WatermarkCamera_LocalAlbumPreview (2131952316)
     * are adjacent under the prefix-first rule, and TitleBar jumps to 2131952431.
     */
    public static int Theme_WatermarkCamera = 2131952315;
    public static int Theme_WatermarkCamera_LocalAlbumPreview = 2131952316;
    public static int TitleBar = 2131952431;
    public static int TitleText = 2131952432;
    public static int WatermarkMiddleTextStyle = 2131952433;
    public static int WatermarkValueHintStyle = 2131952434;
    public static int WatermarkViewItemStyle = 2131952435;
    public static int WatermarkViewStyle = 2131952436;
    public static int WhiteSeekBarStyle = 2131952437;
    public static int XcTakePhoto = 2131952815;
    /**
     * cameraBottomItem (2131952827) comes after XcTakePhoto (2131952815) because lowercase names
     * sort after every uppercase one.
     */
    public static int cameraBottomItem = 2131952827;
    public static int cameraBottomItemAds = 2131952828;
    public static int cameraBottomItemIndicator = 2131952829;
    public static int cameraBottomItemTextView = 2131952830;
    public static int cameraBottomItemTextViewAds = 2131952831;
    public static int dialog_policy = 2131952833;
    public static int fangdao = 2131952835;
}
