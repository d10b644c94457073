/*
 * Finger drawing view that keeps each stroke as a Path with its own copy of the Paint.
 * paths/paints hold the drawn strokes and undonePaths/undonePaints form the redo stack, always
 * paired at matching indexes. onTouchEvent adds strokes, undo and redo move them between the
 * stacks, and onDraw and getCanvasBmp draw them in order.
 */
package com.eltevio.dgc.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 涂鸦板：手指画线，每一笔用落笔时画笔的样子；可撤销、恢复、清空，可取出白底的整幅图。
 */
public class PaintBoardView extends View {
    /**
     * Template for new strokes; because each stroke copies it, a change affects only strokes
     * started afterwards.
     */
    final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    final List<Path> paths = new ArrayList<Path>();
    final List<Paint> paints = new ArrayList<Paint>();
    /**
     * Redo stack: its last entry is the most recently undone stroke.
     */
    final List<Path> undonePaths = new ArrayList<Path>();
    final List<Paint> undonePaints = new ArrayList<Paint>();
    /**
     * The stroke under the finger, or null between gestures.
     */
    Path current;

    public PaintBoardView(Context context) {
        this(context, null);
    }

    public PaintBoardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        // 4 dp, for example 8 px at density 2.0.
        paint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
    }

    /** 当前画笔，改它影响之后的笔画 */
    public Paint getPaint() {
        return paint;
    }

    public void clear() {
        paths.clear();
        paints.clear();
        undonePaths.clear();
        undonePaints.clear();
        invalidate();
    }

    /**
     * Example: after strokes A, B and C, two undos leave paths [A] and undone [C, B]; a redo then
     * gives [A, B].
     */
    public void undo() {
        if (!paths.isEmpty()) {
            undonePaths.add(paths.remove(paths.size() - 1));
            undonePaints.add(paints.remove(paints.size() - 1));
            invalidate();
        }
    }

    public void redo() {
        if (!undonePaths.isEmpty()) {
            paths.add(undonePaths.remove(undonePaths.size() - 1));
            paints.add(undonePaints.remove(undonePaints.size() - 1));
            invalidate();
        }
    }

    /** 白底的整幅画；画板还没有大小时返回 null */
    public Bitmap getCanvasBmp() {
        // Before layout the size is 0, so null is returned.
        if (getWidth() <= 0 || getHeight() <= 0) {
            return null;
        }
        Bitmap bmp = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        // onDraw paints no background of its own, so white is filled first to give the exported
        // image an opaque backdrop.
        canvas.drawColor(Color.WHITE);
        drawStrokes(canvas);
        return bmp;
    }

    void drawStrokes(Canvas canvas) {
        for (int i = 0; i < paths.size(); i++) {
            canvas.drawPath(paths.get(i), paints.get(i));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawStrokes(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        float x = ev.getX(), y = ev.getY();
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            current = new Path();
            current.moveTo(x, y);
            paths.add(current);
            // A copy, so later changes to paint leave this stroke looking as it did at touch down.
            paints.add(new Paint(paint));
            // Starting a new stroke discards the redo history.
            undonePaths.clear();
            undonePaints.clear();
            break;
        case MotionEvent.ACTION_MOVE:
            // A move without a preceding down is ignored.
            if (current != null) {
                current.lineTo(x, y);
            }
            break;
        // Up, cancel and any other action end the current stroke.
        default:
            current = null;
            break;
        }
        invalidate();
        // Returning true keeps the move and up events of this gesture coming.
        return true;
    }
}
