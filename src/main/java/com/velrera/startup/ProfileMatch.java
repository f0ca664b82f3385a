package com.velrera.startup;

import android.os.Bundle;

import com.velrera.profile.MadeMatch;
import com.velrera.profile.ProfileContianer;

/**
 * Profile container that, after the parent's setup, resets the layout and adds the MadeMatch
 * fragment under tag "made_match".
 */
public class ProfileMatch extends ProfileContianer{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_and_menu_container);
        MadeMatch matchPage = new MadeMatch();
        addFragment(matchPage, "made_match");
	}
}
