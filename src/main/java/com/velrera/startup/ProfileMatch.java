/*
 * Reuses the profile container but fills it with a match page fragment, passing the stored match
 * id as the "match_id" argument and adding the fragment under the "made_match" tag.
 */
package com.velrera.startup;

import android.os.Bundle;

import com.velrera.profile.MadeMatch;
import com.velrera.profile.ProfileContianer;
import com.velrera.util.LoginUtil;

public class ProfileMatch extends ProfileContianer{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_and_menu_container);
        MadeMatch matchPage = new MadeMatch();
        Bundle bundle = new Bundle();
        bundle.putString("match_id", LoginUtil.getMatchFbId(getApplicationContext()));
        matchPage.setArguments(bundle);
        addFragment(matchPage, "made_match");
	}
}
