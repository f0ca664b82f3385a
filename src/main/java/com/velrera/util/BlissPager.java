package com.velrera.util;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class BlissPager extends ViewPager {

	private boolean enabled = true;
	/**
	 * The only constructor takes attributes, which matches inflation from layout XML.
	 */
	public BlissPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private int childId; 


	
}
