/*
 * A Fresco DraweeView subclass whose display hierarchy is built from its own XML attributes. When
 * attributes are given, inflateHierarchy starts from a default builder and applies scale types,
 * placeholder and failure images, border and rounding settings and fade duration. It keeps that
 * builder in a field and sets the hierarchy it builds. setRoundAsCircle and setRoundRaidus later
 * edit the kept builder's rounding and rebuild the whole hierarchy, so they only act after an XML
 * inflation. setCtGenericDraweeHierarchyBuilder builds a hierarchy from another builder without
 * replacing the kept one.
 */
package com.uc108.ctimageloader.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.GenericDraweeHierarchyInflater;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.DraweeView;
import com.uc108.ctimageloader.R;
import com.uc108.ctimageloader.view.build.CtGenericDraweeHierarchyBuilder;

public class CtSimpleDraweView extends DraweeView<GenericDraweeHierarchy>{
    /**
     * Kept after XML inflation and reused by the rounding setters; null when the view was made
     * without attributes or with a ready hierarchy, in which case those setters do nothing.
     */
    private GenericDraweeHierarchyBuilder builder;
    public String lastSetPicture;

    //圆角参数
    private int roundedCornerRadius = 0;

    //哪些角需要圆角
    private boolean roundTopLeft = true;
    private boolean roundTopRight = true;
    private boolean roundBottomLeft = true;
    private boolean roundBottomRight = true;

    /**
     * With no attributes, inflateHierarchy returns at once, so neither a builder nor a hierarchy
     * is set by this class.
     */
    public CtSimpleDraweView(Context context) {
        super(context);
        inflateHierarchy(context, null);
    }

    public CtSimpleDraweView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateHierarchy(context, attrs);
    }

    public CtSimpleDraweView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflateHierarchy(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CtSimpleDraweView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        inflateHierarchy(context, attrs);
    }

    /**
     * Uses the given hierarchy as is; builder stays null, so the rounding setters have no effect
     * on this view.
     */
    public CtSimpleDraweView(Context context, GenericDraweeHierarchy hierarchy) {
        super(context);
        setHierarchy(hierarchy);
    }

    protected void inflateHierarchy(Context context, AttributeSet attrs) {
        if(attrs != null) {
            // The builder starts from default values because null attributes are passed; only this
            // view's own ct-prefixed attributes are applied on top of it.
            this.builder = GenericDraweeHierarchyInflater.inflateBuilder(context, null);

            TypedArray gdhAttrs = context.obtainStyledAttributes(attrs, R.styleable.CtSimpleDraweView);

            // The -2 default only detects whether the attribute is present; only then is it read
            // again and converted, so an absent attribute keeps the builder's default scale type.
            if(gdhAttrs.getInt(R.styleable.CtSimpleDraweView_ctActualImageScaleType, -2) != -2) {
                this.builder.setActualImageScaleType(getScaleTypeFromXml(gdhAttrs.getInt(R.styleable.CtSimpleDraweView_ctActualImageScaleType, -1)));
            }

            if(gdhAttrs.getInt(R.styleable.CtSimpleDraweView_ctPlaceholderImageScaleType, -2) != -2) {
                this.builder.setPlaceholderImageScaleType(getScaleTypeFromXml(gdhAttrs.getInt(R.styleable.CtSimpleDraweView_ctPlaceholderImageScaleType, -1)));
            }

            Drawable placeholder = getDrawable(context, gdhAttrs, R.styleable.CtSimpleDraweView_ctPlaceholderImage);
            if(placeholder != null) {
                this.builder.setPlaceholderImage(placeholder);
            }

            Drawable failure = getDrawable(context, gdhAttrs, R.styleable.CtSimpleDraweView_ctFailureImage);
            if(failure != null) {
                this.builder.setFailureImage(failure);
            }

            // Unlike the two scale types above, this is always applied: an absent attribute reads
            // -1, which maps to a null scale type.
            this.builder.setFailureImageScaleType(getScaleTypeFromXml(gdhAttrs.getInt(R.styleable.CtSimpleDraweView_ctFailureImageScaleType, -1)));

            // getRoundingParams creates rounding params on first use, so after these four calls
            // the builder always holds non-null rounding params, even when every value is a
            // default.
            getRoundingParams(this.builder).setPadding(gdhAttrs.getDimensionPixelSize(R.styleable.CtSimpleDraweView_ctRoundingBorderPadding, 0));
            getRoundingParams(this.builder).setBorderWidth(gdhAttrs.getDimensionPixelSize(R.styleable.CtSimpleDraweView_ctRoundingBorderWidth, 0));
            getRoundingParams(this.builder).setRoundAsCircle(gdhAttrs.getBoolean(R.styleable.CtSimpleDraweView_ctRoundAsCircle, false));
            getRoundingParams(this.builder).setBorderColor(gdhAttrs.getColor(R.styleable.CtSimpleDraweView_ctRoundingBorderColor, Color.TRANSPARENT));

            this.builder.setFadeDuration(gdhAttrs.getInt(R.styleable.CtSimpleDraweView_ctFadeDuration, 0));

            // Read before recycle below, since the TypedArray must not be used after it is
            // recycled.
            roundedCornerRadius = gdhAttrs.getDimensionPixelSize(R.styleable.CtSimpleDraweView_ctRoundedCornerRadius, roundedCornerRadius);
            gdhAttrs.recycle();
            // Radii go clockwise from top-left. Example: a radius of 8px gives (8, 8, 8, 8), since
            // all four corner flags start true and this class never assigns them; a zero or absent
            // radius leaves the corners as the builder had them.
            if (roundedCornerRadius > 0) {
                getRoundingParams(this.builder).setCornersRadii(roundTopLeft ? roundedCornerRadius : 0,
                        roundTopRight ? roundedCornerRadius : 0,
                        roundBottomRight ? roundedCornerRadius : 0,
                        roundBottomLeft ? roundedCornerRadius : 0);
            }

            // Copies the builder's desired aspect ratio onto the view, then installs the built
            // hierarchy.
            setAspectRatio(this.builder.getDesiredAspectRatio());
            setHierarchy(this.builder.build());
        }
    }

    /**
     * Attaches a fresh RoundingParams when none exists and returns the builder's own instance, so
     * callers mutate it in place and the edits reach every later build.
     */
    private static RoundingParams getRoundingParams(GenericDraweeHierarchyBuilder builder) {
        if (builder.getRoundingParams() == null) {
            builder.setRoundingParams(new RoundingParams());
        }
        return builder.getRoundingParams();
    }

    public void setRoundAsCircle(boolean roundAsCircle) {
        if (builder != null) {
            getRoundingParams(builder).setRoundAsCircle(roundAsCircle);
            // Builds a new hierarchy from the kept builder, replacing any hierarchy set through
            // setCtGenericDraweeHierarchyBuilder.
            setHierarchy(builder.build());
        }
    }

    /**
     * Arguments follow the clockwise order the rounding params expect; a corner whose flag is
     * false gets 0.
     */
    public void setRoundRaidus(int topLeft, int topRight, int bottomRight, int bottomLeft) {
        if (builder != null) {
            getRoundingParams(builder).setCornersRadii(roundTopLeft ? topLeft : 0,
                    roundTopRight ? topRight : 0,
                    roundBottomRight ? bottomRight : 0,
                    roundBottomLeft ? bottomLeft : 0);
            setHierarchy(builder.build());
        }
    }

    private static Drawable getDrawable(Context context, TypedArray gdhAttrs, int attrId) {
        // Resource id 0 means the attribute is unset and is reported as null, so the caller keeps
        // the builder default.
        int drawableId = gdhAttrs.getResourceId(attrId, 0);
        return drawableId == 0 ? null : context.getResources().getDrawable(drawableId);
    }

    /**
     * Maps the XML enum value to a Fresco scale type: -1 means none (null), 0 to 7 map in order,
     * and any other value throws, which aborts view inflation.
     */
    private static ScalingUtils.ScaleType getScaleTypeFromXml(int scaleTypeId) {
        switch(scaleTypeId) {
            case -1:
                return null;
            case 0:
                return ScalingUtils.ScaleType.FIT_XY;
            case 1:
                return ScalingUtils.ScaleType.FIT_START;
            case 2:
                return ScalingUtils.ScaleType.FIT_CENTER;
            case 3:
                return ScalingUtils.ScaleType.FIT_END;
            case 4:
                return ScalingUtils.ScaleType.CENTER;
            case 5:
                return ScalingUtils.ScaleType.CENTER_INSIDE;
            case 6:
                return ScalingUtils.ScaleType.CENTER_CROP;
            case 7:
                return ScalingUtils.ScaleType.FOCUS_CROP;
            default:
                throw new RuntimeException("XML attribute not specified!");
        }
    }

    /**
     * 用传入的构建器生成并设置层级
     */
    public void setCtGenericDraweeHierarchyBuilder(CtGenericDraweeHierarchyBuilder ctGenericDraweeHierarchyBuilder){
        if(ctGenericDraweeHierarchyBuilder == null){
            Log.e("hallimageloader","set CtGenericDraweeHierarchyBuilder null is error");
            return;
        }
        // this.builder is not replaced, so a later setRoundAsCircle or setRoundRaidus call
        // rebuilds from the XML builder instead.
        setHierarchy(ctGenericDraweeHierarchyBuilder.getGenericDraweeHierarchyBuilder().build());
    }
}
