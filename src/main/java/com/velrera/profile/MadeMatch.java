/*
 * Shows a made match, with the logged-in user's profile beside the match's and a button that
 * writes an introduction email. On resume, the profile loader reads the logged-in user's row by
 * Facebook account id, and onLoadFinished passes it to initView. initView fills the user's side,
 * then runs MadeMatchAsync, which calls newGetMyMatches and getUserEvents for the match id. When
 * the task completes, initView reads the match's stored profile row to fill the match's side and
 * to cache names, addresses and the common event in fields. The button handler reads those fields,
 * so a tap before the task completes builds the mail without them.
 */
package com.velrera.profile;

import android.app.Activity;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrera.constant.AppConstant;
import com.velrera.db.DBAdapter;
import com.velrera.db.DBConstant;
import com.velrera.exception.Response;
import com.velrera.service.Service;
import com.velrera.service.ServiceImpl;
import com.velrera.startup.R;
import com.velrera.util.FBFragment;
import com.velrera.util.LoginUtil;
import com.velrera.util.RLog;
import com.velrera.util.Util;
import com.velrera.vo.MailData;

public class MadeMatch extends FBFragment implements
		LoaderManager.LoaderCallbacks<Cursor> {

	/**
	 * Holds the match's profile row only inside the completion callback, where it is also closed.
	 */
	private Cursor cur1;
	private Communicator communicator;
	 /**
	  * Taken from the "match_id" argument; the completion callback and the background task both
	  * read it.
	  */
	 private String matchId;
	
	 /**
	  * The match's first name; the mail subject uses it once it is known.
	  */
	 private String userName;
	 private  String commonEvent;
	 /**
	  * Read from the match row's "email" column; it becomes the mail recipient and the first copy
	  * address.
	  */
	 private String emailId;
	 /**
	  * Read from the match row's "email_one" column; when it is set, the copy list grows to three
	  * addresses.
	  */
	 private String matchEmailId;
	 
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast requires the hosting activity to implement Communicator, otherwise attaching
		// throws ClassCastException.
		communicator = (Communicator) activity;
		communicator.setTitle(R.string.match_made);
		communicator.toggleEditBtn(false);

	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

		return inflater.inflate(R.layout.made_match, null);
	}

	/**
	 * Expects the cursor to be positioned on the logged-in user's profile row; onLoadFinished
	 * ensures this with moveToFirst.
	 */
	private void initView(Cursor cursor) {
		Bundle bundle = getArguments();
		final View view = getView();
		if (view != null) {
			Button button = (Button) view.findViewById(R.id.connect_mail);
			final ImageView match_img = (ImageView) view
					.findViewById(R.id.img_match);
			final ImageView usr_img = (ImageView) view
					.findViewById(R.id.img_loged_user);
			final TextView match_name = (TextView) view
					.findViewById(R.id.match_usr_name);
			final TextView match_distance = (TextView) view
					.findViewById(R.id.txt_top);
			final TextView login_name = (TextView) view
					.findViewById(R.id.loged_user);

		

			setFbImages(usr_img,Util.getString(cursor, "primary_photo"));

			login_name.setText(Util.getString(cursor, "first_name") + " "
					+ Util.getString(cursor, "last_name"));

			// The indicator is turned off again in the task's completion callback.
			communicator.toggleCircularIndicator(true);
			matchId = bundle.getString("match_id");

			RLog.e("receivedmsg", "recevedmsg " + matchId);

			// Without a match id only the user's side and the button are set up.
			if (matchId != null) {

				MadeMatchAsync asyn = new MadeMatchAsync(new AsynComplete() {

					@Override
					public void onCompleted() {
						communicator.toggleCircularIndicator(false);

						if (MadeMatch.this.isAdded()) {
							// The fragment may be detached by the time the task finishes, and
							// getActivity() would then be null. A failed refresh reaches this
							// callback too, and the match's side then shows the stored rows.
							cur1 = getActivity()
									.getContentResolver()
									.query(DBConstant.PROFILE_URI,
											null,
											BaseColumns._ID + " = ?",
											new String[] { matchId },
											null);

							// An empty result means the match's row is not stored; the match's
							// side and the cached fields are then left unchanged.
							if (cur1.getCount() != 0) {
								cur1.moveToFirst();
								// UpdtehFbImage
								
								updateFbImages(match_img,"1",Util.getString(cur1, "_id"));
								userName = Util.getString(cur1, "first_name");
								match_name.setText(Util.getString(cur1,
										"first_name")
										+ " "
										+ Util.getString(cur1, "last_name"));
								// The stored distance column is turned into display text by
								// Util.calculateDiastance.
								match_distance.setText(Util
										.calculateDiastance(Util.getString(
												cur1, "distance")));

								matchEmailId = Util.getString(cur1, "email_one");
								emailId = Util.getString(cur1, "email");
								
								
								// The common event comes from the local database, which the
								// background task's getUserEvents call ran before.
								DBAdapter  dbAdapter = new DBAdapter(getActivity());
								commonEvent = dbAdapter.getCommonEvent();
								
								RLog.e("common event", "common event"
										+ commonEvent);

								
							}
							cur1.close();

						}
					}
				});
				asyn.execute();
			}

			button.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					MailData mailData = new MailData();
					// toMail stays unset when the match row has no "email" value.
					if (!TextUtils.isEmpty(emailId)) {
						mailData.toMail = emailId;
					}

					// With both addresses present, the copy list is email, the logged-in account,
					// then email_one. Otherwise it holds only the logged-in account.
					if (!TextUtils.isEmpty(matchEmailId)) {
						mailData.mails = new String[] {
								emailId,
								LoginUtil.getEmailAccount(getActivity()),
								matchEmailId

						};
					} else {
						mailData.mails = new String[] { LoginUtil
								.getEmailAccount(getActivity()) };

					}

					// Subject is the bliss_match text, then the logged-in name, then " & ", then
					// the match's first name, left out while it is not known.
					mailData.subject = getResources().getString( R.string.bliss_match)
							+ LoginUtil.getUserName(getActivity()) + " & "
							+ (userName == null ? "" : userName);

					mailData.text = getResources().getString(R.string.mail_text);

					// The common event text is appended only when one was found.
					if (!TextUtils.isEmpty(commonEvent)) {
						
						mailData.text = mailData.text + getCommonEventString(commonEvent);

					}

					

					Util.sendMail(mailData, v.getContext());
				}
			});

		}

	}

	@Override
	public Loader<Cursor> onCreateLoader(int arg0, Bundle arg1) {
		Loader<Cursor> loader = null;
		switch (arg0) {
		case AppConstant.LOADER_PROFILE:
			loader = new CursorLoader(getActivity(), DBConstant.PROFILE_URI,
					null, BaseColumns._ID + " = ?", new String[] { LoginUtil
							.getFacebookAccountId(getActivity()) }, null);
			break;

		}

		return loader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cur) {

		switch (loader.getId()) {
		case AppConstant.LOADER_PROFILE:

			// An empty result leaves the view unfilled. Each delivery that has a row runs initView
			// again, which starts another refresh task.
			if (cur.moveToFirst()) {
				initView(cur);
			}

			break;

		}

	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		destoryLoader();
	}

	public interface AsynComplete {
		void onCompleted();
	}

	/**
	 * An inner class, so it reads the fragment's matchId and current activity at run time.
	 */
	public class MadeMatchAsync extends AsyncTask<Void, Void, Response> {

		private AsynComplete asynComplete;

		public MadeMatchAsync(AsynComplete asComplete) {
			asynComplete = asComplete;

		}

		@Override
		protected Response doInBackground(Void... params) {
			Response response;
			try {
				Service service = new ServiceImpl(getActivity());

				service.newGetMyMatches();
				service.getUserEvents(matchId);

				// The Response is built on success and on failure alike, but onPostExecute ignores
				// it and always runs the callback.
				response = new Response();

			} catch (Exception e) {
				response = new Response(e);
				e.printStackTrace();
			}
			return response;
		}

		@Override
		protected void onPostExecute(Response response) {
			asynComplete.onCompleted();

		}

	}

	private void destoryLoader() {
		getLoaderManager().destroyLoader(AppConstant.LOADER_PROFILE);

	}

	private void initLoader() {
		getLoaderManager().initLoader(AppConstant.LOADER_PROFILE, null, this);

	}

	@Override
	public void onResume() {
		// initLoader reuses a live loader with this id; after onStop has destroyed it, a new query
		// is made.
		initLoader();
		communicator.toggleCircularIndicator(false);
		super.onResume();
	}

	@Override
	public void onStop() {
		// Destroying the loader on stop means the next resume loads the profile again and reruns
		// initView.
		destoryLoader();
		super.onStop();
	}

}
