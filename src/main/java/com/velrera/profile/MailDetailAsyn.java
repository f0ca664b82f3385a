/*
 * Runs one of two server calls off the main thread, chosen by the code given to the constructor,
 * and passes a string to the MailComplete callback. EVENT_CALL fetches the given user's events and
 * yields that id, and MATCH_COUNT calls newGetMyMatches and yields "". Any other code, or an
 * exception, yields null.
 */
package com.velrera.profile;

import android.content.Context;
import android.os.AsyncTask;

import com.velrera.service.Service;
import com.velrera.service.ServiceImpl;

public class MailDetailAsyn extends AsyncTask<Void, Void, String> {

	private MailComplete asynComplete;
	Context context;
	String fbId;
	private int detailCode;
	
	public static final int EVENT_CALL = 1;
	public static final int MATCH_COUNT =2;
	
	public int getDetailCode() {
		return detailCode;
	}

	public void setDetailCode(int detailCode) {
		this.detailCode = detailCode;
	}

	

	public MailDetailAsyn(Context context, MailComplete asComplete,
			String fId,int code) {
		this.context = context;
		 asynComplete = asComplete;
		this.fbId = fId;
		setDetailCode(code);

	}

	@Override
	protected String doInBackground(Void... params) {

		String res =null;
		try {
			Service service = new ServiceImpl(context);

			switch (getDetailCode()) {
			
			case EVENT_CALL:
				service.getUserEvents(fbId);
				res=fbId;
				break;
			case MATCH_COUNT:
				service.newGetMyMatches();
				res="";
				break;
				
			}
			
					
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}

	@Override
	protected void onPostExecute(String mailData) {
		
		// Only a null result is held back; the empty string from MATCH_COUNT still reaches the
		// callback.
		if (mailData !=null) {
			asynComplete.onCompleted(mailData );
		}

	}

	public interface MailComplete {
		void onCompleted(String mailData);
	}

}
