/*
 * Banner loader that inflates a layout with image, close and icon views, then either shows the ad
 * or only preloads its image. readyAdView inflates the layout and wires the click and close
 * handlers; it must run before renderView, which does nothing while mBannerView is null. After the
 * superclass render, renderView checks isShowAd: when true it attaches the banner to the ad's
 * container, loads the image into the view and reports exposure on success; when false it preloads
 * the image and reports ready. A failed image load reports error 302, and a missing view or URL
 * reports error 10, through onAdFailedListener.
 */
package com.bravalia.ad.custom_ad;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bravalia.ad.ad.adapter.AdapterCustomAdLoader;
import com.bravalia.ad.ad.bean.BHAdInfo;
import com.bravalia.ad.ad.bean.BasicBHAdInfoIpl;
import com.bravalia.ad.ad.bean.Cs;
import com.bravalia.ad.ad.impl.BHBannerAd;
import com.bravalia.ad.ad.impl.BHServiceAd;
import com.bravalia.ad.ad.listener.BHBannerAdListener;
import com.bravalia.ad.exception.BHAdError;
import com.bravalia.ad.image.ImageLoaderCallback;
import com.bravalia.ad.util.ALog;
import com.bravalia.ad.util.DisplayUtil;

import ad.internal.ViewIds;
import ad.internal.LayoutIds;

/**
 * 重写自定义Banner广告
 */
public class AdapterCustomBannerAdLoader extends AdapterCustomAdLoader<BHAdInfo, BHBannerAdListener, BHBannerAd> {

    private RelativeLayout mBannerView;//banner 根布局
    private ImageView mImgView;// banner 图片控件
    private ImageView mCloseImgView;

    @Override
    public BHAdInfo createAdInfo() {
        // Wraps the position info together with this loader.
        BHAdInfo adInfo = new BasicBHAdInfoIpl(mPosInfo, this);
        return adInfo;
    }

    /**
     * 把自定义View添加到到父布局中
     */
    private void addAdView( View view ){
        if( mAd != null && mAd.getContainer() != null ) {
            RelativeLayout container = mAd.getContainer();
            if( container != null ) {
                container.addView(view);
                ViewGroup pa = (ViewGroup) container.getParent();
                if (pa != null ) {
                    for( int i = 0; i < pa.getChildCount(); i++ ) {
                        if( pa.getChildAt( i) != container ){
                            pa.removeViewAt( i );
                            i--;
                        }
                    }
                    if( container.getVisibility() != View.VISIBLE ) {
                        container.setVisibility( View.VISIBLE );
                    }
                }
            }
        }else {
            ALog.i(TAG, "addAdView is failed ");
        }
    }

    @Override
    public void readyAdView() {
        // Inflated with no root, so the view takes its layout params from the container it is
        // added to. closeEvent runs next because it needs this view. A tap anywhere on the banner
        // reports a click with source Cs.MC.
        mBannerView = (RelativeLayout)View.inflate(getContext(), LayoutIds.bh_layout_channel_banner,null);
        mImgView = (ImageView) mBannerView.findViewById(ViewIds.channel_banner_iv);
        closeEvent();
        mBannerView.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adClickSource( Cs.MC );
            }
        });
    }


    @Override
    public void renderView() {
        super.renderView();
        try {
            if (mBannerView != null) {
                // If mAdObject is null, the exception is caught below and nothing renders or
                // reports.
                String imgUrl = mAdObject.getImgUrl();
                if (isShowAd()) {
                    addAdView( mBannerView);
                    renderImgView(imgUrl);
                    updateIcon();
                } else {
                    // Preloads without attaching the view.
                    preImgView(imgUrl);
                }
            }
        }catch (Throwable th){

        }
    }

    /**
     * 渲染图片
     */
    private void renderImgView( String url ) {
        if( mImgView != null && !TextUtils.isEmpty(url) ) {
            mImageLoader.loadImage(url, mImgView, new ImageLoaderCallback() {
                @Override
                public void onSuccess() {
                    onAdExposeListener();
                }
                @Override
                public void onError() {
                    onAdFailedListener( new BHAdError( 302,"loadImage error" ));
                }
            });
        }else {
            onAdFailedListener( new BHAdError(10,"iv is null or imgUrl is empty" + url ) );
        }
    }

    /**
     * 预加载素材
     *
     * @param url 素材url
     */
    private void preImgView( String url ) {
        if( mImgView != null && !TextUtils.isEmpty(url) ) {
            mImageLoader.preLoadImage(url, new ImageLoaderCallback() {
                @Override
                public void onSuccess() {
                    onAdReadyListener();
                }
                @Override
                public void onError() {
                    onAdFailedListener( new BHAdError( 302,"loadImage error" ));
                }
            });
        }else {
            onAdFailedListener( new BHAdError(10,"iv is null or imgUrl is empty" + url) );
        }
    }

    /**
     * 显示关闭事件
     */
    private void closeEvent() {
        try {
            //如果设置不显示，不展示关闭按钮
            int closeIconSize = mAd.getCloseIconSize();
            mCloseImgView = (ImageView) mBannerView.findViewById(ViewIds.channel_banner_close_iv);
            ViewGroup.LayoutParams lp = mCloseImgView.getLayoutParams();
            lp.width = DisplayUtil.dp2px(closeIconSize);
            lp.height = DisplayUtil.dp2px(closeIconSize);
            mCloseImgView.setLayoutParams(lp);
            mCloseImgView.setVisibility(mAd.isShowCloseView() ? View.VISIBLE : View.GONE);
            mCloseImgView.setOnClickListener(view -> {
                if( mBannerView != null ) {
                    mBannerView.setVisibility( View.GONE );
                }
                onAdCloseListener();
            });
        }catch (Throwable e){
        }
    }

    /**
     * Icon 样式
     */
    private void updateIcon(){
        if( mAdObject != null && mImageLoader != null ) {
            if( mBannerView != null && !(mAd instanceof BHServiceAd) ) {
                ImageView iv = (ImageView) mBannerView.findViewById(ViewIds.channel_banner_ic_iv);
                iv.setVisibility(View.VISIBLE);
                mImageLoader.loadIcon(mAdObject.getIconUrl(), iv);
            }
        }
    }

}
