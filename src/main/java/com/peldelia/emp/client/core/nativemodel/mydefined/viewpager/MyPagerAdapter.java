/*
 * Reuses a fixed list of page views for every pager position of the same index, and tells
 * NativeViewPager which index was made.
 */
package com.peldelia.emp.client.core.nativemodel.mydefined.viewpager;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Pages of NativeViewPager: position p shows page p % size, without end when looping. A page is
 * preloaded through the NativeViewPager as it is made, so url pages load their content.
 */
public class MyPagerAdapter extends PagerAdapter {
	private final NativeViewPager nv;
	private final ArrayList<View> list;
	private final boolean loop;
	private final HashMap<View, Integer> positions = new HashMap<View, Integer>();

	public MyPagerAdapter(NativeViewPager nv, ArrayList<View> list, boolean loop) {
		this.nv = nv;
		this.list = list;
		this.loop = loop;
	}

	@Override
	public int getCount() {
		return loop ? Integer.MAX_VALUE : list.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// With 3 pages, positions 1, 4 and 7 all show list index 1. The view is detached from
		// wherever it last was before being added.
		int index = position % list.size();
		View page = list.get(index);
		if (page.getParent() != null) {
			((ViewGroup) page.getParent()).removeView(page);
		}
		container.addView(page);
		positions.put(page, position);
		nv.preLoad(index);
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The view is removed only if this is still its latest position: once position 4 took
		// index 1, destroying position 1 leaves that view showing.
		if (positions.get(object) == position) {
			container.removeView((View) object);
		}
	}

	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE makes notifyDataSetChanged rebuild every page.
		return POSITION_NONE;
	}
}
