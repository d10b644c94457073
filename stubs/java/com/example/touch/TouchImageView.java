// Stands in for the common TouchImageView sample (com.example.touch): an ImageView whose picture
// is fitted to the view, zoomed with two fingers (1x to 4x) and moved with one while zoomed.
package com.example.touch;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

public class TouchImageView extends ImageView {

    private final Matrix matrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private float scale = 1f;
    private float lastX, lastY;
    private int lastCount;

    public TouchImageView(Context context) {
        super(context);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector d) {
                float f = Math.max(1f, Math.min(4f, scale * d.getScaleFactor())) / scale;
                scale *= f;
                matrix.postScale(f, f, d.getFocusX(), d.getFocusY());
                keepInside();
                return true;
            }
        });
    }

    /** Back to 1x with the picture fitted and centred. */
    private void fit() {
        Drawable d = getDrawable();
        int w = getWidth(), h = getHeight();
        matrix.reset();
        scale = 1f;
        if (d != null && w > 0 && h > 0 && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
            matrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
                    new RectF(0, 0, w, h), Matrix.ScaleToFit.CENTER);
        }
        setImageMatrix(matrix);
    }

    /** Keeps the picture from leaving a gap at an edge it covers, and centred where it does not. */
    private void keepInside() {
        Drawable d = getDrawable();
        if (d == null)
            return;
        RectF r = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        matrix.mapRect(r);
        float dx = r.width() <= getWidth() ? getWidth() / 2f - r.centerX()
                : r.left > 0 ? -r.left : r.right < getWidth() ? getWidth() - r.right : 0;
        float dy = r.height() <= getHeight() ? getHeight() / 2f - r.centerY()
                : r.top > 0 ? -r.top : r.bottom < getHeight() ? getHeight() - r.bottom : 0;
        matrix.postTranslate(dx, dy);
        setImageMatrix(matrix);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        fit();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fit();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        scaleDetector.onTouchEvent(ev);
        float x = ev.getX(), y = ev.getY();
        int action = ev.getAction() & MotionEvent.ACTION_MASK;
        if (action == MotionEvent.ACTION_MOVE && ev.getPointerCount() == 1 && lastCount == 1 && scale > 1f
                && !scaleDetector.isInProgress()) {
            matrix.postTranslate(x - lastX, y - lastY);
            keepInside();
        }
        lastX = x;
        lastY = y;
        lastCount = ev.getPointerCount();
        // Zoomed in, the view keeps the gesture; at 1x a swipe goes to the pager around it.
        getParent().requestDisallowInterceptTouchEvent(scale > 1f || ev.getPointerCount() > 1);
        return true;
    }
}
