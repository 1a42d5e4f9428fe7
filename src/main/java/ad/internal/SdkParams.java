/*
 * Plain holder for four strings: key, value, label and extra.
 */
package ad.internal;

public class SdkParams {

    public String key;
    public String value;
    public String label;
    public String extra;
}
