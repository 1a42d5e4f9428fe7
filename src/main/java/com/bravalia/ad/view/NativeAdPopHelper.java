/*
 * Shows a native ad view inside an AdDialog and manages its close buttons, the countdown and
 * teardown. showNativeAd inflates the pop layout and places the ad view in it. It then shows the
 * dialog, which renders the ad in its show callback, and configures the close controls 300 ms
 * later. Setters read during that build (back cancel, dim, close time, bottom close button) must
 * be called before showNativeAd. The countdown ticks once per second on a main-looper handler.
 * Dismissal releases the ad and calls the listener, unless it came from noChannelPlatformsDismiss,
 * which only closes the window.
 */
package com.bravalia.ad.view;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravalia.ad.ad.adapter.AdapterAdLoaderImp;
import com.bravalia.ad.ad.bean.AdPlatforms;
import com.bravalia.ad.ad.bean.BHNativeAdInfo;
import com.bravalia.ad.ad.listener.BHNativeAdListener;
import com.bravalia.ad.ad.utils.BHAdUtil;
import com.bravalia.ad.util.ALog;

import java.lang.ref.WeakReference;

import ad.internal.LayoutIds;
import ad.internal.RootViewGroupCache;
import ad.internal.ViewIds;

/**
 * 信息流广告弹窗
 */
public class NativeAdPopHelper implements DialogInterface.OnDismissListener, View.OnClickListener, View.OnTouchListener {

    private String TAG = "NativeAdPopHelper--";
    private AdDialog adDialog;
    private Handler handler;
    private BHNativeAdListener mBHNativeAdListener;
    private INativeAdPop nativeAdInfo;
    /**
     * Auto-close delay in milliseconds; 0 or less hides the countdown label and never starts the
     * countdown.
     */
    private long mCloseTime;

    /**
     * Whole seconds left, written to mTvCloseTime on every tick.
     */
    private long mRemainingSeconds;
    private boolean mIsBackDismiss;
    private boolean mIsOutsideCancel;

    private WeakReference<Context> contextRef;
    private TextView mTvCloseTime;
    private float mAmount;
    private boolean mIsViewBottomCloseView;
    private boolean mKeen;
    private boolean isSetLifeCycle = true;//是否绑定页面的生命周期
    /**
     * Ensures the countdown starts at most once, though both setCloseView and
     * noChannelPlatformsAutoClose call autoClose.
     */
    private boolean isRunAutoClose;

    /**
     * Set just before a dismiss that must skip releasing the ad and the close callback; onDismiss
     * clears it again.
     */
    private boolean isNoChannelPlatforms;

    public NativeAdPopHelper(Activity activity) {
        this(activity, -1);
    }

    public NativeAdPopHelper(Activity activity, int topY, boolean isSetLifeCycle) {
        this(activity, topY);
        this.isSetLifeCycle = isSetLifeCycle;
    }

    /**
     * The dialog and handler are created only if the activity's decor view can be read; otherwise
     * both stay null.
     */
    public NativeAdPopHelper(Activity activity, int topY) {
        if (activity != null) {
            this.contextRef = new WeakReference<>(activity);
            if (getDecorView() != null) {
                this.adDialog = new AdDialog(activity, topY);
                adDialog.setOnDismissListener(this);
                handler = new Handler();
            }
        }


    }

    public void showNativeAd(final INativeAdPop info) {
        if (info != null) {
            if (this.contextRef == null || this.contextRef.get() == null)
                return;
            // An ad that has already been released is never shown.
            if (info.isReleased()) return;
            this.nativeAdInfo = info;
            final ViewGroup contentView = (ViewGroup) LayoutInflater.from(contextRef.get()).inflate(LayoutIds.bh_layout_native_ad_pop, null);
            View decorView = getDecorView();
            if (contentView != null && decorView != null) {
                RootTouchViewGroup touchViewGroup = contentView.findViewById(ViewIds.rootTouchGroup);
                touchViewGroup.touchEnabled = true;
                // Stores the touch-recording root view in RootViewGroupCache under the ad's
                // platform position id.
                RootViewGroupCache.putGroup(info.getPlatformPosId(), touchViewGroup);
                View view = info.getNativePopView();
                // An ad view that already has a parent counts as shown before, so nothing is built
                // and an error is logged.
                if (view != null && view.getParent() == null) {
                    initContentView(contentView, view);
                    initAdDialog(contentView);
                    // Close buttons and the countdown are set up 300 ms after the dialog is shown.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            setCloseView(contentView);
                        }
                    }, 300L);
                } else {
                    ALog.e("信息流", "show 只能调用一次");
                    return;
                }
            }
        }
    }

    private void setCloseView(ViewGroup contentView) {
        try {
            // Sets the countdown label's visibility: visible only when a positive close time was
            // set.
            int showAutoClose = (mCloseTime > 0) ? View.VISIBLE : View.GONE;
            //设置是否显示自动关闭按钮及值
            View llAutoCloseView = contentView.findViewById(ViewIds.layout_auto_close);
            llAutoCloseView.setVisibility(showAutoClose);
            ImageView bottomCloseView = contentView.findViewById(ViewIds.layout_native_ad_pop_close_iv_bottom);
            if (mIsViewBottomCloseView) {
                bottomCloseView.setVisibility(View.VISIBLE);
            } else {
                bottomCloseView.setVisibility(View.GONE);
            }
            //其他非无渠道平台需要显示关闭按钮和处理自动关闭
            if (!isPlatformsOfNoChannel()) {
                // Starts the countdown only for zhike and channel ads; other platforms rely on
                // noChannelPlatformsAutoClose.
                autoClose();
                ImageView closeViewTopView = contentView.findViewById(ViewIds.layout_native_ad_pop_close_iv);
                closeViewTopView.setVisibility(View.VISIBLE);
            }

        } catch (Throwable e) {
        }

    }

    /**
     * 渲染信息广告
     */
    private void renderAd(ViewGroup ad) {
        try {
            this.nativeAdInfo.render(ad);
        } catch (Throwable e) {
        }

    }


    private void initAdDialog(final ViewGroup contentView) {
        try {
            // Uses the values from setCancelable and the outside-touch flag, so both must be set
            // before showNativeAd.
            adDialog.setCancelable(this.mIsBackDismiss);
            adDialog.setCanceledOnTouchOutside(this.mIsOutsideCancel);
            adDialog.setContentView(contentView);
            // The ad is rendered into the content view only once the dialog reports it is shown.
            adDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    renderAd(contentView);
                }
            });
            // Ads from platforms other than zhike and channel make the dialog ignore a number of
            // back presses.
            if (isPlatformsOfNoChannel()) adDialog.noChannelSetTouch();
            adDialog.show();
            // Dim is applied after show; the default amount of 0 becomes 0.1 inside AdDialog.
            adDialog.setDimAmount(mAmount);
            String platform = nativeAdInfo.getPlatform();
            if (platform.equals(AdPlatforms.gdt.name()) || platform.equals(AdPlatforms.csj.name())) {
                adDialog.setSize(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            } else {
                adDialog.setSize(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }

        } catch (Throwable e) {
        }
    }

    private void initContentView(final ViewGroup contentView, View ad) {
        try {
            LinearLayout autoCloseView = contentView.findViewById(ViewIds.layout_auto_close);
            ImageView closeView = contentView.findViewById(ViewIds.layout_native_ad_pop_close_iv_bottom);
            RelativeLayout renderView = contentView.findViewById(ViewIds.layoutAd);
            mTvCloseTime = contentView.findViewById(ViewIds.tv_close_time);
            if (this.mIsViewBottomCloseView) {
                closeView.setVisibility(View.VISIBLE);
            } else {
                closeView.setVisibility(View.GONE);
            }
            renderView.removeAllViews();
            renderView.addView(ad, 0);
            // One bitmap, decoded from the Base64 data in AdapterAdLoaderImp, serves both close
            // buttons.
            byte[] decode = Base64.decode(AdapterAdLoaderImp.mCloseBitmap64, Base64.DEFAULT);
            Bitmap bitmap = BitmapFactory.decodeByteArray(decode, 0, decode.length);
            closeView.setImageBitmap(bitmap);
            // The countdown row starts hidden; setCloseView later decides whether it appears.
            autoCloseView.setVisibility(View.GONE);
            closeView.setOnClickListener(this);

            // A top close button inside the ad view starts hidden; setCloseView shows it only for
            // zhike and channel ads.
            ImageView imageView = ad.findViewById(ViewIds.layout_native_ad_pop_close_iv);
            if (imageView != null) {
                imageView.setVisibility(View.GONE);
                imageView.setImageBitmap(bitmap);
                imageView.setOnClickListener(this);
            }
        } catch (Throwable e) {
        }

    }

    /**
     * 平台不是智客和信息流渠道时返回true，此时不显示关闭按钮也不自动关闭
     */
    private boolean isPlatformsOfNoChannel() {
        try {
            String platform = nativeAdInfo.getPlatform();
            if ((platform.equals(AdPlatforms.zhike.name()))
                    || (platform.equals(AdPlatforms.channel.name()))
            ) {
            } else {
                return true;
            }
        } catch (Throwable e) {
            // A null ad or null platform throws here, so it is treated as a no-channel platform.
            return true;
        }

        return false;
    }

    private boolean isCloseAdView(View v) {
        try {
            return v.getId() == ViewIds.layout_native_ad_pop_close_iv || v.getId() == ViewIds.layout_native_ad_pop_close_iv_bottom;
        } catch (Throwable e) {
        }

        // If reading the id throws, the view is treated as a close button.
        return true;
    }

    private View getDecorView() {
        try {
            return (this.contextRef != null && this.contextRef.get() != null)
                    ? ((Activity) this.contextRef.get()).getWindow().getDecorView()
                    : null;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    public void setCancelable(boolean isBackDismiss) {
        this.mIsBackDismiss = isBackDismiss;
    }

    public void setCanceledOnTouchOutside(boolean isOutsideCancel) {

    }

    public void setNativeAdListener(BHNativeAdListener BHNativeAdListener) {
        mBHNativeAdListener = BHNativeAdListener;
    }

    public void closeAd() {
        try {
            if (adDialog != null) {
                adDialog.dismiss();
            }
        } catch (Throwable e) {
        }

    }

    public void setCloseTime(long milliseconds) {
        mCloseTime = milliseconds;
    }

    public void setDimAmount(float amount) {
        this.mAmount = amount;
    }

    public void setIsViewBottomCloseView(boolean isViewBottomCloseView) {
        mIsViewBottomCloseView = isViewBottomCloseView;
    }


    /**
     * Handles message 1 as a countdown tick. With a close time of 3000 ms, the label shows 3, 2, 1
     * and then 0, when the ad closes, about three seconds after the start.
     */
    private Handler mCloseHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                if (msg.what == 1) {
                    mTvCloseTime.setText(String.valueOf(mRemainingSeconds));
                    if (mRemainingSeconds == 0) {
                        closeAd();
                    } else {
                        // While lifecycle binding is on and isActResume returns false, ticks keep
                        // coming but the count does not drop, so the countdown pauses.
                        if (!isSetLifeCycle || nativeAdInfo == null || nativeAdInfo.isActResume())
                            mRemainingSeconds = mRemainingSeconds - 1;
                        mCloseHandler.sendEmptyMessageDelayed(1, 1000);

                    }

                }
            } catch (Throwable e) {
            }

        }
    };

    private void autoClose() {
        ALog.d(TAG, "autoClose");
        if (!isRunAutoClose && (mCloseHandler != null) && mCloseTime > 0) {
            isRunAutoClose = true;
            // Integer division drops the remainder, so 2500 ms counts down from 2 seconds.
            mRemainingSeconds = mCloseTime / 1000;
            mCloseHandler.sendEmptyMessage(1);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        try {

            ALog.d(TAG, "onDismiss");
            // Removal from BHAdUtil happens on every dismissal, including the no-channel one.
            BHAdUtil.removeNativeAdPopHelper(nativeAdInfo);

            //无渠道平台只关闭弹窗，不释放广告也不回调关闭
            if (this.isNoChannelPlatforms) {
                // Cleared so that a later dismissal goes through the full teardown.
                this.isNoChannelPlatforms = false;
                return;
            }
            if (mCloseHandler != null) {
                // Nulling the handler stops the ticks for good, because autoClose refuses to start
                // when the handler is null.
                mCloseHandler.removeCallbacksAndMessages(null);
                mCloseHandler = null;
            }

            if (nativeAdInfo != null) {
                nativeAdInfo.release();
            }
            // Cancels the pending 300 ms close-control setup if the dialog closes before it runs.
            if (handler != null) handler.removeCallbacksAndMessages(null);
            // The listener gets the ad cast to BHNativeAdInfo; any exception here is swallowed by
            // the surrounding catch.
            if (this.mBHNativeAdListener != null)
                this.mBHNativeAdListener.onAdClose((BHNativeAdInfo) nativeAdInfo);
        } catch (Throwable e) {
        }

    }

    /**
     * 无渠道平台关闭弹窗
     */
    public void noChannelPlatformsDismiss() {
        try {
            if (adDialog != null) {
                // The flag has to be set before dismiss, because onDismiss reads it during that
                // call.
                this.isNoChannelPlatforms = true;
                adDialog.dismiss();
            }
        } catch (Throwable e) {
        }
    }

    /**
     * 处理信息图无渠道后自动关闭
     */
    public void noChannelPlatformsAutoClose() {
        // Does nothing if a countdown has already started, the close time is not positive, or the
        // dialog has been dismissed.
        autoClose();
    }

    public void isKeen(boolean keen) {
        mKeen = keen;
    }


    @Override
    public void onClick(View v) {
        if (isCloseAdView(v)) {
            closeAd();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Closes 200 ms after a press on a close button begins; returning false leaves the touch
        // free for other handlers.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            //延迟关闭，触摸事件不被拦截
            if (isCloseAdView(v)) v.postDelayed(new Runnable() {
                @Override
                public void run() {
                    closeAd();
                }
            }, 200);
        }
        return false;
    }
}
