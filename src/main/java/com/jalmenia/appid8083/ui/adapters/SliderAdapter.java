/*
 * Adapts a list adapter to a ViewPager. The page count comes from the wrapped adapter's getCount,
 * and each page is the view its getView builds. instantiateItem adds that view to the pager and
 * returns it as the page key. destroyItem removes it again, and isViewFromObject matches views to
 * keys by identity.
 */
package com.jalmenia.appid8083.ui.adapters;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * Shows the rows of a list adapter as the pages of a ViewPager: page n is the view the adapter
 * builds for position n. Pages are built when the pager asks for them and dropped when it lets
 * them go.
 */
public class SliderAdapter extends PagerAdapter {

	private BaseAdapter adapter;

	public SliderAdapter(BaseAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public int getCount() {
		return adapter.getCount();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Passing null as convertView makes the wrapped adapter build a new view for every page.
		View page = adapter.getView(position, null, container);
		container.addView(page);
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Identity works because instantiateItem returns the view itself as the page key.
		return view == object;
	}
}
