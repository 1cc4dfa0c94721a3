package com.selrimex.activity.view;

import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ViewAnimator;

/**
 * Flip between the children of a ViewAnimator: the shown child narrows to its vertical centre
 * line, then the next one widens from it, like a card turned over.
 */
public class AnimationFactory {
	private static final long HALF_FLIP_DURATION = 250;

	public enum FlipDirection {
		/** Flips to the next child. */
		LEFT_RIGHT,
		/** Flips to the previous child. */
		RIGHT_LEFT
	}

	public static void flipTransition(ViewAnimator viewAnimator, FlipDirection dir) {
		Animation out = new ScaleAnimation(1f, 0f, 1f, 1f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		out.setDuration(HALF_FLIP_DURATION);
		out.setInterpolator(new AccelerateInterpolator());

		Animation in = new ScaleAnimation(0f, 1f, 1f, 1f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		in.setDuration(HALF_FLIP_DURATION);
		in.setStartOffset(HALF_FLIP_DURATION);
		in.setInterpolator(new DecelerateInterpolator());

		viewAnimator.setOutAnimation(out);
		viewAnimator.setInAnimation(in);
		if (dir == FlipDirection.LEFT_RIGHT) {
			viewAnimator.showNext();
		} else {
			viewAnimator.showPrevious();
		}
	}
}
