// Stand-in for the SlidingMenu library's com.jeremyfeinstein.slidingmenu.lib.SlidingMenu, which no
// registry here serves. The last child is the menu; toggle() shows or hides it (no sliding).
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

	public SlidingMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private View getMenu() {
		int count = getChildCount();
		return count > 0 ? getChildAt(count - 1) : null;
	}

	public boolean isMenuShowing() {
		View menu = getMenu();
		return menu != null && menu.getVisibility() == View.VISIBLE;
	}

	/** Shows the menu if hidden, hides it if shown. */
	public void toggle() {
		View menu = getMenu();
		if (menu != null) {
			menu.setVisibility(isMenuShowing() ? View.GONE : View.VISIBLE);
		}
	}
}
