/*
 * Static helpers used across the app: they turn a Facebook Graph user into a UserBio, reformat and
 * read date strings with SimpleDateFormat, build distance labels, check connectivity, GPS and
 * installed apps, and launch intents for profiles, store pages and mail. getUSerBio is where the
 * helpers chain together: it copies the Graph fields, then derives age through calcuateAge, which
 * may call toISO, and finally shortens the gender through setGender. The format constants are the
 * patterns handed to toISO and calcuateAge. setAlaram schedules or cancels the LocationReporting
 * service through AlarmManager, using a PendingIntent rebuilt identically on each call.
 */
package com.velrera.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.database.Cursor;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Patterns;

import com.velrera.profile.LocationReporting;
import com.velrera.startup.R;
import com.velrera.vo.MailData;
import com.velrera.vo.UserBio;
import com.facebook.Session;
import com.facebook.model.GraphUser;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public final class Util {

	public static final String DDMMYY = "dd-MM-yyyy";
	public static final String DDMMYYSLASH = "dd/MM/yyyy";
	public static final String YYDDMM = "yyyy-dd-MM";

	public static final String YYYMMDDSLASH = "yyyy/MM/dd";
	public static final String YYYMMDD = "yyyy-MM-dd";
	/**
	 * T and Z are quoted, so they are matched as literal characters and no time-zone offset is
	 * parsed from the Z.
	 */
	public static final String DDMMYY_TIME = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";

	// date patterns
	public static String PATTERN = "([0-9]{4}-[0-9]{2}-[0-9]{2})";
	/**
	 * Two digits, slash, two digits, slash, four digits, the text shape produced by DDMMYYSLASH.
	 * PATTERN above is the dash form with the year first and is what autoDatePatternSelector tests
	 * against.
	 */
	public static String PATTERNSLASH = "([0-9]{2}/[0-9]{2}/[0-9]{4})";

	/**
	 * Logs the SHA key hash of each signature the app is signed with.
	 */
	public final static void printKeyHash(Context context) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(
					context.getPackageName(), PackageManager.GET_SIGNATURES);
			for (Signature signature : info.signatures) {
				// A fresh digest per signature keeps each hash limited to that signature's bytes;
				// "SHA" resolves to SHA-1 in the standard Java providers.
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				RLog.d("KeyHash:",
						Base64.encodeToString(md.digest(), Base64.DEFAULT));
			}
		} catch (PackageManager.NameNotFoundException e) {

		} catch (NoSuchAlgorithmException e) {

		}
	}

	/**
	 * The email, bio, gender and updated_time values come from the raw property map, so each one
	 * is null when the Graph response lacks it. Age is computed only after birthday is copied, and
	 * the gender is shortened last, so these steps must stay in this order.
	 */
	public final static UserBio getUSerBio(GraphUser user) {
		UserBio bio = new UserBio();
		bio.fbID = user.getId();
		bio.firstName = user.getFirstName();
		bio.middleName = user.getMiddleName();
		bio.lastName = user.getLastName();
		bio.name = user.getName();
		bio.emailId = (String) user.getProperty("email");
		bio.bio = (String) user.getProperty("bio");
		bio.birthday = user.getBirthday();
		bio.gender = (String) user.getProperty("gender");
		bio.lastAccountActivity = (String) user.getProperty("updated_time");
		bio.age = calcuateAge(bio.birthday);
		setGender(bio);
		return bio;
	}

	/**
	 * Any non-empty value other than male, compared case-insensitively, becomes F. For example
	 * "Male" becomes "M" and "female" becomes "F"; a null or empty value is left as it is.
	 */
	private static void setGender(UserBio bio) {
		if (!TextUtils.isEmpty(bio.gender)) {
			if (bio.gender.equalsIgnoreCase("male")) {
				bio.gender = "M";
			} else {
				bio.gender = "F";
			}
		}
	}

	/**
	 * The column is looked up by name on every call, and getColumnIndex returns -1 when the cursor
	 * has no such column.
	 */
	public final static String getString(Cursor cursor, String strVal) {
		return cursor.getString(cursor.getColumnIndex(strVal));
	}

	/**
	 * The app's profile URI is tried first, with the web profile in a browser as the fallback. An
	 * ActivityNotFoundException thrown by the fallback reaches the caller.
	 */
	public final static void openProfileView(Context context, String id) {
		try {
			Intent fbIntent = new Intent(Intent.ACTION_VIEW, Uri
					.parse("fb://profile/" + id));

			context.startActivity(fbIntent);
		} catch (ActivityNotFoundException e) {
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri
					.parse("http://www.facebook.com/" + id)));
		}
	}

	public final static String getCurrentDate() {
		// Locale.US keeps the digits ASCII on any device. The date itself follows the device's
		// default time zone.
		SimpleDateFormat sdfDate = new SimpleDateFormat(YYYMMDD, Locale.US);
		Date now = new Date();
		return sdfDate.format(now);
	}

	/**
	 * The input is rounded to one decimal before floor and round are compared. For example "0.4"
	 * gives floor 0, so "less than 1 mile away"; "12.6" gives floor 12 and round 13, so "13 miles
	 * away". Empty or null input gives the fixed 2000-mile text, and non-numeric text makes
	 * parseFloat throw NumberFormatException.
	 */
	public final static String calculateDiastance(String distance) {
		String res = null;
		if (!TextUtils.isEmpty(distance)) {
			Float miles = Float.parseFloat(distance);
			// Locale.US forces a dot as the decimal separator, so the following parseFloat can
			// read the text back; a locale with a comma separator would make it throw.
			String s = String.format(Locale.US, "%.1f", miles);
			miles = Float.parseFloat(s);
			int firstNumber = (int) Math.floor(miles);
			int roundedNumber = Math.round(miles);
			if (firstNumber == 0) {
				res = "less than 1 mile away";
			} else if (roundedNumber >= firstNumber) {
				res = roundedNumber + " miles away";
			} else {
				res = "less than " + firstNumber + " mile away";
			}
		} else {
			res = "less than 2000 miles away";
		}
		return res;
	}

	/**
	 * Converts a date string from the input format to the requested format
	 * 
	 * @param dateToFormat
	 *            - To manipulate
	 * @return Formatted date, "" for a null date, null if parsing fails
	 */
	public final static String toISO(String dateToFormat, String format,
			String input) {
		if (dateToFormat == null) {
			return "";
		}

		// Both formats use the default locale and time zone, so parsing and formatting happen in
		// the same zone.
		DateFormat jsonDateFormat = new SimpleDateFormat(input);
		DateFormat requestedFormat = new SimpleDateFormat(format);
		Date date = null;
		try {
			// SimpleDateFormat is lenient by default, so out-of-range fields roll over instead of
			// failing. For example, month 13 becomes January of the following year.
			date = jsonDateFormat.parse(dateToFormat);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		String formattedDate = null;
		if (date != null) {
			formattedDate = requestedFormat.format(date);
		}

		return formattedDate;
	}

	/**
	 * To calculate the user's age from profile date of birth date
	 * 
	 * @param dob
	 *            - Dob
	 * @return age
	 */
	public final static String calcuateAge(String dob) {
		// Empty, null or unparsable dob returns "".
		String age = "";
		SimpleDateFormat formatter;
		try {
			if (!TextUtils.isEmpty(dob)) {
				RLog.e("dob " + dob);
				// Text in the dash form with the year first is converted by toISO into slash text
				// before parsing. Any other text is read as month/day/year.
				if (dob.matches("([0-9]{4}-[0-9]{2}-[0-9]{2})")) {
					dob = toISO(dob, DDMMYYSLASH, YYDDMM);
					formatter = new SimpleDateFormat(DDMMYYSLASH);
				} else {
					formatter = new SimpleDateFormat("MM/dd/yyyy");
				}
				Date dateOfBirth = null;
				try {
					dateOfBirth = formatter.parse(dob);
					RLog.e("formated datec" + dateOfBirth);
				} catch (ParseException e) {
					e.printStackTrace();
					return age;
				}

				Calendar dobCalendar = Calendar.getInstance();
				dobCalendar.setTimeInMillis(dateOfBirth.getTime());
				long current = System.currentTimeMillis();
				Calendar currentCalendar = Calendar.getInstance();
				currentCalendar.setTimeInMillis(current);

				final int yearDiff = currentCalendar.get(Calendar.YEAR)
						- dobCalendar.get(Calendar.YEAR);// 2002-1990=12 1990-2002=-12
				final int month1 = currentCalendar.get(Calendar.MONTH) + 1;// 10+1=11
				final int month2 = dobCalendar.get(Calendar.MONTH) + 1; // 9+1=10
				final int monthDiff = month1 - month2;// 11-10=1 10-11=-1
				final int day1 = currentCalendar.get(Calendar.DAY_OF_MONTH);
				final int day2 = dobCalendar.get(Calendar.DAY_OF_MONTH);
				final int dayDiff = day1 - day2;

				// One year is subtracted when this year's birthday is still ahead. For example,
				// birth month 10 day 20 against today month 10 day 5 gives monthDiff 0 and dayDiff
				// -15, so the result is yearDiff - 1.
				if (monthDiff < 0 || (monthDiff == 0 && dayDiff < 0)) {
					// Adding an int to the String appends its decimal digits, turning "" into text
					// such as "23".
					age += yearDiff - 1;
				} else {
					age += yearDiff;
				}
			}
			return age;
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			return dob;
		}
	}

	/**
	 * Check network connection status is available or not
	 * 
	 * @param actv
	 * @return status of NW
	 */
	public final static boolean isOnline(Context actv) {
		ConnectivityManager cm = (ConnectivityManager) actv
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when there is no default network, and a network that
		// is still connecting already counts as online.
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		return netInfo != null && netInfo.isConnectedOrConnecting();
	}

	/**
	 * To check the GPS is eanbled or not
	 * 
	 * @param context
	 * @return true or false
	 */
	public final static boolean isGPSEnabled(Context context) {
		LocationManager service = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		// This only reports whether the GPS provider is switched on in settings, not whether a
		// position fix is available.
		return service
				.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	/**
	 * The app is detected by its package name; NameNotFoundException means it is not installed.
	 */
	public final static boolean isFacebookInstalled(Context context) {
		boolean fb = false;
		try {
			context.getPackageManager()
					.getApplicationInfo("com.facebook.katana", 0);
			fb = true;
		} catch (PackageManager.NameNotFoundException e) {
			fb = false;
		}
		return fb;
	}

	/**
	 * The app's store listing is opened through the market scheme, with the store web page as the
	 * fallback when no store app handles it.
	 */
	public static void openFacebookApp(Context con) {
		try {
			con.startActivity(new Intent(Intent.ACTION_VIEW,
					Uri.parse("market://details?id=com.facebook.katana")));
		} catch (ActivityNotFoundException anfe) {
			con.startActivity(new Intent(
					Intent.ACTION_VIEW,
					Uri.parse("https://play.google.com/store/apps/details?id=com.facebook.katana")));
		}
	}

	public final static String getText(String text) {
		RLog.e("text..." + text);
		String result = "";
		// Null, empty and the literal text "null" all become "", so callers can display the result
		// directly.
		if (!TextUtils.isEmpty(text) && !text.equals("null")) {
			result = text;
		}
		return result;

	}

	/**
	 * Returns true only for non-empty text that matches Android's EMAIL_ADDRESS pattern.
	 */
	public final static boolean checkEmail(String fbEmail) {
		boolean isEmailPresent = false;
		if (TextUtils.isEmpty(fbEmail)) {
			isEmailPresent = false;
		} else if (Patterns.EMAIL_ADDRESS.matcher(fbEmail).matches()) {
			isEmailPresent = true;
		}
		return isEmailPresent;
	}

	public final static boolean isValidEmail(String val) {
		boolean isValidEmail = false;
		if (TextUtils.isEmpty(val)) {
			isValidEmail = true;

		} else if (Patterns.WEB_URL.matcher(val).matches()) {
			isValidEmail = true;
		}
		return isValidEmail;
	}

	/**
	 * With val false, one wakeup of LocationReporting is scheduled an hour ahead (1000*60*60 =
	 * 3,600,000 ms); with val true, it is cancelled. Both branches build an equal PendingIntent
	 * (request code 0, same component), so cancel matches an earlier set, and a repeated set
	 * replaces the pending alarm.
	 */
	public final static void setAlaram(Context ctx, boolean val) {
		Intent intent = new Intent(ctx, LocationReporting.class);
		PendingIntent pintent = PendingIntent.getService(ctx, 0, intent, 0);
		AlarmManager alarm = (AlarmManager) ctx
				.getSystemService(Context.ALARM_SERVICE);

		if (val == false) {
			alarm.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()
					+ (1000 * 60 * 60), pintent);
		} else {
			alarm.cancel(pintent);
		}
	}

	/**
	 * To send the mail from the App through a chooser
	 * 
	 * @param data
	 * @param context
	 */
	public final static void sendMail(MailData data, Context context) {
		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		emailIntent.setType("plain/text");
		// When no list is given, toMail becomes a one-element recipient array. This is written
		// back into data, so the caller's MailData is changed too.
		if (data.mails == null) {
			data.mails = new String[] { data.toMail };
		}
		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, data.mails);
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, data.subject);
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, data.text);
		// The chooser lets the user pick which app sends the message each time.
		context.startActivity(Intent.createChooser(emailIntent,
				"Send mail..."));
	}

	/**
	 * A date already in the dash form with the year first is returned unchanged. Otherwise the
	 * text before the first T is returned, so a timestamp is reduced to its date part and text
	 * with no T comes back whole. Null input returns null.
	 */
	public final static String autoDatePatternSelector(String date,
			String outpattern, String input) {
		String dateSelected = null;
		if (date != null && date.matches(PATTERN)) {
			dateSelected = date;
		} else if (date != null) {
			String dates[] = date.split("T");
			RLog.e(" Dates " + dates[0]);
			dateSelected = dates[0];
		}
		return dateSelected;
	}

	/**
	 * The text is parsed with the caller's pattern, and the day of month is returned without a
	 * leading zero, so day 05 gives "5". A ParseException passes to the caller.
	 */
	public final static String getDayofMonth(String strDate, String format)
			throws ParseException {
		SimpleDateFormat formatter = new SimpleDateFormat(format);
		Date date = formatter.parse(strDate);
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		return "" + cal.get(Calendar.DAY_OF_MONTH);
	}

	/**
	 * The active session's token is appended to the string resource, and String.format then puts
	 * albumId into the resource's placeholder. This requires an active Facebook session.
	 */
	public final static String getAlbumIconUrl(Context context, String albumId) {
		String url = context.getResources().getString(R.string.page_icon_album)
				+ "&access_token="
				+ Session.getActiveSession().getAccessToken();

		return String.format(url, albumId);
	}
}
