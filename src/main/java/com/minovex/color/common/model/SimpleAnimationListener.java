package com.minovex.color.common.model;

import android.animation.Animator;

/**
 * An Animator.AnimatorListener that does nothing, so a subclass overrides only the callbacks it
 * needs.
 */
public class SimpleAnimationListener implements Animator.AnimatorListener {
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
