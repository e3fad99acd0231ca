package ie.dalmetix.view.fab;

import android.animation.Animator;

/**
 * {@link Animator.AnimatorListener} with empty methods, so a listener only overrides the events it
 * needs.
 */
public class SimpleAnimatorListener implements Animator.AnimatorListener {

    @Override
    public void onAnimationStart(Animator animation) {
    }

    @Override
    public void onAnimationEnd(Animator animation) {
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }
}
