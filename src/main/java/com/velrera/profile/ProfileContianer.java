/*
 * Hosts the app's screens as fragments inside one activity that has a sliding menu and a top bar.
 * It implements Communicator so fragments such as Profile can set the title, the edit button's
 * label and visibility, the progress indicator and the match badges. onCreate picks the first
 * screen: a made-match screen when the intent carries a match_id, the user's own profile on the
 * first run (then it records registration), and find-matches otherwise. The menu handlers close
 * the drawer and add the chosen fragment through addFragment. Back closes an open menu first, and
 * finishes the activity when one back-stack entry remains.
 */
package com.velrera.profile;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrera.startup.R;
import com.velrera.util.BaseActivity;
import com.velrera.util.BaseFragment;
import com.velrera.util.LoginUtil;
import com.velrera.util.RLog;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.squareup.picasso.Picasso;

public class ProfileContianer extends BaseActivity implements Communicator {
    public static final String ALBUM_LIST = "album_list";
    private static final String MYMATCHES = "mymatches";
    private static final String FIND_MATCHES = "findmatches";

    private static final String SETTINGS = "settings";

    public static final String SETTING_WEB_VIEW = "setting_view";
    public static final String MADE_MATCH = "made_match";
    public static final String FB_CONNECT = "connect";
    public static final String INTEREST_PROFILE = "interest";
    public static final String FB_IMAGES = "images";
    public static final String EDIT_PROFILE = "edit_profile";
    private SlidingMenu sm;
    public static final String PROFLE_TAG = "profile";
    private View editBttn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_and_menu_container);
        Intent intent = getIntent();
        // Looked up once after setContentView; toggleEditBtn shows and hides it.
        editBttn = findViewById(R.id.edit_user_profile);
        // sm must be set before the branches below, because loadProfile and findMatches call
        // toggleSlidingMenu.
        configureSlidingMenu();
        setMatchCount();
        if (intent.hasExtra("match_id") && intent.getStringExtra("match_id") != null) {
            String myMatch = LoginUtil.getMatchFbId(getApplicationContext());
            RLog.e("matchid", "matchId" + myMatch);
            // A missing stored match id is passed as an empty string.
            if (myMatch == null) loadMadeMatch("");
            else {
                loadMadeMatch(myMatch);
                RLog.e("matchid", "matchId" + myMatch);
            }

        } else if (!LoginUtil.isRegistered(getApplicationContext())) {
            loadProfile(null);
            LoginUtil.setRegisterStatus(getApplicationContext());
        } else {

            findMatches(null);
        }

    }


    public void loadMadeMatch(String matchId) {
        Bundle bundle = new Bundle();
        bundle.putString("match_id", matchId);
        BaseFragment fragment = new MadeMatch();
        fragment.setArguments(bundle);
        addFragment(fragment, MADE_MATCH);
    }

    public void loadProfile(View view) {
        toggleSlidingMenu();
        // Pops every back-stack entry before the profile is added.
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        addFragment(new Profile(), PROFLE_TAG);
        // Profile reads CUR_INDEX in onResume, which runs after this, so the profile opens on its
        // first tab.
        Profile.CUR_INDEX = 0;
    }


    public void findMatches(View view) {
        toggleSlidingMenu();
        addFragment(new FindMatches(), FIND_MATCHES);
        Profile.CUR_INDEX = 0;
    }

    public void myMatches(View view) {
        toggleSlidingMenu();
        addFragment(new MyMatches(), MYMATCHES);
    }

    public void settings(View view) {
        toggleSlidingMenu();
        addFragment(new Settings(), SETTINGS);
    }

    public void editProfile(View view) {
        // The edit button also acts as save. When Profile is showing, the button is relabelled to
        // save and EditProfile opens. Any other fragment must be a BaseFragment, and its onSave is
        // called. With no fragment nothing happens.
        Fragment fragment = getFragment();
        if (fragment != null) {
            if (fragment instanceof Profile) {
                setToggleButtonTitle(getString(R.string.nav_save));
                addFragment(new EditProfile(), EDIT_PROFILE);

            } else {
                BaseFragment baseFragment = (BaseFragment) fragment;
                baseFragment.onSave();
            }
        }

    }


    private void configureSlidingMenu() {
        sm = (SlidingMenu) findViewById(R.id.slidingmenulayout);

    }


    /**
     * Toggle the sliding menu drawer
     */
    private void toggleSlidingMenu() {
        // Toggles only when the menu view is shown on screen, then hides the keyboard in every
        // case.
        if (sm.isShown()) {
            sm.toggle();
        }
        hideKeyboard(this);
    }

    private void closeHamburger() {
    }


    @Override
    public void setTitle(String title) {
        TextView textView = (TextView) findViewById(R.id.nav_title);
        // A color of 0 is fully transparent, which clears the title's background.
        textView.setBackgroundColor(0);
        textView.setText(title);
    }

    @Override
    public void toggleEditBtn(boolean isShow) {
        if (isShow) editBttn.setVisibility(View.VISIBLE);
        else editBttn.setVisibility(View.GONE);
    }

    @Override
    public void setTitle(int titleId) {
        setTitle(getString(titleId));
    }

    @Override
    public void setLogo(int logoId) {

    }


    @Override
    public void setFragment(BaseFragment fragment, String tag) {

    }


    public void slideHamburger(View view) {
        toggleSlidingMenu();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The menu's profile icon is loaded once the activity has been created.
        loadProfileView();
    }


    private void loadProfileView() {
        ImageView profilePictureView = (ImageView) findViewById(R.id.profie_ham_icon);
        // getLargeFBImageUrl is a format string filled with the account id. Picasso loads the
        // image resized to 45x45 and shows the default icon while loading and on error.
        String imgUrl = String.format(getLargeFBImageUrl(), getFBAccountId());
        Picasso.with(this).load(imgUrl).resize(45, 45).placeholder(R.drawable.com_facebook_profile_default_icon).error(R.drawable.com_facebook_profile_default_icon).into(profilePictureView);
    }


    @Override
    public void onBackPressed() {
        // Example: with one back-stack entry, back finishes the activity instead of popping to an
        // empty container.
        if (sm.isMenuShowing()) {
            sm.toggle();
        } else {
            if (getSupportFragmentManager().getBackStackEntryCount() == 1)
                finish();
            else
                super.onBackPressed();
        }

    }

    public Fragment getFragment() {
        // The current screen is whichever fragment sits in the view_contianer layout.
        return getSupportFragmentManager().findFragmentById(R.id.view_contianer);
    }

    @Override
    public void startFragment(BaseFragment baseFragment, String tag) {
        addFragment(baseFragment, tag);

    }

    @Override
    public void setToggleButtonTitle(String title) {
        Button btn = (Button) findViewById(R.id.edit_user_profile);
        btn.setText(title);
    }

    @Override
    public void setToggleButtonTitle(int id) {
        setToggleButtonTitle(getString(id));
    }

    @Override
    public void toggleCircularIndicator(boolean isShow) {
        View view = findViewById(R.id.nav_circular_progress);
        if (isShow) view.setVisibility(View.VISIBLE);
        else view.setVisibility(View.GONE);
    }


    /**
     * set the user facebook pic to view
     */
    @Override
    public void setHamPic() {
        ImageView profilePictureView = (ImageView) findViewById(R.id.profie_ham_icon);
        String imgUrl = String.format(getLargeFBImageUrl(), getFBAccountId());
        Picasso.with(this).load(imgUrl).resize(45, 45).placeholder(R.drawable.com_facebook_profile_default_icon).error(R.drawable.com_facebook_profile_default_icon).into(profilePictureView);
    }

    @Override
    public void setMatchCount() {
        TextView count = (TextView) findViewById(R.id.my_match_count);
        TextView hamCount = (TextView) findViewById(R.id.ham_count);
        // Both badges show the stored match count when it is not zero and are hidden at zero; for
        // example, a count of 3 shows "3" in both.
        if (LoginUtil.getMatchCount(getApplicationContext()) != 0) {
            count.setVisibility(View.VISIBLE);
            count.setText(LoginUtil.getMatchCount(getApplicationContext()) + "");
            hamCount.setVisibility(View.VISIBLE);
            hamCount.setText(LoginUtil.getMatchCount(getApplicationContext()) + "");
        } else {
            count.setVisibility(View.GONE);
            hamCount.setVisibility(View.GONE);
        }
    }
}
