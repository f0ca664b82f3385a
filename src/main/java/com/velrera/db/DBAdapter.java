/*
 * Reads and writes the app's locally cached profile, like, interest, event and match data through
 * the ContentResolver of the context given to the constructor, addressing tables by URIs from
 * DBConstant. Write methods turn value objects into ContentValues, one per row, and pass them to
 * insert, bulkInsert or update. Read methods query a URI, copy columns from the cursor into new
 * value objects, and close the cursor before returning. The current user's own row is picked out
 * by the account id from LoginUtil, so reads and updates of that row depend on the id being
 * stored. addLikedProfile skips the provider and writes to the SQLite database from DBHelper
 * directly.
 */
package com.velrera.db;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.ParseException;
import android.text.TextUtils;

import com.velrera.constant.AppConstant;
import com.velrera.util.LoginUtil;
import com.velrera.util.RLog;
import com.velrera.util.Util;
import com.velrera.vo.Event;
import com.velrera.vo.LikeCore;
import com.velrera.vo.PageData;
import com.velrera.vo.UserBio;
import com.velrera.vo.UserLikes;
import com.velrera.vo.UserMatch;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Class containing methods for the application to query the content provider
 * according to the requirement.
 */
public class DBAdapter implements DBConstant {
	/**
	 * Source of the ContentResolver for every provider call and of the account id lookup; kept for
	 * the adapter's lifetime.
	 */
	private Context context;

	public DBAdapter(Context context) {
		this.context = context;
	}

	/**
	 * Replaces the user's profile row: any row with the same _id is deleted, then a fresh row is
	 * inserted, so the stored row holds only what graphUser carries now. A null user does nothing.
	 */
	public void updateGraphUser(UserBio graphUser) throws SQLiteException {

		if (graphUser != null) {
			// Deleting first means the insert below never meets an existing row with this _id.
			context.getContentResolver().delete(PROFILE_URI,
					"_id = ?",
					new String[] { graphUser.fbID });
			context.getContentResolver().insert(PROFILE_URI,
					getUserBioCV(graphUser));
		}
	}

	/**
	 * Builds one profile row from a UserBio; the keys are the same column names the read methods
	 * use, e.g. getUserInof reads homwtown and educatoin_history back with this exact spelling.
	 */
	private ContentValues getUserBioCV(UserBio graphUser) {
		ContentValues cv = new ContentValues();
		cv.put("_id", graphUser.fbID);
		cv.put("first_name", graphUser.firstName);
		cv.put("user_bio", graphUser.bio);
		cv.put("gender", graphUser.gender);
		cv.put("last_login", graphUser.lastAccountActivity);
		cv.put("name", graphUser.name);

		if (graphUser instanceof UserBio) {
			cv.put("primary_photo", graphUser.primaryProf);
			cv.put("second", graphUser.secondary);
			cv.put("third", graphUser.thirdProfile);
		} else {

			RLog.e("Updating list with potential mathces");
			UserMatch graphUserOne = (UserMatch) graphUser;
			cv.put("primary_photo", graphUserOne.profileImg);
			cv.put("second", graphUserOne.profileSecond);
			cv.put("third", graphUserOne.profileThird);
		}

		cv.put("birthday", graphUser.birthday);
		cv.put("middle_name", graphUser.middleName);
		cv.put("last_name", graphUser.lastName);
		cv.put("email", graphUser.emailId);
		cv.put("linkedin", Util.getText(graphUser.linkedin));
		cv.put("instagram", Util.getText(graphUser.instagram));
		cv.put("status", Util.getText(graphUser.likeStatus));
		cv.put("homwtown", Util.getText(graphUser.homeTown));
		cv.put("work_history", Util.getText(graphUser.workHistory));
		cv.put("educatoin_history",
				Util.getText(graphUser.educationHistory));
		return cv;
	}

	/**
	 * Same column mapping for a UserMatch, plus email_one to email_three and distance, which
	 * getUserBioCV does not set; photo columns come from profileImg, profileSecond and
	 * profileThird.
	 */
	private ContentValues getUserProfieCV(UserMatch graphUser) {
		ContentValues cv = new ContentValues();
		cv.put("_id", graphUser.fbID);
		cv.put("first_name", graphUser.firstName);
		cv.put("user_bio", graphUser.bio);
		cv.put("gender", graphUser.gender);
		cv.put("last_login", graphUser.lastAccountActivity);
		cv.put("name", graphUser.name);
		cv.put("primary_photo", graphUser.profileImg);
		cv.put("second", graphUser.profileSecond);
		cv.put("third", graphUser.profileThird);
		cv.put("birthday", graphUser.birthday);
		cv.put("middle_name", graphUser.middleName);
		cv.put("last_name", graphUser.lastName);
		cv.put("email", graphUser.emailId);
		cv.put("linkedin", Util.getText(graphUser.linkedin));
		cv.put("instagram", Util.getText(graphUser.instagram));
		cv.put("status", Util.getText(graphUser.likeStatus));
		cv.put("email_one", graphUser.relEmail1);
		cv.put("email_two", graphUser.relEmail2);
		cv.put("email_three", graphUser.relEmail3);
		cv.put("work_history", Util.getText(graphUser.workHistory));
		cv.put("homwtown", Util.getText(graphUser.homeTown));
		cv.put("educatoin_history",
				Util.getText(graphUser.educationHistory));
		cv.put("distance", Util.getText(graphUser.distance));
		return cv;
	}

	/**
	 * Loads the signed-in user's profile row. When no row matches, moveToFirst is false and a new,
	 * unfilled UserBio is returned rather than null.
	 */
	public UserBio getUserInof() {
		UserBio userBio = new UserBio();
		Cursor cursor = context.getContentResolver().query(PROFILE_URI, null,
				"_id = ?",
				new String[] { LoginUtil.getFacebookAccountId(context) }, null);
		if (cursor.moveToFirst()) {
			userBio.fbID = Util.getString(cursor, "_id");
			userBio.firstName = Util.getString(cursor,
					"first_name");
			userBio.lastName = Util.getString(cursor, "last_name");
			userBio.bio = Util.getString(cursor, "user_bio");
			userBio.birthday = Util.getString(cursor, "birthday");
			userBio.linkedin = Util.getString(cursor, "linkedin");
			userBio.instagram = Util.getString(cursor, "instagram");
			userBio.emailId = Util.getString(cursor, "email");
			// age is not stored in the table; it is computed from the birthday string on each
			// read.
			userBio.age = Util.calcuateAge(userBio.birthday);
			userBio.gender = Util.getString(cursor, "gender");
			userBio.primaryProf = Util.getString(cursor,
					"primary_photo");
			userBio.secondary = Util.getString(cursor,
					"second");
			userBio.thirdProfile = Util.getString(cursor,
					"third");
			userBio.likeStatus = Util.getString(cursor,
					"status");
			userBio.homeTown = Util.getString(cursor, "homwtown");
			userBio.workHistory = Util.getString(cursor,
					"work_history");
			userBio.educationHistory = Util.getString(cursor,
					"educatoin_history");
		}
		cursor.close();
		return userBio;
	}

	/**
	 * Returns one UserLikes per profile row other than the current user's, filling only id even
	 * though all columns are queried.
	 */
	public List<UserLikes> getOtherUserInof() {
		Cursor cursor = context.getContentResolver().query(PROFILE_URI, null,
				"_id != ? ",
				new String[] { LoginUtil.getFacebookAccountId(context) }, null);

		// The column index is looked up once and reused for every row.
		int colIndex = cursor.getColumnIndex("_id");

		List<UserLikes> likeList = new ArrayList<UserLikes>();
		for (int i = 0; i < cursor.getCount(); i++) {
			cursor.moveToPosition(i);
			UserLikes like = new UserLikes();
			like.id = cursor.getString(colIndex);
			likeList.add(like);
		}
		RLog.e("The like list size " + likeList.size());
		cursor.close();
		return likeList;

	}

	/**
	 * Counts other users' rows whose status is not "1"; only _id is projected since just the count
	 * matters. In SQL a NULL status satisfies neither = nor !=, so such rows are not counted here
	 * or in getUserStatusOne.
	 */
	public int getNoOfmatches() {
		Cursor cursor = context.getContentResolver().query(PROFILE_URI,
				new String[] { "_id" },
				"_id != ? AND status != ? ",
				new String[] { LoginUtil.getFacebookAccountId(context), "1" },
				null);
		RLog.e("The like list size " + cursor.getCount());
		return countAndClose(cursor);
	}

	/**
	 * Counterpart of getNoOfmatches: other users' rows with status exactly "1", returned as
	 * UserLikes holding only the id.
	 */
	public List<UserLikes> getUserStatusOne() {
		Cursor cursor = context.getContentResolver().query(PROFILE_URI,
				new String[] { "_id" },
				"_id != ? AND status = ? ",
				new String[] { LoginUtil.getFacebookAccountId(context), "1" },
				null);
		int colIndex = cursor.getColumnIndex("_id");

		List<UserLikes> likeList = new ArrayList<UserLikes>();
		for (int i = 0; i < cursor.getCount(); i++) {
			cursor.moveToPosition(i);
			UserLikes like = new UserLikes();
			like.id = cursor.getString(colIndex);
			likeList.add(like);
		}
		RLog.e("The like list size " + likeList.size());
		cursor.close();
		return likeList;
	}

	/**
	 * Other users' rows with status "2". LikeCore is reused for a different shape here: pageId
	 * carries the profile _id and pageUrl carries the time column.
	 */
	public List<LikeCore> getUserStatusTwo() {
		Cursor cursor = context.getContentResolver().query(PROFILE_URI,
				new String[] { "_id", "time" },
				"_id != ? AND status = ? ",
				new String[] { LoginUtil.getFacebookAccountId(context), "2" },
				null);
		int colIndex = cursor.getColumnIndex("_id");
		int colIndex2 = cursor.getColumnIndex("time");

		List<LikeCore> likeList = new ArrayList<LikeCore>();
		for (int i = 0; i < cursor.getCount(); i++) {
			cursor.moveToPosition(i);
			LikeCore like = new LikeCore();
			like.pageId = cursor.getString(colIndex);
			like.pageUrl = cursor.getString(colIndex2);
			likeList.add(like);
		}
		RLog.e("The like list size " + likeList.size());
		cursor.close();
		return likeList;
	}

	/**
	 * Bulk-inserts one profile row per match without deleting first, unlike updateGraphUser, so
	 * handling of an existing _id is left to the provider's bulkInsert. A null list does nothing;
	 * an empty list passes an empty array.
	 */
	public void updatePotentialMatches(List<UserMatch> matches) {
		if (matches != null) {
			ContentValues[] values = new ContentValues[matches.size()];
			int i = 0;
			for (UserMatch user : matches) {
				values[i++] = getUserProfieCV(user);

			}
			context.getContentResolver().bulkInsert(PROFILE_URI, values);
		}

	}

	/**
	 * Writes the same ContentValues array twice: to the profile table, where getPhotoId and
	 * getPhotoIds find users by _id, and to the matched-profile table that getMatchedProfiles
	 * lists.
	 */
	public void updateMatchedProfiles(List<UserMatch> matches) {
		if (matches != null) {
			ContentValues[] values = new ContentValues[matches.size()];
			int i = 0;
			for (UserMatch user : matches) {
				values[i++] = getUserProfieCV(user);
				RLog.e("Count", "count in db " + i);
			}
			context.getContentResolver().bulkInsert(PROFILE_URI, values);

			context.getContentResolver().bulkInsert(MATCHED_PROFILE_URI, values);
		}
	}

	/**
	 * Lists every matched-profile row as a UserLikes holding only its id, in the provider's
	 * default order.
	 */
	public List<UserLikes> getMatchedProfiles() {
		Cursor cursor = context.getContentResolver().query(MATCHED_PROFILE_URI,
				null, null, null, null);
		int colIndex = cursor.getColumnIndex("_id");

		List<UserLikes> likeList = new ArrayList<UserLikes>();
		for (int i = 0; i < cursor.getCount(); i++) {
			cursor.moveToPosition(i);
			UserLikes like = new UserLikes();
			like.id = cursor.getString(colIndex);
			likeList.add(like);
		}
		RLog.e("The like list size " + likeList.size());
		cursor.close();
		return likeList;
	}

	/**
	 * Sets one photo column on the current user's row. imgOrder is matched exactly and
	 * case-sensitively: "primary" selects primary_photo, "secondary" selects second, "third"
	 * selects third.
	 */
	public void updateUserProfilePic(String imgOrder, String picutreId) {
		ContentValues cv = new ContentValues();
		String key = null;
		if ("primary".equals(imgOrder)) {
			key = "primary_photo";
		}
		if ("secondary".equals(imgOrder)) {
			key = "second";
		}
		if ("third".equals(imgOrder)) {
			key = "third";
		}

		cv.put(key, picutreId);
		context.getContentResolver().update(PROFILE_URI, cv, "_id = ?",
				new String[] { LoginUtil.getFacebookAccountId(context) });
	}

	/**
	 * Stores each page as a like row, with pageId as _id and pageUrl as url, then queues a sync
	 * entry for each through updateLikeList, which runs only after the like rows' bulkInsert
	 * returns. A null list throws NullPointerException at size().
	 */
	public void updateLikeCoreData(List<LikeCore> likeList)
			throws SQLiteException {

		ContentValues[] values = new ContentValues[likeList.size()];
		int i = 0;
		for (LikeCore like : likeList) {
			ContentValues cv = new ContentValues();
			cv.put("_id", like.pageId);
			cv.put("url", like.pageUrl);
			values[i++] = cv;
		}
		context.getContentResolver().bulkInsert(LIKE_URI, values);
		updateLikeList(likeList);
	}

	/**
	 * Adds one sync row per like, tagged table_name likes_core with status 0.
	 * wipeCachedInformation keeps exactly these likes_core rows and resets them to status 0, so
	 * the same marker string ties the two methods together.
	 */
	private void updateLikeList(List<LikeCore> likeList) {
		ContentValues[] values = new ContentValues[likeList.size()];
		int i = 0;
		for (LikeCore like : likeList) {
			ContentValues cv = new ContentValues();
			cv.put("page_id", like.pageId);
			cv.put("table_name", "likes_core");
			cv.put("status", 0);
			values[i++] = cv;
		}

		// count is the number of rows the provider reports as inserted.
		int count = context.getContentResolver().bulkInsert(SYNC_URI, values);
		RLog.e(" The likes sync status count " + count);
	}

	/**
	 * Returns page pageNo of the like rows, counting pages from 1. With LIKES_PAGE_SIZE 20, pageNo
	 * 3 gives toIndex 60 and fromInex 40, so positions 40 to 59 are read.
	 */
	public List<LikeCore> getLikeData(int pageNo) {
		int toIndex = pageNo * AppConstant.LIKES_PAGE_SIZE;

		int fromInex = toIndex - AppConstant.LIKES_PAGE_SIZE;

		Cursor cursor = context.getContentResolver().query(LIKE_URI, null, null,
				null, null);

		RLog.e("cursor", "cur11111" + cursor.getCount() + "  ");
		cursor.moveToPrevious();
		int colIndex = cursor.getColumnIndex("_id");
		int colUrlIndex = cursor.getColumnIndex("url");

		List<LikeCore> likeList = new ArrayList<LikeCore>();
		// moveToPosition returns false past the last row or below zero, which ends the loop: a
		// final partial page comes back shorter, a page beyond the data comes back empty, and
		// pageNo 0 starts at position -20 and returns nothing.
		for (int i = fromInex; i < toIndex && cursor.moveToPosition(i); i++) {
			LikeCore like = new LikeCore();
			like.pageId = cursor.getString(colIndex);
			like.pageUrl = cursor.getString(colUrlIndex);
			likeList.add(like);
		}
		RLog.e("The like list size " + likeList.size());
		cursor.close();
		return likeList;
	}

	/**
	 * Returns every like row in the provider's default order, with the same column mapping as
	 * getLikeData.
	 */
	public List<LikeCore> getAllLikeData(int pageNo) {
		Cursor cursor = context.getContentResolver().query(LIKE_URI, null, null,
				null, null);

		RLog.e("cursor", "cur11111" + cursor.getCount() + "  ");
		cursor.moveToPrevious();
		int colIndex = cursor.getColumnIndex("_id");
		int colUrlIndex = cursor.getColumnIndex("url");

		List<LikeCore> likeList = new ArrayList<LikeCore>();
		for (int i = 0; i < cursor.getCount(); i++) {
			cursor.moveToPosition(i);
			LikeCore like = new LikeCore();
			like.pageId = cursor.getString(colIndex);
			like.pageUrl = cursor.getString(colUrlIndex);
			likeList.add(like);
		}
		RLog.e("The like list size " + likeList.size());
		cursor.close();
		return likeList;
	}

	/**
	 * Reads USER_LIKES_URI, the table that insertLikesData fills and getInterestLike reads,
	 * returning only each row's id.
	 */
	public List<UserLikes> getInterestLikeData() {
		Cursor cursor = context.getContentResolver().query(USER_LIKES_URI,
				null, null, null, null);

		cursor.moveToPrevious();
		int colIndex = cursor.getColumnIndex("_id");

		List<UserLikes> likeList = new ArrayList<UserLikes>();
		for (int i = 0; i < cursor.getCount(); i++) {
			cursor.moveToPosition(i);
			UserLikes like = new UserLikes();
			like.id = cursor.getString(colIndex);
			likeList.add(like);
		}
		RLog.e("The like list size " + likeList.size());
		cursor.close();
		return likeList;
	}

	/**
	 * Inserts a page into the user-likes table only when no row with its id exists yet, so
	 * repeated calls with the same page leave a single row.
	 */
	public void insertLikesData(PageData page) {
		RLog.e("Total", "total id new size db");
		Cursor curosr = context.getContentResolver().query(USER_LIKES_URI,
				new String[] { "_id" }, "_id = ?",
				new String[] { page.id }, null);

		if (curosr.getCount() == 0) {
			ContentValues cv = new ContentValues();

			cv.put("_id", page.id);
			// likes is stored as text with a suffix, e.g. a likes value of 42 becomes "42 likes".
			cv.put("likes", page.likes + " likes");
			cv.put("name", page.name);
			cv.put("page_url", page.pageLink);

			context.getContentResolver().insert(USER_LIKES_URI, cv);

		}
		curosr.close();
	}

	/**
	 * Same insert-if-absent pattern against the interest-likes table, but likes is stored as
	 * given, without the " likes" suffix.
	 */
	public void interestLike(PageData userlikeinterest) {
		Cursor curosr = context.getContentResolver().query(INTEREST_LIKES_URI,
				new String[] { "_id" }, "_id = ?",
				new String[] { userlikeinterest.id }, null);

		if (curosr.getCount() == 0) {
			ContentValues cv = new ContentValues();

			cv.put("_id", userlikeinterest.id);
			cv.put("name", userlikeinterest.name);
			cv.put("likes", userlikeinterest.likes);
			cv.put("page_url", userlikeinterest.pageLink);

			context.getContentResolver().insert(INTEREST_LIKES_URI, cv);

		}
		curosr.close();

	}

	/**
	 * Bulk-inserts every page into the interest-likes table with no existence check, unlike
	 * interestLike, so duplicate handling is left to the provider. A null list does nothing.
	 */
	public void updateInterestData(List<PageData> likePage)
			throws ParseException, java.text.ParseException {
		if (likePage != null) {
			int i = 0;
			ContentValues[] values = new ContentValues[likePage.size()];
			for (PageData pData : likePage) {
				ContentValues cv = new ContentValues();
				cv.put("_id", pData.id);
				cv.put("name", pData.name);
				cv.put("likes", pData.likes);
				cv.put("page_url", pData.pageLink);
				values[i++] = cv;
			}
			context.getContentResolver().bulkInsert(INTEREST_LIKES_URI, values);
		}
	}

	/**
	 * Reads back the user-likes rows written by insertLikesData as PageData; likes returns as the
	 * stored text, e.g. "42 likes".
	 */
	public List<PageData> getInterestLike() {
		Cursor cursor = context.getContentResolver().query(USER_LIKES_URI,
				null, null, null, null);

		cursor.moveToPrevious();
		int colIndex = cursor.getColumnIndex("_id");
		int colIndex1 = cursor.getColumnIndex("name");
		int colIndex2 = cursor.getColumnIndex("likes");
		int colIndex3 = cursor.getColumnIndex("page_url");

		List<PageData> likeList = new ArrayList<PageData>();
		for (int i = 0; i < cursor.getCount(); i++) {
			cursor.moveToPosition(i);
			PageData like = new PageData();
			like.id = cursor.getString(colIndex);
			like.name = cursor.getString(colIndex1);
			like.likes = cursor.getString(colIndex2);
			like.pageLink = cursor.getString(colIndex3);
			likeList.add(like);
		}
		RLog.e("The like list size " + likeList.size());
		cursor.close();
		return likeList;
	}

	/**
	 * Reformats each event's startTime through Util.autoDatePatternSelector before storing, then
	 * parses that result with pattern yyyy-MM-dd to fill day_of_month, so both columns come from
	 * the same date. getEvents compares start_time against SQLite's Date(), whose output uses that
	 * same yyyy-MM-dd form.
	 */
	public void updateEventData(List<Event> eventList)
			throws ParseException, java.text.ParseException {
		if (eventList != null) {
			RLog.e("Event data response", "Event data response size db"
					+ eventList.size());
			int i = 0;
			ContentValues[] values = new ContentValues[eventList.size()];
			for (Event event : eventList) {
				ContentValues cv = new ContentValues();
				cv.put("_id", event.id);
				cv.put("location", event.location);
				cv.put("name", event.name);
				String date = Util.autoDatePatternSelector(event.startTime,
						"yyyy-MM-dd", "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
				cv.put("start_time", date);
				cv.put("day_of_month",
						Util.getDayofMonth(date, "yyyy-MM-dd"));
				values[i++] = cv;
			}
			context.getContentResolver().bulkInsert(EVENTS_URI, values);
		}
	}

	/**
	 * Unlike updateEventData, stores startTime as received with no reformatting, and writes
	 * event.timezone into the day_of_month column.
	 */
	public void updateCommonEventData(List<Event> eventList)
			throws ParseException, java.text.ParseException {
		if (eventList != null) {
			RLog.e("Event data response", "Event data response size db"
					+ eventList.size());
			int i = 0;
			ContentValues[] values = new ContentValues[eventList.size()];
			for (Event event : eventList) {
				ContentValues cv = new ContentValues();
				cv.put("_id", event.id);
				cv.put("location", event.location);
				cv.put("name", event.name);
				cv.put("start_time", event.startTime);
				cv.put("day_of_month", event.timezone);
				values[i++] = cv;
			}
			context.getContentResolver().bulkInsert(COMMON_EVENTS_URI, values);
		}
	}

	/**
	 * Joins the name of every common-event row into one comma-separated string, e.g. rows A, B and
	 * C give "A,B,C"; with no rows the result is an empty string.
	 */
	public String getCommonEvent() {
		Cursor cursor = context.getContentResolver().query(COMMON_EVENTS_URI,
				null, null, null, null);

		String comEvent = "";
		int colIndex = cursor.getColumnIndex("name");
		for (int i = 0; i < cursor.getCount(); i++) {
			if (cursor.moveToPosition(i)) {
				// The separator is added only once comEvent is non-empty, so an empty first name
				// adds no leading comma and is simply replaced by the next name.
				if (!TextUtils.isEmpty(comEvent)) {
					comEvent = comEvent + "," + cursor.getString(colIndex);
				} else {
					comEvent = cursor.getString(colIndex);
				}

			}
		}
		cursor.close();
		return comEvent;
	}

	/**
	 * Returns only events starting on or after the current date, sorted by start_time ascending.
	 */
	public List<Event> getEvents() {
		String currentDate = Util.getCurrentDate();
		Cursor cursor = context.getContentResolver().query(EVENTS_URI, null,
				"start_time >= Date(?)",
				new String[] { currentDate }, "start_time");

		cursor.moveToPrevious();
		int colIndex1 = cursor.getColumnIndex("_id");
		int colIndex2 = cursor.getColumnIndex("location");
		int colIndex3 = cursor.getColumnIndex("name");
		int colIndex4 = cursor.getColumnIndex("start_time");
		int colIndex5 = cursor.getColumnIndex("day_of_month");

		List<Event> eventList = new ArrayList<Event>();
		for (int i = 0; i < cursor.getCount(); i++) {
			cursor.moveToPosition(i);
			Event event = new Event();
			event.id = cursor.getString(colIndex1);
			event.location = cursor.getString(colIndex2);
			event.name = cursor.getString(colIndex3);
			event.startTime = cursor.getString(colIndex4);
			// day_of_month is handed back in the timezone field.
			event.timezone = cursor.getString(colIndex5);
			eventList.add(event);
		}
		RLog.e("events " + eventList.size());
		cursor.close();
		return eventList;

	}

	/**
	 * Copies user_bio rows for the given ids into matches, skipping ids already present there.
	 * INSERT INTO matches SELECT * requires matches and user_bio to have the same columns in the
	 * same order.
	 */
	public void addLikedProfile(List<Long> fbId) {
		SQLiteDatabase sqLiteDatabase = null;
		try {
			StringBuffer ids = new StringBuffer();
			for (Long id : fbId) {
				ids.append(id);
				ids.append(",");
			}

			// Drops the trailing comma, e.g. ids 5, 7, 9 give "5,7,9"; Math.max keeps the end
			// index from reaching -1 when the buffer is empty.
			String fbids = ids.substring(0, Math.max(ids.length() - 1, 0));
			sqLiteDatabase = DBHelper.getInstance(context)
					.getWritableDatabase();

			Cursor cursor = sqLiteDatabase.rawQuery(
					"SELECT * FROM matches  WHERE _id IN ( " + fbids + " ) ",
					null);

			// drop ids that are already stored as matches
			List<String> newIds = new ArrayList<String>(Arrays.asList(fbids.split(",")));
			while (cursor.moveToNext()) {
				// Removal compares strings, so an id is skipped only if the stored _id text equals
				// its decimal form exactly, e.g. "7" and not "007".
				newIds.remove(Util.getString(cursor, "_id"));
			}
			cursor.close();
			sqLiteDatabase.execSQL("INSERT INTO matches SELECT * FROM user_bio WHERE _id IN ( "
					+ TextUtils.join(",", newIds) + " ) ");
			RLog.e("added", "added");
		} finally {
			sqLiteDatabase.close();
		}

	}

	/**
	 * Deletes matched profiles, user likes, profiles and events outright, and deletes sync rows
	 * except those for likes_core, which are kept and reset to status 0. The like-core,
	 * interest-likes and common-events tables are not touched here.
	 */
	public void wipeCachedInformation() {
		ContentResolver cr = context.getContentResolver();
		cr.delete(MATCHED_PROFILE_URI, null, null);
		cr.delete(SYNC_URI, "table_name != ? ",
				new String[] { "likes_core" });

		ContentValues cv = new ContentValues();
		cv.put("status", 0);
		cr.update(SYNC_URI, cv, "table_name = ? ",
				new String[] { "likes_core" });

		cr.delete(USER_LIKES_URI, null, null);

		cr.delete(PROFILE_URI, null, null);
		cr.delete(EVENTS_URI, null, null);

	}

	/**
	 * Empties the events table only; getCountEvents then returns 0.
	 */
	public void deleteEvents() {
		ContentResolver cr = context.getContentResolver();
		cr.delete(EVENTS_URI, null, null);

	}

	/**
	 * Empties the interest-likes table that interestLike and updateInterestData fill.
	 */
	public void deleteInterest() {
		RLog.e(" interest", " deleted");
		ContentResolver cr = context.getContentResolver();
		cr.delete(INTEREST_LIKES_URI, null, null);

	}

	/**
	 * Empties the common-events table, after which getCommonEvent returns an empty string.
	 */
	public void deleteCommonEvents() {
		RLog.e(" interest", " deleted");
		ContentResolver cr = context.getContentResolver();
		cr.delete(COMMON_EVENTS_URI, null, null);
	}

	/** The cursor's row count; the cursor is closed. */
	private static int countAndClose(Cursor cursor) {
		int count = cursor.getCount();
		cursor.close();
		return count;
	}

	/**
	 * Counts rows in the user-likes table with a full query whose cursor countAndClose closes; the
	 * three count methods below follow the same pattern.
	 */
	public int getCountUserLike() {
		Cursor cursor = context.getContentResolver().query(USER_LIKES_URI,
				null, null, null, null);
		return countAndClose(cursor);
	}

	/**
	 * Counts the interest-likes table, not the user-likes table that getCountUserLike counts.
	 */
	public int getCountCommonInterest() {
		Cursor cursor = context.getContentResolver().query(INTEREST_LIKES_URI,
				null, null, null, null);
		return countAndClose(cursor);
	}

	public int getCountEvents() {
		Cursor cursor = context.getContentResolver().query(EVENTS_URI, null,
				null, null, null);
		return countAndClose(cursor);
	}

	public int getCountCommonEvents() {
		Cursor cursor = context.getContentResolver().query(COMMON_EVENTS_URI,
				null, null, null, null);
		return countAndClose(cursor);
	}

	/**
	 * Empties the user-likes table, so insertLikesData inserts each page again on its next call.
	 */
	public void deleteLikes() {
		ContentResolver cr = context.getContentResolver();
		cr.delete(USER_LIKES_URI, null, null);
	}

	/**
	 * Returns one photo id from the user's first profile row: index 1 reads primary_photo, 2 reads
	 * second, and any other value, including 0 or 3, reads third.
	 */
	public String getPhotoId(String fbId, int index) {
		String phtId;
		Cursor cursor = context.getContentResolver().query(PROFILE_URI, null,
				"_id = ? ", new String[] { fbId }, null);
		cursor.moveToFirst();

		if (index == 1) {
			phtId = Util.getString(cursor, "primary_photo");
		} else if (index == 2) {
			phtId = Util.getString(cursor, "second");
		} else {
			phtId = Util.getString(cursor, "third");
		}
		cursor.close();
		return phtId;
	}

	/**
	 * Collects the user's non-empty photo ids in primary, second, third order, so a user with only
	 * a third photo gives a one-element list. A null fbId returns an empty list without any query.
	 */
	public List<String> getPhotoIds(String fbId) {
		List<String> ids = new ArrayList<String>();
		if (fbId != null) {
			Cursor cursor = context.getContentResolver().query(PROFILE_URI,
					null, "_id = ? ", new String[] { fbId },
					null);

			cursor.moveToFirst();
			String prim = Util.getString(cursor, "primary_photo");
			String second = Util.getString(cursor, "second");
			String third = Util.getString(cursor, "third");
			cursor.close();

			RLog.e("Profile images " + prim + second + third);

			if (!TextUtils.isEmpty(prim)) {
				ids.add(prim);
			}
			if (!TextUtils.isEmpty(second)) {

				ids.add(second);

			}
			if (!TextUtils.isEmpty(third)) {
				ids.add(third);
			}
		}
		return ids;
	}

}
