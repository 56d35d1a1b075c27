/*
 * Static helpers for reading styled attributes. Color lists and drawables load through
 * AppCompatResources and fall back to the array. Dimensions may point at a theme attribute, and
 * the class also reads text appearances, text sizes and font-scale thresholds.
 */
package app.theme;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

import androidx.appcompat.widget.TintTypedArray;

import androidx.appcompat.content.res.AppCompatResources;
import com.google.android.material.R;
import com.google.android.material.resources.TextAppearance;

public abstract class AttributeResources {
    /**
     * Loads by resource id through AppCompatResources first. Falls back to the array's own value when
     * the index is unset, holds no resource id, or the loader returns null.
     */
    public static ColorStateList readColorStateList(Context context, TypedArray array, int index) {
        if (array.hasValue(index)) {
            int id = array.getResourceId(index, 0);
            if (id != 0) {
                ColorStateList csl = AppCompatResources.getColorStateList(context, id);
                if (csl != null) return csl;
            }
        }
        return array.getColorStateList(index);
    }

    /**
     * Same lookup order as readColorStateList: id through AppCompatResources first, then the array's
     * own drawable.
     */
    public static Drawable readDrawable(Context context, TypedArray array, int index) {
        if (array.hasValue(index)) {
            int id = array.getResourceId(index, 0);
            if (id != 0) {
                Drawable d = AppCompatResources.getDrawable(context, id);
                if (d != null) return d;
            }
        }
        return array.getDrawable(index);
    }

    // Resolves a theme attribute reference before reading the dimension.
    public static int readDimensionPixelSize(Context context, TypedArray array, int index, int fallback) {
        TypedValue tv = new TypedValue();
        // getValue returns false for an unset index; that case and any non-attribute value take
        // the plain read with its fallback.
        if (!array.getValue(index, tv) || tv.type != TypedValue.TYPE_ATTRIBUTE) {
            return array.getDimensionPixelSize(index, fallback);
        }
        // For an attribute reference, tv.data holds the referenced attribute id, resolved here
        // against the current theme. The temporary array is recycled once the size is read.
        TypedArray resolved = context.getTheme().obtainStyledAttributes(new int[]{tv.data});
        int value = resolved.getDimensionPixelSize(0, fallback);
        resolved.recycle();
        return value;
    }

    /**
     * TintTypedArray overload with the same lookup order as the TypedArray version.
     */
    public static ColorStateList readColorStateList(Context context, TintTypedArray array, int index) {
        if (array.hasValue(index)) {
            int id = array.getResourceId(index, 0);
            if (id != 0) {
                ColorStateList csl = AppCompatResources.getColorStateList(context, id);
                if (csl != null) return csl;
            }
        }
        return array.getColorStateList(index);
    }

    /**
     * At a font scale of 1.5 the text is large (1.3 or more) but not extra large (2.0 or more).
     */
    public static boolean isExtraLargeFontScale(Context context) {
        return context.getResources().getConfiguration().fontScale >= 2.0f;
    }

    public static boolean isLargeFontScale(Context context) {
        return context.getResources().getConfiguration().fontScale >= 1.3f;
    }

    // Returns the index itself when the array has a value there, otherwise the default.
    static int getIndexWithValue(TypedArray array, int index, int defaultValue) {
        return array.hasValue(index) ? index : defaultValue;
    }

    /**
     * styleResId is an index into a. It returns null when that index is unset or holds no resource
     * id, so callers must handle null.
     */
    public static TextAppearance getTextAppearance(Context context, TypedArray a, int styleResId) {
        if (a.hasValue(styleResId)) {
            int valueResId = a.getResourceId(styleResId, 0);
            if (valueResId != 0) {
                return new TextAppearance(context, valueResId);
            }
        }
        return null;
    }

    public static float getFontScale(Context context) {
        return context.getResources().getConfiguration().fontScale;
    }

    public static int getTextSizePixels(Context context, int textAppearanceStyle, int fallback) {
        // Zero means no style, so the fallback is returned without reading attributes.
        if (textAppearanceStyle == 0) return fallback;
        TypedArray a = context.obtainStyledAttributes(textAppearanceStyle, R.styleable.TextAppearance);
        TypedValue value = new TypedValue();
        boolean hasValue = a.getValue(R.styleable.TextAppearance_android_textSize, value);
        // The size was already copied into value, so the array can be recycled before converting
        // it.
        a.recycle();
        if (!hasValue) return fallback;
        int unit = complexUnitOf(value);
        if (unit == TypedValue.COMPLEX_UNIT_SP) {
            // An sp size is multiplied by plain density, so the user's font scale is ignored: 14sp
            // at density 2.0 gives 28 px.
            return Math.round(TypedValue.complexToFloat(value.data) * context.getResources().getDisplayMetrics().density);
        }
        // Other units are converted by complexToDimensionPixelSize, which rounds and keeps any
        // nonzero size at least one pixel.
        return TypedValue.complexToDimensionPixelSize(value.data, context.getResources().getDisplayMetrics());
    }

    private static int complexUnitOf(TypedValue value) {
        return value.getComplexUnit();
    }
}
