package com.braviro.photo.watermark_camera.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.braviro.photo.watermark_camera.utils.Config
import com.braviro.photo.watermark_camera.utils.SupportPaymentCoordinator
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory

/**
 * 微信支付结果回调页：WeChat returns here after a payment; the response goes to
 * SupportPaymentCoordinator, which only records it. The page shows nothing and closes.
 */
class WXPayEntryActivity : Activity(), IWXAPIEventHandler {
    private lateinit var api: IWXAPI

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        api = WXAPIFactory.createWXAPI(this, Config.wxAppId, true)
        handle(intent)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        handle(intent)
    }

    private fun handle(intent: Intent?) {
        // An intent WeChat did not send is not handled; the page closes either way.
        if (intent == null || !runCatching { api.handleIntent(intent, this) }.getOrDefault(false)) finish()
    }

    override fun onReq(req: BaseReq?) {
        finish()
    }

    override fun onResp(resp: BaseResp?) {
        resp?.let(SupportPaymentCoordinator::onPayResponse)
        finish()
    }
}
