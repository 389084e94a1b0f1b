/*
 * Watches touches on a RecyclerView's items and calls onItemClick with the child view under the
 * finger and that child's adapter position. The GestureDetector recognises taps while touches are
 * intercepted, and it recognises long presses through its own callback. The listener is cast to
 * BookClickListener before each call, because ItemClickListener declares no method.
 */
package org.zalmezo.tassistant;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

// Reports taps and, when enabled, long presses on RecyclerView items to the listener
public class RecyclerClickDetector implements RecyclerView.OnItemTouchListener
{
    public final GestureDetector gestureDetector;

    public final ItemClickListener listener;

    public interface ItemClickListener { }

    public RecyclerClickDetector(Context context, final RecyclerView recyclerView, ItemClickListener itemClickListener, final boolean longPressEnabled) {
        listener = itemClickListener;
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            // Returning true makes gestureDetector.onTouchEvent report the lift at the end of a
            // tap as handled, and that result is what onInterceptTouchEvent tests.
            @Override
            public boolean onSingleTapUp(MotionEvent e) { return true; }
            @Override
            public void onLongPress(MotionEvent e) {
                if (longPressEnabled) {
                    // The long-press callback comes from the detector rather than from
                    // onInterceptTouchEvent, so the child and its position are looked up again at
                    // the press point.
                    View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                    if (child != null && listener != null)
                        ((BookClickListener) listener).onItemClick(child, recyclerView.getChildAdapterPosition(child));
                }
            }
        });
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) { }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        View child = rv.findChildViewUnder(e.getX(), e.getY());
        if (child != null && listener != null && gestureDetector.onTouchEvent(e)) {
            ((BookClickListener) listener).onItemClick(child, rv.getChildAdapterPosition(child));
        }
        // Returning false never claims the touch stream, so scrolling and the item views still get
        // every event, and onTouchEvent here is never called.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) { }
}
