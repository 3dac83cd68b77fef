/*
 * Draws three bars whose heights follow a sine wave, each a third of a cycle behind the one before
 * it. A repeating 900 ms linear animator feeds a phase from 0 to 1 into onDraw. The animator
 * exists only while animation is requested and isShown() holds. setNeedtoAnimate, attaching and
 * visibility changes go through updateAnimator, which creates or cancels it as needed, while
 * detaching cancels it directly.
 */
package com.telvomex.core.sharing.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * "Now playing" marker: a few bars that rise and fall like a level meter. The bars move only
 * while the view is asked to animate and is on screen.
 */
public class ResizeAnimationView extends View {
    private static final int BAR_COUNT = 3;
    private static final long CYCLE_DURATION = 900;
    private static final int DEFAULT_SIZE_DP = 16;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ValueAnimator animator;
    /**
     * Fraction of the current cycle, from 0 to 1. The update listener writes it and onDraw reads
     * it.
     */
    private float phase;
    /**
     * The caller's request only; updateAnimator combines it with isShown() to decide whether bars
     * move.
     */
    private boolean needToAnimate;

    public ResizeAnimationView(Context context) {
        this(context, null);
    }

    public ResizeAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(accentColor(context));
    }

    /**
     * Starts the bars; they keep moving until stopAnimation().
     */
    public void startAnimation() {
        setNeedtoAnimate(true);
    }

    public void stopAnimation() {
        setNeedtoAnimate(false);
    }

    /**
     * Says whether the bars should move. While hidden or detached they rest and pick up again
     * once the view is shown.
     */
    public void setNeedtoAnimate(boolean needToAnimate) {
        this.needToAnimate = needToAnimate;
        updateAnimator();
    }

    private void updateAnimator() {
        // isShown() is false while the view is detached or it or an ancestor is not visible, so a
        // request made then waits for attach or a visibility change.
        boolean run = needToAnimate && isShown();
        // Building only when none exists keeps repeated calls from stacking several animators on
        // the view.
        if (run && animator == null) {
            animator = ValueAnimator.ofFloat(0f, 1f);
            animator.setDuration(CYCLE_DURATION);
            // Infinite repeats with a linear interpolator ramp phase evenly from 0 to 1 and wrap.
            // Because sin repeats every full turn, the wrap shows no jump.
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.setInterpolator(new LinearInterpolator());
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    phase = (Float) animation.getAnimatedValue();
                    invalidate();
                }
            });
            animator.start();
        } else if (!run && animator != null) {
            animator.cancel();
            // Clearing the field lets a later updateAnimator build a fresh animator.
            animator = null;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        updateAnimator();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Reattaching calls updateAnimator, which restarts the bars if they are still requested.
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        updateAnimator();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 16 dp in pixels, e.g. 32 px at density 2. resolveSize keeps it for UNSPECIFIED, caps it
        // under AT_MOST and replaces it under EXACTLY.
        int defaultSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, DEFAULT_SIZE_DP,
                getResources().getDisplayMetrics());
        setMeasuredDimension(resolveSize(defaultSize, widthMeasureSpec), resolveSize(defaultSize, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        // Padding can consume the whole view; then nothing is drawn.
        if (width <= 0 || height <= 0) {
            return;
        }
        // Bars and gaps share the width equally; each bar runs a third of a cycle behind the last.
        float barWidth = width / (BAR_COUNT * 2 - 1);
        float bottom = getPaddingTop() + height;
        for (int i = 0; i < BAR_COUNT; i++) {
            // i / 3 puts the bars 120 degrees apart. At phase 0 the angles are 0, 2π/3 and 4π/3.
            double angle = 2 * Math.PI * (phase + (float) i / BAR_COUNT);
            // Maps sin from -1..1 onto 0.25..1 of the height, so a bar never vanishes. At angle 0
            // the level is 0.25 + 0.75 × 0.5 = 0.625.
            float level = 0.25f + 0.75f * (float) (0.5 + 0.5 * Math.sin(angle));
            // Every other slot, e.g. 0, 12 and 24 px past the left padding for 6 px bars.
            float left = getPaddingLeft() + i * 2 * barWidth;
            canvas.drawRect(left, bottom - height * level, left + barWidth, bottom, paint);
        }
    }

    private static int accentColor(Context context) {
        TypedValue value = new TypedValue();
        // true resolves theme references. The value is used only if it is an inline colour int, so
        // a reference to a colour resource or state list falls back to white.
        if (context.getTheme().resolveAttribute(android.R.attr.colorAccent, value, true)
                && value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT) {
            return value.data;
        }
        return Color.WHITE;
    }
}
