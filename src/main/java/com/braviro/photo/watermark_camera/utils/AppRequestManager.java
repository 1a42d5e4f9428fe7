/*
 * Replaces Glide's RequestManager so that every builder it hands out is an AppRequestBuilder and
 * every options object it stores is an AppRequestOptions. The central override is as(Class), which
 * constructs the builder directly. The as*, load and download overrides only cast what the base
 * class returns, so their casts depend on the base class creating builders through as.
 * setRequestOptions converts plain RequestOptions into the app type before handing them on.
 */
package com.braviro.photo.watermark_camera.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.net.URL;

public class AppRequestManager extends RequestManager {

    /**
     * Requests started through this manager follow the given lifecycle, pausing and resuming with
     * it.
     */
    public AppRequestManager(Glide glide, Lifecycle lifecycle, RequestManagerTreeNode treeNode, Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    @Override
    public AppRequestManager addDefaultRequestListener(RequestListener listener) {
        return (AppRequestManager) super.addDefaultRequestListener(listener);
    }

    /**
     * Merges the given options into the current defaults, whereas setDefaultRequestOptions
     * replaces them. Both are synchronized to match the base class.
     */
    @Override
    public synchronized AppRequestManager applyDefaultRequestOptions(RequestOptions options) {
        return (AppRequestManager) super.applyDefaultRequestOptions(options);
    }

    /**
     * Every typed builder starts here. Passing this manager links the builder's requests to the
     * manager's lifecycle.
     */
    @Override
    public AppRequestBuilder as(Class resourceClass) {
        return new AppRequestBuilder(glide, this, resourceClass, context);
    }

    @Override
    public AppRequestBuilder asBitmap() {
        return (AppRequestBuilder) super.asBitmap();
    }

    @Override
    public AppRequestBuilder asDrawable() {
        return (AppRequestBuilder) super.asDrawable();
    }

    @Override
    public AppRequestBuilder asFile() {
        return (AppRequestBuilder) super.asFile();
    }

    @Override
    public AppRequestBuilder asGif() {
        return (AppRequestBuilder) super.asGif();
    }

    @Override
    public synchronized AppRequestManager clearOnStop() {
        return (AppRequestManager) super.clearOnStop();
    }

    /**
     * The returned builder targets a File rather than a decoded image.
     */
    @Override
    public AppRequestBuilder download(Object model) {
        return (AppRequestBuilder) super.download(model);
    }

    @Override
    public AppRequestBuilder downloadOnly() {
        return (AppRequestBuilder) super.downloadOnly();
    }

    @Override
    public AppRequestBuilder load(Bitmap bitmap) {
        return (AppRequestBuilder) super.load(bitmap);
    }

    @Override
    public AppRequestBuilder load(Drawable drawable) {
        return (AppRequestBuilder) super.load(drawable);
    }

    @Override
    public AppRequestBuilder load(Uri uri) {
        return (AppRequestBuilder) super.load(uri);
    }

    @Override
    public AppRequestBuilder load(File file) {
        return (AppRequestBuilder) super.load(file);
    }

    @Override
    public AppRequestBuilder load(Integer resourceId) {
        return (AppRequestBuilder) super.load(resourceId);
    }

    @Override
    public AppRequestBuilder load(Object model) {
        return (AppRequestBuilder) super.load(model);
    }

    @Override
    public AppRequestBuilder load(String string) {
        return (AppRequestBuilder) super.load(string);
    }

    @Override
    public AppRequestBuilder load(URL url) {
        return (AppRequestBuilder) super.load(url);
    }

    @Override
    public AppRequestBuilder load(byte[] bytes) {
        return (AppRequestBuilder) super.load(bytes);
    }

    // 统一包装成 AppRequestOptions，保证链式调用返回本应用的类型
    @Override
    public void setRequestOptions(RequestOptions options) {
        // The options are already the app type, so they pass to the base class unchanged.
        if (options instanceof AppRequestOptions) {
            super.setRequestOptions(options);
            return;
        }
        // Applying onto an empty AppRequestOptions copies every setting from options. The stored
        // object therefore behaves the same, but its setters return the app type.
        super.setRequestOptions(new AppRequestOptions().apply(options));
    }

    @Override
    public synchronized AppRequestManager setDefaultRequestOptions(RequestOptions options) {
        return (AppRequestManager) super.setDefaultRequestOptions(options);
    }
}
