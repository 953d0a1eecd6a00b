/*
 * Working replacement for com.aramobile.lib.PullToRefreshGridView of the library the app was built
 * with (no Maven registry serves it): a GridView under the pull-to-refresh header of
 * PullToRefreshBase.
 */
package com.aramobile.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class PullToRefreshGridView extends PullToRefreshBase<GridView> {

	public PullToRefreshGridView(Context context) {
		super(context);
	}

	public PullToRefreshGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected GridView createRefreshableView(Context context) {
		return new GridView(context);
	}
}
