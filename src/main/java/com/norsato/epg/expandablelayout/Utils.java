/*
 * Maps an integer type number to an Android TimeInterpolator. Each call builds a new instance
 * through the interpolator's no-argument constructor, so no interpolator object is shared between
 * animations.
 */
package com.norsato.epg.expandablelayout;

import android.animation.TimeInterpolator;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.BounceInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;

/**
 * Interpolators for the open / close and arrow animations, chosen by a type number.
 */
public class Utils {

    /**
     * 0 accelerate-decelerate, 1 accelerate, 2 anticipate, 3 anticipate-overshoot, 4 bounce,
     * 5 decelerate, 6 overshoot; 8 and any other number give a linear interpolator.
     */
    public static TimeInterpolator createInterpolator(int interpolatorType) {
        // There is no range check, so negative numbers, 7, and anything above 6 all reach the
        // default branch. For example, createInterpolator(-1) and createInterpolator(7) both
        // return a LinearInterpolator.
        switch (interpolatorType) {
            case 0:
                return new AccelerateDecelerateInterpolator();
            case 1:
                return new AccelerateInterpolator();
            case 2:
                return new AnticipateInterpolator();
            case 3:
                return new AnticipateOvershootInterpolator();
            case 4:
                return new BounceInterpolator();
            case 5:
                return new DecelerateInterpolator();
            case 6:
                return new OvershootInterpolator();
            default:
                return new LinearInterpolator();
        }
    }
}
