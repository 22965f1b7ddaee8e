/*
 * Serves a caller-built list of fragments to a pager: position n is the nth fragment, and the page
 * count is the list's size.
 */
package com.evmenex.showbaby.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/** Pages over a fixed list of fragments, in list order. */
public class FragmentViewpage extends FragmentPagerAdapter {
	List<Fragment> list;

	public FragmentViewpage(FragmentManager fm, List<Fragment> list) {
		super(fm);
		this.list = list;
	}

	@Override
	public Fragment getItem(int position) {
		// Returns the list's own instance; FragmentPagerAdapter asks for it only when its manager
		// holds no fragment for that position yet.
		return list.get(position);
	}

	@Override
	public int getCount() {
		return list.size();
	}
}
