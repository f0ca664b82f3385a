/*
 * Shows one profile read from the profile content provider and offers like, dislike, connect and
 * block actions. onViewCreated reads the "facebook_id" and "connect_id" arguments and picks which
 * button container is visible. The loader starts in onResume and is destroyed in onStop.
 * onLoadFinished keeps the contact fields of other users' profiles and fills the views through
 * initView. The connect button runs MailDetailAsyn and then builds a mail to the profile's two
 * stored addresses and the user's own address. If mail_status is empty it sends right away and
 * sets it to "1"; otherwise it asks for confirmation first. The host activity must implement
 * Communicator.
 */
package com.velrera.profile;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrera.constant.AppConstant;
import com.velrera.db.DBAdapter;
import com.velrera.db.DBConstant;
import com.velrera.startup.R;
import com.velrera.util.FBFragment;
import com.velrera.util.LoginUtil;
import com.velrera.util.RLog;
import com.velrera.util.Util;
import com.velrera.vo.MailData;

/**
 * Used for display contents inside profile.
 * 
 */
public class ProfileSubContent extends FBFragment implements
		LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener {
	/**
	 * Id of the profile shown. It is used for the own-profile checks, dislike, block and the
	 * mail_status update; the loader reads the same key from the arguments by itself.
	 */
	private String fbId;
	/**
	 * emailAddress, ReEmailAddress, userName and MailCount are filled only in onLoadFinished, and
	 * only for another user's profile; connectViaMial's callback reads them.
	 */
	private String emailAddress;
	private Communicator communicator;
	private String ReEmailAddress;
	private String userName;
	/**
	 * Holds the mail_status column; a non-empty value means a connect mail was already sent, so
	 * the next one needs confirmation.
	 */
	private String MailCount;
	/**
	 * Holds the "connect_id" argument. When non-null it shows the connect container, and it is
	 * passed to MailDetailAsyn.
	 */
	private String connect;
	/**
	 * Disabled on tap and enabled again in the mail callback, so a second request can't start
	 * while one is running.
	 */
	private View connectBtn;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Throws ClassCastException if the host activity does not implement Communicator.
		communicator = (Communicator) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.profile_sub_content, container, false);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		// Without arguments no listeners are set and neither container is toggled.
		final Bundle bundle = getArguments();
		if (bundle != null) {
			fbId = bundle.getString("facebook_id");
			RLog.e("bundle", " bundle fb  in profile sub container " + fbId);

			final View showLinkedin = view.findViewById(R.id.show_linkedin);
			final View likeProfile = view.findViewById(R.id.like_profile);
			showLinkedin.setOnClickListener(this);
			likeProfile.setOnClickListener(this);
			connectBtn = view.findViewById(R.id.connect_btn);
			final View blockBtn = view.findViewById(R.id.connect_block);
			connectBtn.setOnClickListener(this);
			blockBtn.setOnClickListener(this);
			connect = bundle.getString("connect_id");
			// Your own profile and a profile with a connect id show the linkedin container; any
			// other profile shows the dismiss buttons.
			if (LoginUtil.getFacebookAccountId(view.getContext()).equals(fbId)) {
				toggleContainer(true);

			} else {
				if (connect != null) {
					toggleContainer(true);
					RLog.e("connec", "Coonect");
					showConnect();
				} else {
					toggleContainer(false);
				}

			}

		}

		super.onViewCreated(view, savedInstanceState);
	}

	/**
	 * getView is non-null here because this runs only from onViewCreated, after the view was
	 * returned.
	 */
	private void showConnect() {
		final View connectContainer = getView().findViewById(
				R.id.connect_container);
		connectContainer.setVisibility(View.VISIBLE);

	}

	/**
	 * Reads the cursor at its current row. It does nothing if the view is already gone, e.g. when
	 * the load finishes after the view was destroyed.
	 */
	private void initView(Cursor c) {
		View rootView = getView();
		if (rootView != null) {
			TextView profileNameTxtVw = (TextView) rootView
					.findViewById(R.id.profile_name);
			TextView loginTxtVw = (TextView) rootView
					.findViewById(R.id.prof_last_login);
			TextView ageTxtVw = (TextView) rootView.findViewById(R.id.prof_age);
			TextView aboutMeTxtVw = (TextView) rootView
					.findViewById(R.id.profile_aboute_me);
			TextView homeTownTxtVw = (TextView) rootView
					.findViewById(R.id.home_town);
			TextView workHitoryTxtVw = (TextView) rootView
					.findViewById(R.id.work_history);
			TextView eduHitoryTxtVw = (TextView) rootView
					.findViewById(R.id.edu_history);
			EditText instagram_Txtvw = (EditText) rootView
					.findViewById(R.id.instagram_id);
			EditText linked_Txtvw = (EditText) rootView
					.findViewById(R.id.linked_in_id);
			String firstName = Util.getString(c,
					"first_name");
			profileNameTxtVw.setText(firstName);

			ageTxtVw.setText("Age: "
					+ Util.calcuateAge(Util.getString(c,
							"birthday")));

			// Distance is shown only on someone else's profile.
			if (!TextUtils.equals(fbId, LoginUtil.getFacebookAccountId(getActivity()))) {
				TextView distanceTxtVw = (TextView) rootView
						.findViewById(R.id.prof_distance);
				distanceTxtVw.setVisibility(View.VISIBLE);
				distanceTxtVw.setText(Util.calculateDiastance(Util.getString(c,
						"distance")));
			}

			 // Only the literal string "null" gets the fallback here, so an empty bio shows as
			 // blank; the three fields below treat both "null" and empty as unavailable.
			 if (TextUtils.equals(Util.getString(c, "user_bio"),
			 "null")) {
			 aboutMeTxtVw.setText("About me: Un-available");
			 } else {
			 aboutMeTxtVw.setText(Util.getString(c,
			 "user_bio"));
			 }
			if (!TextUtils.equals(
					Util.getString(c, "homwtown"), "null")
					&& !TextUtils.isEmpty(Util.getString(c,
							"homwtown"))) {
				homeTownTxtVw.setText(Util.getString(c,
						"homwtown"));
			} else {
				homeTownTxtVw.setText(" Un-available");
			}
			if (!TextUtils.equals(
					Util.getString(c, "educatoin_history"), "null")
					&& !TextUtils.isEmpty((Util.getString(c,
							"educatoin_history")))) {
				eduHitoryTxtVw.setText(Util.getString(c,
						"educatoin_history"));
			} else {
				eduHitoryTxtVw.setText(" Un-available");
			}

			if (!TextUtils.equals(
					Util.getString(c, "work_history"), "null")
					&& !TextUtils.isEmpty(Util.getString(c,
							"work_history"))) {
				workHitoryTxtVw.setText(Util.getString(c,
						"work_history"));
			} else {
				workHitoryTxtVw.setText(" Un-available");
			}
			String lin_email = Util.getString(c, "linkedin");
			String inst_email = Util.getString(c, "instagram");
			// Each handle is set only when non-empty, so an empty value leaves the field's
			// existing text.
			if (!TextUtils.isEmpty(inst_email)) {
				instagram_Txtvw.setText(inst_email);
			}
			if (!TextUtils.isEmpty(lin_email)) {
				linked_Txtvw.setText(lin_email);
			}

		}

	}

	/**
	 * Returns null for any id but LOADER_PROFILE. The query fetches all columns of the row whose
	 * _id equals the "facebook_id" argument passed in by initLoader.
	 */
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle arg) {
		Loader<Cursor> loader = null;
		if (id == AppConstant.LOADER_PROFILE) {
			String user_id = arg.getString("facebook_id");
			loader = new CursorLoader(getActivity(), DBConstant.PROFILE_URI,
					null, "_id = ?", new String[] { user_id }, null);
		}
		return loader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor c) {
		if (loader.getId() == AppConstant.LOADER_PROFILE) {
			// Only the first row is used; an empty cursor leaves the views as they are.
			if (c.moveToFirst()) {
				if (!TextUtils.equals(fbId, LoginUtil.getFacebookAccountId(getActivity()))) {
					emailAddress = Util.getString(c, "email");
					ReEmailAddress = Util.getString(c,
							"email_one");
					userName = Util.getString(c, "first_name");
					MailCount = Util.getString(c,
							"mail_status");
				}
				initView(c);
			}
		}

	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		destoryLoader();
	}

	private void initLoader() {
		getLoaderManager().initLoader(AppConstant.LOADER_PROFILE, getArguments(), this);
	}

	private void destoryLoader() {
		getLoaderManager().destroyLoader(AppConstant.LOADER_PROFILE);
	}

	/**
	 * onStop destroys the loader, so each resume makes a fresh query instead of reusing the
	 * earlier result.
	 */
	@Override
	public void onResume() {
		super.onResume();
		initLoader();
	}

	@Override
	public void onStop() {
		super.onStop();
		destoryLoader();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		// The like or dislike itself is stored only when the animation ends, in diskLikeAnim.
		case R.id.show_linkedin:
			diskLikeAnim(R.drawable.dislike_hover);
			break;

		case R.id.like_profile:
			diskLikeAnim(R.drawable.like_hover);			
			break;
		case R.id.connect_btn:
			connectViaMial();
			connectBtn.setEnabled(false);
			break;
		case R.id.connect_block:
			showBlockalert(R.string.block_msg, "block", null);
			break;
		default:
			break;
		}
	}

	/**
	 * Any action other than "block" sends the given mail, so mail may be null only for "block".
	 * Block dislikes the profile and goes back. The NO button takes no action beyond closing the
	 * dialog.
	 */
	protected void showBlockalert(int msg, final String Action,
			final MailData mail) {

		AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
		TextView myMsg = new TextView(getActivity());
		myMsg.setText(R.string.app_name);
		myMsg.setGravity(Gravity.CENTER_HORIZONTAL);
		myMsg.setTextSize(20);
		myMsg.setTextColor(Color.WHITE);
		alert.setCustomTitle(myMsg);
		alert.setMessage(msg);

		alert.setIcon(R.xml.rounded_corner);

		alert.setPositiveButton("YES", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if (Action.equals("block")) {
					disLikeProfile(getActivity(), fbId);
					getActivity().onBackPressed();
				} else {
					Util.sendMail(mail, getActivity());
				}

			}
		});

		alert.setNegativeButton("NO", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});

		alert.show();
	}

	private void connectViaMial() {
		communicator.toggleCircularIndicator(true);
		MailDetailAsyn asyn = new MailDetailAsyn(getActivity(),
				new MailDetailAsyn.MailComplete() {

					@Override
					public void onCompleted(String response) {

						communicator.toggleCircularIndicator(false);
						// The callback may arrive after the fragment is detached; getActivity and
						// getResources below need it attached. The indicator is hidden before this
						// check so it is cleared either way.
						if (isAdded()) {

							MailData mail = new MailData();
							connectBtn.setEnabled(true);
							RLog.e("Mails", emailAddress + ReEmailAddress
									+ LoginUtil.getEmailAccount(getActivity()));
							// Recipients: the profile's "email", its "email_one", and the
							// signed-in user's stored email.
							mail.mails = new String[] {
									emailAddress,
									ReEmailAddress,
									LoginUtil.getEmailAccount(getActivity()) };

							mail.text = getResources().getString(
									R.string.mail_text);

							DBAdapter dbAdapter = new DBAdapter(getActivity());
							String eventStr = dbAdapter.getCommonEvent();
							if (!TextUtils.isEmpty(eventStr)) {
								mail.text += getCommonEventString(eventStr);
							}
							mail.subject = getResources().getString(
									R.string.bliss_match)
									+ LoginUtil.getUserName(getActivity())
									+ " & " + userName;
							// If mail_status is non-empty, the mail is sent only after the user
							// confirms, and the status is not changed. If it is empty, the mail is
							// sent now and mail_status becomes "1", so the next connect will ask
							// first.
							if (!TextUtils.isEmpty(MailCount)) {
								showBlockalert(R.string.mail_one_time_alert,
										"connect", mail);
							} else {
								Util.sendMail(mail, getActivity());
								ContentValues cv = new ContentValues();
								cv.put("mail_status", "1");
								getActivity()
										.getContentResolver()
										.update(DBConstant.PROFILE_URI, cv,
												"_id = ? ",
												new String[] { fbId });
							}
						}

					}
				}, connect, MailDetailAsyn.EVENT_CALL);
		asyn.execute();

	}

	/**
	 * The indicator image belongs to the parent fragment's view. It is shown at 250x250 px while
	 * the show_in animation plays. At the end a like adds the profile to liked profiles; any other
	 * image switches to the linkedin container and dislikes it. The image is then hidden.
	 */
	private void diskLikeAnim(final int imgRes) {
		View view = getParentFragment().getView();
		final ImageView img = (ImageView) view
				.findViewById(R.id.profile_indicator_id);
		img.getLayoutParams().height = 250;
		img.getLayoutParams().width = 250;
		img.setVisibility(View.VISIBLE);
		img.setImageResource(imgRes);
		Animation animation = AnimationUtils.loadAnimation(view.getContext(),
				R.anim.show_in);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				if (imgRes == R.drawable.like_hover) {
					addLikedProfiles(getActivity().getBaseContext(), fbId);
				} else {
					toggleContainer(true);
					disLikeProfile(getActivity().getBaseContext(), fbId);
				}
				img.setVisibility(View.GONE);
			}
		});
		img.startAnimation(animation);

	}

	/**
	 * True shows the linkedin container and hides the dismiss buttons; false does the reverse, so
	 * exactly one is visible.
	 */
	private void toggleContainer(boolean showFirst) {
		View rootView = getView();
		final View showLinkedin = rootView.findViewById(R.id.linkedin_contianer);
		final View profileButtons = rootView.findViewById(R.id.dismiss_container);
		if (showFirst) {
			showLinkedin.setVisibility(View.VISIBLE);
			profileButtons.setVisibility(View.GONE);
		} else {
			showLinkedin.setVisibility(View.GONE);
			profileButtons.setVisibility(View.VISIBLE);
		}
	}

}
