/*
 * Animates a TextView's scale between two scenes. Both capture methods store the view's scaleX
 * under one key. When the start and end values differ, createAnimator builds a ValueAnimator that
 * drives both scaleX and scaleY of the end view from the start value to the end value.
 */
package com.google.android.material.internal;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.transition.Transition;
import androidx.transition.TransitionValues;

import java.util.Map;

public class TextScaleTransition extends Transition {

    // Records the current horizontal scale of a TextView.
    private void captureValues(TransitionValues transitionValues) {
        View view = transitionValues.view;
        if (view instanceof TextView) {
            TextView textView = (TextView)view;
            // Views that are not TextViews get no entry, so createAnimator later falls back to the
            // default scale for them.
            transitionValues.values.put("android:textscale:scale", textView.getScaleX());
        }
    }

    @Override
    public void captureEndValues(TransitionValues transitionValues) {
        this.captureValues(transitionValues);
    }

    @Override
    public void captureStartValues(TransitionValues transitionValues) {
        this.captureValues(transitionValues);
    }

   

    
    	@Override
	public Animator createAnimator(ViewGroup sceneRoot, TransitionValues startValues, TransitionValues endValues){
		ValueAnimator animator = null;
		if(startValues != null && endValues != null && startValues.view instanceof TextView && endValues.view instanceof TextView){
			final TextView view = (TextView)endValues.view;
			Map<String, Object> startValueMap = startValues.values;
			Map<String, Object> endValueMap = endValues.values;
			// A missing key counts as 1f, meaning unscaled. For example, no start entry and an end
			// value of 0.8 animates from 1 to 0.8.
			float scaleA = startValueMap.get("android:textscale:scale") != null ? (Float) startValueMap.get("android:textscale:scale") : 1f;
			float scaleB = endValueMap.get("android:textscale:scale") != null ? (Float) endValueMap.get("android:textscale:scale") : 1f;

			// When the two scales are equal this returns null, so the transition adds no animator
			// for this view.
			if(scaleA != scaleB){
				animator = ValueAnimator.ofFloat(scaleA, scaleB);
				animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

						@Override
						public void onAnimationUpdate(ValueAnimator animation)
						{
							float scale = (float) animation.getAnimatedValue();
							// Only scaleX was captured, but both axes take the animated value, so
							// the view ends up scaled evenly.
							view.setScaleX(scale); 
							view.setScaleY(scale); 
						}
					});
				
			}
			}
		return animator;
	}
   
}
