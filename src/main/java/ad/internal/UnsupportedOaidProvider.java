/*
 * Fallback supplier that reports no support and answers every request with an "Unsupported"
 * OAIDException, or does nothing when the callback is null.
 */
package ad.internal;

import com.bravalia.ad.cn_oaid.OAIDException;

public class UnsupportedOaidProvider implements OaidSupplier {


    @Override
    public boolean isSupported() {
        return false;
    }

    @Override
    public void requestOaid(IdCallback callback) {
        if (null == callback) {
            return;
        }
        callback.onIdError(new OAIDException("Unsupported"));
    }
}
