/*
 * Tracks one finger gesture at a time over a ListView, from ACTION_DOWN to ACTION_UP or
 * ACTION_CANCEL. Down records the start point and, only when canDismiss allows it, the row view
 * under the finger. Move turns the gesture into a swipe once the horizontal travel passes the
 * touch slop and twice the vertical travel, then slides that row. Up or cancel puts the row back
 * and clears the state, calling onDismiss only for an up past half the row's width. The scroll
 * listener from makeScrollListener shares mPaused with onTouch, so it has to be installed on the
 * same list.
 */
package com.evbelix;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * Recognises a horizontal swipe over a list row. A row that may be dismissed follows the finger;
 * released past half its width it is reported through onDismiss, otherwise it slides back.
 */
public class SwipeDismissListViewTouchListener implements View.OnTouchListener {

	public interface DismissCallbacks {
		boolean canDismiss(int position);

		void onDismiss(ListView listView, int[] reverseSortedPositions);
	}

	private final ListView mListView;
	private final DismissCallbacks mCallbacks;
	private final int mSlop;

	private boolean mPaused;
	private float mDownX;
	private float mDownY;
	private boolean mSwiping;
	/**
	 * The adapter position under the down event, or INVALID_POSITION between gestures.
	 */
	private int mDownPosition = ListView.INVALID_POSITION;
	/**
	 * Stays null when no row was hit or canDismiss refused, and the later moves are then ignored.
	 */
	private View mDownView;

	public SwipeDismissListViewTouchListener(ListView listView, DismissCallbacks callbacks) {
		mListView = listView;
		mCallbacks = callbacks;
		mSlop = ViewConfiguration.get(listView.getContext()).getScaledTouchSlop();
	}

	/** Pauses swipe recognition while the list scrolls. */
	public AbsListView.OnScrollListener makeScrollListener() {
		return new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Only a finger-driven scroll pauses; a fling or the idle state clears the flag.
				mPaused = scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL;
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		};
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				if (mPaused) {
					return false;
				}
				// Raw screen coordinates are used for the deltas so that moving the row does not
				// shift the measured travel.
				mDownX = event.getRawX();
				mDownY = event.getRawY();
				mDownPosition = mListView.pointToPosition((int) event.getX(), (int) event.getY());
				mDownView = null;
				if (mDownPosition != ListView.INVALID_POSITION && mCallbacks.canDismiss(mDownPosition)) {
					// Children are indexed from the first visible row; for example, position 12
					// with first visible 10 is child 2.
					mDownView = mListView.getChildAt(mDownPosition - mListView.getFirstVisiblePosition());
				}
				// False lets the list still see the down for taps and scrolling.
				return false;

			case MotionEvent.ACTION_MOVE:
				if (mDownView == null || mPaused) {
					return false;
				}
				float deltaX = event.getRawX() - mDownX;
				// With slop 8 and dx 20, a dy of 9 starts a swipe (20 > 18), but a dy of 11 does
				// not (20 < 22).
				if (!mSwiping && Math.abs(deltaX) > mSlop && Math.abs(deltaX) > Math.abs(event.getRawY() - mDownY) * 2) {
					mSwiping = true;
					mListView.requestDisallowInterceptTouchEvent(true);
					// The list saw the finger go down; cancel its tap and long press.
					MotionEvent cancel = MotionEvent.obtain(event);
					cancel.setAction(MotionEvent.ACTION_CANCEL);
					mListView.onTouchEvent(cancel);
					cancel.recycle();
				}
				if (mSwiping) {
					mDownView.setTranslationX(deltaX);
					return true;
				}
				return false;

			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// The width is read only when mSwiping is true, which is set only with mDownView
				// present. For a row 600 wide, the travel must exceed 300.
				boolean dismiss = mSwiping && event.getActionMasked() == MotionEvent.ACTION_UP
						&& Math.abs(event.getRawX() - mDownX) > mDownView.getWidth() / 2;
				if (mDownView != null) {
					mDownView.setTranslationX(0);
				}
				boolean swiped = mSwiping;
				int position = mDownPosition;
				mSwiping = false;
				mDownView = null;
				mDownPosition = ListView.INVALID_POSITION;
				if (dismiss) {
					mCallbacks.onDismiss(mListView, new int[] {position});
				}
				// Tells the caller whether this gesture was consumed as a swipe.
				return swiped;
		}
		return false;
	}
}
