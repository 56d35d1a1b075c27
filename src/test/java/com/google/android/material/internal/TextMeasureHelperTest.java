package com.google.android.material.internal;

import static org.junit.Assert.assertEquals;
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
public class TextMeasureHelperTest implements y_2.TextDrawableDelegate {
    private int sizeChanges;

    @Override
    public void onTextSizeChange() {
        sizeChanges++;
    }

    @Override
    public int[] getState() {
        return new int[0];
    }

    @Override
    public boolean onStateChange(int[] state) {
        return false;
    }

    @Test
    public void measuresTextWithTheAppliedAppearance() {
        Context context = RuntimeEnvironment.getApplication();
        y_2 helper = new y_2(this);
        float smallWidth = helper.getTextWidth("Hello");

        TextAppearance large = new TextAppearance(context, R.style.TextAppearance_AppCompat_Display1);
        helper.setTextAppearance(large, context);
        assertEquals(1, sizeChanges);
        assertEquals(large.textSize, helper.getTextPaint().getTextSize(), 0.01f);
        assertEquals(helper.getTextPaint().measureText("Hello"), helper.getTextWidth("Hello"), 0.01f);
        assertTrue(helper.getTextWidth("Hello") > smallWidth);
        assertEquals(Math.abs(helper.getTextPaint().getFontMetrics().ascent), helper.getTextHeight("Hello"), 0.01f);
        assertTrue(helper.getTextHeight("Hello") > 0);
    }
}
