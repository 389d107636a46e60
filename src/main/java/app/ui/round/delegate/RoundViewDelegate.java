/*
 * Reads rounded-background attributes from a view's XML and builds the view's background drawables
 * from them. The constructor only fills the public fields through initAttrs, and nothing is drawn
 * until updateBackground runs. updateBackground configures the two shared GradientDrawables
 * through applySolid or applyGradient. It then sets either a pressed/unpressed StateListDrawable
 * or, on Lollipop and later with ripple on and no gradient, a RippleDrawable. Integer.MAX_VALUE
 * marks a pressed value as unset, while 0 marks a normal gradient color as unset. The setters
 * change one field and rebuild, but direct writes to the public fields take effect only after
 * another updateBackground call.
 */
package app.ui.round.delegate;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.bs.camera.fudge.R;

public class RoundViewDelegate {
    /**
     * Defaults to 0 (transparent) when the attribute is absent.
     */
    public int solidColor;
    public int strokeWidth;
    /**
     * The gradient path is used only when both gradient colors are non-zero, so a gradient color
     * that is exactly 0 counts as unset.
     */
    public int strokeColor, gradientStartColor, gradientEndColor;
    public int cornerRadius;
    /**
     * Integer.MAX_VALUE means unset here and in the other pressed fields, and each falls back to
     * its normal counterpart.
     */
    public int solidPressedColor;
    public int pressedGradientStart, pressedGradientEnd;
    public int pressedTextColor;
    public int pressedStrokeColor;
    public int dashWidth, dashGap;
    public int topLeftRadius;
    public int topRightRadius;
    public int bottomLeftRadius;
    public int bottomRightRadius;
    public boolean selectable;
    public boolean textSelectorEnabled;
    public boolean rippleEnabled;
    /**
     * Both drawables are created once and then reconfigured in place by each updateBackground
     * call.
     */
    public GradientDrawable normalDrawable = new GradientDrawable();
    public GradientDrawable pressedDrawable = new GradientDrawable();
    public View view;
    /**
     * Eight values, an x and a y radius for each corner in the order top-left, top-right,
     * bottom-right, bottom-left; each apply call overwrites them.
     */
    public float[] radii = new float[8];

    public Context context;
    public RoundViewDelegate(View view, Context context, AttributeSet attrs) {
        this.view = view;
        this.context = context;
        initAttrs(context, attrs);
    }



    @SuppressLint("ObsoleteSdkInt")
    public void updateBackground() {
        // A new state list is built on every call, so entries from earlier calls never accumulate.
        final StateListDrawable bg = new StateListDrawable();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && rippleEnabled) {
            // Even with ripple enabled, a gradient background takes the state-list route and gets
            // no ripple.
            if (gradientStartColor != 0 && gradientEndColor != 0) {
                applyGradient(normalDrawable, gradientStartColor, gradientEndColor, strokeColor);
                // The negated pressed state matches only while the view is not pressed.
                bg.addState(new int[]{-android.R.attr.state_pressed},
                        normalDrawable);
                // Example: only pressedStrokeColor set gives a pressed drawable with the normal
                // gradient colors and the pressed stroke.
                if ((pressedGradientStart != Integer.MAX_VALUE && pressedGradientEnd != Integer.MAX_VALUE) ||
                        pressedStrokeColor != Integer.MAX_VALUE) {
                    // Unset pressed values fall back to the normal ones
                    applyGradient(
                            pressedDrawable,
                            pressedGradientStart == Integer.MAX_VALUE ? gradientStartColor : pressedGradientStart,
                            pressedGradientEnd == Integer.MAX_VALUE ? gradientEndColor : pressedGradientEnd,
                            pressedStrokeColor == Integer.MAX_VALUE ? strokeColor : pressedStrokeColor
                    );
                    bg.addState(new int[]{android.R.attr.state_pressed},
                            pressedDrawable);
                }

                view.setBackground(bg);

            } else {
                applySolid(normalDrawable, solidColor, strokeColor);
                // The ripple color is solidPressedColor when the view is pressed, focused or
                // activated and solidColor otherwise. With a null mask, the ripple is clipped to
                // normalDrawable's shape.
                RippleDrawable rd= new RippleDrawable(createColorStateList(solidColor, solidPressedColor),normalDrawable,null);
                view.setBackground(rd);
            }
        } else {
            // Reached before Lollipop or when ripple is disabled; the pressed color is shown by
            // swapping drawables.
            if (gradientStartColor != 0 && gradientEndColor != 0) {
                applyGradient(normalDrawable, gradientStartColor, gradientEndColor, strokeColor);
                bg.addState(new int[]{-android.R.attr.state_pressed}, normalDrawable);
                if ((pressedGradientStart != Integer.MAX_VALUE && pressedGradientEnd != Integer.MAX_VALUE) ||
                        pressedStrokeColor != Integer.MAX_VALUE) {
                    // Unset pressed values fall back to the normal ones
                    applyGradient(
                            pressedDrawable,
                            pressedGradientStart == Integer.MAX_VALUE ? gradientStartColor : pressedGradientStart,
                            pressedGradientEnd == Integer.MAX_VALUE ? gradientEndColor : pressedGradientEnd,
                            pressedStrokeColor == Integer.MAX_VALUE ? strokeColor : pressedStrokeColor
                    );
                    bg.addState(new int[]{android.R.attr.state_pressed}, pressedDrawable);
                }
            }else{
                applySolid(normalDrawable, solidColor, strokeColor);
                bg.addState(new int[]{-android.R.attr.state_pressed}, normalDrawable);
                // The pressed entry is added when either the pressed fill or the pressed stroke is
                // set.
                if (solidPressedColor != Integer.MAX_VALUE ||
                        pressedStrokeColor != Integer.MAX_VALUE) {
                    // Unset pressed values fall back to the normal ones
                    applySolid(pressedDrawable,
                            solidPressedColor == Integer.MAX_VALUE ? solidColor : solidPressedColor,
                            pressedStrokeColor == Integer.MAX_VALUE ? strokeColor : pressedStrokeColor);
                    bg.addState(new int[]{android.R.attr.state_pressed}, pressedDrawable);
                }
            }

            // setBackground exists only from API 16; older versions use setBackgroundDrawable.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                view.setBackground(bg);
            } else {
                view.setBackgroundDrawable(bg);
            }
        }

        // Non-pressed states keep the text's current default color, and any other state colors the
        // text had are replaced.
        if (view instanceof TextView && pressedTextColor != Integer.MAX_VALUE) {
            TextView tv = (TextView) view;
            ColorStateList oldColors = tv.getTextColors();
            ColorStateList newColors = new ColorStateList(
                    new int[][]{
                            new int[]{-android.R.attr.state_pressed},
                            new int[]{android.R.attr.state_pressed}
                    },
                    new int[]{
                            oldColors.getDefaultColor(),
                            pressedTextColor
                    });
            tv.setTextColor(newColors);
        }
    }

    /**
     * Absent normal colors and dimensions default to 0, and absent pressed colors default to
     * Integer.MAX_VALUE. Dimensions are read as whole pixels with no dp conversion. The TypedArray
     * is recycled at the end and must not be used after that.
     */
    public final void initAttrs(Context context, AttributeSet attrs) {

        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.RoundTextView);
        solidColor = attributes.getColor(R.styleable.RoundTextView_rv_backgroundColor, 0);
        gradientStartColor = attributes.getColor(R.styleable.RoundTextView_rv_backgroundStartColor, 0);
        gradientEndColor = attributes.getColor(R.styleable.RoundTextView_rv_backgroundEndColor, 0);
        solidPressedColor = attributes.getColor(R.styleable.RoundTextView_rv_backgroundPressColor, Integer.MAX_VALUE);
        pressedGradientStart = attributes.getColor(R.styleable.RoundTextView_rv_backgroundPressStartColor, Integer.MAX_VALUE);
        pressedGradientEnd = attributes.getColor(R.styleable.RoundTextView_rv_backgroundPressEndColor, Integer.MAX_VALUE);
        cornerRadius = attributes.getDimensionPixelSize(R.styleable.RoundTextView_rv_cornerRadius, 0);
        strokeWidth = attributes.getDimensionPixelSize(R.styleable.RoundTextView_rv_strokeWidth, 0);
        strokeColor = attributes.getColor(R.styleable.RoundTextView_rv_strokeColor, 0);
        pressedStrokeColor = attributes.getColor(R.styleable.RoundTextView_rv_strokePressColor, Integer.MAX_VALUE);
        dashGap = attributes.getDimensionPixelSize(R.styleable.RoundTextView_rv_strokeDashGap, 0);
        dashWidth = attributes.getDimensionPixelSize(R.styleable.RoundTextView_rv_strokeDashWidth, 0);
        pressedTextColor = attributes.getColor(R.styleable.RoundTextView_rv_textPressColor, Integer.MAX_VALUE);
        selectable = attributes.getBoolean(R.styleable.RoundTextView_rv_isSelectable, false);
        textSelectorEnabled = attributes.getBoolean(R.styleable.RoundTextView_rv_selectorText, false);
        topLeftRadius = attributes.getDimensionPixelSize(R.styleable.RoundTextView_rv_cornerRadius_TL, 0);
        topRightRadius = attributes.getDimensionPixelSize(R.styleable.RoundTextView_rv_cornerRadius_TR, 0);
        bottomLeftRadius = attributes.getDimensionPixelSize(R.styleable.RoundTextView_rv_cornerRadius_BL, 0);
        bottomRightRadius = attributes.getDimensionPixelSize(R.styleable.RoundTextView_rv_cornerRadius_BR, 0);
        // Ripple is on unless the XML turns it off.
        rippleEnabled = attributes.getBoolean(R.styleable.RoundTextView_rv_rippleEnable, true);
        attributes.recycle();
    }

    /**
     * Expects an ARGB color value and rebuilds the whole background.
     */
    public void setSolidColor(int color) {
        this.solidColor = color;
        updateBackground();
    }




    /**
     * Fills bg with one color and applies the shared corner shape and the stroke. The stroke color
     * comes from the argument, while width and dashes come from the fields. A dash width of 0
     * draws a solid stroke, and a stroke width of 0 draws none.
     */
    public final void applySolid(GradientDrawable bg, int color, int defaultStrokeColor) {
        bg.setColor(color);
        // Per-corner radii take precedence over the single corner radius
        if (this.topLeftRadius > 0 || this.topRightRadius > 0 || this.bottomRightRadius > 0 || this.bottomLeftRadius > 0) {
            // Example: top-left 8 and the other corners 0 gives {8,8,0,0,0,0,0,0}, so only the
            // top-left corner is rounded and cornerRadius is ignored.
            radii[0] = topLeftRadius;
            radii[1] = topLeftRadius;
            radii[2] = topRightRadius;
            radii[3] = topRightRadius;
            radii[4] = bottomRightRadius;
            radii[5] = bottomRightRadius;
            radii[6] = bottomLeftRadius;
            radii[7] = bottomLeftRadius;
            bg.setCornerRadii(radii);
        } else {
            bg.setCornerRadius(cornerRadius);
        }
        bg.setStroke(strokeWidth, defaultStrokeColor, dashWidth, dashGap);
    }
    /**
     * Uses the same corner and stroke logic as applySolid, but fills with a two-color gradient
     * that runs from left to right.
     */
    public final void applyGradient(GradientDrawable bg,
                               int startColor, int endColor,
                               int defaultStrokeColor) {
        bg.setOrientation(GradientDrawable.Orientation.LEFT_RIGHT);
        bg.setColors(new int[]{startColor, endColor});
        if (this.topLeftRadius > 0 || this.topRightRadius > 0 || this.bottomRightRadius > 0 || this.bottomLeftRadius > 0) {
            radii[0] = topLeftRadius;
            radii[1] = topLeftRadius;
            radii[2] = topRightRadius;
            radii[3] = topRightRadius;
            radii[4] = bottomRightRadius;
            radii[5] = bottomRightRadius;
            radii[6] = bottomLeftRadius;
            radii[7] = bottomLeftRadius;
            bg.setCornerRadii(radii);
        } else {
            bg.setCornerRadius(cornerRadius);
        }
        bg.setStroke(strokeWidth, defaultStrokeColor,dashWidth,dashGap);
    }

    public int dpToPx(float dpVal) {
        // Adding 0.5 before truncating rounds to the nearest pixel: 10dp at density 2.75 gives
        // 27.5 + 0.5 = 28px.
        return (int) (dpVal * context.getResources().getDisplayMetrics().density + 0.5f);
    }


    public void setCornerRadius(int cornerRadius) {
        // The argument is in dp, unlike the XML value, which is already in pixels; 4 at density 2
        // stores 8. Any non-zero per-corner radius still overrides it.
        this.cornerRadius = dpToPx(cornerRadius);
        updateBackground();
    }

    public boolean isTextSelectorEnabled() {
        // selectable and textSelectorEnabled are only stored and exposed; updateBackground does
        // not read them.
        return textSelectorEnabled;
    }

    public boolean isSelectable() {
        return selectable;
    }

    // Pressed, focused and activated states use the pressed color, all others the normal one
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public final ColorStateList createColorStateList(int normal, int pressed) {
        final int[][] states = new int[4][];
        final int[] colors = new int[4];
        int i = 0;
        states[i] = new int[]{android.R.attr.state_pressed};
        colors[i] = pressed;
        i++;
        states[i] = new int[] {android.R.attr.state_focused};
        colors[i] = pressed;
        i++;
        states[i] = new int[] {android.R.attr.state_activated};
        colors[i] = pressed;
        i++;
        // An empty state spec matches every state, and ColorStateList uses the first matching
        // entry, so this fallback has to come last.
        states[i] = new int[] {};
        colors[i] = normal;
        return new ColorStateList(states, colors);
    }
}
