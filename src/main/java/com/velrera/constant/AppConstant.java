/*
 * Holds constants shared across the app: string keys for passing ids and profile fields, distinct
 * loader ids from 100 to 106, and the page size that DBAdapter.getLikeData multiplies by the page
 * number to pick its rows.
 */
package com.velrera.constant;

public interface AppConstant {

	String USER_AGE = "userage";

	String BUNDLE_FB_ID = "facebook_id";

	String INTEREST_FB_ID = "interest_id";

	String CONNECT_FB_ID = "connect_id";

	String MADE_MATCH_FB_ID = "match_id";

	String BUNDLE_IMAGE_ID = "image_id";

	String BLISS_PROFILE_PIC = "profile_pic";

	// fields
	String WORK_HISTORY = "work";

	String EDU_HISTORY = "edu";

	String EMAIL = "emaiLid";

	// Loaders
	int LOADER_PROFILE = 100;
	int LOADER_LIKES = 101;
	int LOADER_EVENTS = 102;
	int LOADER_P_MATCHES = 103;
	int LOADER_MY_MATCHES = 104;
	int LOADER_CONNECT = 105;
	int LOADER_COMMON_INTEREST = 106;

	/**
	 * Rows per page of DBAdapter.getLikeData.
	 */
	int LIKES_PAGE_SIZE = 20;

	String ALBUM_ID = "album_id";
}
