/*
 * Narrows RequestOptions.apply so that it returns GlideOptions, which lets chained option calls
 * keep the subclass type. The cast depends on super.apply returning its receiver.
 */
package com.cy8018.iptv.util;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;

import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;

/**
 * The RequestOptions that GlideRequests stores; apply keeps the GlideOptions type.
 */
public final class GlideOptions extends RequestOptions {

    @Override
    @NonNull
    @CheckResult
    public GlideOptions apply(@NonNull BaseRequestOptions<?> options) {
        return (GlideOptions) super.apply(options);
    }
}
