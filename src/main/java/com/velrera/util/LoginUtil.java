package com.velrera.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.velrera.service.ServiceImpl;

/**
 * This class controls the login and register flag by use of Shared
 * Preferences.
 * 
 * 
 */
public final class LoginUtil extends PreferenceUtil {

	/**
	 * These strings are the stored preference keys. Changing one leaves values saved under the old
	 * key unreachable.
	 */
	private static final String LOGINED = "logined";
	private static final String REGISTER = "register";
	private static final String FB_ACCOUNT_ID = "fbaccount_id";
	private static final String E_MAIL = "email_to_connect";
	private static final String MADE_MATCH = "made_match";
	private static final String COUNT = "count";
	private static final String MATCH_COUNT = "match_count";
	private static final String USER_NAME = "userName";
	private static final String TERMS_CONDITIONS = "termsandconditions";

	public static boolean isLoggedIn(final Context context) {
		return getSharedPreferance(context).getBoolean(LOGINED, false);
	}

	public static void setLoggedInStatus(final Context context) {
		final SharedPreferences.Editor editor = getPreferenceEditor(context);
		editor.putBoolean(LOGINED, true);
		// commit() writes to storage synchronously on the calling thread.
		editor.commit();
	}

	/**
	 * Only clears the login flag. The account id, email, match data and user name stay stored.
	 */
	public static void setLoggedOutStatus(final Context context) {
		final SharedPreferences.Editor editor = getPreferenceEditor(context);
		editor.putBoolean(LOGINED, false);
		editor.commit();
	}

	/**
	 * Clears the login and register flags, so the next start shows the walk-through and the next
	 * login opens the profile first.
	 */
	public static void logout(final Context context) {
		setLoggedOutStatus(context);
		setRegisterStatusfalse(context);
	}
	
	public static boolean isTermsandCondtionsAccepted(final Context context) {
		return getSharedPreferance(context).getBoolean(TERMS_CONDITIONS, false);
	}

	public static void acceptTermsAndConditions(final Context context) {
		final SharedPreferences.Editor editor = getPreferenceEditor(context);
		editor.putBoolean(TERMS_CONDITIONS, true);
		editor.commit();
	}

	/**
	 * Stores false, which reads the same as never having accepted.
	 */
	public static void rejectTermsAndConditions(final Context context) {
		final SharedPreferences.Editor editor = getPreferenceEditor(context);
		editor.putBoolean(TERMS_CONDITIONS, false);
		editor.commit();
	}

	/**
	 * Sets the user facebook account id.
	 * 
	 * @param context
	 *            {@link Context}
	 * @param fbId
	 *            Facebook account id
	 */
	public static void setFacebookAccountId(final Context context,
			final String fbId) {
		final SharedPreferences.Editor editor = getPreferenceEditor(context);
		editor.putString(FB_ACCOUNT_ID, fbId);
		editor.commit();
	}

	/**
	 * Gets user facebook account id associated with facebook.
	 * 
	 * @param context
	 *            {@link Context}
	 * @return account id associated with facebook
	 */
	public static String getFacebookAccountId(final Context context) {

		// Returns null until setFacebookAccountId has been called.
		return getSharedPreferance(context).getString(FB_ACCOUNT_ID, null);
	}

	/**
	 * Sends the email to the server in the background and stores it for later
	 * use.
	 * 
	 * @param context
	 *            {@link Context}
	 * @param email
	 *            email to store
	 */
	public static void setEmailAccount(final Context context,
			final String email) {

		// The server request runs in the background and a failure is only printed. The email is
		// stored locally straight away, whatever the outcome.
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				try {

					final ServiceImpl service = new ServiceImpl(context);

					service.addRelatieveEmail(email);

				} catch (final Exception e) {
					e.printStackTrace();
				}

				return null;
			}
		}.execute();

		final SharedPreferences.Editor editor = getPreferenceEditor(context);
		editor.putString(E_MAIL, email);
		editor.commit();
	}

	/**
	 * Gets Email Id from this sharePref.
	 * 
	 * @param context
	 *            {@link Context}
	 * @return stored email, or the text "null" if none is stored
	 */
	public static String getEmailAccount(final Context context) {
		return getSharedPreferance(context).getString(E_MAIL, "null");

	}

	/**
	 * Checks user is registered.
	 * 
	 * <b>Note:</b> This does not check with server.
	 * 
	 * @param context
	 *            {@link Context}
	 * @return <code>true</code> is user is registered <code>false</code> id
	 *         user is not registered
	 */
	public static boolean isRegistered(final Context context) {
		return getSharedPreferance(context).getBoolean(REGISTER, false);
	}

	/**
	 * Sets the user as registered user
	 * 
	 * @param context
	 *            {@link Context}
	 */
	public static void setRegisterStatus(final Context context) {
		final SharedPreferences.Editor editor = getPreferenceEditor(context);
		editor.putBoolean(REGISTER, true);
		editor.commit();
	}
	/**
	 * Sets the register status to false
	 * 
	 * @param context
	 *            {@link Context}
	 */
	public static void setRegisterStatusfalse(final Context context) {
		final SharedPreferences.Editor editor = getPreferenceEditor(context);
		editor.putBoolean(REGISTER, false);
		editor.commit();
	}
	/**
	 * Sets the match user facebook id
	 * 
	 * @param context
	 *            {@link Context}
	 */
	public static void setMatchFbId(final Context context, final String fbId) {
		final SharedPreferences.Editor editor = getPreferenceEditor(context);
		editor.putString(MADE_MATCH, fbId);
		editor.commit();
	}

	/**
	 * Gets the match user facebook id
	 * 
	 * @param context
	 *            {@link Context}
	 * @return get the match facebook ID.
	 */
	public static String getMatchFbId(final Context context) {
		// Returns null until setMatchFbId has been called.
		return getSharedPreferance(context).getString(MADE_MATCH, null);
	}
	
	/**
	 * Sets the match count
	 * 
	 * @param context
	 *            {@link Context}
	 */
	public static void setMatchCount(final Context context, final int count) {
		final SharedPreferences.Editor editor = getPreferenceEditor(context);
		// Stored under the key "count", not "match_count".
		editor.putInt(COUNT, count);
		editor.commit();
	}

	/**
	 * Gets the stored match count
	 * 
	 * @param context
	 *            {@link Context}
	 * @return get the match count 
	 */
	public static int getMatchCount(final Context context) {
		return getSharedPreferance(context).getInt(COUNT, 0);
	}
	
	
	/**
	 * Sets the user name
	 * 
	 * @param context
	 *            {@link Context}
	 */
	public static void setUserName(final Context context, final String userName) {
		final SharedPreferences.Editor editor = getPreferenceEditor(context);
		editor.putString(USER_NAME, userName);
		editor.commit();
	}

	/**
	 * Gets the user name
	 * 
	 * @param context
	 *            {@link Context}
	 * @return the stored user name
	 */
	public static String getUserName(final Context context) {
		return getSharedPreferance(context).getString(USER_NAME, null);
	}

}
