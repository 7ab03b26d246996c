/*
 * Supplies the brewer pages to a view pager, building each with RemoteScaleFragment.newInstance
 * from its name and using the same names as page titles. Positions are taken modulo the four
 * names, so a count above four repeats the pages in order.
 */
package com.priveza.coffeescale.remotescale;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.viewpagerindicator.IconPagerAdapter;

class RemoteScaleFragmentAdapter extends FragmentPagerAdapter implements
		IconPagerAdapter {

	protected static final String[] CONTENT = new String[] { "V60",
			"Chemex", "Clever", "Espresso" };

	private int mCount = CONTENT.length;

	public RemoteScaleFragmentAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public RemoteScaleFragment getItem(int position) {
		return RemoteScaleFragment.newInstance(CONTENT[position

				% CONTENT.length]);
	}

	@Override
	public int getCount() {
		return mCount;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return CONTENT[position % CONTENT.length];
	}

	/**
	 * Accepts only counts from 1 to 10; other values are ignored and the pager is not notified.
	 */
	public void setCount(int count) {
		if (count > 0 && count <= 10) {
			mCount = count;
			notifyDataSetChanged();
		}
	}

	@Override
	public int getIconResId(int index) {
		return 0;
	}
}
