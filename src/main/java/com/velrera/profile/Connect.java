/*
 * Screen for one matched person. It embeds a Profile child fragment for the id from its arguments
 * and loads that person's stored email addresses from the matched-profile table with a loader;
 * only then does it wire the connect and block buttons. Connect runs a background events request
 * and afterwards mails the match, the user and the match's second address. Block asks for
 * confirmation, dislikes the profile and goes back.
 */
package com.velrera.profile;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velrera.constant.AppConstant;
import com.velrera.db.DBAdapter;
import com.velrera.db.DBConstant;
import com.velrera.service.Service;
import com.velrera.service.ServiceImpl;
import com.velrera.startup.R;
import com.velrera.util.BaseFragment;
import com.velrera.util.FBFragment;
import com.velrera.util.LoginUtil;
import com.velrera.util.RLog;
import com.velrera.util.Util;
import com.velrera.vo.MailData;

public class Connect extends FBFragment implements LoaderManager.LoaderCallbacks<Cursor> {

	private Communicator communicator;
	private String fbId;
	private String emailAddress;
	private String ReEmailAddress;
	private String commonEvents;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.connect_match_prof, container,
				false);
		// The fragment must be created with a facebook_id argument; the same id feeds the child
		// Profile, the loader query and both buttons.
		fbId = getArguments().getString("facebook_id");
		RLog.e("connection", "connect" + fbId);

		setFragment(fbId);
		return view;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	/**
	 * Called from onLoadFinished once the email fields are set; does nothing if the view is
	 * already gone.
	 */
	private void initView(Cursor cursor) {
		final View view = getView();
		if (view != null) {
			View connect = view.findViewById(R.id.connect_btn);
			connect.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					communicator.toggleCircularIndicator(true);
					ConnectAsync eventAsync = new ConnectAsync(
							new AsynComplete() {

								@Override
								public void onCompleted(String result) {
									// The task can finish after the fragment is detached, so
									// resources and the activity are used only while it is still
									// added.
									if (isAdded()) {
										communicator
												.toggleCircularIndicator(false);
										MailData mail = new MailData();
										mail.toMail = emailAddress;
										mail.text = getResources().getString(
												R.string.mail_text);

										DBAdapter dbAdapter = new DBAdapter(
												getActivity());

										RLog.e("common", "comm" + commonEvents);
										// Common events are read from the local database only
										// after the background call has returned; if any exist,
										// their text is appended to the body.
										commonEvents = dbAdapter
												.getCommonEvent();
										if (!TextUtils.isEmpty(commonEvents)) {
											mail.text = mail.text
													+ getCommonEventString(commonEvents);

										}

										// Recipients in order: the match's email, the user's own
										// account email, and the match's second email.
										mail.mails = new String[] {
												emailAddress,
												LoginUtil
														.getEmailAccount(getActivity()),
												ReEmailAddress };

										Util.sendMail(mail,
												view.getContext());

									}
								}
							});

					eventAsync.execute();
				}
			});

			View block = view.findViewById(R.id.connect_block);
			block.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {

					showBlockalert();
				}

			});
		}
	}

	protected void showBlockalert() {

		AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());

		TextView myMsg = new TextView(getActivity());
		myMsg.setText(R.string.app_name);
		myMsg.setGravity(Gravity.CENTER_HORIZONTAL);
		myMsg.setTextSize(20);
		myMsg.setTextColor(Color.WHITE);
		alert.setCustomTitle(myMsg);
		alert.setMessage(R.string.block_msg);
		alert.setIcon(R.xml.rounded_corner);
		alert.setPositiveButton("YES",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						String profileId = getArguments().getString(
								"facebook_id");
						// YES dislikes the profile named in the arguments and leaves the screen;
						// NO only closes the dialog.
						disLikeProfile(getActivity(), profileId);
						getActivity().onBackPressed();

					}
				});

		alert.setNegativeButton("NO",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});
        alert.show();
	
	}

	public interface AsynComplete {
		public void onCompleted(String result);
	}

	public class ConnectAsync extends AsyncTask<Void, Void, String> {

		private AsynComplete asynComplete;

		public ConnectAsync(AsynComplete asComplete) {
			asynComplete = asComplete;
		}

		@Override
		protected String doInBackground(Void... params) {
			try {
				Service service = new ServiceImpl(getActivity());

				String fbid = getArguments().getString("facebook_id");

				service.getUserEvents(fbid);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Always returns an empty string, even when the request throws, so onPostExecute
			// always calls onCompleted and the mail step runs whatever the outcome.
			return "";
		}

		@Override
		protected void onPostExecute(String result) {
			if (result != null) {
				asynComplete.onCompleted(result);
			}
		}
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		String fbId = getArguments().getString("facebook_id");
		RLog.d("The fb id " + fbId);
		// Queries the matched-profile row whose _id equals the facebook id; any other loader id
		// gets null.
		return id == AppConstant.LOADER_CONNECT ? new CursorLoader(
				getActivity(), DBConstant.MATCHED_PROFILE_URI, null,
				"_id = ?",
				new String[] { fbId }, null) : null;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		// With no matching row the buttons are never wired. The loader is destroyed either way, so
		// the query runs once per onResume.
		if (loader.getId() == AppConstant.LOADER_CONNECT && cursor.moveToFirst()) {
			RLog.e(" Cursor size  " + cursor.getCount());
			emailAddress = Util.getString(cursor, "email");
			ReEmailAddress = Util.getString(cursor, "email_one");
			initView(cursor);
		}
		destoryLoader(AppConstant.LOADER_CONNECT);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> arg0) {
	}

	@Override
	public void onResume() {
		// Starting the loader here re-runs the query each time the screen resumes, which pairs
		// with its destruction in onLoadFinished and onStop.
		initLoader(AppConstant.LOADER_CONNECT, this);
		communicator.setToggleButtonTitle(R.string.nav_back);
		communicator.setTitle(R.string.m_my_matches);
		super.onResume();
	}

	@Override
	public void onStop() {
		destoryLoader(AppConstant.LOADER_CONNECT);
		super.onStop();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must implement Communicator; super runs first, and the title is already set at
		// attach time.
		communicator = (Communicator) activity;
		communicator.setTitle(R.string.m_my_matches);

	}

	private void setFragment(String fbId) {
		BaseFragment baseFragment = new Profile();
		Bundle bundle = new Bundle();
		// connect_id and facebook_id both carry the same id for the child Profile.
		bundle.putString("connect_id", fbId);
		bundle.putString("facebook_id", fbId);
		baseFragment.setArguments(bundle);
		addFragment(baseFragment, "Profile");
	}

	private void addFragment(BaseFragment basfragment, String tag) {
		FragmentTransaction transaction = getChildFragmentManager()
				.beginTransaction();
		transaction.replace(R.id.connect_matches_container, basfragment, tag);
		// Commits even after state has been saved, accepting that the replacement may be lost if
		// the activity is restored.
		transaction.commitAllowingStateLoss();
	}
}
