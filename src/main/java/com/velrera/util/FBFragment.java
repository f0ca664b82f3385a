/*
 * Fragment base that wires the Facebook UiLifecycleHelper into the fragment lifecycle and loads
 * Facebook images into ImageViews through AQuery. Each lifecycle override calls the superclass
 * first and then forwards to the helper. Both the helper and the AQuery instance are created in
 * onCreate, so every other callback depends on onCreate having run. The URL helpers read the
 * access token from the active session and fill either the stored account id or a given id into a
 * format string resource.
 */
package com.velrera.util;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;

import com.androidquery.AQuery;
import com.velrera.db.DBConstant;
import com.velrera.service.Url;
import com.velrera.startup.R;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;

public class FBFragment extends BaseFragment implements Session.StatusCallback {
	private UiLifecycleHelper uiHelper;
	private AQuery aq;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers this fragment as the session status callback; aq is bound to the host activity
		// and reused by every image helper.
		uiHelper = new UiLifecycleHelper(getActivity(), this);
		uiHelper.onCreate(savedInstanceState);
		aq = new AQuery(getActivity());

	}

	@Override
	public void call(Session session, SessionState state, Exception exception) {

	}

	@Override
	public void onResume() {
		super.onResume();
		uiHelper.onResume();
	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode,
			final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwarding lets the helper process the results of activities it started.
		uiHelper.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onPause() {
		super.onPause();
		uiHelper.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		uiHelper.onDestroy();
	}

	@Override
	public void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);
		uiHelper.onSaveInstanceState(outState);
	}

	/**
	 * Reads the primary_photo column of the first profile row, or returns an empty string when
	 * there is none.
	 */
	protected String getFBAccountId() {
		String fbAcnt = "";
		final Cursor cursor = getActivity().getContentResolver().query(
				DBConstant.PROFILE_URI, new String[] { "primary_photo" }, null,
				null, null);
		if (cursor.moveToFirst()) {
			fbAcnt = Util.getString(cursor, "primary_photo");
		}
		cursor.close();
		return fbAcnt;
	}

	protected String getAlbumIcon() {
		return getResources().getString(R.string.page_icon_album)
				+ "&access_token="
				+ Session.getActiveSession().getAccessToken();
	}

	protected String getProfileImageUrl(final ImageView imageView) {
		// The image is sized by the ImageView's current height and width, which are 0 before
		// layout; String.format then inserts the account id into the assembled string.
		final String url = getResources().getString(R.string.page_icon_url)
				+ "?access_token="
				+ Session.getActiveSession().getAccessToken() + "&height="
				+ imageView.getHeight() + "&width=" + imageView.getWidth() ;
		return String.format(url, getFBAccountId());
	}

	protected String getLargeProfileImageUrl(final ImageView imageView) {
		final String url = getResources().getString(
				R.string.profile_icon_url_larg)
				+ "&access_token="
				+ Session.getActiveSession().getAccessToken()
				+ "&height="
				+ imageView.getHeight() + "&width=" + imageView.getWidth();
		return String.format(url, getFBAccountId());
	}
	
	/**
	 * Builds the same URL as the method above, but for the given fbId instead of the stored
	 * account id.
	 */
	protected String getLargeProfileImageUrl(final ImageView imageView, String fbId) {
		final String url = getResources().getString(
				R.string.profile_icon_url_larg)
				+ "&access_token="
				+ Session.getActiveSession().getAccessToken()
				+ "&height="
				+ imageView.getHeight() + "&width=" + imageView.getWidth();
		return String.format(url, fbId);
	}

	
	protected String getCommonEventString(final String events) {
		
		String eventText = getResources().getString(R.string.common_event);
		
		// Inserts the events text into the common_event string resource.
		return String.format(eventText, events);
	}
	
	protected void setFbImages(final ImageView imageView, final String imageId ) {
		// A null or empty imageId loads nothing and leaves the view's current image in place.
		if (!TextUtils.isEmpty(imageId)) {

			try {
				final String url =  Util.getAlbumIconUrl(imageView.getContext(),imageId );
				RLog.e("Image Url " + url);
				// In AQuery's image call, the two true flags turn on memory and file caching, 0
				// means no target width, and the blank-square drawable is shown if loading fails.
				aq.id(imageView).image(url, true, true, 0,
						R.drawable.com_facebook_profile_picture_blank_square);

			} catch (NullPointerException e) {
				e.printStackTrace();
			}
		}
	}
	
	protected void updateFbImages(final ImageView imageView, final String imageId,  final String fbID) {
		if (!TextUtils.isEmpty(imageId)) {

			try {
				// Builds the server download endpoint with facebookId and photoId query
				// parameters; progress binds the view with id progress as the loading indicator.
				final String url =  Url.DOWNLOAD_FILE + "facebookId=" + fbID  + "&photoId=" + imageId;
				RLog.e("Image Url " + url);
				aq.id(imageView).progress(R.id.progress).image(url, true, true, 0,
						R.drawable.com_facebook_profile_picture_blank_square);

			} catch (NullPointerException e) {
				e.printStackTrace();
			}
		}
	}
	
	
	protected void setImage(final ImageView imageView, final String url){
		try {
			RLog.e("Image Url " + url);
			// Loads the URL exactly as given, with the same caching and fallback as setFbImages;
			// if aq is still null because onCreate has not run, the exception is caught.
			aq.id(imageView).image(url, true, true, 0,
					R.drawable.com_facebook_profile_picture_blank_square);

		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}
	
	
	

}
