/*
 * Callbacks the host activity offers its fragments for switching fragments and for setting the
 * title, logo, toggle button, match count and a progress indicator.
 */
package com.velrera.profile;

import com.velrera.util.BaseFragment;

public interface Communicator {
	public void startFragment(BaseFragment fragment, String tag);
	public void setFragment(BaseFragment fragment, String tag);
	public void setLogo(int logo);
	public void setTitle(int title);
	public void setTitle(String title);
	public void setMatchCount();
	public void setHamPic();
	public void setToggleButtonTitle(int title);
	public void toggleEditBtn(boolean isEdit);
	public void setToggleButtonTitle(String title);
	public void toggleCircularIndicator(boolean show);
}
