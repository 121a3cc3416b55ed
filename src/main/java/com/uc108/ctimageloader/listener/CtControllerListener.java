/*
 * Callbacks that HallImageLoader forwards from Fresco's controller listener, with image info
 * reduced to CtImageSize; implementers must supply every method, even as an empty body.
 */
package com.uc108.ctimageloader.listener;

import android.graphics.drawable.Animatable;

import com.uc108.ctimageloader.model.CtImageSize;

/**
 * 图片加载过程的回调
 */
public interface CtControllerListener {
    void onSubmit(String id, Object callerContext);

    void onFinalImageSet(String id, CtImageSize imageInfo, Animatable anim);

    void onIntermediateImageSet(String id, CtImageSize imageInfo);

    void onIntermediateImageFailed(String id, Throwable throwable);

    void onFailure(String id, Throwable throwable);

    void onRelease(String id);
}
