// Stands in for PaintBoardLayout of the com.net.android widget library: a doodle board that draws
// finger strokes onto a white bitmap, which PaintBoardDialog saves and sends.
package com.net.android.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;

public class PaintBoardLayout extends View {

    /** Gets the result of a board: true and the uploaded image id, or false and why not. */
    public interface PaintBoardListener {
        void onPaintResult(boolean fromTuya, String data);
    }

    public interface ShakeListener {
        void onShake();
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private Bitmap bitmap;
    private Canvas canvas;
    private float lastX, lastY;

    public PaintBoardLayout(Context context) {
        super(context);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void clear() {
        if (bitmap != null)
            bitmap.eraseColor(Color.WHITE);
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (w <= 0 || h <= 0)
            return;
        Bitmap old = bitmap;
        bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        canvas = new Canvas(bitmap);
        if (old != null)
            canvas.drawBitmap(old, 0, 0, null);
    }

    @Override
    protected void onDraw(Canvas c) {
        if (bitmap != null)
            c.drawBitmap(bitmap, 0, 0, null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (canvas == null)
            return false;
        float x = ev.getX(), y = ev.getY();
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_DOWN:
            path.reset();
            path.moveTo(x, y);
            canvas.drawPoint(x, y, paint);
            break;
        case MotionEvent.ACTION_MOVE:
            path.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
            canvas.drawPath(path, paint);
            path.reset();
            path.moveTo((x + lastX) / 2, (y + lastY) / 2);
            break;
        default:
            path.lineTo(x, y);
            canvas.drawPath(path, paint);
            path.reset();
        }
        lastX = x;
        lastY = y;
        invalidate();
        return true;
    }
}
