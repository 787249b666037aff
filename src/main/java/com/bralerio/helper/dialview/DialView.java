package com.bralerio.helper.dialview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.bralerio.R;

/**
 * A rotary knob with four positions (Beginner, Intermediate, Advanced, Professional) spread over
 * a 270-degree arc. Touching or dragging turns the pointer to the nearest position; the state
 * lives in {@link #getModel()}.
 */
public class DialView extends View implements DialModel.Listener {

    private static final int NICKS = 4;
    private static final float ARC_START = -135f; // degrees clockwise from the top
    private static final float ARC_STEP = 90f;

    private final DialModel model = new DialModel(NICKS);
    private final Paint knobPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint tickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pointerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public DialView(Context context) {
        super(context);
        init(context);
    }

    public DialView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DialView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        int primary = ContextCompat.getColor(context, R.color.primary);
        knobPaint.setColor(Color.rgb(0xF2, 0xF2, 0xF2));
        rimPaint.setColor(Color.LTGRAY);
        rimPaint.setStyle(Paint.Style.STROKE);
        rimPaint.setStrokeWidth(2 * density);
        tickPaint.setColor(Color.GRAY);
        tickPaint.setStrokeWidth(3 * density);
        tickPaint.setStrokeCap(Paint.Cap.ROUND);
        pointerPaint.setColor(primary);
        pointerPaint.setStrokeWidth(5 * density);
        pointerPaint.setStrokeCap(Paint.Cap.ROUND);
        model.addListener(this);
    }

    public DialModel getModel() {
        return model;
    }

    @Override
    public void onDialPositionChanged(DialModel sender, int nicksChanged) {
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int preferred = (int) (160 * getResources().getDisplayMetrics().density);
        int width = resolveSize(preferred, widthMeasureSpec);
        int height = resolveSize(preferred, heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = Math.min(cx, cy) * 0.9f;
        if (radius <= 0) {
            return;
        }
        canvas.drawCircle(cx, cy, radius * 0.75f, knobPaint);
        canvas.drawCircle(cx, cy, radius * 0.75f, rimPaint);
        for (int i = 0; i < NICKS; i++) {
            drawRay(canvas, cx, cy, angleOf(i), radius * 0.82f, radius, tickPaint);
        }
        drawRay(canvas, cx, cy, angleOf(model.getCurrentNick()), radius * 0.15f, radius * 0.65f, pointerPaint);
    }

    private static float angleOf(int nick) {
        return ARC_START + nick * ARC_STEP;
    }

    private static void drawRay(Canvas canvas, float cx, float cy, float degrees, float from, float to, Paint paint) {
        double rad = Math.toRadians(degrees);
        float sx = (float) Math.sin(rad);
        float sy = (float) -Math.cos(rad);
        canvas.drawLine(cx + sx * from, cy + sy * from, cx + sx * to, cy + sy * to, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                // fall through
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                float dx = event.getX() - getWidth() / 2f;
                float dy = event.getY() - getHeight() / 2f;
                if (dx == 0 && dy == 0) {
                    return true;
                }
                float degrees = (float) Math.toDegrees(Math.atan2(dx, -dy));
                int nick = Math.round((degrees - ARC_START) / ARC_STEP);
                nick = Math.max(0, Math.min(NICKS - 1, nick));
                if (nick != model.getCurrentNick()) {
                    model.setCurrentNick(nick);
                }
                if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    performClick();
                }
                return true;
            default:
                return true;
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
