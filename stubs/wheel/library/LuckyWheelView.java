/*
 * Stand-in for the lucky wheel library's view, which no registry here serves: a wheel with a
 * slice per item in its colour and text, and a pointer at the top. A spin makes the set number of
 * whole turns and stops with the target item (1-based) under the pointer.
 */
package wheel.library;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import java.util.ArrayList;
import java.util.List;

import wheel.library.model.LuckyItem;

/**
 * This is a View that draws the wheel itself, whereas the library's LuckyWheelView is a
 * RelativeLayout holding a wheel view and a cursor image.
 */
public class LuckyWheelView extends View {
    public interface LuckyRoundItemSelectedListener {
        void LuckyRoundItemSelected(int index);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List<LuckyItem> items = new ArrayList<>();
    private int round = 1;
    private float angle;
    private LuckyRoundItemSelectedListener listener;

    public LuckyWheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(List<LuckyItem> items) {
        this.items = items;
        invalidate();
    }

    public void setRound(int round) {
        this.round = round;
    }

    public void setLuckyRoundItemSelectedListener(LuckyRoundItemSelectedListener listener) {
        this.listener = listener;
    }

    /** The angle, clockwise, that brings the middle of item index (1-based) under the pointer. */
    private float stopAngle(int index) {
        float sweep = 360f / items.size();
        return 360f - ((index - 1) * sweep + sweep / 2);
    }

    public void startLuckyWheelWithTargetIndex(final int index) {
        ValueAnimator animator = ValueAnimator.ofFloat(angle % 360, round * 360f + stopAngle(index));
        animator.setDuration(4000);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                angle = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (listener != null) {
                    listener.LuckyRoundItemSelected(index);
                }
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = Math.min(getWidth(), getHeight()) / 2f - 20;
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        if (items.isEmpty() || radius <= 0) {
            return;
        }
        RectF oval = new RectF(cx - radius, cy - radius, cx + radius, cy + radius);
        float sweep = 360f / items.size();
        paint.setTextSize(radius / 7);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.save();
        canvas.rotate(angle, cx, cy);
        for (int i = 0; i < items.size(); i++) {
            paint.setColor(items.get(i).color);
            canvas.drawArc(oval, -90 + i * sweep, sweep, true, paint);
            canvas.save();
            canvas.rotate(i * sweep + sweep / 2, cx, cy);
            paint.setColor(Color.WHITE);
            // Only each item's text is drawn and its icon is never used, while the library draws
            // the icon in the slice.
            canvas.drawText(items.get(i).text, cx, cy - radius * 0.7f, paint);
            canvas.restore();
        }
        canvas.restore();
        Path pointer = new Path();
        pointer.moveTo(cx - 20, cy - radius - 20);
        pointer.lineTo(cx + 20, cy - radius - 20);
        pointer.lineTo(cx, cy - radius + 20);
        pointer.close();
        paint.setColor(Color.BLACK);
        canvas.drawPath(pointer, paint);
    }
}
