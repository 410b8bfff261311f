/*
 * Caps the frame's measured height at mMaxRatio of the display height, rewriting the parent's
 * height spec before FrameLayout measures its children.
 */
package com.belrevex.overseas.sdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A frame no taller than a share of the screen height (mMaxRatio, 0.6 until set); its content
 * scrolls inside.
 */
public class MaxHeightView extends FrameLayout {

    private float mMaxRatio = 0.6f;

    public MaxHeightView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setmMaxRatio(float mMaxRatio) {
        this.mMaxRatio = mMaxRatio;
        // Re-measures at once so a new ratio takes effect on a view that is already laid out.
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // On a 1920-pixel-tall display the default 0.6 gives 1152.
        int maxHeight = (int) (getResources().getDisplayMetrics().heightPixels * mMaxRatio);
        // An unbounded spec, as inside a scroll view, or one above the cap becomes AT_MOST the
        // cap, so shorter content keeps its own height. Smaller exact specs pass through
        // unchanged.
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED
                || MeasureSpec.getSize(heightMeasureSpec) > maxHeight) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
