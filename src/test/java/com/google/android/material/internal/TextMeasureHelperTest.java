/*
 * Checks TextMeasureHelper, which keeps a TextPaint styled from a TextAppearance and measures text
 * with it. The test class acts as the helper's delegate: it counts text-size callbacks and
 * supplies an empty drawable state. One test checks that width and height follow the applied
 * appearance. The other checks that the paint color follows the drawable state when
 * updateTextPaintDrawState is called after the paint's state changes.
 */
package com.google.android.material.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.android.material.R;
import com.google.android.material.resources.TextAppearance;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextMeasureHelperTest implements TextMeasureHelper.TextDrawableDelegate {
    /**
     * Counts delegate callbacks, so the tests can check that one appearance change causes exactly
     * one size notification.
     */
    private int sizeChanges;
    /**
     * An empty state lacks state_enabled, so colors are resolved for a disabled owner.
     */
    private int[] state = new int[0];

    @Override
    public void onTextSizeChange() {
        sizeChanges++;
    }

    @Override
    public int[] getState() {
        return state;
    }

    @Override
    public boolean onStateChange(int[] state) {
        // Reports no change, so the helper gets no redraw request from here.
        return false;
    }

    @Test
    public void measuresTextWithTheAppliedAppearance() {
        Context context = RuntimeEnvironment.getApplication();
        TextMeasureHelper helper = new TextMeasureHelper(this);
        // Measured before any appearance is set, as a baseline for the larger style.
        float smallWidth = helper.getTextWidth("Hello");

        TextAppearance large = new TextAppearance(context, R.style.TextAppearance_AppCompat_Display1);
        helper.setTextAppearance(large, context);
        assertEquals(1, sizeChanges);
        // The paint must take the appearance's text size.
        assertEquals(large.textSize, helper.getTextPaint().getTextSize(), 0.01f);
        assertEquals(helper.getTextPaint().measureText("Hello"), helper.getTextWidth("Hello"), 0.01f);
        assertTrue(helper.getTextWidth("Hello") > smallWidth);
        // The reported height is the size of the font's ascent, taken as a positive value.
        assertEquals(Math.abs(helper.getTextPaint().getFontMetrics().ascent), helper.getTextHeight("Hello"), 0.01f);
        assertTrue(helper.getTextHeight("Hello") > 0);
    }

    @Test
    public void colorsTextForTheDrawableState() {
        Context context = RuntimeEnvironment.getApplication();
        TextMeasureHelper helper = new TextMeasureHelper(this);
        TextAppearance appearance = new TextAppearance(context, R.style.TextAppearance_AppCompat_Display1);
        int[] enabled = {android.R.attr.state_enabled};
        // The two colors must differ; otherwise the state switch below could not be seen.
        int enabledColor = appearance.textColor.getColorForState(enabled, 0);
        int disabledColor = appearance.textColor.getColorForState(new int[0], 0);
        assertNotEquals(enabledColor, disabledColor);

        // Set while the owner is disabled: the disabled color.
        helper.setTextAppearance(appearance, context);
        assertEquals(disabledColor, helper.getTextPaint().getColor());

        // The owner is enabled: it gives the paint its new state and re-applies the appearance.
        helper.getTextPaint().drawableState = enabled;
        helper.updateTextPaintDrawState(context);
        assertEquals(enabledColor, helper.getTextPaint().getColor());
    }
}
