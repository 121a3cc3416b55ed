/*
 * Creates one Fresco hierarchy builder from the given Resources and returns that same instance
 * from the getter, so settings made through separate calls accumulate on it.
 */
package com.uc108.ctimageloader.view.build;

import android.content.res.Resources;

import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;

/**
 * 调用方为新层级所做的设置
 */
public class CtGenericDraweeHierarchyBuilder {
    private final GenericDraweeHierarchyBuilder genericDraweeHierarchyBuilder;

    public CtGenericDraweeHierarchyBuilder(Resources resources) {
        genericDraweeHierarchyBuilder = new GenericDraweeHierarchyBuilder(resources);
    }

    public GenericDraweeHierarchyBuilder getGenericDraweeHierarchyBuilder() {
        return genericDraweeHierarchyBuilder;
    }
}
