/*
 * Working replacement for com.aramobile.lib.ActionBar, the custom action bar of the library the app
 * was built with (no Maven registry serves it). A real view, built in code: an optional home button,
 * the title (or the search field of an open SearchAction) and the actions, an image button for each
 * Action and a text button for each ActionButton.
 */
package com.aramobile.lib;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.LinkedList;
import java.util.List;

public class ActionBar extends LinearLayout {

	/**
	 * Something the bar shows as a button. getDrawable is the icon, getColor its tint (0 leaves the
	 * icon as it is) and performAction runs on a tap with the tapped view.
	 */
	public interface Action {
		public Drawable getDrawable();

		public int getColor();

		public void performAction(View view);
	}

	/**
	 * An action shown as a text button: getText in getTextColor over getDrawable (its background;
	 * without one, getColor is the background colour when it is not 0).
	 */
	public interface ActionButton extends Action {
		public String getText();

		public int getTextColor();
	}

	/**
	 * A list of actions for addActions.
	 */
	public static class ActionList extends LinkedList<Action> {
		private static final long serialVersionUID = 1L;
	}

	/**
	 * The search icon: a tap opens a search field in place of the title, whose text changes go to
	 * the watcher; a second tap clears the field (the watcher sees the empty text) and closes it.
	 */
	public static class SearchAction implements Action {
		private Drawable mDrawable;
		private int mColor;
		private TextWatcher mWatcher;
		private ActionBar mBar;

		public SearchAction(Drawable drawable, int color, TextWatcher watcher) {
			mDrawable = drawable;
			mColor = color;
			mWatcher = watcher;
		}

		@Override
		public Drawable getDrawable() {
			return mDrawable;
		}

		@Override
		public int getColor() {
			return mColor;
		}

		@Override
		public void performAction(View view) {
			if (mBar != null)
				mBar.toggleSearch(this);
		}
	}

	private int mButtonSize;
	private ImageButton mHomeButton;
	private TextView mTitleView;
	private EditText mSearchView;
	private LinearLayout mActionsView;
	private SearchAction mOpenSearch;

	public ActionBar(Context context) {
		this(context, null);
	}

	public ActionBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		setBackgroundColor(Color.parseColor("#2F2F2F"));
		mButtonSize = dp(48);
		setMinimumHeight(mButtonSize);

		mHomeButton = new ImageButton(context);
		mHomeButton.setBackgroundColor(Color.TRANSPARENT);
		mHomeButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		mHomeButton.setVisibility(View.GONE);
		addView(mHomeButton, new LayoutParams(mButtonSize, mButtonSize));

		mTitleView = new TextView(context);
		mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		mTitleView.setTextColor(Color.WHITE);
		mTitleView.setSingleLine(true);
		mTitleView.setEllipsize(TextUtils.TruncateAt.END);
		mTitleView.setPadding(dp(10), 0, dp(10), 0);
		addView(mTitleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

		mSearchView = new EditText(context);
		mSearchView.setSingleLine(true);
		mSearchView.setHint(android.R.string.search_go);
		mSearchView.setVisibility(View.GONE);
		addView(mSearchView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

		mActionsView = new LinearLayout(context);
		mActionsView.setOrientation(HORIZONTAL);
		mActionsView.setGravity(Gravity.CENTER_VERTICAL);
		addView(mActionsView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
	}

	public void setTitle(CharSequence title) {
		mTitleView.setText(title);
	}

	public void setTitle(int resid) {
		mTitleView.setText(resid);
	}

	public String getTitle() {
		return mTitleView.getText().toString();
	}

	public void setTitleColor(int color) {
		mTitleView.setTextColor(color);
	}

	/**
	 * Shows the action's icon at the left of the title (home or back); a tap performs it.
	 */
	public void setHomeAction(final Action action) {
		mHomeButton.setImageDrawable(action.getDrawable());
		if (action.getColor() != 0)
			mHomeButton.setColorFilter(action.getColor(), PorterDuff.Mode.SRC_ATOP);
		else
			mHomeButton.clearColorFilter();
		mHomeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				action.performAction(view);
			}
		});
		mHomeButton.setVisibility(View.VISIBLE);
	}

	public void addAction(Action action) {
		if (action instanceof SearchAction)
			((SearchAction) action).mBar = this;
		mActionsView.addView(newActionView(action));
	}

	/**
	 * Adds the actions in their order after the ones already shown (an ActionList, or a fragment's
	 * list of Actions or ActionButtons).
	 */
	public void addActions(List<? extends Action> actions) {
		for (Action action : actions)
			addAction(action);
	}

	/**
	 * Removes every action. An open search field is closed without telling its watcher, which
	 * belongs to the screen that is going away.
	 */
	public void removeAllActions() {
		closeSearch(false);
		mActionsView.removeAllViews();
	}

	private View newActionView(final Action action) {
		View view;
		LayoutParams params;
		if (action instanceof ActionButton) {
			ActionButton button = (ActionButton) action;
			TextView text = new TextView(getContext());
			text.setText(button.getText());
			text.setTextColor(button.getTextColor());
			text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			text.setGravity(Gravity.CENTER);
			text.setSingleLine(true);
			Drawable background = button.getDrawable();
			if (background != null)
				text.setBackgroundDrawable(background);
			else if (button.getColor() != 0)
				text.setBackgroundColor(button.getColor());
			text.setPadding(dp(12), dp(6), dp(12), dp(6));
			view = text;
			params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params.setMargins(dp(4), 0, dp(6), 0);
		} else {
			ImageButton image = new ImageButton(getContext());
			image.setImageDrawable(action.getDrawable());
			if (action.getColor() != 0)
				image.setColorFilter(action.getColor(), PorterDuff.Mode.SRC_ATOP);
			image.setBackgroundColor(Color.TRANSPARENT);
			image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			image.setPadding(dp(8), dp(8), dp(8), dp(8));
			view = image;
			params = new LayoutParams(mButtonSize, mButtonSize);
		}
		view.setTag(action);
		view.setClickable(true);
		view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				action.performAction(view);
			}
		});
		view.setLayoutParams(params);
		return view;
	}

	void toggleSearch(SearchAction action) {
		if (mOpenSearch == action) {
			closeSearch(true);
		} else {
			closeSearch(false);
			mOpenSearch = action;
			mSearchView.setTextColor(action.getColor());
			mSearchView.setHintTextColor(Color.argb(128, Color.red(action.getColor()), Color.green(action.getColor()),
					Color.blue(action.getColor())));
			mSearchView.addTextChangedListener(action.mWatcher);
			mTitleView.setVisibility(View.GONE);
			mSearchView.setVisibility(View.VISIBLE);
			mSearchView.requestFocus();
			InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(mSearchView, InputMethodManager.SHOW_IMPLICIT);
		}
	}

	/**
	 * With notify, the field is emptied while the watcher still listens, so the filter is undone.
	 */
	private void closeSearch(boolean notify) {
		if (mOpenSearch == null)
			return;
		if (!notify)
			mSearchView.removeTextChangedListener(mOpenSearch.mWatcher);
		mSearchView.setText("");
		mSearchView.removeTextChangedListener(mOpenSearch.mWatcher);
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mSearchView.getWindowToken(), 0);
		mSearchView.setVisibility(View.GONE);
		mTitleView.setVisibility(View.VISIBLE);
		mOpenSearch = null;
	}

	private int dp(int value) {
		return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
	}
}
