package com.dralator.cartoonmaker;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.lanrinia.photo.app.R;

/**
 * Scale animations that show or hide a view.
 */
public class Ani {
	/** Makes v visible, scaling it up from nothing. */
	public static void showScaleUp(View v) {
		// Clearing first stops a hide that is still playing from scaling the view down again after
		// this shows it.
		v.clearAnimation();
		v.setVisibility(View.VISIBLE);
		v.startAnimation(AnimationUtils.loadAnimation(v.getContext(), R.anim.scale_ani));
	}

	/** Scales v down and makes it invisible when that ends; does nothing to a hidden view. */
	public static void hideScaleDown(final View v) {
		// A view that is already invisible or gone is left alone, so a second hide never starts
		// another animation.
		if(v.getVisibility()!=View.VISIBLE) return;
		v.clearAnimation();
		// a view whose parent is hidden would never run the animation
		if(!v.isShown()) {
			v.setVisibility(View.INVISIBLE);
			return;
		}
		Animation ani = AnimationUtils.loadAnimation(v.getContext(), R.anim.scale_down_ani);
		ani.setAnimationListener(new Animation.AnimationListener() {
			@Override public void onAnimationStart(Animation animation) {}
			@Override public void onAnimationRepeat(Animation animation) {}
			@Override
			public void onAnimationEnd(Animation animation) {
				v.clearAnimation();
				v.setVisibility(View.INVISIBLE);
			}
		});
		v.startAnimation(ani);
	}
}
