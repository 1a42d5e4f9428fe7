/*
 * Shares webpages, images and videos to WeChat through its open SDK; videos are first tried as a
 * direct send intent. Every SDK send goes through one IWXAPI that getApi creates lazily and caches
 * in a static field, and isWeChatApiSupported reads that same field, so getApi must have run
 * first. Local files become FileProvider content URIs with read access granted to the WeChat
 * package when the installed app's supported API level passes a threshold. Content URIs are
 * granted read access and passed through unchanged.
 */
package com.braviro.photo.watermark_camera.utils;

import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXFileObject;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import app.resources.MipmapRes;

import java.io.File;

/**
 * 微信分享工具类
 *
 * 封装 WXAPIFactory.createWXAPI（微信 SDK 初始化）、SendMessageToWX.Req（发送分享请求）、
 * WXWebpageObject、WXImageObject、WXFileObject（分享对象类型）与 WXMediaMessage（消息载体）等调用，
 * 分享网页、图片与视频。
 */
public class WeChatShareHelper {

    /**
     * Returns true unconditionally; neither the class nor the method is final, so a subclass can
     * override this to stop files from being converted to FileProvider URIs.
     */
    public boolean isFileShareAllowed() {
        return true;
    }

    public void shareImage(Context context, String imagePath, String title) {
        // getApi is called first so that the static api field is set before isWeChatApiSupported
        // reads it below.
        IWXAPI api = getApi(context);
        Uri contentUri = Uri.parse(imagePath);
        // A content URI is handed over directly once WeChat has read permission. A plain path
        // becomes a FileProvider URI only when the API check passes, and is otherwise sent as the
        // raw path.
        boolean isContentUri = "content".equals(contentUri.getScheme());
        String fileUri;
        if (isContentUri) {
            context.grantUriPermission("com.tencent.mm", contentUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            fileUri = imagePath;
        } else if (this.isWeChatApiSupported(context) && this.isFileShareAllowed()) {
            fileUri = getFileShareUri(context, new File(imagePath));
        } else {
            fileUri = imagePath;
        }
        WXMediaMessage msg = new WXMediaMessage();
        msg.title = title;
        WXImageObject imageObject = new WXImageObject();
        imageObject.imagePath = fileUri;
        msg.mediaObject = imageObject;

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The transaction is the bare current time in milliseconds, so two shares in the same
        // millisecond get the same value.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        req.scene = 0;
        api.sendReq(req);
    }

    public void shareVideo(Context context, String videoPath, String title) {
        Uri videoUri = Uri.parse(videoPath);
        boolean isContentUri = "content".equals(videoUri.getScheme());
        File shareFile = null;
        if (!isContentUri) {
            shareFile = new File(videoPath);
        }
        // A non-content path that is not an existing regular file shows a centered toast and
        // returns before any intent is built; shareFile is non-null here because the content check
        // short-circuits first.
        if (!isContentUri && !shareFile.isFile()) {
            com.braviro.photo.watermark_camera.utils.ToastHelper.INSTANCE.showCenterToast(
                    context,
                    "",
                    0);
            return;
        }
        try {
            // First attempt: an explicit send intent to WeChat's ShareImgUI activity that carries
            // the video both as the stream extra and as ClipData.
            Intent shareIntent = new Intent("android.intent.action.SEND");
            shareIntent.addFlags(268435456);
            shareIntent.addFlags(1);
            shareIntent.setType("video/*");
            Uri exportUri = isContentUri ? videoUri
                    : com.braviro.photo.watermark_camera.utils.AndroidUtils.INSTANCE.getFileUri(context,
                            shareFile);
            shareIntent.putExtra("android.intent.extra.STREAM", exportUri);
            ClipData clipData = ClipData.newUri(context.getContentResolver(), title, exportUri);
            shareIntent.setClipData(clipData);
            shareIntent.setPackage("com.tencent.mm");
            shareIntent.setClassName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI");
            context.startActivity(shareIntent);
        } catch (Exception e) {
            IWXAPI api = getApi(context);
            String filePath;
            if (isContentUri) {
                context.grantUriPermission("com.tencent.mm", videoUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                filePath = videoPath;
            } else if (this.isWeChatApiSupported(context) && this.isFileShareAllowed()) {
                filePath = getFileShareUri(context, shareFile);
            } else {
                filePath = videoPath;
            }
            WXMediaMessage msg = new WXMediaMessage();
            msg.title = title;
            msg.description = "" + title;
            WXFileObject fileObject = new WXFileObject();
            fileObject.filePath = filePath;
            msg.mediaObject = fileObject;

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // The file_ prefix sets these transactions apart from image shares, which use the bare
            // timestamp.
            req.transaction = "file_" + System.currentTimeMillis();
            req.message = msg;
            req.scene = 0;
            api.sendReq(req);
        }
    }

    /**
     * Compares WeChat's reported supported API level with a fixed minimum; it reads the static api
     * field and does not use the context.
     */
    public boolean isWeChatApiSupported(Context context) {
        return api.getWXAppSupportAPI() >= 654314752;
    }

    /**
     * Returns null for a null or missing file. The authority is the app's package name plus
     * .fileProvider, and FileProvider.getUriForFile throws if no provider with that authority is
     * declared. The URI gets read access for the WeChat package before it is returned as a string.
     */
    public static String getFileShareUri(Context context, File file) {
        if (file == null || !file.exists()) {
            return null;
        }
        String authority = context.getPackageName() + ".fileProvider";
        Uri uri = FileProvider.getUriForFile(context, authority, file);
        context.grantUriPermission("com.tencent.mm", uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return uri.toString();
    }


    public static IWXAPI api;

    /**
     * Creates the SDK handle once with the application context, so no activity is held, and
     * registers the app ID. Later calls return the cached instance whatever context they pass.
     */
    public static IWXAPI getApi(Context context) {
        if (api == null) {
            api = WXAPIFactory.createWXAPI(context.getApplicationContext(), Config.wxAppId);
            api.registerApp(Config.wxAppId);
        }
        return api;
    }

    public static void shareWebpage(Context context, String title, String description, String url) {
        WXWebpageObject webpageObject = new WXWebpageObject();
        webpageObject.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(webpageObject);
        msg.title = title;
        msg.description = description;
        // The app logo resource is decoded and attached as the message thumbnail.
        Bitmap thumb = BitmapFactory.decodeResource(context.getResources(), MipmapRes.logo);
        msg.setThumbImage(thumb);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = withTimestamp("webpage");
        req.message = msg;
        req.scene = 0;
        getApi(context).sendReq(req);
    }

    /**
     * A null prefix yields just the millisecond timestamp; otherwise the prefix comes first, as in
     * webpage followed by the current milliseconds.
     */
    public static String withTimestamp(String prefix) {
        if (prefix == null) return String.valueOf(System.currentTimeMillis());
        return prefix + System.currentTimeMillis();
    }
}
