/*
 * Each call loads a fresh animation from the resources through the given context and starts it on
 * the view at once; the view's visibility is left to the caller.
 */
package com.dalrotix;

import android.content.Context;
import android.view.View;
import android.view.animation.AnimationUtils;

/**
 * Slide animations for Help's sections: slide_down opens a body, slide_up closes it.
 */
public class Fx {

	public static void slide_down(Context ctx, View v) {
		v.startAnimation(AnimationUtils.loadAnimation(ctx, R.anim.slide_down));
	}

	public static void slide_up(Context ctx, View v) {
		v.startAnimation(AnimationUtils.loadAnimation(ctx, R.anim.slide_up));
	}
}
