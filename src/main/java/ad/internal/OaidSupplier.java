/*
 * Contract for an OAID source: a support check, plus a request whose result goes to an IdCallback.
 */
package ad.internal;

public interface OaidSupplier {

    boolean isSupported();

    void requestOaid(IdCallback callback);

}
