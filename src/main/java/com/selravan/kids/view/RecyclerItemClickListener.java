/*
 * Turns taps and long presses on a RecyclerView into item callbacks. A GestureDetector built in
 * the constructor is fed every event that onInterceptTouchEvent sees. Its single-tap and
 * long-press handlers find the child view under the touch point and pass it, with its adapter
 * position, to the OnItemClickListener. The listener and the RecyclerView are set once at
 * construction and never change.
 */
package com.selravan.kids.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {
    private OnItemClickListener mListener;

    GestureDetector mGestureDetector;
    RecyclerView recyclerView;

    public RecyclerItemClickListener(Context context, final RecyclerView recyclerView, OnItemClickListener mListener) {
        this.mListener = mListener;
        this.recyclerView = recyclerView;
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {

                // The event coordinates are relative to the RecyclerView, which is what
                // findChildViewUnder expects; a touch on empty space or between items gives null,
                // and then no callback runs.
                View childView = recyclerView.findChildViewUnder(e.getX(), e.getY());
                if (childView != null && RecyclerItemClickListener.this.mListener != null) {
                    // getChildAdapterPosition can return RecyclerView.NO_POSITION (-1) for a view
                    // whose item was just removed, and that value is passed to the listener
                    // unchanged.
                    RecyclerItemClickListener.this.mListener.onItemClick(childView,
                            recyclerView.getChildAdapterPosition(childView));

                }
                // Returns true even when no child was hit, so any completed single tap counts as
                // handled.
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                View childView = recyclerView.findChildViewUnder(e.getX(), e.getY());
                if (childView != null && RecyclerItemClickListener.this.mListener != null) {
                    RecyclerItemClickListener.this.mListener.onItemLongClick(childView,
                            recyclerView.getChildAdapterPosition(childView));
                }
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent e) {
        // The RecyclerView takes over a gesture when the detector returns true, which happens on
        // the up event of a single tap, so that tap does not reach the child views; onTouchEvent
        // below then ignores the rest.
        return mGestureDetector.onTouchEvent(e);
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);
    }
}
