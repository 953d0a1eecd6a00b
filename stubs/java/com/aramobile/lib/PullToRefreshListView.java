/*
 * Working replacement for com.aramobile.lib.PullToRefreshListView of the library the app was built
 * with (no Maven registry serves it): a ListView under the pull-to-refresh header of
 * PullToRefreshBase.
 */
package com.aramobile.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	public PullToRefreshListView(Context context) {
		super(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context) {
		ListView list = new ListView(context);
		list.setId(android.R.id.list);
		return list;
	}
}
