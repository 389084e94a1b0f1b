/*
 * Checks how the button helper builds and updates the button's background. The background is a
 * ripple whose first layer is an inset around two shape layers, a surface under-layer and a fill,
 * and the ripple's mask is the helper's shape drawable. One shape-appearance instance is shared by
 * every layer, padding follows inset changes, and re-tinting touches only layers that already
 * exist. Each test sets the helper's fields directly, then calls the update methods.
 */
package button;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.RippleDrawable;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.color.MaterialColors;
import com.google.android.material.shape.MaterialShapeDrawable;
import com.google.android.material.shape.ShapeAppearanceModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.zalmezo.tassistant.MainActivityTest;
import org.zalmezo.tassistant.R;

@RunWith(RobolectricTestRunner.class)
public class MaterialButtonHelperTest {
    /**
     * Every test gets a new button whose context is a launched main screen, so theme attributes
     * such as colorSurface can resolve, and a helper with a default shape.
     */
    final MaterialButton button = new MaterialButton(MainActivityTest.launch());
    final MaterialButtonHelper helper = new MaterialButtonHelper(button, new ShapeAppearanceModel());

    @Test
    public void updateBackgroundLayersRippleInsetStrokeAndFill() {
        helper.insetLeft = 1;
        helper.insetTop = 2;
        helper.insetRight = 3;
        helper.insetBottom = 4;
        helper.backgroundTint = ColorStateList.valueOf(Color.BLUE);
        helper.tintMode = PorterDuff.Mode.SRC_IN;
        helper.strokeWidth = 5;
        helper.strokeColor = ColorStateList.valueOf(Color.RED);
        helper.elevation = 7;
        // Rebuilds the background from every field set above; the assertions below read each layer
        // back.
        helper.updateBackground();

        // Layer 0 of the ripple is the inset, and the mask layer is the helper's own shape
        // drawable, not a copy.
        RippleDrawable ripple = (RippleDrawable) button.getBackground();
        InsetDrawable inset = (InsetDrawable) ripple.getDrawable(0);
        assertSame(helper.getShapeDrawable(), ripple.findDrawableByLayerId(android.R.id.mask));
        assertSame(helper.shapeAppearance, helper.getShapeDrawable().getShapeAppearanceModel());
        LayerDrawable layers = (LayerDrawable) inset.getDrawable();
        // Inside the inset, layer 0 is the surface under-layer and layer 1 is the fill that
        // carries tint, stroke and elevation.
        MaterialShapeDrawable surface = (MaterialShapeDrawable) layers.getDrawable(0);
        MaterialShapeDrawable fill = (MaterialShapeDrawable) layers.getDrawable(1);
        assertEquals(Color.BLUE, fill.getTintList().getDefaultColor());
        assertEquals(5f, fill.getStrokeWidth(), 0f);
        assertEquals(Color.RED, fill.getStrokeColor().getDefaultColor());
        assertEquals(7f, fill.getElevation(), 0f);
        // With useSurfaceColor off, the surface layer's stroke and tint are both 0, that is
        // transparent.
        assertEquals(0, surface.getStrokeColor().getDefaultColor());
        assertEquals(0, surface.getTintList().getDefaultColor());

        // Turning the surface color on and rebuilding gives the ripple shape a stroke in the
        // theme's colorSurface.
        helper.useSurfaceColor = true;
        helper.updateBackground();
        assertEquals(MaterialColors.getColor(button, R.attr.colorSurface),
                helper.getRippleShapeDrawable().getStrokeColor().getDefaultColor());
    }

    @Test
    public void setShapeAppearanceReachesEveryLayerInPlace() {
        helper.updateBackground();
        // Corners of 12 make a model that differs from the helper's default one.
        ShapeAppearanceModel rounded = ShapeAppearanceModel.builder().setAllCornerSizes(12).build();
        // Setting the model on an already built background reaches the background, ripple shape
        // and shape drawable as the same instance, with nothing rebuilt or copied.
        helper.setShapeAppearance(rounded);
        assertSame(rounded, helper.getBackgroundDrawable().getShapeAppearanceModel());
        assertSame(rounded, helper.getRippleShapeDrawable().getShapeAppearanceModel());
        assertSame(rounded, helper.getShapeDrawable().getShapeAppearanceModel());
    }

    @Test
    public void updatePaddingMovesPaddingByTheInsetChangeAndRebuildsUnlessPending() {
        // Worked case: padding top is 10 and the old top inset is 4; updating the top inset to 6
        // moves the top padding by 6 - 4 = 2 to 12, while the bottom inset stays 4, so the bottom
        // stays 10.
        button.setPadding(0, 10, 0, 10);
        helper.insetTop = 4;
        helper.insetBottom = 4;
        helper.updatePadding(6, 4);
        assertEquals(12, button.getPaddingTop());
        assertEquals(10, button.getPaddingBottom());
        Rect insets = new Rect();
        // The rebuilt inset layer reports the new top inset of 6 as its padding.
        helper.layerDrawable.getDrawable(0).getPadding(insets);
        assertEquals(6, insets.top);

        // With an update pending, padding still moves by 8 - 6 = 2, from 12 to 14, but the
        // background is not rebuilt, so the same object remains.
        helper.pendingUpdate = true;
        Object before = button.getBackground();
        helper.updatePadding(8, 4);
        assertEquals(14, button.getPaddingTop());
        assertSame(before, button.getBackground());
    }

    @Test
    public void updateTintRestrokesOnlyExistingLayers() {
        // Before any background is built, updateTint must not create one; the background drawable
        // stays null.
        helper.strokeWidth = 3;
        helper.updateTint();
        assertNull(helper.getBackgroundDrawable());

        helper.updateBackground();
        // After a build, the new stroke width and color reach both the background shape and the
        // ripple shape, and the button keeps its ripple.
        helper.strokeWidth = 9;
        helper.strokeColor = ColorStateList.valueOf(Color.GREEN);
        helper.updateTint();
        assertEquals(9f, helper.getBackgroundDrawable().getStrokeWidth(), 0f);
        assertEquals(Color.GREEN, helper.getBackgroundDrawable().getStrokeColor().getDefaultColor());
        assertEquals(9f, helper.getRippleShapeDrawable().getStrokeWidth(), 0f);
        assertTrue(button.getBackground() instanceof RippleDrawable);
    }
}
