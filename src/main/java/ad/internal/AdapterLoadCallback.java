/*
 * Records the outcome of one adapter loader as a state code and calls a LoadFinishListener on each
 * success or failure callback. The listener can then use isLoadSucceed and getLoader to pick a
 * result.
 */
package ad.internal;

import com.bravalia.ad.ad.adapter.AdapterAdLoader;
import com.bravalia.ad.ad.adapter.AdapterAdLoaderCallback;
import com.bravalia.ad.api.bean.PosInfoBean;
import com.bravalia.ad.util.ALog;

/**
 * 适配器加载-状态监听
 */
public class AdapterLoadCallback implements AdapterAdLoaderCallback {
    public AdapterAdLoader loader;
    public LoadFinishListener callback;
    /**
     * 0 加载中，1 成功，-1 失败
     */
    public int loadState;

    /**
     * Uses the runtime class name, so a subclass logs under its own name.
     */
    public String logTag = getClass().getSimpleName();

    public AdapterLoadCallback(AdapterAdLoader loader, LoadFinishListener callback) {
        this.loader = loader;
        this.callback = callback;
        loadState = 0;
    }

    /**
     * Only state 1 counts, so both 0 (still loading) and -1 (failed) give false.
     */
    public boolean isLoadSucceed() {
        return loadState == 1;
    }

    public AdapterAdLoader getLoader() {
        return loader;
    }

    @Override
    public void onLoadAdObjectFailed(PosInfoBean adInfo) {
        ALog.i(logTag, "onLoadAdObjectFailed: " + adInfo);
        // State is set before the listener is notified, so onFinished already sees the final
        // value.
        loadState = -1;
        if (callback != null) {
            callback.onFinished();
        }
    }

    @Override
    public void onLoadAdObjectSucceed(PosInfoBean adInfo) {
        ALog.i(logTag, "onLoadAdObjectSucceed: " + adInfo);
        loadState = 1;
        if (callback != null) {
            callback.onFinished();
        }
    }

    public interface LoadFinishListener {
        void onFinished();
    }

}
