/*
 * Pages through four walk-through screens. Each page is a new WalkThroughContent that learns its
 * position, 0 to 3, from its arguments bundle under BUNDLE_WALK_THROUGH_INDEX.
 */
package com.velrera.startup;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;

import com.velrera.util.BaseActivity;

/**
 * Pager of the walk-through pages. The last page holds the Facebook login.
 */
public class WalkThrough extends BaseActivity implements StartupConstant {

	private static final int NUM_PAGES = 4;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.walk_through_pager);
		ViewPager pager = (ViewPager) findViewById(R.id.walk_through_pager);
		// The state adapter drops pages that are out of view and keeps their saved state, so
		// getItem can run again for the same position.
		pager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {

			@Override
			public Fragment getItem(int position) {
				Bundle bundle = new Bundle();
				bundle.putInt(BUNDLE_WALK_THROUGH_INDEX, position);
				Fragment fragment = new WalkThroughContent();
				fragment.setArguments(bundle);
				return fragment;
			}

			@Override
			public int getCount() {
				return NUM_PAGES;
			}
		});
	}
}
