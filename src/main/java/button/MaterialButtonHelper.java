/*
 * Builds and maintains a Material button's background as layered shape drawables: a stroke-only
 * layer, a tinted fill with stroke and elevation, and a ripple bounded by the shape, all inset by
 * the stored insets. updateBackground rebuilds the whole stack from the current fields and
 * installs it on the button. The getters then read individual layers back out by fixed indices, so
 * the layer order built there and the indices read later must stay in step. setShapeAppearance and
 * updateTint change existing layers in place, and updatePadding triggers a rebuild.
 */
package button;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Build;

import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.view.ViewCompat;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.color.MaterialColors;
import com.google.android.material.ripple.RippleDrawableCompat;
import com.google.android.material.ripple.RippleUtils;
import com.google.android.material.shape.MaterialShapeDrawable;
import com.google.android.material.shape.ShapeAppearanceModel;
import com.google.android.material.shape.Shapeable;

import org.zalmezo.tassistant.R;

public class MaterialButtonHelper {

    public static final boolean HAS_LOLLIPOP = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    public final MaterialButton button;
    public boolean backgroundSet = false;
    /**
     * When true, updatePadding only records the new insets and leaves the rebuild to a later
     * updateBackground call.
     */
    public boolean pendingUpdate = false;

    public int insetLeft;
    public int insetRight;
    public int insetTop;
    public int insetBottom;
    public ShapeAppearanceModel shapeAppearance;
    /**
     * The ripple mask on Lollipop and later, or the tinted ripple layer before it; replaced on
     * each rebuild.
     */
    public Drawable shapeDrawable;
    public int cornerRadius;
    public int strokeWidth;
    public boolean isToggleCheckedStateOnClick;
    public PorterDuff.Mode tintMode;
    public ColorStateList backgroundTint;
    public ColorStateList rippleColor;
    public ColorStateList strokeColor;
    public boolean useSurfaceColor = false; // whether the inner stroke is drawn in the theme's surface color
    /**
     * The RippleDrawable itself on Lollipop and later, or otherwise the three-layer stack inside
     * the InsetDrawable. It is null until updateBackground runs, and until then every layer getter
     * returns null.
     */
    public LayerDrawable layerDrawable;
    public int elevation;

    public MaterialButtonHelper(MaterialButton button, ShapeAppearanceModel shapeAppearance) {
        this.button = button;
        this.shapeAppearance = shapeAppearance;
    }

    /**
     * The field is stored first so a later rebuild uses it. Layers that already exist are updated
     * in place; before the first rebuild none exist, so only the field changes.
     */
    public void setShapeAppearance(ShapeAppearanceModel shapeAppearance) {
        this.shapeAppearance = shapeAppearance;
        if (getBackgroundDrawable() != null) {
            getBackgroundDrawable().setShapeAppearanceModel(shapeAppearance);
        }
        if (getRippleShapeDrawable() != null) {
            getRippleShapeDrawable().setShapeAppearanceModel(shapeAppearance);
        }
        if (getShapeDrawable() != null) {
            getShapeDrawable().setShapeAppearanceModel(shapeAppearance);
        }
    }

    /**
     * A RippleDrawable holds content and mask, so two layers yield the mask at index 1. The
     * pre-Lollipop stack has three layers and keeps the ripple at index 2.
     */
    public Shapeable getShapeDrawable() {
        if (layerDrawable != null && layerDrawable.getNumberOfLayers() > 1) {
            if (layerDrawable.getNumberOfLayers() > 2) {
                return (Shapeable) layerDrawable.getDrawable(2);
            }
            return (Shapeable) layerDrawable.getDrawable(1);
        }
        return null;
    }

    /**
     * ripple true returns the stroke-only layer and false returns the fill. On Lollipop and later
     * both sit in the LayerDrawable wrapped by the InsetDrawable that is the ripple's first layer,
     * so that wrapper is unwrapped first. Before Lollipop they are indices 0 and 1 of the stack
     * itself.
     */
    public final MaterialShapeDrawable getMaterialShapeDrawable(boolean ripple) {
        if (layerDrawable != null && layerDrawable.getNumberOfLayers() > 0) {
            LayerDrawable actualLayers = layerDrawable;
            if (HAS_LOLLIPOP) {
                //layerDrawable -> insetsDrawable(lollipop) ->
                // layerDrawable(strokes/background)
                actualLayers = (LayerDrawable) ((InsetDrawable) layerDrawable.getDrawable(0)).getDrawable();
            }

            return (MaterialShapeDrawable) actualLayers.getDrawable(ripple ? 0 : 1);
        }
        return null;
    }

    /**
     * The padding keeps its offset from the inset. With top padding 20, old inset 6 and new inset
     * 10, the new top padding is 20 + 10 - 6 = 24. Start and end padding are kept as they are.
     */
    public final void updatePadding(int top, int bottom) {

        int paddingStart = ViewCompat.getPaddingStart(button);
        int paddingTop = button.getPaddingTop();
        int paddingEnd = ViewCompat.getPaddingEnd(button);
        int paddingBottom = button.getPaddingBottom();
        int prevInsetTop = this.insetTop;
        int prevInsetBottom = this.insetBottom;

        this.insetBottom = bottom;
        this.insetTop = top;
        if (!pendingUpdate) {
            updateBackground();
        }
        ViewCompat.setPaddingRelative(this.button, paddingStart, ((paddingTop + top) - prevInsetTop)
                , paddingEnd, ((paddingBottom + bottom) - prevInsetBottom));
    }

    public final void updateBackground() {
        MaterialShapeDrawable fill = new MaterialShapeDrawable(shapeAppearance);
        fill.initializeElevationOverlay(this.button.getContext());
        DrawableCompat.setTintList(fill, this.backgroundTint);

        if (this.tintMode != null) {
            DrawableCompat.setTintMode(fill, tintMode);
        }

        fill.setStroke(this.strokeWidth, strokeColor);
        MaterialShapeDrawable rippleShapeDrawable = new MaterialShapeDrawable(shapeAppearance);
        // A transparent tint leaves this layer's fill empty, so only its stroke shows. The stroke
        // is transparent unless useSurfaceColor is set.
        rippleShapeDrawable.setTint(Color.TRANSPARENT);
        rippleShapeDrawable.setStroke(this.strokeWidth, useSurfaceColor ? MaterialColors.getColor(button, R.attr.colorSurface) : Color.TRANSPARENT);

        Drawable rippledDrawable;

        if (HAS_LOLLIPOP) {
            shapeDrawable = new MaterialShapeDrawable(shapeAppearance);
            // Opaque white, used as the ripple mask, bounds the ripple to the shape.
            DrawableCompat.setTint(shapeDrawable, Color.WHITE);
            ColorStateList rippleColors = RippleUtils.sanitizeRippleDrawableColor(rippleColor);
            // Stroke first and fill second: getMaterialShapeDrawable relies on these indices.
            InsetDrawable insetDrawable = new InsetDrawable(new LayerDrawable(new Drawable[]{rippleShapeDrawable, fill}), this.insetLeft, this.insetTop, this.insetRight, this.insetBottom);
            RippleDrawable rippleDrawable = new RippleDrawable(rippleColors, insetDrawable, this.shapeDrawable);
            rippledDrawable = rippleDrawable;
            layerDrawable = rippleDrawable;
        } else {
            shapeDrawable = new RippleDrawableCompat(shapeAppearance);
            DrawableCompat.setTintList(shapeDrawable, RippleUtils.sanitizeRippleDrawableColor(rippleColor));
            layerDrawable = new LayerDrawable(new Drawable[]{rippleShapeDrawable, fill, shapeDrawable});
            rippledDrawable = new InsetDrawable(layerDrawable, this.insetLeft, this.insetTop, this.insetRight, this.insetBottom);

        }
        // The button's background is the InsetDrawable before Lollipop. From Lollipop on it is the
        // RippleDrawable, with the insets inside the ripple's content.
        this.button.setBackground(rippledDrawable);

        // Read back through the getter, so the elevation lands on the fill layer created above.
        MaterialShapeDrawable background = getBackgroundDrawable();
        if (background != null) {
            background.setElevation(elevation);
        }
    }

    public final MaterialShapeDrawable getRippleShapeDrawable() {
        return getMaterialShapeDrawable(true);
    }

    public MaterialShapeDrawable getBackgroundDrawable() {
        return getMaterialShapeDrawable(false);
    }

    /**
     * Only stroke width and colors change; the stack is not rebuilt, and nothing happens before
     * the first updateBackground.
     */
    public final void updateTint() {
        MaterialShapeDrawable base = getBackgroundDrawable();
        MaterialShapeDrawable shape = getRippleShapeDrawable();
        if (base != null) {
            base.setStroke(strokeWidth, strokeColor);
            if (shape != null) {
                shape.setStroke(strokeWidth, useSurfaceColor ? MaterialColors.getColor(button, R.attr.colorSurface) : Color.TRANSPARENT);
            }
        }
    }
}
