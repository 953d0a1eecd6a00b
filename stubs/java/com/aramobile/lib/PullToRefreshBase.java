/*
 * Working replacement for com.aramobile.lib.PullToRefreshBase, the pull-to-refresh base view of the
 * library the app was built with (no Maven registry serves it). A real view built in code: a header
 * (progress and two texts) above the refreshable list or grid. Pulling the list down from its top
 * past a threshold and letting go shows the header in its loading state and calls
 * OnRefreshListener.onRefresh(); onRefreshComplete() hides it again. setRefreshing() does the same
 * without the gesture.
 * The header views take the ids pull_header, pull_to_refresh_header, pull_to_refresh_text and
 * pull_to_refresh_sub_text when the app declares them (the library's own resources used to be
 * merged into the app), so callers can find and colour them.
 * XML attributes apply to this outer view; the list or grid itself is set up through
 * getRefreshableView().
 */
package com.aramobile.lib;

import android.content.Context;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.Date;

public abstract class PullToRefreshBase<T extends AbsListView> extends LinearLayout {

	public interface OnRefreshListener {
		public void onRefresh();
	}

	private static final String PULL_LABEL = "Pull to refresh...";
	private static final String RELEASE_LABEL = "Release to refresh...";
	private static final String REFRESHING_LABEL = "Loading...";
	private static final String UPDATED_LABEL = "Last updated: ";
	// The header follows the finger at half its speed.
	private static final float FRICTION = 2f;

	private T mRefreshableView;
	private LinearLayout mHeader;
	private ProgressBar mProgress;
	private TextView mText;
	private TextView mSubText;
	private OnRefreshListener mOnRefreshListener;
	private boolean mRefreshing;
	private boolean mPulling;
	private float mDownY;
	private int mTouchSlop;
	private int mThreshold;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		float density = getResources().getDisplayMetrics().density;
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mThreshold = (int) (60 * density);
		int padding = (int) (10 * density);

		mHeader = new LinearLayout(context);
		mHeader.setOrientation(VERTICAL);
		mHeader.setVisibility(View.GONE);
		adoptId(mHeader, "pull_to_refresh_header");

		LinearLayout row = new LinearLayout(context);
		row.setOrientation(HORIZONTAL);
		row.setGravity(Gravity.CENTER);
		row.setPadding(padding, padding, padding, padding);
		adoptId(row, "pull_header");
		mHeader.addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		mProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		mProgress.setIndeterminate(true);
		mProgress.setVisibility(View.GONE);
		LayoutParams progressParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		progressParams.rightMargin = padding;
		row.addView(mProgress, progressParams);

		LinearLayout texts = new LinearLayout(context);
		texts.setOrientation(VERTICAL);
		texts.setGravity(Gravity.CENTER_HORIZONTAL);
		row.addView(texts, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		mText = new TextView(context);
		mText.setText(PULL_LABEL);
		mText.setGravity(Gravity.CENTER);
		adoptId(mText, "pull_to_refresh_text");
		texts.addView(mText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		mSubText = new TextView(context);
		mSubText.setTextSize(12);
		mSubText.setGravity(Gravity.CENTER);
		mSubText.setVisibility(View.GONE);
		adoptId(mSubText, "pull_to_refresh_sub_text");
		texts.addView(mSubText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		addView(mHeader, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		mRefreshableView = createRefreshableView(context);
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
	}

	/**
	 * Builds the list or grid shown under the header.
	 */
	protected abstract T createRefreshableView(Context context);

	public T getRefreshableView() {
		return mRefreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mOnRefreshListener = listener;
	}

	/**
	 * Colour of the header texts.
	 */
	public void setTextColor(int color) {
		mText.setTextColor(color);
		mSubText.setTextColor(color);
	}

	public boolean isRefreshing() {
		return mRefreshing;
	}

	/**
	 * Shows the header in its loading state and calls the listener, as a completed pull does.
	 */
	public void setRefreshing() {
		if (mRefreshing)
			return;
		mRefreshing = true;
		mPulling = false;
		mText.setText(REFRESHING_LABEL);
		mProgress.setVisibility(View.VISIBLE);
		mHeader.setVisibility(View.VISIBLE);
		if (mOnRefreshListener != null)
			mOnRefreshListener.onRefresh();
	}

	/**
	 * Ends the loading state: the header goes away and remembers the time of this update.
	 */
	public void onRefreshComplete() {
		mRefreshing = false;
		mProgress.setVisibility(View.GONE);
		mText.setText(PULL_LABEL);
		mSubText.setText(UPDATED_LABEL + DateFormat.getTimeFormat(getContext()).format(new Date()));
		mSubText.setVisibility(View.VISIBLE);
		mHeader.setVisibility(View.GONE);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (mRefreshing)
			return false;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = event.getY();
			mPulling = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!mPulling && event.getY() - mDownY > mTouchSlop && isReadyForPull())
				mPulling = true;
			break;
		default:
			break;
		}
		return mPulling;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mRefreshing)
			return false;
		float distance = (event.getY() - mDownY) / FRICTION;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = event.getY();
			return isReadyForPull();
		case MotionEvent.ACTION_MOVE:
			if (!mPulling && event.getY() - mDownY > mTouchSlop && isReadyForPull())
				mPulling = true;
			if (mPulling) {
				mText.setText(distance >= mThreshold ? RELEASE_LABEL : PULL_LABEL);
				mHeader.setVisibility(distance > 0 ? View.VISIBLE : View.GONE);
			}
			return mPulling;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mPulling) {
				mPulling = false;
				if (event.getAction() == MotionEvent.ACTION_UP && distance >= mThreshold) {
					setRefreshing();
				} else {
					mText.setText(PULL_LABEL);
					mHeader.setVisibility(View.GONE);
				}
				return true;
			}
			return false;
		default:
			return false;
		}
	}

	/**
	 * A pull starts only when the list shows its first row from the top (or is empty).
	 */
	protected boolean isReadyForPull() {
		if (mRefreshableView.getCount() == 0)
			return true;
		if (mRefreshableView.getFirstVisiblePosition() != 0)
			return false;
		View first = mRefreshableView.getChildAt(0);
		return first == null || first.getTop() >= mRefreshableView.getPaddingTop();
	}

	private void adoptId(View view, String name) {
		int id = getResources().getIdentifier(name, "id", getContext().getPackageName());
		if (id != 0)
			view.setId(id);
	}
}
