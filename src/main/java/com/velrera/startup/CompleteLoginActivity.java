/*
 * Final sign-up screen that takes the email, age, education and work values gathered earlier from
 * intent extras, lets the user confirm or fill them in, then writes the choices into the shared
 * UserBio and sends it to the register API. For each value initView shows either a locked text
 * field (one known value), a spinner (several values) or an editable field (none). onClick reads
 * back from whichever widget initView made visible, so the two methods must keep the same
 * branching. On success the trusted email is stored, the user is marked logged in and the profile
 * container opens; on failure the Facebook session is closed and the screen finishes.
 */
package com.velrera.startup;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.velrera.exception.Response;
import com.velrera.profile.ProfileContianer;
import com.velrera.service.APIManager;
import com.velrera.util.BaseActivity;
import com.velrera.util.CustomDialog;
import com.velrera.util.LoginUtil;
import com.velrera.util.Util;
import com.velrera.vo.UserBio;
import com.velrera.vo.UserObject;
import com.facebook.Session;

import java.util.ArrayList;

public class CompleteLoginActivity extends BaseActivity implements
		View.OnClickListener, TextWatcher {

	private Spinner ageSpinner;
	private Spinner eduSpinner;
	private Spinner workSpinner;

	private EditText mailEdt;
	private EditText trustmailEdt;
	private Button saveButton;

	/**
	 * Null means no education data, so the free-text field is used; size one locks a text field;
	 * larger fills the spinner. WorkList follows the same rule.
	 */
	private ArrayList<String> eduList;
	private Context context;
	private CustomDialog progress;
	private TextView txtAge;
	private EditText txtWork;
	private EditText txtEdu;
	private ArrayList<String> WorkList;
	private String email;
	/**
	 * The same object the walk-through stored in UserObject.userBio before starting this screen;
	 * onClick changes it in place rather than copying it.
	 */
	private UserBio userInfo;
	private String age;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_complete_screen);
		Intent intent = getIntent();
		// The extra keys must match the ones the sender writes, spelling included, or the values
		// arrive null.
		email = intent.getStringExtra("emaiLid");
		age = intent.getStringExtra("userage");
		// The sender puts either an ArrayList of strings or null here, and null selects the
		// free-text branch in initView.
		eduList = (ArrayList<String>) intent
				.getSerializableExtra("edu");
		WorkList = (ArrayList<String>) intent.getSerializableExtra("work");

		userInfo = UserObject.userBio;
		initView();
	}

	private void initView() {
		mailEdt = (EditText) findViewById(R.id.email_edt);
		trustmailEdt = (EditText) findViewById(R.id.trust_email_edt);
		ageSpinner = (Spinner) findViewById(R.id.age_spinner);
		eduSpinner = (Spinner) findViewById(R.id.edu_spinner);
		workSpinner = (Spinner) findViewById(R.id.work_spinner);
		txtAge = (TextView) findViewById(R.id.txt_age);
		txtWork = (EditText) findViewById(R.id.txt_work);
		txtEdu = (EditText) findViewById(R.id.txt_edu);
		saveButton = (Button) findViewById(R.id.login_btn);
		mailEdt.addTextChangedListener(this);
		trustmailEdt.addTextChangedListener(this);
		txtWork.addTextChangedListener(this);
		txtEdu.addTextChangedListener(this);
		saveButton.setOnClickListener(this);
		context = this;
		Resources res = getResources();
		// A known email is made read-only by removing its key listener and focus; an empty one
		// stays editable for the user to type.
		if (!TextUtils.isEmpty(email)) {
			mailEdt.setText(email);
			mailEdt.setKeyListener(null);
			mailEdt.setFocusable(false);
		}
		// A known age is shown as plain text with a leading space; otherwise the user picks from
		// the age_array resource.
		if (!TextUtils.isEmpty(age)) {
			ageSpinner.setVisibility(View.GONE);
			txtAge.setVisibility(View.VISIBLE);
			txtAge.setText(" " + age);
		} else {
			SimpleSpinnerAdapter ageAdapter = new SimpleSpinnerAdapter(context,
					1, res.getStringArray(R.array.age_array));
			ageSpinner.setAdapter(ageAdapter);
		}

		if (eduList != null) {
			if (eduList.size() == 1) {
				eduSpinner.setVisibility(View.GONE);
				txtEdu.setVisibility(View.VISIBLE);
				txtEdu.setText(eduList.get(0));
				txtEdu.setKeyListener(null);
				txtEdu.setFocusable(false);
			} else {
				String[] eduArray = new String[eduList.size()];
				String[] eduArray1 = eduList.toArray(eduArray);
				SimpleSpinnerAdapter eduAdapter = new SimpleSpinnerAdapter(
						context, 1, eduArray1);
				eduSpinner.setAdapter(eduAdapter);
			}
		} else {
			eduSpinner.setVisibility(View.GONE);
			txtEdu.setVisibility(View.VISIBLE);
			txtEdu.setEnabled(true);
		}
		if (WorkList != null) {
			if (WorkList.size() == 1) {
				workSpinner.setVisibility(View.GONE);
				txtWork.setVisibility(View.VISIBLE);
				txtWork.setText(WorkList.get(0));
				txtWork.setKeyListener(null);
				txtWork.setFocusable(false);
			} else {
				String[] workArray = new String[WorkList.size()];
				String[] workArray1 = WorkList.toArray(workArray);
				SimpleSpinnerAdapter workAdapter = new SimpleSpinnerAdapter(
						context, 1, workArray1);
				workSpinner.setAdapter(workAdapter);
			}
		} else {
			workSpinner.setVisibility(View.GONE);
			txtWork.setVisibility(View.VISIBLE);
			txtWork.setEnabled(true);
		}

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.login_btn:
			String ageEntered;
			String eduEntered;
			String workEntered = "";
			String mailEntered;
			String previousEnteredMailID = mailEdt.getText().toString();
			String trustmailEntered = trustmailEdt.getText().toString();
			// Each failed check sets an error on its field, moves focus there and breaks out of
			// the switch before the API call; the email is checked first and the trust email last.
			if (!Util.checkEmail(previousEnteredMailID)) {

				mailEdt.setError(getResources().getString(R.string.valid_email));
				mailEdt.requestFocus();
				break;

			}
			// The text read back includes the leading space added in initView, so an age of "25"
			// is sent as " 25".
			if (!TextUtils.isEmpty(age)) {
				ageEntered = txtAge.getText().toString();
			} else {
				ageEntered = ageSpinner.getSelectedItem().toString();
			}
			if (eduList != null) {
				if (eduList.size() == 1) {
					eduEntered = txtEdu.getText().toString();
				} else {
					eduEntered = eduSpinner.getSelectedItem().toString();
				}
			} else {
				eduEntered = txtEdu.getText().toString();
			}
			if (WorkList != null) {
				if (WorkList.size() == 1) {
					workEntered = txtWork.getText().toString();
				} else {
					workEntered = workSpinner.getSelectedItem().toString();
				}
			} else {
				workEntered = txtWork.getText().toString();
			}
			mailEntered = mailEdt.getText().toString();
			// An empty education or work value blocks submission; with the free-text fields this
			// happens when the user leaves them blank.
			if (TextUtils.isEmpty(eduEntered)) {
				txtEdu.setError(getResources().getString(R.string.txt_enter_edu));
				txtEdu.requestFocus();
				break;
			}
			if (TextUtils.isEmpty(workEntered)) {
				txtWork.setError(getResources()
						.getString(R.string.txt_enter_work));
				txtWork.requestFocus();
				break;
			}
			if (!Util.checkEmail(trustmailEntered)) {

				trustmailEdt.setError(getResources().getString(
						R.string.valid_email));
				trustmailEdt.requestFocus();
				break;

			}

			// The dialog must exist before registerUser runs, because that method sets its message
			// and both callbacks dismiss it.
			progress = new CustomDialog(context);
			progress.show();
			userInfo.age = ageEntered;
			userInfo.educationHistory = eduEntered;
			userInfo.emailId = mailEntered;
			userInfo.workHistory = workEntered;
			registerUser(userInfo);
			break;

		default:
			break;
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	/**
	 * Any edit in one of the four watched fields clears the errors on all of them, not only on the
	 * edited field.
	 */
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		setErrorNull();
	}

	private void setErrorNull() {

		mailEdt.setError(null);
		trustmailEdt.setError(null);
		txtEdu.setError(null);
		txtWork.setError(null);
	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	/**
	 * Sends the bio with the REGISTER_USRE request type; the anonymous callback receives the
	 * outcome.
	 */
	private void registerUser(UserBio userBio) {
		progress.setMessage(R.string.fb_register_dialog);
		APIManager apiManager = new APIManager(context,
				new APIManager.APIResponse() {

					@Override
					public void onError(Response response) {
						progress.dismiss();
						Toast.makeText(CompleteLoginActivity.this,
								response.message, Toast.LENGTH_LONG).show();
						// Closing the session and clearing its token means the next attempt goes
						// through a full Facebook login again.
						Session.getActiveSession()
								.closeAndClearTokenInformation();
						finish();
					}

					@Override
					public void onCompleted(Response response) {
						progress.dismiss();
						// The trust email is read from the field when the request completes; it
						// passed validation in onClick.
						LoginUtil.setEmailAccount(context, trustmailEdt
								.getText().toString());
						loginCompleted();
					}
				}, APIManager.REGISTER_USRE);
		apiManager.execute(userBio);
	}

	/**
	 * Calls Util.setAlaram with false and records the logged-in status. It finishes this screen
	 * before opening the profile container, so Back does not return to sign-up.
	 */
	protected void loginCompleted() {
		Util.setAlaram(context, false);
		LoginUtil.setLoggedInStatus(context);
		finish();
		Intent i = new Intent(context, ProfileContianer.class);
		startActivity(i);
	}
}
