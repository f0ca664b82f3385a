package com.velrera.startup;

import android.os.Bundle;
import android.view.View;

import com.velrera.util.BaseActivity;
import com.velrera.util.LoginUtil;

/**
 * Shows the terms. Accepting stores it and opens the walk-through; declining stores it and leaves,
 * so the next start shows the terms again.
 */
public class TermsAndConditions extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.terms_and_conditions);
		findViewById(R.id.accept_terms).setOnClickListener(this);
		findViewById(R.id.decline_terms).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.accept_terms:
			LoginUtil.acceptTermsAndConditions(this);
			startActivity(WalkThrough.class, true);
			break;
		case R.id.decline_terms:
			LoginUtil.rejectTermsAndConditions(this);
			exitScreen();
			break;
		default:
			break;
		}
	}
}
