package org.zalmezo.tassistant;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

// Reports taps and, when enabled, long presses on RecyclerView items to the listener
public class RecyclerClickDetector implements RecyclerView.o_2
{
    public final GestureDetector gestureDetector;

    public final ItemClickListener listener;

    /**
     * Listeners given to RecyclerClickDetector must be BookClickListener instances, because clicks
     * are delivered through a cast.
     */
    public interface ItemClickListener { }

    public RecyclerClickDetector(Context context, final RecyclerView recyclerView, ItemClickListener itemClickListener, final boolean longPressEnabled) {
        listener = itemClickListener;
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) { return true; }
            @Override
            public void onLongPress(MotionEvent e) {
                // Long presses report the same way as taps, but only when enabled.
                if (longPressEnabled) {
                    View child = recyclerView.C(e.getX(), e.getY());
                    if (child != null && listener != null)
                        ((BookClickListener) listener).onItemClick(child, recyclerView.K(child));
                }
            }
        });
    }

    @Override
    public void c(boolean disallowIntercept) { }

    @Override
    public boolean a(RecyclerView rv, MotionEvent e) {
        View child = rv.C(e.getX(), e.getY());
        // Because the checks short-circuit, the detector only receives events that land on an
        // item.
        if (child != null && listener != null && gestureDetector.onTouchEvent(e)) {
            ((BookClickListener) listener).onItemClick(child, rv.K(child));
        }
        // Always false, so the list still receives every touch and keeps scrolling. The click is a
        // side effect.
        return false;
    }

    @Override
    public void b(RecyclerView rv, MotionEvent e) { }
}
