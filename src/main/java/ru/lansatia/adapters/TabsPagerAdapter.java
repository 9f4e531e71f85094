/*
 * Serves a caller-given list of fragments as pages, titled from two string resources: the task tab
 * at position 0 and the chat tab at position 1. The list is stored as given, so its size is the
 * page count.
 */
package ru.lansatia.adapters;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;

import java.util.ArrayList;

import ru.lansatia.R;

/**
 * Simple activity tabs adapter
 */
public final class TabsPagerAdapter extends android.support.v13.app.f {

	/**
	 * Enabled fragments
	 */
	private ArrayList<Fragment> fragments = new ArrayList<Fragment>();

	/**
	 * Fragment names
	 */
	private ArrayList<String> titles;

	/**
	 * Constructor
	 */
	public TabsPagerAdapter(FragmentManager fm, Context context, ArrayList<Fragment> enabledFragments) {
		super(fm);

		fragments = enabledFragments;

		titles = new ArrayList<String>();

		titles.add(context.getString(R.string.task_tab_name));

		titles.add(context.getString(R.string.chat_tab_name));
	}

	@Override
	public final Fragment a(int i) {
		return fragments.get(i);
	}

	@Override
	public final int getCount() {
		return fragments.size();
	}

	@Override
	public final CharSequence getPageTitle(int position) {
		// Positions outside the page count get an empty title; titles exist only for positions 0
		// and 1.
		return (position >= 0 && position < getCount()) ? titles.get(position) : "";
	}
}
