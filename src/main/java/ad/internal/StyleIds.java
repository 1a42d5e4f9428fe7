/*
 * Holds six named int values as public static fields of an abstract class; they are not final, so
 * they are not inlined.
 */
package ad.internal;

public abstract class StyleIds {
    public static int BH_Theme_H5Activity_Solid = 2131951632;
    public static int BH_Theme_Translucent_NoTitleBar = 2131951633;
    public static int BHCustomButtonBarButton = 2131951634;
    public static int BHCustomDialogTitle = 2131951635;
    public static int BHDownloadAlertDialogStyle = 2131951636;
    public static int BHInsertDialogStyle = 2131951637;

}
