/*
 * Builds CtSimpleDraweView instances from programmatic attribute sets and checks the Fresco
 * hierarchy they produce: scale types, placeholder and failure layers, rounding, fade and the
 * builder override. inflate sets every ct attribute except the failure scale type, which each test
 * chooses, and layer picks one child out of the hierarchy's fade drawable.
 */
package com.uc108.ctimageloader.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.facebook.drawee.drawable.FadeDrawable;
import com.facebook.drawee.drawable.ScaleTypeDrawable;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.RoundingParams;
import com.uc108.ctimageloader.R;
import com.uc108.ctimageloader.view.build.CtGenericDraweeHierarchyBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.AttributeSetBuilder;

@RunWith(RobolectricTestRunner.class)
public class CtSimpleDraweViewTest {
    /**
     * Indices of the placeholder and failure children inside the hierarchy's FadeDrawable, as read
     * by layer.
     */
    private static final int PLACEHOLDER_LAYER = 1;
    private static final int FAILURE_LAYER = 5;

    private final Context context = RuntimeEnvironment.getApplication();

    private CtSimpleDraweView inflate(String failureScaleType) {
        // Sizes are in px, so values reach the rounding params without density scaling: 2px
        // padding reads back as 2f.
        AttributeSetBuilder attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.ctActualImageScaleType, "centerCrop")
                .addAttribute(R.attr.ctPlaceholderImageScaleType, "fitEnd")
                .addAttribute(R.attr.ctPlaceholderImage, "@drawable/placeholder")
                .addAttribute(R.attr.ctFailureImage, "@drawable/failure")
                .addAttribute(R.attr.ctRoundingBorderPadding, "2px")
                .addAttribute(R.attr.ctRoundingBorderWidth, "3px")
                .addAttribute(R.attr.ctRoundingBorderColor, "#FF00FF00")
                .addAttribute(R.attr.ctRoundAsCircle, "true")
                .addAttribute(R.attr.ctFadeDuration, "250")
                .addAttribute(R.attr.ctRoundedCornerRadius, "7px");
        if (failureScaleType != null) {
            attrs.addAttribute(R.attr.ctFailureImageScaleType, failureScaleType);
        }
        return new CtSimpleDraweView(context, attrs.build());
    }

    private static Drawable layer(CtSimpleDraweView view, int index) {
        // The top-level drawable's current child is the FadeDrawable that holds the layers; the
        // casts throw ClassCastException if that structure changes.
        return ((FadeDrawable) view.getHierarchy().getTopLevelDrawable().getCurrent()).getDrawable(index);
    }

    @Test
    public void ctAttributesShapeTheHierarchy() {
        CtSimpleDraweView view = inflate("focusCrop");
        GenericDraweeHierarchy hierarchy = view.getHierarchy();
        assertEquals(ScalingUtils.ScaleType.CENTER_CROP, hierarchy.getActualImageScaleType());
        assertTrue(hierarchy.hasPlaceholderImage());
        assertEquals(ScalingUtils.ScaleType.FIT_END, ((ScaleTypeDrawable) layer(view, PLACEHOLDER_LAYER)).getScaleType());
        assertEquals(ScalingUtils.ScaleType.FOCUS_CROP, ((ScaleTypeDrawable) layer(view, FAILURE_LAYER)).getScaleType());
        RoundingParams rounding = hierarchy.getRoundingParams();
        assertEquals(2f, rounding.getPadding(), 0f);
        assertEquals(3f, rounding.getBorderWidth(), 0f);
        assertEquals(0xFF00FF00, rounding.getBorderColor());
        assertTrue(rounding.getRoundAsCircle());
        // One corner radius of 7 fills all eight floats, an x and y pair per corner.
        assertArrayEquals(new float[]{7, 7, 7, 7, 7, 7, 7, 7}, rounding.getCornersRadii(), 0f);
        assertEquals(250, hierarchy.getFadeDuration());
    }

    @Test
    public void absentFailureScaleTypeLeavesTheFailureImageUnscaled() {
        Drawable failure = layer(inflate(null), FAILURE_LAYER);
        // Without a failure scale type, the failure image is still present but not wrapped in a
        // ScaleTypeDrawable.
        assertTrue(failure != null && !(failure instanceof ScaleTypeDrawable));
    }

    @Test
    public void outOfRangeScaleTypeThrows() {
        // An integer resource outside the scale type range makes construction fail with the
        // message XML attribute not specified!.
        AttributeSet attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.ctActualImageScaleType, "@integer/out_of_range_scale_type").build();
        try {
            new CtSimpleDraweView(context, attrs);
            fail();
        } catch (RuntimeException expected) {
            assertEquals("XML attribute not specified!", expected.getMessage());
        }
    }

    @Test
    public void roundingChangesRebuildAViewFromXmlOnly() {
        CtSimpleDraweView view = inflate(null);
        view.setRoundAsCircle(false);
        assertFalse(view.getHierarchy().getRoundingParams().getRoundAsCircle());
        view.setRoundRaidus(1, 2, 3, 4);
        // Four corner radii become x and y pairs: 1, 2, 3, 4 gives 1, 1, 2, 2, 3, 3, 4, 4.
        assertArrayEquals(new float[]{1, 1, 2, 2, 3, 3, 4, 4}, view.getHierarchy().getRoundingParams().getCornersRadii(), 0f);

        // A view made from a context alone has no hierarchy, and the rounding setters do not
        // create one.
        CtSimpleDraweView plain = new CtSimpleDraweView(context);
        plain.setRoundAsCircle(true);
        plain.setRoundRaidus(1, 2, 3, 4);
        assertFalse(plain.hasHierarchy());
    }

    @Test
    public void givenBuilderSetsTheHierarchyAndNullKeepsIt() {
        CtSimpleDraweView view = inflate(null);
        CtGenericDraweeHierarchyBuilder builder = new CtGenericDraweeHierarchyBuilder(context.getResources());
        builder.getGenericDraweeHierarchyBuilder().setFadeDuration(40);
        view.setCtGenericDraweeHierarchyBuilder(builder);
        GenericDraweeHierarchy hierarchy = view.getHierarchy();
        assertEquals(40, hierarchy.getFadeDuration());
        // The given builder replaces the XML settings wholesale: fade becomes 40, and the rounding
        // params from the attributes are gone.
        assertNull(hierarchy.getRoundingParams());

        view.setCtGenericDraweeHierarchyBuilder(null);
        // A null builder keeps the very same hierarchy object rather than rebuilding it.
        assertSame(hierarchy, view.getHierarchy());
    }
}
