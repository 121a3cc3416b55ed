/*
 * Immutable width and height copied from a Fresco ImageInfo. from gives null for null input, so a
 * listener may receive a null size and must check before reading it.
 */
package com.uc108.ctimageloader.model;

import com.facebook.imagepipeline.image.ImageInfo;

/**
 * 已设置图片的宽高
 */
public class CtImageSize {
    private final int width;
    private final int height;

    private CtImageSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public static CtImageSize from(ImageInfo imageInfo) {
        return imageInfo == null ? null : new CtImageSize(imageInfo.getWidth(), imageInfo.getHeight());
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
