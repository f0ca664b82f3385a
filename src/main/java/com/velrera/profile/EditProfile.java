/*
 * Lets the signed-in user edit their profile. A loader is started in onResume and reads the user's
 * row from the local profile content provider. That row fills the name and age header, the bio,
 * the Instagram and LinkedIn fields, the email and the three photo slots. When the host calls
 * onSave, the email is checked and saved locally, and the other fields are sent to the server.
 * Tapping a photo slot opens AlbumList with that slot's view id. The Communicator taken from the
 * host activity drives the title, save button, progress indicator and fragment changes. The loader
 * is destroyed in onStop, so every resume queries again.
 */
package com.velrera.profile;

import android.app.Activity;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrera.constant.AppConstant;
import com.velrera.db.DBConstant;
import com.velrera.exception.Response;
import com.velrera.service.APIManager;
import com.velrera.startup.R;
import com.velrera.util.BaseFragment;
import com.velrera.util.FBFragment;
import com.velrera.util.LoginUtil;
import com.velrera.util.RLog;
import com.velrera.util.Util;
import com.velrera.vo.UserBio;

/**
 * Edit profile fragment class to update user images, bio and email.
 */
public class EditProfile extends FBFragment implements View.OnClickListener, LoaderManager.LoaderCallbacks<Cursor> {
    /** To access fragment communicator */
    private Communicator communicator;

    /**
     * Only the three photo slots get the click listener here; initView wires them again, plus the
     * social icons, once profile data arrives.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.edit_profile, container, false);

        ImageView plusBtnMain = (ImageView) view.findViewById(R.id.edit_prof_main_img);

        ImageView plusBtnOne = (ImageView) view.findViewById(R.id.prof_sec_img);

        ImageView plusBtnSec = (ImageView) view.findViewById(R.id.prof_thi_img);

        plusBtnMain.setOnClickListener(this);

        plusBtnOne.setOnClickListener(this);

        plusBtnSec.setOnClickListener(this);

        return view;
    }

    @Override
    public void onAttach(Activity activity) {

        super.onAttach(activity);
        // The host activity must implement Communicator, or this cast throws ClassCastException
        // while attaching.
        communicator = (Communicator) activity;

    }

    /**
     * To initialise widgets and it's values
     * @param cursor User details (taken from DB)
     */
    private void initView(Cursor cursor) {

        // Only called from onLoadFinished after moveToFirst succeeded, so every read below comes
        // from that single profile row.
        View view = getView();

        if (view != null) {
            ImageView plusBtnOne = (ImageView) view.findViewById(R.id.prof_sec_img);
            ImageView plusBtnSec = (ImageView) view.findViewById(R.id.prof_thi_img);

            TextView name = (TextView) view.findViewById(R.id.edit_profile_name);
            TextView age = (TextView) view.findViewById(R.id.edit_profile_Age);
            EditText userAbout = (EditText) view.findViewById(R.id.edit_prof_abt_me);
            EditText instagram = (EditText) view.findViewById(R.id.edit_prof_insta_id);
            EditText linkedin = (EditText) view.findViewById(R.id.edit_prof_link_id);
            EditText eMailId = (EditText) view.findViewById(R.id.edit_e_mail_id);

            // The email comes from the locally stored account value, not the cursor, so it shows
            // whatever validateData last saved.
            eMailId.setText(LoginUtil.getEmailAccount(getActivity()));
            String usrName = Util.getString(cursor, "first_name") + " " +
                    Util.getString(cursor, "last_name");
            // The header reads "First Last, age"; for example "Ana Lee, 29" when Util.calcuateAge
            // returns 29 for the stored birthday.
            name.setText(usrName + ", " + Util.calcuateAge(Util.getString(cursor, "birthday")));
            String lin_email = Util.getString(cursor, "linkedin");
            String inst_email = Util.getString(cursor, "instagram");
            String bio = Util.getString(cursor, "user_bio");
            // A bio stored as the literal text "null" is treated like an empty one, so the field
            // is cleared rather than showing that word.
            if(!TextUtils.equals(bio, "null") && !TextUtils.isEmpty(bio)){
                userAbout.setText(bio);
            }else{
                userAbout.setText("");
            }
            instagram.setText(inst_email);
            linkedin.setText(lin_email);

            ImageView profilePictureView = (ImageView) view.findViewById(R.id.edit_prof_main_img);
            // Each slot shows the photo id from its own column: primary_photo for the main image,
            // second and third for the others.
            setFbImages(profilePictureView, Util.getString(cursor, "primary_photo"));
            setFbImages(plusBtnOne, Util.getString(cursor, "second"));
            setFbImages(plusBtnSec, Util.getString(cursor, "third"));

        }
        // Five views get the listener, including the LinkedIn and Instagram icons, but onClick
        // only handles the three photo ids.
        int[] ids = { R.id.edit_prof_main_img, R.id.prof_sec_img, R.id.prof_thi_img,
                R.id.prof_linkedin_icn, R.id.prof_instagram_icn };

        for (int id : ids) {
            View addpicview = view.findViewById(id);
            addpicview.setOnClickListener(this);
        }
    }

    /**
     * To update user bio details
     * @param user -- User bio object (prepared from profile bio UI)
     */
    private void updateUserProfile(UserBio user){

        // The indicator is switched on before the request and switched off in both the error and
        // the success callbacks.
        communicator.toggleCircularIndicator(true);
        APIManager apiManager = new APIManager(getActivity(), new APIManager.APIResponse() {
            @Override
            public void onError(Response response) {
                communicator.toggleCircularIndicator(false);
            }
            @Override
            public void onCompleted(Response response) {
                RLog.e("Edit Profile", "EDITED"+response);
                // The success path touches resources and navigation only while the fragment is
                // still added; the error path hides the indicator without that check.
                if(isAdded()){
                    communicator.toggleCircularIndicator(false);
                    hideKeyboard();
                    showMessage(getResources().getString(R.string.edit_success_msg));
                    // After a successful save, a new Profile fragment is shown under the tag
                    // "profile".
                    BaseFragment fragment = new Profile();
                    communicator.startFragment(fragment, "profile");
                }
            }
        }, APIManager.UPDATE_USER_PROFILE);
        // The UserBio built in validateData is passed to execute; the UPDATE_USER_PROFILE type
        // given to the constructor chooses the request.
        apiManager.execute(user);

    }

    @Override
    public void onClick(View v) {

        int id = v.getId();

        switch (id) {
            case R.id.edit_prof_main_img:
            case R.id.prof_sec_img:
            case R.id.prof_thi_img:
                BaseFragment fragment = new AlbumList();
                Bundle bundle = new Bundle();
                // The tapped slot's view id travels as "image_id"; FBProfileImages maps these same
                // three ids to primary, secondary or third.
                bundle.putInt("image_id", v.getId());
                fragment.setArguments(bundle);
                communicator.startFragment(fragment, "album_list");
                break;
        }

    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {

        // Only LOADER_PROFILE is handled: the query selects the row whose _id equals the logged-in
        // Facebook account id, and any other loader id gets null.
        if (id == AppConstant.LOADER_PROFILE) {
            return new CursorLoader(getActivity(), DBConstant.PROFILE_URI, null,
                    "_id = ?",
                    new String[] { LoginUtil.getFacebookAccountId(getActivity()) }, null);
        }

        return null;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {

        if (loader.getId() == AppConstant.LOADER_PROFILE) {
            // An empty cursor leaves the form as it was inflated.
            if (cursor.moveToFirst()) {
                initView(cursor);
            }
        }

    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

        destoryLoader();

    }

    /**
     * Destroys the profile details loader
     */
    private void destoryLoader() {

        getLoaderManager().destroyLoader(AppConstant.LOADER_PROFILE);

    }

    /**
     * Starts the profile details loader
     */
    private void initLoader() {

        getLoaderManager().initLoader(AppConstant.LOADER_PROFILE, null, this);

    }

    @Override
    public void onResume() {

        super.onResume();
        communicator.setTitle(R.string.edit_profile);
        communicator.toggleEditBtn(true);
        communicator.setToggleButtonTitle(getResources().getString(R.string.nav_save));
        communicator.setHamPic();
        // initLoader reuses a live loader with this id or creates one through onCreateLoader;
        // because onStop destroys it, each resume runs a fresh query.
        initLoader();

    }

    @Override
    public void onStop() {

        super.onStop();
        // Hides any indicator still showing from a request that had not finished when the fragment
        // stopped.
        communicator.toggleCircularIndicator(false);
        destoryLoader();

    }

    @Override
    public void onSave() {
        communicator.setHamPic();
        // Runs when the host triggers the fragment's save action, whose button onResume relabels
        // with nav_save.
        validateData();

    }

    /**
     * Validate user details
     */
    private void validateData() {

        // Nothing is saved once the view is gone.
        View view = getView();

        if(view != null) {
            Resources res = getResources();

            String userAbout = getEditTextVal(view, R.id.edit_prof_abt_me);
            String instagram = getEditTextVal(view, R.id.edit_prof_insta_id);
            String linkedin = getEditTextVal(view, R.id.edit_prof_link_id);
            String emailId = getEditTextVal(view, R.id.edit_e_mail_id);

            // Only the email is validated; the bio, Instagram and LinkedIn values are sent exactly
            // as typed, including empty strings.
            if (!Util.checkEmail(emailId)) {
                showMessage(res.getString(R.string.valid_email));
            } else {

                // The email is stored locally before the network check and is not part of UserBio,
                // so it is kept even when offline or if the update fails.
                LoginUtil.setEmailAccount(getActivity(), emailId);

                UserBio user = new UserBio();
                // The bio, Instagram and LinkedIn go into the request object.
                user.newBio = userAbout;
                user.newInstagram = instagram;
                user.newLinkedin = linkedin;

                // When offline, a message is shown and Profile is opened without sending anything,
                // so bio and social edits are dropped.
                if (!Util.isOnline(getActivity())) {
                    showMessage(getString(R.string.NO_Internet));
                    BaseFragment fragment = new Profile();
                    communicator.startFragment(fragment, "profile");
                } else {
                    updateUserProfile(user);
                }
            }
        }

    }
}
