package com.google.android.material.internal;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;

import com.google.android.material.resources.TextAppearanceFontCallback;
import com.google.android.material.resources.TextAppearance;

import java.lang.ref.WeakReference;

/**
 * Caches the width and ascent of text drawn with a TextPaint. The cache is refreshed only while
 * the dirty flag e is set, and a new appearance or a late font marks it dirty.
 */
public class TextMeasureHelper {
   private final TextPaint a;
   private final TextAppearanceFontCallback b = new TextAppearanceFontCallback() {
      @Override
      public void onFontRetrievalFailed(int reason) {
         // A failed font load also marks the sizes stale and notifies the delegate, as an
         // asynchronous success does.
         TextMeasureHelper.this.e = true;
         TextDrawableDelegate delegate = TextMeasureHelper.this.f.get();
         if (delegate != null) {
            delegate.onTextSizeChange();
         }

      }

      @Override
      public void onFontRetrieved(Typeface typeface, boolean fontResolvedSynchronously) {
         // Synchronous results are ignored here because setTextAppearance sets the dirty flag itself right after
         // applying the appearance.
         if (!fontResolvedSynchronously) {
            TextMeasureHelper.this.e = true;
            TextDrawableDelegate delegate = TextMeasureHelper.this.f.get();
            if (delegate != null) {
               delegate.onTextSizeChange();
            }
         }

      }
   };
   private float d;
   private TextAppearance g;
   private boolean e = true;
   private float c;
   /**
    * Held weakly, so this helper never keeps the delegate alive. Once the delegate is collected,
    * notifications are dropped.
    */
   private WeakReference<TextDrawableDelegate> f;

   public TextMeasureHelper(TextDrawableDelegate delegate) {
      this.a = new TextPaint(Paint.ANTI_ALIAS_FLAG);
      this.f = new WeakReference<>(null);
      this.setDelegate(delegate);
   }

   // Height of the text above the baseline.
   private float calculateTextHeight(String text) {
      if (text == null) {
         return 0.0F;
      } else {
         // Ascent is negative because it lies above the baseline, so its magnitude gives the
         // height. It depends on the font, not on the characters in text.
         return Math.abs(this.a.getFontMetrics().ascent);
      }
   }

   // Width of the given text with the current paint.
   private float calculateTextWidth(CharSequence text) {
      if (text == null) {
         return 0.0F;
      } else {
         return this.a.measureText(text, 0, text.length());
      }
   }

   // Re-measures the text and clears the dirty flag.
   private void refreshTextDimens(String text) {
      this.c = this.calculateTextWidth(text);
      this.d = this.calculateTextHeight(text);
      this.e = false;
   }

   public TextAppearance getTextAppearance() {
      return this.g;
   }

   public TextPaint getTextPaint() {
      return this.a;
   }

   // Text width, re-measured first when dirty.
   public float getTextWidth(String text) {
      // The cache is not keyed by text. With e false, getTextWidth("abc") after getTextWidth("a")
      // returns the width of "a".
      if (this.e) {
         this.refreshTextDimens(text);
      }
      return this.c;
   }


   // Text height, re-measured first when dirty.
   public float getTextHeight(String text) {
      if (this.e) {
         this.refreshTextDimens(text);
      }
      return this.d;
   }

   public void setDelegate(TextDrawableDelegate delegate) {
      this.f = new WeakReference<>(delegate);
   }

   // Applies a new text appearance to the paint and notifies the delegate.
   public void setTextAppearance(TextAppearance textAppearance, Context context) {
      // Passing the same instance again does nothing; updateTextPaintDrawState re-applies it. A null appearance clears g,
      // leaves the paint unchanged and still notifies the delegate.
      if (this.g != textAppearance) {
         this.g = textAppearance;
         if (textAppearance != null) {
            textAppearance.updateMeasureState(context, this.a, this.b);
            TextDrawableDelegate delegate = f.get();
            if (delegate != null) {
               a.drawableState = delegate.getState();
            }

            textAppearance.updateDrawState(context, a, b);
            e = true;
         }

         TextDrawableDelegate delegate = f.get();
         if (delegate != null) {
            delegate.onTextSizeChange();
            delegate.onStateChange(delegate.getState());
         }

      }
   }

   public void setTextSizeDirty(boolean textDirty) {
      this.e = textDirty;
   }

   public void setTextWidthDirty(boolean needsMeasure) {
      this.e = needsMeasure;
   }

   // Receives notifications when the measured text or its state may have changed.
   public interface TextDrawableDelegate {
      void onTextSizeChange();

      int[] getState();

      boolean onStateChange(int[] state);
   }

   // Re-applies the current text appearance to the paint.
   public void updateTextPaintDrawState(Context context) {
      // Requires a non-null appearance set earlier through setTextAppearance.
      this.g.updateDrawState(context, this.a, this.b);
   }
}
