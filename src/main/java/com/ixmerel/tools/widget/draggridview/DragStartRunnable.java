/*
 * Posted by DragGridView on a press and removed on a move or a release. If it runs, it starts the
 * drag on that grid.
 */
package com.ixmerel.tools.widget.draggridview;

/**
 * 按住够久后开始拖动
 */
class DragStartRunnable implements Runnable {
    final DragGridView gridView;

    DragStartRunnable(DragGridView gridView) {
        this.gridView = gridView;
    }

    @Override
    public void run() {
        gridView.startDrag();
    }
}
