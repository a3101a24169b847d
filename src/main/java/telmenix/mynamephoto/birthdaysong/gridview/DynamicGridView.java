/*
 * mEditMode switches onTouchEvent between plain GridView handling and the drag. mDragPosition
 * always names the cell the dragged item is in now. Each move that lands on another cell moves the
 * item there in one step and reports the old and new positions. The drop listener is called on
 * every up or cancel, but edit mode lasts until stopEditMode. markDragged runs after every layout,
 * so the half-transparent cell follows the item.
 */
package telmenix.mynamephoto.birthdaysong.gridview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

/**
 * A GridView whose items can be dragged into a new order. startEditMode (for example from a
 * long-press) picks the item up; while the finger moves, the item is moved in the adapter (a
 * BaseDynamicGridAdapter) to the cell under the finger. Lifting the finger reports a drop, and the
 * caller ends the drag with stopEditMode. The dragged cell is shown half transparent.
 */
public class DynamicGridView extends GridView {

    /**
     * Positions are adapter positions: first where the drag began, then the before and after of
     * each step.
     */
    public interface OnDragListener {
        void onDragStarted(int position);

        void onDragPositionsChanged(int oldPosition, int newPosition);
    }

    public interface OnDropListener {
        void onActionDrop();
    }

    private boolean mEditMode = false;
    /**
     * INVALID_POSITION whenever no drag is in progress.
     */
    private int mDragPosition = INVALID_POSITION;
    private OnDragListener mDragListener;
    private OnDropListener mDropListener;

    public DynamicGridView(Context context) {
        super(context);
    }

    public DynamicGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DynamicGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnDragListener(OnDragListener listener) {
        mDragListener = listener;
    }

    public void setOnDropListener(OnDropListener listener) {
        mDropListener = listener;
    }

    /**
     * The item at position becomes the dragged item. Touch moves are taken by the drag from now on,
     * until stopEditMode.
     */
    public void startEditMode(int position) {
        mEditMode = true;
        mDragPosition = position;
        // keep a scrolling parent from taking the drag's moves
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        // Marks the cells now rather than waiting for the next layout.
        markDragged();
        if (mDragListener != null) {
            mDragListener.onDragStarted(position);
        }
    }

    public void stopEditMode() {
        mEditMode = false;
        mDragPosition = INVALID_POSITION;
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(false);
        }
        // With mEditMode now false, every visible cell turns opaque again.
        markDragged();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mEditMode) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // Over gaps or outside all cells pointToPosition gives INVALID_POSITION, and no
                // step is taken.
                int position = pointToPosition((int) ev.getX(), (int) ev.getY());
                if (position != INVALID_POSITION && position != mDragPosition
                        && getAdapter() instanceof BaseDynamicGridAdapter) {
                    // Example: a move from cell 5 straight over cell 0 calls reorderItems(5, 0),
                    // which puts the item first and shifts 0..4 down by one. A slow drag over 4,
                    // 3, 2 instead moves it one cell per step. With any adapter other than
                    // BaseDynamicGridAdapter no step is ever taken.
                    int oldPosition = mDragPosition;
                    ((BaseDynamicGridAdapter) getAdapter()).reorderItems(oldPosition, position);
                    mDragPosition = position;
                    if (mDragListener != null) {
                        mDragListener.onDragPositionsChanged(oldPosition, position);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDropListener != null) {
                    mDropListener.onActionDrop();
                }
                break;
        }
        // Every event is consumed in edit mode, down included, so the grid neither scrolls nor
        // clicks during a drag.
        return true;
    }

    @Override
    protected void layoutChildren() {
        super.layoutChildren();
        // After a reorder the cells are bound again, so the dragged one is marked again here.
        markDragged();
    }

    // Shows the dragged cell half transparent and every other cell opaque.
    private void markDragged() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Child i shows adapter position getFirstVisiblePosition() + i: with first visible 6
            // and drag position 8, child 2 is the one marked.
            boolean dragged = mEditMode && getFirstVisiblePosition() + i == mDragPosition;
            child.setAlpha(dragged ? 0.5f : 1f);
        }
    }
}
