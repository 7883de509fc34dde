/*
 * Offers two view helpers. One is a recursive search for the first view of a given class. The
 * other is a timed animation that shrinks a view's height to nothing and then removes it from
 * layout.
 */
package com.elnovik.utilities;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public final class ViewUtils {

    /**
     * Depth-first search of the view tree, the root included. Null when no view has the type.
     */
    public static <T> T firstChildOfType(View root, Class<T> type) {
        // The root is tested before its children, so a matching ViewGroup is returned without
        // searching inside it.
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                // Children are searched in index order and the first non-null hit ends the loop,
                // which gives pre-order depth-first results.
                T child = firstChildOfType(group.getChildAt(i), type);
                if (child != null) {
                    return child;
                }
            }
        }
        return null;
    }

    /**
     * Shrinks the view to no height after startOffset ms, then hides it.
     */
    public static void collapse(final View v, Animation.AnimationListener listener, int startOffset) {
        // The measured height is captured once before the animation, so the view must already be
        // measured or it collapses from zero.
        final int initialHeight = v.getMeasuredHeight();
        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // At the last frame the view is made GONE rather than left at height 0, so it
                // takes no layout space.
                if (interpolatedTime == 1) {
                    v.setVisibility(View.GONE);
                } else {
                    // Example: initialHeight 200 at interpolatedTime 0.25 gives 200 - 50 = 150
                    // pixels.
                    v.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
                    v.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        animation.setDuration(300);
        animation.setStartOffset(startOffset);
        animation.setAnimationListener(listener);
        v.startAnimation(animation);
    }
}
