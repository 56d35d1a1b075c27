package com.google.android.material.internal;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextPaint;

import com.google.android.material.resources.TextAppearanceFontCallback;
import com.google.android.material.resources.TextAppearance;

import java.lang.ref.WeakReference;

/**
 * Caches the width and ascent of text drawn with a TextPaint. The cache is refreshed only while
 * the dirty flag textSizeDirty is set, and a new appearance or a late font marks it dirty.
 */
public class y_2 {
   private final TextPaint textPaint;
   private final TextAppearanceFontCallback fontCallback = new TextAppearanceFontCallback() {
      @Override
      public void onFontRetrievalFailed(int reason) {
         // A failed font load also marks the sizes stale and notifies the delegate, as an
         // asynchronous success does.
         y_2.this.textSizeDirty = true;
         TextDrawableDelegate delegate = (TextDrawableDelegate)y_2.this.delegate.get();
         if (delegate != null) {
            delegate.onTextSizeChange();
         }

      }

      @Override
      public void onFontRetrieved(Typeface typeface, boolean fontResolvedSynchronously) {
         // Synchronous results are ignored here because setTextAppearance sets the dirty flag itself
         // right after applying the appearance.
         if (!fontResolvedSynchronously) {
            y_2.this.textSizeDirty = true;
            TextDrawableDelegate delegate = (TextDrawableDelegate)y_2.this.delegate.get();
            if (delegate != null) {
               delegate.onTextSizeChange();
            }
         }

      }
   };
   private float textHeight;
   private TextAppearance textAppearance;
   private boolean textSizeDirty = true;
   private float textWidth;
   /**
    * Held weakly, so this helper never keeps the delegate alive. Once the delegate is collected,
    * notifications are dropped.
    */
   private WeakReference delegate;

   public y_2(TextDrawableDelegate delegate) {
      // Flag 1 is Paint.ANTI_ALIAS_FLAG.
      this.textPaint = new TextPaint(1);
      this.delegate = new WeakReference(null);
      this.setDelegate(delegate);
   }

   // Height of the text above the baseline.
   private float calculateTextHeight(String text) {
      if (text == null) {
         return 0.0F;
      } else {
         // Ascent is negative because it lies above the baseline, so its magnitude gives the
         // height. It depends on the font, not on the characters in text.
         return Math.abs(this.textPaint.getFontMetrics().ascent);
      }
   }

   // Width of the given text with the current paint.
   private float calculateTextWidth(CharSequence text) {
      if (text == null) {
         return 0.0F;
      } else {
         TextPaint textPaint;
         textPaint = this.textPaint;
         return textPaint.measureText(text, 0, text.length());
      }
   }

   // Re-measures the text and clears the dirty flag.
   private void refreshTextDimens(String text) {
      this.textWidth = this.calculateTextWidth(text);
      this.textHeight = this.calculateTextHeight(text);
      this.textSizeDirty = false;
   }

   public TextAppearance getTextAppearance() {
      return this.textAppearance;
   }

   public TextPaint getTextPaint() {
      return this.textPaint;
   }

   // Text width, re-measured first when dirty.
   public float getTextWidth(String text) {
      // The cache is not keyed by text. With textSizeDirty false, getTextWidth("abc") after
      // getTextWidth("a") returns the width of "a".
      if (this.textSizeDirty) {
         this.refreshTextDimens(text);
      }
      return this.textWidth;
   }


   // Text height, re-measured first when dirty.
   public float getTextHeight(String text) {
      if (this.textSizeDirty) {
         this.refreshTextDimens(text);
      }
      return this.textHeight;
   }

   public void setDelegate(TextDrawableDelegate delegate) {
      this.delegate = new WeakReference<>(delegate);
   }

   // Applies a new text appearance to the paint and notifies the delegate.
   public void setTextAppearance(TextAppearance textAppearance, Context context) {
      // Passing the same instance again does nothing; updateTextPaintDrawState re-applies it. A null
      // appearance clears textAppearance, leaves the paint unchanged and still notifies the delegate.
      if (this.textAppearance != textAppearance) {
         this.textAppearance = textAppearance;
         if (textAppearance != null) {
            textAppearance.updateDrawState(context, this.textPaint, this.fontCallback);
            TextDrawableDelegate delegate = (TextDrawableDelegate)this.delegate.get();
            if (delegate != null) {
               textPaint.drawableState = delegate.getState();
            }

            textAppearance.updateMeasureState(context, textPaint, fontCallback);
            textSizeDirty = true;
         }

         TextDrawableDelegate delegate = (TextDrawableDelegate)this.delegate.get();
         if (delegate != null) {
            delegate.onTextSizeChange();
            delegate.onStateChange(delegate.getState());
         }

      }
   }

   public void setTextSizeDirty(boolean textDirty) {
      this.textSizeDirty = textDirty;
   }

   public void setTextWidthDirty(boolean needsMeasure) {
      this.textSizeDirty = needsMeasure;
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
      this.textAppearance.updateMeasureState(context, this.textPaint, this.fontCallback);
   }
}
