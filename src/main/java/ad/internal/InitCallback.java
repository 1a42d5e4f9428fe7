/*
 * Turns a raw RequestCallback response into an init outcome: a parsed InitConfigBean with the
 * result JSON, or a BHAdError with code 102 for a failed request and 101 for empty, rejected or
 * unparsable data.
 */
package ad.internal;

import com.bravalia.ad.api.bean.BaseBean;
import com.bravalia.ad.api.bean.InitConfigBean;
import com.bravalia.ad.exception.BHAdError;
import com.bravalia.ad.http.RequestCallback;

public abstract class InitCallback implements RequestCallback {
    @Override
    public void onFail(Throwable throwable) {
        onInitError(new BHAdError(102, throwable.getMessage()));
    }

    @Override
    public void onSuccess(String result) {
        if (result == null || result.length() <= 0) {
            onInitError(new BHAdError(101, "response data null"));
            return;
        }
        try {
            BaseBean baseBean = BaseBean.toBean(result);
            if (baseBean.isOk()) {
                // The key parameter receives the result JSON. Exceptions thrown inside a
                // subclass's onInitConfig are also caught below, so they end in onInitError with
                // code 101.
                onInitConfig(baseBean.getInitConfig(), baseBean.getResultJson());
            } else {
                onInitError(new BHAdError(101, "response data not ok"));
            }
        } catch (Throwable e) {
            e.printStackTrace();
            onInitError(new BHAdError(101, "response data error"));
        }
    }

    public abstract void onInitConfig(InitConfigBean bean, String key);
    public abstract void onInitError(BHAdError error);
}
