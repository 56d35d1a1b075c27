/*
 * Checks that AttributeResources reads a color state list, a drawable and a pixel dimension from
 * TypedArrays obtained through the AppCompat light theme. Each value is compared with the theme's
 * own resource, or, for the drawable, only checked for being present.
 */
package app.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.ContextThemeWrapper;

import com.google.android.material.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AttributeResourcesTest {

    @Test
    public void readsColourDrawableAndDimensionFromThemeArrays() {
        // Wrapping the application in this theme makes the attributes below resolve to the theme's
        // values.
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.Theme_AppCompat_Light);

        // Each array holds a single attribute, so index 0 is always the one being read.
        TypedArray colour = context.obtainStyledAttributes(new int[]{R.attr.colorPrimary});
        assertEquals(context.getColor(R.color.primary_material_light),
                AttributeResources.readColorStateList(context, colour, 0).getDefaultColor());
        TypedArray drawable = context.obtainStyledAttributes(new int[]{R.attr.homeAsUpIndicator});
        assertNotNull(AttributeResources.readDrawable(context, drawable, 0));
        TypedArray dimension = context.obtainStyledAttributes(new int[]{R.attr.actionBarSize});
        // -1 is the default for a missing attribute; the assertion requires the theme's real
        // action bar height instead.
        assertEquals(context.getResources().getDimensionPixelSize(R.dimen.abc_action_bar_default_height_material),
                AttributeResources.readDimensionPixelSize(context, dimension, 0, -1));
    }
}
