/*
 * Wraps Glide's RequestBuilder so that every chained setter returns an AppRequestBuilder instead
 * of the base type, which lets call sites keep chaining app-typed calls. Each override does no
 * work of its own: it calls the superclass and casts the result. The cast holds only while the
 * superclass returns this builder or a clone of it, because a clone keeps the runtime class.
 * Builders are made either from a Glide instance and request manager or by copying another
 * builder. getDownloadOnlyRequest is the one member that assembles a new builder itself.
 */
package com.braviro.photo.watermark_camera.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.TransitionOptions;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestListener;

import java.io.File;
import java.net.URL;
import java.util.List;

public class AppRequestBuilder extends RequestBuilder implements Cloneable {
    /**
     * Copy constructor that starts from the settings of other but decodes to transcodeClass.
     * getDownloadOnlyRequest uses it to switch the result type to File while keeping everything
     * else.
     */
    public AppRequestBuilder(Class transcodeClass, RequestBuilder other) {
        super(transcodeClass, other);
    }

    /**
     * Fresh builder tied to a Glide instance and to the request manager whose lifecycle owns the
     * requests it starts. AppRequestManager.as calls this constructor, which is why the manager's
     * casts to AppRequestBuilder succeed.
     */
    public AppRequestBuilder(Glide glide, RequestManager requestManager, Class transcodeClass, Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    /**
     * Replaces any listeners set earlier on this builder. Use addListener to keep the existing
     * ones.
     */
    @Override
    public AppRequestBuilder listener(RequestListener listener) {
        return (AppRequestBuilder) super.listener(listener);
    }

    /**
     * Each load overload sets the model this builder will fetch. A second load call on the same
     * builder replaces the earlier model.
     */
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

    /**
     * Accepts any model type. A type that Glide has no loader for does not fail here; it fails
     * later, when the request runs.
     */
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

    /**
     * After lock, a further option change on this builder throws unless autoClone was called. Pair
     * the two when a shared builder must stay reusable.
     */
    @Override
    public AppRequestBuilder lock() {
        return (AppRequestBuilder) super.lock();
    }

    @Override
    public AppRequestBuilder onlyRetrieveFromCache(boolean flag) {
        return (AppRequestBuilder) super.onlyRetrieveFromCache(flag);
    }

    @Override
    public AppRequestBuilder optionalCenterCrop() {
        return (AppRequestBuilder) super.optionalCenterCrop();
    }

    @Override
    public AppRequestBuilder optionalCenterInside() {
        return (AppRequestBuilder) super.optionalCenterInside();
    }

    @Override
    public AppRequestBuilder optionalCircleCrop() {
        return (AppRequestBuilder) super.optionalCircleCrop();
    }

    @Override
    public AppRequestBuilder optionalFitCenter() {
        return (AppRequestBuilder) super.optionalFitCenter();
    }

    @Override
    public AppRequestBuilder optionalTransform(Transformation transformation) {
        return (AppRequestBuilder) super.optionalTransform(transformation);
    }

    @Override
    public AppRequestBuilder optionalTransform(Class resourceClass, Transformation transformation) {
        return (AppRequestBuilder) super.optionalTransform(resourceClass, transformation);
    }

    /**
     * Uses one value for both sides, so override(200) has the same effect as override(200, 200).
     */
    @Override
    public AppRequestBuilder override(int size) {
        return (AppRequestBuilder) super.override(size);
    }

    /**
     * Fixed size in pixels, used instead of the size measured from the target.
     */
    @Override
    public AppRequestBuilder override(int width, int height) {
        return (AppRequestBuilder) super.override(width, height);
    }

    @Override
    public AppRequestBuilder placeholder(int resourceId) {
        return (AppRequestBuilder) super.placeholder(resourceId);
    }

    @Override
    public AppRequestBuilder placeholder(Drawable drawable) {
        return (AppRequestBuilder) super.placeholder(drawable);
    }

    @Override
    public AppRequestBuilder priority(Priority priority) {
        return (AppRequestBuilder) super.priority(priority);
    }

    /**
     * Appends to the listeners already set, unlike listener, which replaces them.
     */
    @Override
    public AppRequestBuilder addListener(RequestListener listener) {
        return (AppRequestBuilder) super.addListener(listener);
    }

    @Override
    public AppRequestBuilder set(Option option, Object value) {
        return (AppRequestBuilder) super.set(option, value);
    }

    /**
     * Merges the given options into this builder. Values the options set win over earlier ones,
     * and setters called after this win again.
     */
    @Override
    public AppRequestBuilder apply(BaseRequestOptions options) {
        return (AppRequestBuilder) super.apply(options);
    }

    @Override
    public AppRequestBuilder signature(Key key) {
        return (AppRequestBuilder) super.signature(key);
    }

    /**
     * Locks this builder and makes each later setter work on a fresh clone, so the original keeps
     * its settings and can be shared.
     */
    @Override
    public AppRequestBuilder autoClone() {
        return (AppRequestBuilder) super.autoClone();
    }

    /**
     * Glide expects a value from 0 to 1 that scales the target size. For example, 0.5 on a 400x300
     * target loads at 200x150.
     */
    @Override
    public AppRequestBuilder sizeMultiplier(float multiplier) {
        return (AppRequestBuilder) super.sizeMultiplier(multiplier);
    }

    @Override
    public AppRequestBuilder centerCrop() {
        return (AppRequestBuilder) super.centerCrop();
    }

    @Override
    public AppRequestBuilder skipMemoryCache(boolean skip) {
        return (AppRequestBuilder) super.skipMemoryCache(skip);
    }

    @Override
    public AppRequestBuilder centerInside() {
        return (AppRequestBuilder) super.centerInside();
    }

    @Override
    public AppRequestBuilder theme(Resources.Theme theme) {
        return (AppRequestBuilder) super.theme(theme);
    }

    @Override
    public AppRequestBuilder circleCrop() {
        return (AppRequestBuilder) super.circleCrop();
    }

    /**
     * Starts a second, smaller load of the same model at this fraction of the size, shown until
     * the full result arrives.
     */
    @Override
    public AppRequestBuilder thumbnail(float sizeMultiplier) {
        return (AppRequestBuilder) super.thumbnail(sizeMultiplier);
    }

    /**
     * The cast holds because cloning copies the object with its runtime class, so the copy is
     * still an AppRequestBuilder.
     */
    @Override
    public AppRequestBuilder clone() {
        return (AppRequestBuilder) super.clone();
    }

    @Override
    public AppRequestBuilder thumbnail(RequestBuilder thumbnailRequest) {
        return (AppRequestBuilder) super.thumbnail(thumbnailRequest);
    }

    @Override
    public AppRequestBuilder decode(Class resourceClass) {
        return (AppRequestBuilder) super.decode(resourceClass);
    }

    @Override
    public AppRequestBuilder thumbnail(List thumbnails) {
        return (AppRequestBuilder) super.thumbnail(thumbnails);
    }

    @Override
    public AppRequestBuilder disallowHardwareConfig() {
        return (AppRequestBuilder) super.disallowHardwareConfig();
    }

    /**
     * Declared final together with the varargs signature, so subclasses cannot change how a
     * thumbnail chain is built.
     */
    @Override
    public final AppRequestBuilder thumbnail(RequestBuilder... thumbnails) {
        return (AppRequestBuilder) super.thumbnail(thumbnails);
    }

    /**
     * Controls only the disk cache. The memory cache is switched separately through
     * skipMemoryCache.
     */
    @Override
    public AppRequestBuilder diskCacheStrategy(DiskCacheStrategy strategy) {
        return (AppRequestBuilder) super.diskCacheStrategy(strategy);
    }

    @Override
    public AppRequestBuilder timeout(int timeoutMs) {
        return (AppRequestBuilder) super.timeout(timeoutMs);
    }

    @Override
    public AppRequestBuilder dontAnimate() {
        return (AppRequestBuilder) super.dontAnimate();
    }

    @Override
    public AppRequestBuilder dontTransform() {
        return (AppRequestBuilder) super.dontTransform();
    }

    @Override
    public AppRequestBuilder transform(Transformation transformation) {
        return (AppRequestBuilder) super.transform(transformation);
    }

    @Override
    public AppRequestBuilder downsample(DownsampleStrategy strategy) {
        return (AppRequestBuilder) super.downsample(strategy);
    }

    @Override
    public AppRequestBuilder transform(Class resourceClass, Transformation transformation) {
        return (AppRequestBuilder) super.transform(resourceClass, transformation);
    }

    @Override
    public AppRequestBuilder encodeFormat(Bitmap.CompressFormat format) {
        return (AppRequestBuilder) super.encodeFormat(format);
    }

    /**
     * Transformations given together are applied in the order passed. A later transform call
     * replaces them rather than adding to them.
     */
    @Override
    public AppRequestBuilder transform(Transformation... transformations) {
        return (AppRequestBuilder) super.transform(transformations);
    }

    @Override
    public AppRequestBuilder encodeQuality(int quality) {
        return (AppRequestBuilder) super.encodeQuality(quality);
    }

    @Override
    public AppRequestBuilder transforms(Transformation... transformations) {
        return (AppRequestBuilder) super.transforms(transformations);
    }

    @Override
    public AppRequestBuilder error(int resourceId) {
        return (AppRequestBuilder) super.error(resourceId);
    }

    @Override
    public AppRequestBuilder transition(TransitionOptions options) {
        return (AppRequestBuilder) super.transition(options);
    }

    @Override
    public AppRequestBuilder error(Drawable drawable) {
        return (AppRequestBuilder) super.error(drawable);
    }

    @Override
    public AppRequestBuilder useAnimationPool(boolean flag) {
        return (AppRequestBuilder) super.useAnimationPool(flag);
    }

    /**
     * When the main load fails, this whole separate request runs instead of showing a fixed
     * drawable.
     */
    @Override
    public AppRequestBuilder error(RequestBuilder errorBuilder) {
        return (AppRequestBuilder) super.error(errorBuilder);
    }

    @Override
    public AppRequestBuilder useUnlimitedSourceGeneratorsPool(boolean flag) {
        return (AppRequestBuilder) super.useUnlimitedSourceGeneratorsPool(flag);
    }

    @Override
    public AppRequestBuilder error(Object model) {
        return (AppRequestBuilder) super.error(model);
    }

    /**
     * A fallback is shown when the model is null, while error covers a load that was attempted and
     * failed.
     */
    @Override
    public AppRequestBuilder fallback(int resourceId) {
        return (AppRequestBuilder) super.fallback(resourceId);
    }

    @Override
    public AppRequestBuilder fallback(Drawable drawable) {
        return (AppRequestBuilder) super.fallback(drawable);
    }

    @Override
    public AppRequestBuilder fitCenter() {
        return (AppRequestBuilder) super.fitCenter();
    }

    @Override
    public AppRequestBuilder format(DecodeFormat format) {
        return (AppRequestBuilder) super.format(format);
    }

    /**
     * Selects the video frame at this time, in microseconds, when the model is a video.
     */
    @Override
    public AppRequestBuilder frame(long frameTimeMicros) {
        return (AppRequestBuilder) super.frame(frameTimeMicros);
    }

    /**
     * Copies this builder into one whose result type is File, then applies Glide's download-only
     * options. The apply runs after the copy so that those options override any copied cache or
     * priority settings. No cast is needed because apply is already overridden to return
     * AppRequestBuilder.
     */
    @Override
    public AppRequestBuilder getDownloadOnlyRequest() {
        return new AppRequestBuilder(File.class, this).apply(RequestBuilder.DOWNLOAD_ONLY_OPTIONS);
    }
}
