/*
 * Draws the scan overlay from two values set by the caller: a Rect and a tip string. Each setter
 * stores its value and calls invalidate, and onDraw paints the mask, the frame and the tip from
 * whatever values are current. The stroke width and text size are converted from dp and sp once,
 * in the constructor.
 */
package com.prineza.ar.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.prineza.ar.R;

/**
 * The scan overlay: dims everything outside the centre rect, frames the rect and writes the tip
 * centred below it. The rect is in this view's pixels.
 */
public class ViewFinder extends View {

    private final Paint maskPaint = new Paint();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint tipPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Rect centerRect;
    private String strTip;

    public ViewFinder(Context context) {
        this(context, null);
    }

    public ViewFinder(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        maskPaint.setColor(ContextCompat.getColor(context, R.color.mask));
        framePaint.setColor(ContextCompat.getColor(context, R.color.base_btn_color));
        framePaint.setStyle(Paint.Style.STROKE);
        // 3 dp in pixels: on a density of 2 the stroke is 6 px wide.
        framePaint.setStrokeWidth(3 * density);
        tipPaint.setColor(ContextCompat.getColor(context, R.color.white));
        // scaledDensity makes the tip follow the user's font-size setting as well as the screen
        // density.
        tipPaint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
        tipPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setCenterRect(Rect rect) {
        // The Rect is kept, not copied. Changing that same object later only shows on screen after
        // another invalidate.
        centerRect = rect;
        invalidate();
    }

    public void setStrTip(String tip) {
        strTip = tip;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth(), height = getHeight();
        Rect r = centerRect;
        // With no rect yet, the whole view is dimmed and no frame or tip is drawn.
        if (r == null) {
            canvas.drawRect(0, 0, width, height, maskPaint);
            return;
        }
        // Four bands surround the rect: top and bottom span the full width, while left and right
        // cover only the rect's height, so the bands never overlap.
        canvas.drawRect(0, 0, width, r.top, maskPaint);
        canvas.drawRect(0, r.top, r.left, r.bottom, maskPaint);
        canvas.drawRect(r.right, r.top, width, r.bottom, maskPaint);
        canvas.drawRect(0, r.bottom, width, height, maskPaint);
        // The stroke is centred on the rect's edges, so half of it lies over the mask.
        canvas.drawRect(r, framePaint);
        if (strTip != null) {
            // The baseline sits two text heights below the rect: at 14 sp and a scale of 2,
            // textSize is 28 px and the gap is 56 px. Align.CENTER centres the text on the rect's
            // centerX.
            canvas.drawText(strTip, r.centerX(), r.bottom + 2 * tipPaint.getTextSize(), tipPaint);
        }
    }
}
