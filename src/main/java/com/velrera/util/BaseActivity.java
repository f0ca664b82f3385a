/*
 * Shared base for FragmentActivity screens. It provides helpers to start activities, swap
 * fragments into one container, read a value from the local profile table, hide the soft keyboard
 * and build a profile image URL from the active Facebook session.
 */
package com.velrera.util;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.inputmethod.InputMethodManager;

import com.velrera.db.DBConstant;
import com.velrera.startup.R;
import com.facebook.Session;

public abstract class BaseActivity extends FragmentActivity {
	/**
	 * Starts activity.
	 * 
	 * @param clazz
	 *            {@link Class} of destination activity to start
	 * @param isFinish
	 *            should finish current activity
	 */
	protected final void startActivity(final Class<? extends Activity> clazz,
			final boolean isFinish) {
		// Finishing before the new activity starts takes this one off the task's back stack; the
		// new intent is still launched.
		if (isFinish) {
			finish();
		}
		final Intent i = new Intent(this, clazz);
		startActivity(i);
	}

	/**
	 * Exit screen
	 */
	protected void exitScreen() {
		finish();
	}

	
	
	public void addFragment(final Fragment fragment, final String tag ){
		final FragmentManager fragmentManager =  getSupportFragmentManager();
		final FragmentTransaction fragmentTransaction  = fragmentManager.beginTransaction();
		// replace swaps whatever fragment sits in view_contianer. Adding the entry to the back
		// stack under the same tag lets Back or a tag-based pop restore the previous fragment.
		// commitAllowingStateLoss permits the commit after state is saved, but the change is lost
		// if the activity is restored.
		fragmentTransaction.replace(R.id.view_contianer, fragment, tag);
		fragmentTransaction.addToBackStack(tag);
		fragmentTransaction.commitAllowingStateLoss();
	}
	
	
	/**
	 * Returns the primary_photo column of the first PROFILE_URI row, or an empty string when the
	 * table has no rows; the cursor is closed before returning.
	 */
	protected String getFbId(){
		String fbAcnt = "";
		final Cursor cursor = getContentResolver().query(DBConstant.PROFILE_URI,
				new String[] {"primary_photo"}, null, null,
				null);
		if (cursor.moveToFirst()) {
			fbAcnt = Util.getString(cursor,
					"primary_photo");
		}
		cursor.close();
		return fbAcnt;
	}
	
	
	/**
	 * Runs the same query and column read as getFbId.
	 */
	protected String getFBAccountId(){
		String fbAcnt = "";
		final Cursor cursor = getContentResolver().query(DBConstant.PROFILE_URI,
				new String[] {"primary_photo"}, null, null,
				null);
		if (cursor.moveToFirst()) {
			fbAcnt = Util.getString(cursor,
					"primary_photo");
		}
		cursor.close();
		return fbAcnt;
	}
	
	public static void hideKeyboard( final Activity activity ) {
		try{ 
		InputMethodManager inputMethodManager = 
				(InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
				// With no focused view, getCurrentFocus returns null; the resulting
				// NullPointerException is caught and printed, so nothing is hidden.
				inputMethodManager.hideSoftInputFromWindow( activity.getCurrentFocus().getWindowToken(), 0);
		}catch(final NullPointerException e){
			e.printStackTrace();
		}
				}
	
	protected String getLargeFBImageUrl(){
		
		// Needs an open Facebook session, since the token comes from Session.getActiveSession().
		return getResources().getString(R.string.profile_icon_url_small) + "&access_token=" + Session.getActiveSession().getAccessToken();
	}
}
