/*
 * Shows a user's profile as a fragment: a main photo above a three-page pager (profile details,
 * interests, events) that three tab buttons switch between. onViewCreated wires the pager and
 * calls initView, which reads the shown user's facebook id from the arguments or from the
 * logged-in account and loads the first photo. onResume then reopens the tab stored in the static
 * CUR_INDEX through setSelection, which moves the pager and restyles the buttons. When arguments
 * are present, the next and prev arrows step the main photo through photos numbered 1 to 3,
 * tracked by profImgId and profileSize. If no connect id was passed, the photo can also be dragged
 * sideways to like or dislike the user. Calls to the hosting activity go through the Communicator
 * that onAttach takes from it.
 */
package com.velrera.profile;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velrera.db.DBAdapter;
import com.velrera.startup.R;
import com.velrera.syncdata.SyncLikes;
import com.velrera.util.BlissPager;
import com.velrera.util.FBFragment;
import com.velrera.util.LoginUtil;
import com.velrera.util.RLog;
import com.velrera.util.Util;

/**
 * User profile view like interests,events,user profile info
 */
public class Profile extends FBFragment implements android.view.View.OnClickListener,
        FragmentCommunicator {
    /**
     * Set from the host activity in onAttach; onResume uses it to set the title, the edit button,
     * the progress indicator and the match count.
     */
    private Communicator communicator;
    private Button profbtn, interestbtn, eventsbtn;
    private BlissPager viewPager;
    /**
     * Static, and set in onViewCreated from the logged-in account; onResume compares it with fbId
     * to decide whether the own-profile controls apply.
     */
    private static String LOGINED_USER_FB;
    private static final int INDEX_EVENTS = 2;
    private static final int INDEX_INTERESTS = 1;
    private static final int INDEX_PROF = 0;
    private static final int NUM_PAGES = 3;
    /**
     * Static, so it is shared by every instance: buttonColorSetting stores the chosen tab here,
     * onResume reopens it, and ProfileContianer resets it to 0 when it loads the profile or
     * find-matches screen.
     */
    public static int CUR_INDEX = 0;
    /**
     * fbId comes from the "facebook_id" argument, or from the logged-in account when there are no
     * arguments; conId comes from "connect_id". Both are handed to every pager page.
     */
    private String fbId, conId;
    private ImageView profilePictureView;
    /**
     * Count of photo ids that DBAdapter holds for fbId; it is only set when arguments exist, and
     * it decides which arrows show.
     */
    private int profileSize;
    /**
     * The number of the photo shown, 1 to 3: next steps it up and prev steps it down.
     */
    private int profImgId = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.profile, container, false);

    }

    private void firstTimeCheck() {
        // A stored email that is empty or is the literal text "null" both count as missing, and in
        // either case the email dialog opens.
        String email = LoginUtil.getEmailAccount(getActivity());
        if (TextUtils.equals(email, "null") || TextUtils.isEmpty(email)) {
            emailHandler();
        }
    }


    private void emailHandler() {
        // Builds a dialog that cannot be cancelled and keeps asking until a valid email is
        // entered.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        TextView title = new TextView(getActivity());
        title.setText(R.string.app_name);
        title.setGravity(Gravity.CENTER_HORIZONTAL);
        title.setTextSize(20);
        title.setTextColor(Color.WHITE);
        alertDialog.setCustomTitle(title);
        alertDialog.setMessage("Please add a trusted friend or family member's email address");
        final EditText inputMail = new EditText(getActivity());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        inputMail.setLayoutParams(lp);
        inputMail.setSingleLine();
        inputMail.setHint(R.string.sample_mail);
        alertDialog.setView(inputMail);
        alertDialog.setIcon(R.xml.rounded_corner);
        alertDialog.setCancelable(false);
        // The positive button is added with an empty listener so that it exists; after show() its
        // click handler is replaced, so an invalid entry does not close the dialog.
        alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, int which) {
            }
        });

        final AlertDialog dialog = alertDialog.create();
        dialog.show();
        // getButton only returns the button once the dialog has been shown, which is why this
        // comes after show().
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                Resources res = getResources();
                Boolean wantToCloseDialog = false;
                String email = inputMail.getText().toString();
                // An empty entry and an entry that fails Util.checkEmail get the same message and
                // leave the dialog open; only a passing address is saved through LoginUtil and
                // closes it.
                if (TextUtils.isEmpty(email))
                    showMessage(res.getString(R.string.valid_email));
                else if (Util.checkEmail(email)) {
                    wantToCloseDialog = true;
                    LoginUtil.setEmailAccount(getActivity(), email);
                } else
                    showMessage(res.getString(R.string.valid_email));

                if (wantToCloseDialog)
                    dialog.dismiss();

            }
        });
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Read before initView and before onResume, so the own-profile comparison in onResume has
        // a value.
        LOGINED_USER_FB = LoginUtil.getFacebookAccountId(view.getContext());
        viewPager = (BlissPager) view.findViewById(R.id.profile_pager);
        ProfilePagerAdapter pagerAdapter = new ProfilePagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOffscreenPageLimit(0);
        // getView is already set by the time onViewCreated runs, so initView can find the buttons
        // and the photo view.
        initView();
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement Communicator, otherwise this cast throws
        // ClassCastException.
        this.communicator = (Communicator) activity;
    }

    @Override
    public void onResume() {
        // This branch shows the own-profile controls when fbId is the logged-in id. It also starts
        // the SyncLikes service on every resume.
        if (TextUtils.equals(LOGINED_USER_FB, fbId)) {
            setFbImages(profilePictureView, getFBAccountId());
            profilePictureView.setOnClickListener(this);
            communicator.setTitle(R.string.m_profile);
            communicator.toggleEditBtn(true);
            communicator.toggleCircularIndicator(false);
            communicator.setToggleButtonTitle(R.string.nav_edit);
            communicator.setMatchCount();
            Intent syncIntent = new Intent(getActivity(), SyncLikes.class);
            getActivity().startService(syncIntent);
            // Both branches reopen the tab stored in CUR_INDEX; for example, 2 shows the events
            // page and highlights the events button.
            setSelection(CUR_INDEX);
        } else {
            setSelection(CUR_INDEX);
            communicator.toggleEditBtn(false);
            communicator.setLogo(1);
        }

        super.onResume();
    }


    private void setArrowImageVisibility(int state) {
        // State codes: 0 hides both arrows, 1 shows only next (first photo), 2 shows both (middle
        // photo), 3 shows only prev (last photo). Any other value leaves the arrows as they are.
        View view = getView();
        View nxt = view.findViewById(R.id.load_next_img);
        View prv = view.findViewById(R.id.load_prev_img);
        switch (state) {
            case 0:
                prv.setVisibility(View.GONE);
                nxt.setVisibility(View.GONE);
                break;
            case 1:
                prv.setVisibility(View.GONE);
                nxt.setVisibility(View.VISIBLE);
                break;
            case 2:
                prv.setVisibility(View.VISIBLE);
                nxt.setVisibility(View.VISIBLE);
                break;
            case 3:
                prv.setVisibility(View.VISIBLE);
                nxt.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Init view.
     */
    private void initView() {
        // If the view does not exist yet, nothing is wired. setFbAccountId runs after
        // profilePictureView is found because it loads the first photo into that view.
        View view = getView();
        if (view != null) {
            profbtn = (Button) view.findViewById(R.id.prof_sub_content);
            interestbtn = (Button) view.findViewById(R.id.prof_interest);
            eventsbtn = (Button) view.findViewById(R.id.prof_events);
            profilePictureView = (ImageView) view.findViewById(R.id.prof_main_img);
            setFbAccountId();
            // Registers this fragment as the click listener for the three tabs and both arrows;
            // onClick dispatches on the view id.
            int[] ids = new int[]{R.id.prof_sub_content, R.id.prof_events, R.id.prof_interest, R.id.load_next_img, R.id.load_prev_img};
            for (int id : ids) {
                View cview = view.findViewById(id);
                cview.setOnClickListener(this);
            }

        }
    }


    /**
     * Button color setting based on tab selection.
     *
     * @param selectedIndex the selected index
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void buttonColorSetting(int selectedIndex) {
        // The chosen tab gets its "chng" drawable and white text, the other two get the plain
        // drawables and dark grey text, and the index is saved in CUR_INDEX. Below API 16
        // setBackgroundDrawable is used, because setBackground first appears in API 16. An index
        // outside 0 to 2 changes nothing.
        if (selectedIndex == INDEX_PROF) {
            if (Build.VERSION.SDK_INT < 16) {
                eventsbtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.right_side_corner));
                interestbtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.square_corner));
                profbtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.left_side_chng));
            } else {
                eventsbtn.setBackground(getResources().getDrawable(R.drawable.right_side_corner));
                interestbtn.setBackground(getResources().getDrawable(R.drawable.square_corner));
                profbtn.setBackground(getResources().getDrawable(R.drawable.left_side_chng));
            }
            profbtn.setTextColor(getResources().getInteger(R.color.white));
            interestbtn.setTextColor(getResources().getInteger(R.color.darkGrey));
            eventsbtn.setTextColor(getResources().getInteger(R.color.darkGrey));
            CUR_INDEX = INDEX_PROF;
            RLog.e("index", "prof" + selectedIndex);
        } else if (selectedIndex == INDEX_INTERESTS) {
            if (Build.VERSION.SDK_INT < 16) {
                interestbtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.square_chng));
                profbtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.left_side_corner));
                eventsbtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.right_side_corner));

            } else {
                interestbtn.setBackground(getResources().getDrawable(R.drawable.square_chng));
                profbtn.setBackground(getResources().getDrawable(R.drawable.left_side_corner));
                eventsbtn.setBackground(getResources().getDrawable(R.drawable.right_side_corner));
            }
            profbtn.setTextColor(getResources().getInteger(R.color.darkGrey));
            interestbtn.setTextColor(getResources().getInteger(R.color.white));
            eventsbtn.setTextColor(getResources().getInteger(R.color.darkGrey));
            CUR_INDEX = INDEX_INTERESTS;
            RLog.e("index", "profinterest" + selectedIndex);
        } else if (selectedIndex == INDEX_EVENTS) {
            if (Build.VERSION.SDK_INT < 16) {
                eventsbtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.right_side_chng));
                interestbtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.square_corner));
                profbtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.left_side_corner));
            } else {
                eventsbtn.setBackground(getResources().getDrawable(R.drawable.right_side_chng));
                interestbtn.setBackground(getResources().getDrawable(R.drawable.square_corner));
                profbtn.setBackground(getResources().getDrawable(R.drawable.left_side_corner));
            }
            profbtn.setTextColor(getResources().getInteger(R.color.darkGrey));
            interestbtn.setTextColor(getResources().getInteger(R.color.darkGrey));
            eventsbtn.setTextColor(getResources().getInteger(R.color.white));
            CUR_INDEX = INDEX_EVENTS;
            RLog.e("index", "profevents" + selectedIndex);
        }
    }


    /**
     * Set the user fb Id
     */
    private void setFbAccountId() {
        Bundle bundle = getArguments();
        View view = getView();
        View nxt = view.findViewById(R.id.load_next_img);
        View prv = view.findViewById(R.id.load_prev_img);
        // With no arguments the fragment shows the logged-in user's own profile, so both photo
        // arrows are hidden.
        if (bundle == null) {
            nxt.setVisibility(View.GONE);
            prv.setVisibility(View.GONE);
            fbId = LoginUtil.getFacebookAccountId(getActivity());
        } else {
            fbId = bundle.getString("facebook_id");
            DBAdapter dbAdapter = new DBAdapter(getActivity());
            // The number of stored photo ids sets the starting arrow state through
            // changeArrowVisibility.
            profileSize = dbAdapter.getPhotoIds(fbId).size();
            changeArrowVisibility();
            prv.setOnClickListener(this);
            nxt.setOnClickListener(this);
            conId = bundle.getString("connect_id");
            RLog.e("bundle", "bufb" + conId);
            // Swiping to like or dislike is turned on only when connect_id is empty or absent.
            if (TextUtils.isEmpty(conId)) {
                RLog.e("bundle", "bufb" + conId);
                makeImageSwipable();

            }
            // Photo "1" is shown first, which matches profImgId's starting value of 1.
            updateFbImages(profilePictureView, "1", fbId);
        }
    }


    /**
     * Screen width and the raw touch position from the latest touch event, written by the swipe
     * listener.
     */
    int x_cord, y_cord, screenCenter;
    int windowwidth;

    private void makeImageSwipable() {
        final ImageView imgIndicator = (ImageView) getView().findViewById(R.id.profile_indicator_id);
        final ImageView pictureLayout = (ImageView) getView().findViewById(R.id.prof_main_img);
        // While a finger drags, the photo follows it horizontally and tilts in proportion to its
        // distance from the screen center. The indicator shows the like image on the right half of
        // the screen and the dislike image on the left half.
        pictureLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View v, MotionEvent event) {
                windowwidth = getActivity().getWindowManager().getDefaultDisplay().getWidth();
                screenCenter = windowwidth / 2;
                int x = pictureLayout.getLeft(), y = pictureLayout.getTop();
                int posX = imgIndicator.getLeft();
                x_cord = (int) event.getRawX();
                y_cord = ((int) event.getRawY()) - 170;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_MOVE:

                        pictureLayout.setX((x_cord - screenCenter) + 70);

                        if (screenCenter < x_cord) {
                            imgIndicator.setImageResource(R.drawable.like_hover);
                            imgIndicator.setVisibility(View.VISIBLE);
                        } else {
                            imgIndicator.setImageResource(R.drawable.dislike_hover);
                            imgIndicator.setVisibility(View.VISIBLE);
                        }
                        imgIndicator.setX(x_cord - 50);
                        // The tilt is the offset from the center times a fixed factor, for example
                        // an offset of 100 gives a rotation of about -12.6 degrees, so dragging
                        // right tilts the photo counterclockwise.
                        imgIndicator.setRotation((float) ((x_cord - screenCenter) * (-0.12566370614359174)));
                        pictureLayout.setRotation((float) ((x_cord - screenCenter) * (-0.12566370614359174)));

                        // Example: on a screen 1000 pixels wide, likeEdge is 900 and dislikeEdge
                        // is 150. A raw x of 900 or more likes the user, and an x below 150
                        // dislikes them.
                        float likeEdge = (float) (windowwidth * 0.90);
                        float dislikeEdge = (float) (windowwidth * 0.15);
                        if (x_cord >= likeEdge) {
                            addLikedProfiles(getActivity(), fbId);
                            pictureLayout.setVisibility(View.INVISIBLE);
                            imgIndicator.setVisibility(View.GONE);
                            // Removing the listener makes the like or dislike fire only once per
                            // profile view.
                            pictureLayout.setOnTouchListener(null);
                        } else if (x_cord < dislikeEdge) {
                            disLikeProfile(getActivity(), fbId);
                            pictureLayout.setVisibility(View.INVISIBLE);
                            imgIndicator.setVisibility(View.GONE);
                            pictureLayout.setOnTouchListener(null);
                        }
                        break;
                    // Every action other than a move (down, up, cancel) puts the photo and the
                    // indicator back at their layout positions, clears the rotation and hides the
                    // indicator.
                    default:
                        pictureLayout.setX(x);
                        pictureLayout.setY(y);
                        imgIndicator.setX(posX);
                        imgIndicator.setRotation(0);
                        pictureLayout.setRotation(0);
                        imgIndicator.setVisibility(View.GONE);
                        break;
                }
                // Consuming every event keeps the move events for this drag coming to this
                // listener.
                return true;
            }
        });


    }

    /**
     * Sets the selection.
     *
     * @param index the new selection
     */
    private void setSelection(int index) {
        // The pager moves first, then the tab buttons are restyled and CUR_INDEX is updated.
        viewPager.setCurrentItem(index);
        buttonColorSetting(index);
        RLog.e("index", "profindex" + index);

    }

    @Override
    @SuppressLint("NewApi")
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            // A tap on the main photo opens ProfileImageView; the arrows step through the photos
            // and the tabs switch pages.
            case R.id.prof_main_img:
                Intent intent = new Intent(v.getContext(), ProfileImageView.class);
                startActivity(intent);
                break;
            case R.id.load_prev_img:
                loadPreImage();
                break;
            case R.id.load_next_img:
                loadNextImage();
                break;
            case R.id.prof_sub_content:
                setSelection(INDEX_PROF);
                break;
            case R.id.prof_interest:
                setSelection(INDEX_INTERESTS);
                break;
            case R.id.prof_events:
                setSelection(INDEX_EVENTS);
                break;
        }

    }

    @Override
    public String getFbID() {
        // Returns null until initView has set fbId.
        return fbId;
    }

    /**
     * Photos are addressed as the strings "1" to "3". From photo 1 this shows photo 2, with both
     * arrows when three photos exist; from photo 2 it shows photo 3.
     */
    private void loadNextImage() {
        if (profImgId == 1) {
            updateFbImages(profilePictureView, "2", fbId);
            // With only two photos, photo 2 is the last one, so only the prev arrow shows (state
            // 3).
            if (profileSize == 2) setArrowImageVisibility(3);
            else if (profileSize == 3) {
                setArrowImageVisibility(2);
            }
            profImgId++;
        } else if (profImgId == 2) {
            updateFbImages(profilePictureView, "3", fbId);
            setArrowImageVisibility(3);
            // From photo 3 no later photo exists, so nothing happens.
            profImgId++;
        }

    }

    private void changeArrowVisibility() {

        // Sets the arrows for photo 1: zero or one photo hides both, two or three shows only next.
        // Larger counts leave the arrows unchanged.
        switch (profileSize) {
            case 0:
                setArrowImageVisibility(0);
                break;
            case 1:
                setArrowImageVisibility(0);
                break;
            case 2:
                setArrowImageVisibility(1);
                break;
            case 3:
                setArrowImageVisibility(1);
                break;
        }
    }

    /**
     * From photo 3 this shows photo 2; from photo 2 it shows photo 1.
     */
    private void loadPreImage() {
        // Going back to photo 1 shows only next; going back to photo 2 shows both arrows. From
        // photo 1 nothing happens.
        if (profImgId == 2) {
            updateFbImages(profilePictureView, "1", fbId);
            setArrowImageVisibility(1);
            profImgId--;
        } else if (profImgId == 3) {
            updateFbImages(profilePictureView, "2", fbId);
            setArrowImageVisibility(2);
            profImgId--;
        }

    }

    /**
     * Maps pager positions to pages: 0 is ProfileSubContent, 1 is Interests, and any other
     * position is FBEvents.
     */
    private class ProfilePagerAdapter extends FragmentStatePagerAdapter {

        /**
         * Instantiates a new profile pager adapter.
         *
         * @param fm the fm
         */
        public ProfilePagerAdapter(FragmentManager fm) {
            super(fm);

        }

        @Override
        public Fragment getItem(int position) {
            // Each page gets a new bundle holding the values of conId and fbId at the moment the
            // page is created.
            Bundle bundle = new Bundle();
            bundle.putString("connect_id", conId);
            bundle.putString("facebook_id", fbId);
            Fragment fragment;
            if (position == INDEX_PROF) {
                fragment = new ProfileSubContent();

            } else if (position == INDEX_INTERESTS) {
                fragment = new Interests();
            } else {
                fragment = new FBEvents();
            }
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public int getCount() {
            // Three pages, matching indexes 0 to 2.
            return NUM_PAGES;

        }
    }


}
