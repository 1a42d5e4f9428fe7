/*
 * Single-method callback that receives one boolean outcome.
 */
package ad.internal;

public interface BooleanCallback {
    void onResult(boolean value);
}
