/*
 * Settings screen for editing the stored contact email, opening the help, policy and service
 * pages, sending a contact mail, and deleting the account. The email is saved when Enter or Done
 * is pressed, but only if Util.checkEmail accepts it. Deletion first asks for confirmation, then
 * starts the API request and shows a horizontal progress dialog. On success it unregisters, logs
 * out and wipes cached data. startThread then moves the dialog to 100, closes it and restarts at
 * SplashScreen. The host must implement Communicator.
 */
package com.velrera.profile;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.velrera.db.DBAdapter;
import com.velrera.exception.Response;
import com.velrera.service.APIManager;
import com.velrera.startup.R;
import com.velrera.startup.SplashScreen;
import com.velrera.util.BaseFragment;
import com.velrera.util.LoginUtil;
import com.velrera.util.RLog;
import com.velrera.util.Util;
import com.velrera.vo.MailData;
import com.facebook.Session;

/**
 * Used to provide setting properties.
 * 
 */

public class Settings extends BaseFragment implements View.OnClickListener {
	private Communicator communicator;
	private EditText trustMail;
	/**
	 * Set to true when the email field is tapped.
	 */
	private boolean pressed = false;
	private DBAdapter dbAdapter;
	/**
	 * Created in initView, set up and shown by startProgress, and dismissed on a delete error or
	 * at the end of startThread.
	 */
	private ProgressDialog progressBar;
	/**
	 * Written by the background thread in startThread and read by the runnables it posts to
	 * progressBarHandler.
	 */
	private int progressBarStatus = 0;
	/**
	 * Built at field initialisation, so it posts to the looper of the thread that constructs the
	 * fragment.
	 */
	private Handler progressBarHandler = new Handler();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Created here because deleteAccount's success callback uses it to wipe cached data.
		dbAdapter = new DBAdapter(getActivity());
		return inflater.inflate(R.layout.settings, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		initView();
		super.onViewCreated(view, savedInstanceState);
	}

	private void initView() {
		View rootView = getView();
		if (rootView != null) {
			progressBar = new ProgressDialog(getActivity());
			trustMail = (EditText) rootView.findViewById(R.id.edt_mail);
			trustMail.setText(LoginUtil.getEmailAccount(getActivity()));
			trustMail.setOnClickListener(this);

			trustMail
					.setOnEditorActionListener(new TextView.OnEditorActionListener() {

						@Override
						public boolean onEditorAction(TextView v, int actionId,
								KeyEvent event) {
							// Fires on an Enter key event or the IME Done action. Returning false
							// lets the editor keep its default handling.
							if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
									|| (actionId == EditorInfo.IME_ACTION_DONE)) {
								// An invalid address shows an alert and leaves the stored one
								// unchanged; a valid one is stored and any error on the field is
								// cleared.
								if (!Util.checkEmail(trustMail.getText()
										.toString())) {
									AlertDialog.Builder mail_alert = new AlertDialog.Builder(
											getActivity());
									TextView cus_Msg = new TextView(
											getActivity());
									cus_Msg.setText(R.string.app_name);
									cus_Msg.setGravity(Gravity.CENTER_HORIZONTAL);
									cus_Msg.setTextSize(20);
									cus_Msg.setTextColor(Color.WHITE);
									mail_alert.setCustomTitle(cus_Msg);
									TextView msg  = new TextView(getActivity());
									msg.setText(R.string.invalid_mail);
									msg.setGravity(Gravity.CENTER);
									msg.setTextSize(20);
									mail_alert.setView(msg);
									mail_alert.setPositiveButton(
											"Ok",
											new DialogInterface.OnClickListener() {

												public void onClick(
														DialogInterface dialog,
														int which) {

												}
											});
									mail_alert.show();
								} else {
									RLog.e("email", "email"
											+ trustMail.getText().toString());
									LoginUtil.setEmailAccount(getActivity(),
											trustMail.getText().toString());
									trustMail.setError(null);
								}
							}
							return false;
						}
					});
			final Button deletebtn = (Button) rootView
					.findViewById(R.id.btn_delete);

			// These four buttons share this fragment's onClick and are told apart by view id.
			final int[] ids = { R.id.btn_help, R.id.btn_policy,
					R.id.btn_services, R.id.btn_contact };
			for (final int id : ids) {
				final View view = rootView.findViewById(id);
				view.setOnClickListener(this);
			}

			deletebtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					deleteAlert();
				}
			});
		}

	}

	protected void deleteAlert() {

		AlertDialog.Builder delete_alert = new AlertDialog.Builder(getActivity());
		TextView myMsg = new TextView(getActivity());
		myMsg.setText(R.string.app_name);
		myMsg.setGravity(Gravity.CENTER_HORIZONTAL);
		myMsg.setTextSize(20);
		myMsg.setTextColor(Color.WHITE);
		delete_alert.setCustomTitle(myMsg);
		delete_alert.setMessage(R.string.del_account);
		delete_alert.setPositiveButton("YES",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Starts the delete request first, then resets the progress to 0 and shows
						// the dialog.
						deleteAccount();
						startProgress(true);

					}
				});

		delete_alert.setNegativeButton("CANCEL",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						// remove dialog
						dialog.cancel();
					}
				});

		delete_alert.show();

	}

	/**
	 * On error it shows a message, hides the indicator and closes the dialog. On success it
	 * unregisters the push service, logs out, wipes the cache and starts the progress thread.
	 */
	protected void deleteAccount() {
		communicator.toggleCircularIndicator(true);
		APIManager manager = new APIManager(getActivity(),
				new APIManager.APIResponse() {
					@Override
					public void onError(Response response) {
						showMessage("OOps! Error");
						communicator.toggleCircularIndicator(false);
						progressBar.dismiss();

					}

					@Override
					public void onCompleted(Response response) {
						com.velrera.gcm.Util.startUnRegService(getActivity()
								.getApplicationContext());
						communicator.toggleCircularIndicator(false);
						LoginUtil.logout(getActivity());
						communicator.toggleCircularIndicator(false);
						showMessage("Successfully deleted the account");
						dbAdapter.wipeCachedInformation();
						startThread();

					}
				}, APIManager.DELETE_USER_PROFILE);
		manager.execute();

	}

	private void startThread() {
		// Taken now: by the end the user may have left this screen, and the fragment its view.
		final Activity activity = getActivity();
		new Thread(new Runnable() {
			public void run() {
				// Adds 20 per step with a 1 s sleep: 20, 40, 60, 80, 100, about 5 s in all.
				// startProgress must have reset the status to 0 before this.
				while (progressBarStatus < 100) {

					progressBarStatus = progressBarStatus + 20;

					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

					// Update the progress bar
					progressBarHandler.post(new Runnable() {
						public void run() {
							progressBar.setProgress(progressBarStatus);
						}
					});
				}

				// The loop ends only when the status is at least 100, so this branch runs each
				// time.
				if (progressBarStatus >= 100) {

					// sleep 2 seconds, so that you can see the 100%
					try {
						Thread.sleep(2000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

					// close the progress bar dialog
					progressBar.dismiss();
					startSplash(activity);
				}
			}
		}).start();

	}

	/**
	 * Resets the status to 0 so startThread counts from the start. The dialog can't be cancelled
	 * once it is shown.
	 */
	protected void startProgress(boolean isStart) {
		progressBar.setCancelable(true);
		progressBar.setMessage("Deleting account ...");
		progressBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressBar.setProgress(0);
		progressBar.setMax(100);
		progressBar.show();
		progressBar.setCancelable(false);
		progressBarStatus = 0;
	}

	/**
	 * Clears the Facebook session token, finishes the given host activity and starts SplashScreen
	 * from it.
	 */
	protected void startSplash(Activity activity) {
		Session.getActiveSession().closeAndClearTokenInformation();
		activity.finish();
		final Intent intent = new Intent(activity, SplashScreen.class);
		activity.startActivity(intent);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Throws ClassCastException if the host does not implement Communicator. It also sets the
		// title and hides the edit button.
		communicator = (Communicator) activity;
		communicator.setTitle(R.string.m_settings);
		communicator.toggleEditBtn(false);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.edt_mail:
			// A tap on the email field only records the press; saving happens in the editor action
			// listener.
			pressed = true;
			break;
		case R.id.btn_help:
			startWebView(getResources().getString(R.string.url_help));

			break;

		case R.id.btn_policy:
			startWebView(getResources().getString(R.string.url_policy));
			break;

		case R.id.btn_services:
			startWebView(getResources().getString(R.string.url_service));
			break;
		case R.id.btn_contact:

			// Only the recipient is set; Util.sendMail handles the rest of the message.
			MailData mail = new MailData();
			mail.toMail = getResources().getString(R.string.to_address);
			Util.sendMail(mail, getActivity());
			break;
		default:
			break;
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		// Hides any circular indicator left showing, e.g. when coming back from a settings web
		// page.
		communicator.toggleCircularIndicator(false);
	}

	private void startWebView(String urlSetting) {
		// Opens the URL in a SettingWebView pushed through the host with the tag "setting_view".
		final BaseFragment fragment = new SettingWebView(urlSetting);
		communicator.startFragment(fragment,"setting_view");

	}

}
