/*
 * Tracks one touch gesture at a time on a ListView: ACTION_DOWN finds the row under the finger and
 * starts a VelocityTracker, ACTION_MOVE turns the gesture into a swipe once it passes the touch
 * slop and drags the row along, and ACTION_UP or ACTION_CANCEL puts the row back and clears the
 * gesture through reset. The paused flag, set by the listener from makeScrollListener, stops new
 * gestures and drags while the list is being scrolled, so that listener must be registered on the
 * same ListView.
 */
package com.priveza.coffeescale.uiutil.swipedeletelist;

import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * Lets a row of a ListView be swiped sideways: the row follows the finger, and a swipe farther
 * than a third of the row (or a fling) is reported to the callback with the row's position, in
 * the direction it went, when that direction is enabled; the row then slides back. Swipes are
 * ignored while the list scrolls.
 */
public class SwipeListViewTouchListener implements View.OnTouchListener {

    /**
     * Each call passes a one-element array holding the swiped row's adapter position.
     */
    public interface OnSwipeCallback {
        void onSwipeLeft(ListView listView, int[] reverseSortedPositions);

        void onSwipeRight(ListView listView, int[] reverseSortedPositions);
    }

    private final ListView listView;
    private final OnSwipeCallback callback;
    private final boolean swipeLeft;
    private final boolean swipeRight;
    private final int slop;
    private final int minFlingVelocity;

    private float downX;
    /**
     * INVALID_POSITION here and a null velocityTracker both mean no gesture is being tracked.
     */
    private int downPosition = ListView.INVALID_POSITION;
    private View downView;
    private boolean swiping;
    private boolean paused;
    private VelocityTracker velocityTracker;

    public SwipeListViewTouchListener(ListView listView, OnSwipeCallback callback, boolean swipeLeft, boolean swipeRight) {
        this.listView = listView;
        this.callback = callback;
        this.swipeLeft = swipeLeft;
        this.swipeRight = swipeRight;
        ViewConfiguration vc = ViewConfiguration.get(listView.getContext());
        slop = vc.getScaledTouchSlop();
        // Sixteen times the platform's minimum fling speed, compared with pixels per second once
        // computeCurrentVelocity(1000) has run.
        minFlingVelocity = vc.getScaledMinimumFlingVelocity() * 16;
    }

    public AbsListView.OnScrollListener makeScrollListener() {
        return new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Only the touch-scroll state pauses; the idle and fling states clear the flag
                // again.
                paused = scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL;
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        };
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                // Each ACTION_DOWN returns false so the ListView still sees the press and taps
                // keep working.
                if (paused) {
                    return false;
                }
                downPosition = listView.pointToPosition((int) event.getX(), (int) event.getY());
                // Children are counted from the first visible row; for INVALID_POSITION the index
                // is negative, getChildAt gives null, and no tracker starts.
                downView = listView.getChildAt(downPosition - listView.getFirstVisiblePosition());
                if (downPosition != ListView.INVALID_POSITION && downView != null) {
                    downX = event.getRawX();
                    velocityTracker = VelocityTracker.obtain();
                    velocityTracker.addMovement(event);
                }
                return false;
            }
            case MotionEvent.ACTION_MOVE: {
                if (velocityTracker == null || paused) {
                    break;
                }
                velocityTracker.addMovement(event);
                float deltaX = event.getRawX() - downX;
                if (Math.abs(deltaX) > slop) {
                    swiping = true;
                    // Past the slop, the list's parents are told not to take the gesture, and a
                    // copied ACTION_CANCEL drops the press the list saw at ACTION_DOWN.
                    listView.requestDisallowInterceptTouchEvent(true);
                    MotionEvent cancel = MotionEvent.obtain(event);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    listView.onTouchEvent(cancel);
                    cancel.recycle();
                }
                if (swiping) {
                    // Returning true keeps the drag from the ListView; the row moves by the raw
                    // distance from the down point.
                    downView.setTranslationX(deltaX);
                    return true;
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                if (velocityTracker == null) {
                    break;
                }
                float deltaX = event.getRawX() - downX;
                velocityTracker.addMovement(event);
                velocityTracker.computeCurrentVelocity(1000);
                float velocityX = velocityTracker.getXVelocity();
                // With a 900-pixel row, more than 300 pixels of travel counts as far.
                boolean far = Math.abs(deltaX) > downView.getWidth() / 3f;
                // A fling needs the speed, more than the slop of travel, and speed and travel in
                // the same direction, so flicking back toward the start after dragging left does
                // not count.
                boolean fling = Math.abs(velocityX) >= minFlingVelocity && Math.abs(deltaX) > slop
                        && (velocityX < 0) == (deltaX < 0);
                boolean swiped = swiping && (far || fling);
                downView.setTranslationX(0);
                // The position is copied before reset sets downPosition to INVALID_POSITION, and
                // the callback runs only after the gesture state is cleared.
                int[] positions = {downPosition};
                reset();
                if (swiped) {
                    // The sign of deltaX picks the direction; a swipe in a disabled direction
                    // calls nothing but is still consumed with true.
                    if (deltaX < 0 && swipeLeft) {
                        callback.onSwipeLeft(listView, positions);
                    } else if (deltaX > 0 && swipeRight) {
                        callback.onSwipeRight(listView, positions);
                    }
                    return true;
                }
                break;
            }
            case MotionEvent.ACTION_CANCEL: {
                // downView is null when the cancel comes with no tracked row.
                if (downView != null) {
                    downView.setTranslationX(0);
                }
                reset();
                break;
            }
        }
        return false;
    }

    /**
     * Recycles the tracker and clears the gesture's state except downX, which the next tracked
     * ACTION_DOWN sets again.
     */
    private void reset() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
        }
        velocityTracker = null;
        downView = null;
        downPosition = ListView.INVALID_POSITION;
        swiping = false;
    }
}
