/*
 * Both loadImage overloads build a pipeline controller builder, one for a single uri and one for a
 * first-available list. Both then go through setController, which sets auto-play, adapts the
 * caller's listener and passes on the view's current controller before installing the new one. The
 * cache helpers go straight to the shared image pipeline, so every method needs Fresco initialized
 * before it runs.
 */
package com.uc108.ctimageloader;

import android.graphics.drawable.Animatable;
import android.net.Uri;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.uc108.ctimageloader.listener.CtControllerListener;
import com.uc108.ctimageloader.model.CtImageSize;
import com.uc108.ctimageloader.view.CtSimpleDraweView;

/**
 * Loads images into a CtSimpleDraweView through Fresco, which the app initializes.
 */
public class HallImageLoader {
    private static final HallImageLoader instance = new HallImageLoader();

    public static HallImageLoader getInstance() {
        return instance;
    }

    public void loadImage(CtSimpleDraweView simpleDraweeView, Uri uri, boolean autoPlayAnimations, CtControllerListener ctControllerListener) {
        setController(simpleDraweeView, Fresco.newDraweeControllerBuilder().setUri(uri), autoPlayAnimations, ctControllerListener);
    }

    /**
     * Shows the first of the uris that loads, tried in their order.
     */
    public void loadImage(CtSimpleDraweView simpleDraweeView, Uri[] uris, boolean autoPlayAnimations, CtControllerListener ctControllerListener) {
        // Each uri becomes a default ImageRequest, with no resize or other options, at the same
        // index.
        ImageRequest[] requests = new ImageRequest[uris.length];
        for (int i = 0; i < uris.length; i++) {
            requests[i] = ImageRequest.fromUri(uris[i]);
        }
        setController(simpleDraweeView, Fresco.newDraweeControllerBuilder().setFirstAvailableImageRequests(requests),
                autoPlayAnimations, ctControllerListener);
    }

    /**
     * Blocks the calling thread on a disk cache lookup. The string goes through Uri.parse, so it
     * must be the same URI a load used for its entry to be found.
     */
    public boolean isCacheInDisk(String uri) {
        return Fresco.getImagePipeline().isInDiskCacheSync(Uri.parse(uri));
    }

    public void prefetchImage(String url) {
        // Fetches only into the disk cache, without decoding into memory; no caller context is
        // passed.
        Fresco.getImagePipeline().prefetchToDiskCache(ImageRequest.fromUri(url), null);
    }

    private static void setController(CtSimpleDraweView simpleDraweeView, PipelineDraweeControllerBuilder builder,
                                      boolean autoPlayAnimations, CtControllerListener ctControllerListener) {
        // getController is read before setController replaces it, so the builder receives the
        // view's previous controller and can reuse it instead of allocating a fresh one.
        simpleDraweeView.setController(builder
                .setAutoPlayAnimations(autoPlayAnimations)
                .setControllerListener(toControllerListener(ctControllerListener))
                .setOldController(simpleDraweeView.getController())
                .build());
    }

    private static ControllerListener<ImageInfo> toControllerListener(final CtControllerListener ctControllerListener) {
        // A null caller listener leaves the builder with no listener at all instead of a wrapper
        // that would dereference null on its first callback.
        if (ctControllerListener == null) {
            return null;
        }
        // Each callback forwards unchanged except that ImageInfo is reduced to CtImageSize, so
        // callers never handle Fresco image types; a null ImageInfo arrives as a null size.
        return new BaseControllerListener<ImageInfo>() {
            @Override
            public void onSubmit(String id, Object callerContext) {
                ctControllerListener.onSubmit(id, callerContext);
            }

            @Override
            public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
                ctControllerListener.onFinalImageSet(id, CtImageSize.from(imageInfo), animatable);
            }

            @Override
            public void onIntermediateImageSet(String id, ImageInfo imageInfo) {
                ctControllerListener.onIntermediateImageSet(id, CtImageSize.from(imageInfo));
            }

            @Override
            public void onIntermediateImageFailed(String id, Throwable throwable) {
                ctControllerListener.onIntermediateImageFailed(id, throwable);
            }

            @Override
            public void onFailure(String id, Throwable throwable) {
                ctControllerListener.onFailure(id, throwable);
            }

            @Override
            public void onRelease(String id) {
                ctControllerListener.onRelease(id);
            }
        };
    }
}
