package com.health.client.common.view;

import android.view.animation.Interpolator;

/**
 * Interpolates linearly between evenly spaced values of a lookup table,
 * value[i] being the result for input i / (n - 1).
 */
abstract class LookupTableInterpolator implements Interpolator {

    private final float[] mValues;
    private final float mStepSize;

    public LookupTableInterpolator(float[] values) {
        mValues = values;
        // Needs at least two values.
        mStepSize = 1f / (mValues.length - 1);
    }

    @Override
    public float getInterpolation(float input) {
        if (input >= 1.0f) {
            return 1.0f;
        }
        if (input <= 0f) {
            return 0f;
        }
        // With 5 values, input 0.6 gives leftIndex 2 and fraction 0.4. The min keeps leftIndex + 1
        // in range.
        int leftIndex = Math.min((int) (input * (mValues.length - 1)), mValues.length - 2);
        float interpolation = (input - leftIndex * mStepSize) / mStepSize;

        return mValues[leftIndex]
                + interpolation * (mValues[leftIndex + 1] - mValues[leftIndex]);
    }
}
