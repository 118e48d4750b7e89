/*
 * A ListView whose rows can be swiped sideways to reveal a menu. setAdapter wraps the caller's
 * adapter in a SwipeMenuAdapter, and the menu creator and item-click listener are kept in
 * package-visible fields for it to read. onTouchEvent tracks one row at a time: on down it picks
 * the row under the finger, then decides from the first movement whether the gesture is a
 * horizontal swipe, which it forwards to that row, or a vertical scroll, which the list handles. A
 * swipe listener hears when a swipe starts and ends.
 */
package com.yf.lib.ui.views.swipeMenuListView;

import android.content.Context;
import android.support.v4.view.x;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.ListAdapter;
import android.widget.ListView;

public class SwipeMenuListView extends ListView {
    /**
     * Both thresholds start in dp and are converted to pixels once in init().
     */
    private int verticalThreshold = 5;
    private int horizontalThreshold = 3;
    private Interpolator closeInterpolator;
    private Interpolator openInterpolator;
    private float downX;
    private float downY;
    /**
     * 0 until a move decides the gesture, 1 once it is a horizontal swipe, 2 once it is a vertical
     * scroll.
     */
    private int swipeState;
    private int touchedPosition;
    private OnSwipeListener swipeListener;
    /**
     * The row currently receiving swipe events; it stays set while its menu is open, so the next
     * touch can continue or close it.
     */
    SwipeItemLayout swipingItem;

    MenuCreator menuCreator;

    OnMenuItemClickListener menuItemClickListener;

    public SwipeMenuListView(Context context) {
        super(context);
        init();
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SwipeMenuListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // With a density of 2, the 3 dp and 5 dp defaults become 6 and 10 pixels.
        horizontalThreshold = dpToPx(horizontalThreshold);
        verticalThreshold = dpToPx(verticalThreshold);

        swipeState = 0;
    }

    /**
     * Set adapter.
     *
     * @param adapter ListAdapter
     */
    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(new SwipeMenuAdapter(this, getContext(), adapter));
    }

    public void setCloseInterpolator(Interpolator interpolator) {
        closeInterpolator = interpolator;
    }

    public void setOpenInterpolator(Interpolator interpolator) {
        openInterpolator = interpolator;
    }

    /**
     * Get open Interpolator.
     *
     * @return open Interpolator
     */
    public Interpolator getOpenInterpolator() {
        return openInterpolator;
    }

    /**
     * Get close Interpolator.
     *
     * @return close Interpolator
     */
    public Interpolator getCloseInterpolator() {
        return closeInterpolator;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean rt = true;
        // With no row tracked, only a down event can start a swipe, so other events go straight to
        // normal list handling.
        if (event.getAction() != MotionEvent.ACTION_DOWN && swipingItem == null) {
            rt = super.onTouchEvent(event);
        } else {
            x.a(event);
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    int oldPos = touchedPosition;
                    downX = event.getX();
                    downY = event.getY();
                    swipeState = 0;
                    touchedPosition = pointToPosition((int)event.getX() , (int)event.getY());

                    // A new touch on the row whose menu is already open continues that swipe at
                    // once, skipping the threshold test and list handling.
                    if ( touchedPosition == oldPos && swipingItem != null && swipingItem.isOpen() ) {
                        swipeState = 1;
                        swipingItem.onSwipe(event);
                        return rt;
                    }

                    View view = getChildAt(touchedPosition - getFirstVisiblePosition());

                    // Touching any other row while a menu is open only closes that menu; the new
                    // row is not tracked for this gesture.
                    if ( swipingItem != null && swipingItem.isOpen() ) {
                        swipingItem.close();
                        swipingItem = null;
                        return super.onTouchEvent(event);
                    }

                    if ( view instanceof SwipeItemLayout ) {
                        swipingItem = (SwipeItemLayout) view;
                    } else {
                        swipingItem = null;
                    }

                    if ( swipingItem != null ) {
                        swipingItem.onSwipe(event);
                    }
                    break;

                case MotionEvent.ACTION_UP:
                    if ( swipeState == 1 ) {
                        int endPosition = touchedPosition;
                        if ( swipingItem != null ) {
                            swipingItem.onSwipe(event);
                            if ( !swipingItem.isOpen() ) {
                                touchedPosition = -1;
                                swipingItem = null;
                            }
                        }
                        if ( swipeListener != null ) {
                            swipeListener.onSwipeEnd(endPosition);
                        }
                        // After a swipe the list receives a cancel instead of the up, so the row
                        // does not also register a click.
                        event.setAction(MotionEvent.ACTION_CANCEL);
                        super.onTouchEvent(event);
                        return rt;
                    }
                    break;

                case MotionEvent.ACTION_MOVE:
                    float dy = Math.abs((event.getY() - downY));
                    float dx = Math.abs((event.getX() - downX));
                    if ( swipeState == 1 ) {
                        if ( swipingItem != null ) {
                            swipingItem.onSwipe(event);
                        }
                        // Clearing the selector state and cancelling the list's touch keeps the
                        // row from showing as pressed while it slides.
                        getSelector().setState(new int[] { 0 });
                        event.setAction(MotionEvent.ACTION_CANCEL);
                        super.onTouchEvent(event);
                        return rt;
                    } else if ( swipeState == 0 ) {
                        // The vertical test runs first, so a diagonal move past both thresholds
                        // counts as a scroll.
                        if ( Math.abs(dy) > verticalThreshold ) {
                            swipeState = 2;
                        } else if ( dx > horizontalThreshold ) {
                            swipeState = 1;
                            if ( swipeListener != null ) {
                                swipeListener.onSwipeStart(touchedPosition);
                            }
                        }
                    }
                    break;
            }
            // Down events and moves that have not yet decided the gesture still reach the list, so
            // scrolling and pressing work as usual.
            rt = super.onTouchEvent(event);
        }
        return rt;
    }

    private int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getContext().getResources().getDisplayMetrics());
    }

    public void setMenuCreator(MenuCreator menuCreator) {
        this.menuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener onMenuItemClickListener) {
        this.menuItemClickListener = onMenuItemClickListener;
    }

    public interface OnMenuItemClickListener {
        void onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    public void setOnSwipeListener(OnSwipeListener onSwipeListener) {
        this.swipeListener = onSwipeListener;
    }

    public interface OnSwipeListener {
        void onSwipeStart(int position);

        void onSwipeEnd(int position);
    }

}
