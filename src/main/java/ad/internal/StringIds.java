/*
 * Holds three named int values as non-final public static fields.
 */
package ad.internal;

public abstract class StringIds {
    public static int ad_sdk_icon_close = 2131689472;
    public static int ad_sdk_volume_close = 2131689473;
    public static int ad_sdk_volume_open = 2131689474;
}
