/*
 * Turns touches on a RecyclerView into item tap and long-press callbacks. A GestureDetector
 * inspects the events passed through onInterceptTouchEvent. The row view under the touch point and
 * its position go to the OnItemClickListener. The listener never claims the touch stream, so the
 * list still scrolls and its rows still receive their events.
 */
package com.obsarel.connect2guru.adaptation;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);
    }

        private GestureDetector gestureDetector;
        private OnItemClickListener clickListener;

        public RecyclerItemClickListener(Context context, final RecyclerView recyclerView, final OnItemClickListener clickListener) {
            this.clickListener = clickListener;
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    // Returning true here makes gestureDetector.onTouchEvent report true for the
                    // up event of a single tap, which is the signal onInterceptTouchEvent uses to
                    // fire onItemClick.
                    return true;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    // A long press has no event of its own to return from, so the row under the
                    // press point is looked up and reported directly from the detector callback.
                    View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                    if (child != null && clickListener != null) {
                        clickListener.onItemLongClick(child, recyclerView.getChildPosition(child));
                    }
                }
            });
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {

            View child = rv.findChildViewUnder(e.getX(), e.getY());
            // The detector is fed only when a row and a listener exist, because of short-circuit
            // order; it returns true only on the up of a single tap, per onSingleTapUp above.
            if (child != null && clickListener != null && gestureDetector.onTouchEvent(e)) {
                clickListener.onItemClick(child, rv.getChildPosition(child));
            }
            // Returning false leaves every event with the list and its children, so onTouchEvent
            // below is never needed.
            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        }
}
