package com.google.android.material.internal;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextPaint;

import theme.TextAppearanceFontCallback;
import app.theme.TextAppearanceHolder;

import java.lang.ref.WeakReference;

/**
 * Caches the width and ascent of text drawn with a TextPaint. The cache is refreshed only while
 * the dirty flag e is set, and a new appearance or a late font marks it dirty.
 */
public class y_2 {
   private final TextPaint a;
   private final TextAppearanceFontCallback b = new TextAppearanceFontCallback() {
      @Override
      public void onFontRetrievalFailed(int reason) {
         // A failed font load also marks the sizes stale and notifies the delegate, as an
         // asynchronous success does.
         y_2.this.e = true;
         y_2.b_2 delegate = (y_2.b_2)y_2.this.f.get();
         if (delegate != null) {
            delegate.a();
         }

      }

      @Override
      public void onFontRetrieved(Typeface typeface, boolean fontResolvedSynchronously) {
         // Synchronous results are ignored here because k sets the dirty flag itself right after
         // applying the appearance.
         if (!fontResolvedSynchronously) {
            y_2.this.e = true;
            y_2.b_2 delegate = (y_2.b_2)y_2.this.f.get();
            if (delegate != null) {
               delegate.a();
            }
         }

      }
   };
   private float d;
   private TextAppearanceHolder g;
   private boolean e = true;
   private float c;
   /**
    * Held weakly, so this helper never keeps the delegate alive. Once the delegate is collected,
    * notifications are dropped.
    */
   private WeakReference f;

   public y_2(y_2.b_2 delegate) {
      // Flag 1 is Paint.ANTI_ALIAS_FLAG.
      this.a = new TextPaint(1);
      this.f = new WeakReference(null);
      this.j(delegate);
   }

   // Height of the text above the baseline.
   private float c(String text) {
      if (text == null) {
         return 0.0F;
      } else {
         // Ascent is negative because it lies above the baseline, so its magnitude gives the
         // height. It depends on the font, not on the characters in text.
         return Math.abs(this.a.getFontMetrics().ascent);
      }
   }

   // Width of the given text with the current paint.
   private float d(CharSequence text) {
      if (text == null) {
         return 0.0F;
      } else {
         TextPaint textPaint;
         textPaint = this.a;
         return textPaint.measureText(text, 0, text.length());
      }
   }

   // Re-measures the text and clears the dirty flag.
   private void i(String text) {
      this.c = this.d(text);
      this.d = this.c(text);
      this.e = false;
   }

   public TextAppearanceHolder e() {
      return this.g;
   }

   public TextPaint g() {
      return this.a;
   }

   // Text width, re-measured first when dirty.
   public float h(String text) {
      // The cache is not keyed by text. With e false, h("abc") after h("a") returns the width of
      // "a".
      if (this.e) {
         this.i(text);
      }
      return this.c;
   }


   // Text height, re-measured first when dirty.
   public float f(String text) {
      if (this.e) {
         this.i(text);
      }
      return this.d;
   }

   public void j(y_2.b_2 delegate) {
      this.f = new WeakReference<>(delegate);
   }

   // Applies a new text appearance to the paint and notifies the delegate.
   public void k(TextAppearanceHolder textAppearance, Context context) {
      // Passing the same instance again does nothing; n re-applies it. A null appearance clears g,
      // leaves the paint unchanged and still notifies the delegate.
      if (this.g != textAppearance) {
         this.g = textAppearance;
         if (textAppearance != null) {
            textAppearance.applyDrawState(context, this.a, this.b);
            y_2.b_2 delegate = (y_2.b_2)f.get();
            if (delegate != null) {
               a.drawableState = delegate.getState();
            }

            textAppearance.applyMeasureState(context, a, b);
            e = true;
         }

         y_2.b_2 delegate = (y_2.b_2)f.get();
         if (delegate != null) {
            delegate.a();
            delegate.onStateChange(delegate.getState());
         }

      }
   }

   public void l(boolean textDirty) {
      this.e = textDirty;
   }

   public void m(boolean needsMeasure) {
      this.e = needsMeasure;
   }

   // Receives notifications when the measured text or its state may have changed.
   public interface b_2 {
      void a();

      int[] getState();

      boolean onStateChange(int[] state);
   }

   // Re-applies the current text appearance to the paint.
   public void n(Context context) {
      // Requires a non-null appearance set earlier through k.
      this.g.applyMeasureState(context, this.a, this.b);
   }
}
