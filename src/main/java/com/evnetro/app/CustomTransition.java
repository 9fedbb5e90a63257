/*
 * Slides a view on or off screen with a 500 ms translate animation and changes its visibility and
 * enabled state around the move. animateView picks the start and end offsets from the type
 * constant and the view's on-screen position. The listener stored on the instance is told whenever
 * an animation it started ends.
 */
package com.evnetro.app;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

public class CustomTransition {
	public static final int SLIDE_IN_DOWN = 1;
	public static final int SLIDE_IN_UP = 2;
	public static final int SLIDE_IN_LEFT = 3;
	public static final int SLIDE_IN_RIGHT = 4;
	
	public static final int SLIDE_OUT_DOWN = 5;
	public static final int SLIDE_OUT_UP = 6;
	public static final int SLIDE_OUT_LEFT = 7;
	public static final int SLIDE_OUT_RIGHT = 8;
	
	public interface OnTransitionCompleteListener{
		void onTransitionComplete();
	}
	
	/**
	 * One listener per instance, read only when an animation ends and shared by every animateView
	 * call on this object.
	 */
	private OnTransitionCompleteListener listener;
	
	public void animateView(final View v, int type, final boolean makeVisible){
		int[] location = new int[] {0, 0};
		v.getLocationOnScreen(location);
		
		TranslateAnimation anim;
		
		if(type == SLIDE_IN_DOWN){
			// Adds the view's screen position so it starts fully above the top edge: a view 100 px
			// tall at y 300 starts 400 px higher.
			anim = new TranslateAnimation(0, 0, -v.getHeight() - location[1], 0);
		}
		else if(type == SLIDE_IN_UP){
			anim = new TranslateAnimation(0, 0, location[1] + v.getHeight(), 0);
		}
		else if(type == SLIDE_IN_LEFT){
			anim = new TranslateAnimation(location[0] + v.getWidth(), 0, 0, 0);
		}
		else if(type == SLIDE_IN_RIGHT){
			anim = new TranslateAnimation(-v.getWidth(), 0, 0, 0);
		}
		else if(type == SLIDE_OUT_DOWN){
			anim = new TranslateAnimation(0, 0, 0, location[1] + v.getHeight());
		}
		else if(type == SLIDE_OUT_UP){
			anim = new TranslateAnimation(0, 0, 0, -v.getHeight() - location[1]);
		}
		else if(type == SLIDE_OUT_LEFT){
			anim = new TranslateAnimation(0, -v.getWidth(), 0, 0);
		}
		else if(type == SLIDE_OUT_RIGHT){
			anim = new TranslateAnimation(0, location[0] + v.getWidth(), 0, 0);
		}
		else{
			// Any other type value gets a zero-distance animation, so the visibility change and
			// the listener call still happen after 500 ms.
			anim = new TranslateAnimation(0, 0, 0, 0);
		}
		
		// When showing, the view becomes visible before it moves and is enabled only at the end.
		// When hiding, it is disabled before it moves and set to GONE only afterwards, so it stays
		// drawn while it slides out.
		if(makeVisible)
			v.setVisibility(View.VISIBLE);
		else
			v.setEnabled(false);
		
		anim.setInterpolator(v.getContext(), android.R.anim.accelerate_decelerate_interpolator);
		anim.setDuration(500);
		anim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {}
			@Override
			public void onAnimationRepeat(Animation animation) {}
			@Override
			public void onAnimationEnd(Animation animation) {
				if(makeVisible)
					v.setEnabled(true);
				else
					v.setVisibility(View.GONE);
				
				if(listener != null)
					listener.onTransitionComplete();
			}
		});
		
		v.startAnimation(anim);
	}
	
	public void setOnTransitionCompleteListener(OnTransitionCompleteListener listener){
		this.listener = listener;
	}
}
