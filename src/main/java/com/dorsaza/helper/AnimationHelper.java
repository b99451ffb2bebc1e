/*
 * Starts and stops a repeating fade on an Android View. Both start methods do nothing while the
 * view already holds an animation, so cancelAnimation has to run before a new fade with other
 * values can take effect.
 */
package com.dorsaza.helper;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

public class AnimationHelper {

	public static void startFadeInOutAnimation(View view, long duration) {
		if (view.getAnimation() == null) {
			Animation alphaAnim = new AlphaAnimation(1.0F, 0.2F);
			alphaAnim.setDuration(duration);
			// REVERSE combined with INFINITE swings alpha from 1.0 down to 0.2 and back, one leg
			// per duration, until cancelled.
			alphaAnim.setRepeatMode(Animation.REVERSE);
			alphaAnim.setRepeatCount(Animation.INFINITE);
			view.startAnimation(alphaAnim);
		}
	}

	public static void startFadeInOutAnimation(View view, long duration, float fromAlpha, float toAlpha) {
		if (view.getAnimation() == null) {
			Animation alphaAnim = new AlphaAnimation(fromAlpha, toAlpha);
			alphaAnim.setDuration(duration);
			alphaAnim.setRepeatMode(Animation.REVERSE);
			alphaAnim.setRepeatCount(Animation.INFINITE);
			view.startAnimation(alphaAnim);
		}
	}

	public static void cancelAnimation(View view) {
		if (view.getAnimation() != null) {
			view.getAnimation().cancel();
			// Clearing the reference lets the null checks in the start methods pass again.
			view.setAnimation(null);
		}
	}
}
