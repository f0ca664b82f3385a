/*
 * Lifts old blocks. For each profile row from DBAdapter.getUserStatusTwo, it parses the stored
 * block date and today's date and counts whole days between them. Once that count reaches 90, it
 * writes status "0" to the row with that _id in both the profile and the matched-profile content
 * providers. A row whose date fails to parse is logged and skipped, and the loop goes on.
 */
package com.velrera.profile;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;

import com.velrera.db.DBAdapter;
import com.velrera.db.DBConstant;
import com.velrera.util.RLog;
import com.velrera.util.Util;
import com.velrera.vo.LikeCore;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class UnBlockUser extends IntentService {

	public UnBlockUser() {
		super("Un block user");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// The work runs on its own thread, and onHandleIntent waits for it, so the service stops
		// only when the updates are done.
		Thread t = new Thread(new Runnable() {
			
			@Override
			public void run() {
				DBAdapter dbAdapter = new DBAdapter(getApplicationContext());
				
				List<LikeCore> checkIds = dbAdapter.getUserStatusTwo();
				for (Iterator<LikeCore> blockedProfile = checkIds.iterator(); blockedProfile.hasNext();) {
					LikeCore likeCore = blockedProfile.next();
					RLog.e("2", "Status"+ likeCore.pageId + " " + likeCore.pageUrl);
					SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

			        Date convertedDateDB = new Date();
			        Date convertedDateSystem = new Date();
			        
			        try {
			            try {
							// pageUrl holds the date the profile was blocked
							convertedDateDB = dateFormat.parse(likeCore.pageUrl);
				        	convertedDateSystem = dateFormat
									.parse(Util.getCurrentDate());
							int diffDay = calculateDayDiff(convertedDateDB, convertedDateSystem);
							// Blocks of 90 days or more are lifted. A stored date later than today
							// gives a negative count, so that row is left unchanged.
							if(diffDay>=90){
								ContentValues cv = new ContentValues();
								cv.put("status", "0");
								// Both updates share the same values and select by _id equal to
								// pageId. A profile found in only one table is still updated
								// there, and one found in neither changes nothing.
								getApplicationContext().getContentResolver().update(DBConstant.PROFILE_URI, cv, "_id = ? ", new String[] {likeCore.pageId } );
								getApplicationContext().getContentResolver().update(DBConstant.MATCHED_PROFILE_URI, cv, "_id = ? ", new String[] {likeCore.pageId } );
							}
						} catch (ParseException e) {
							e.printStackTrace();
						}
			            
			        } catch (android.net.ParseException e) {
			            e.printStackTrace();
			        }
				}

			}

			// Copies only year, month and day from each date into fresh calendars, so any time of
			// day is dropped before subtracting.
			private int calculateDayDiff(Date convertedDateDB, Date convertedDateSystem) {
				Calendar today_cal = Calendar.getInstance();
		        Calendar block_cal = Calendar.getInstance();
		        block_cal.setTime(convertedDateDB);
		        int b_year = block_cal.get(Calendar.YEAR);
		        int b_month = block_cal.get(Calendar.MONTH);
		        int b_day =block_cal.get(Calendar.DAY_OF_MONTH);
		        today_cal.setTime(convertedDateSystem);
		        int t_year = today_cal.get(Calendar.YEAR);
		        int t_month = today_cal.get(Calendar.MONTH);
		        int t_day = today_cal.get(Calendar.DAY_OF_MONTH);

		        Calendar blockedDate = Calendar.getInstance();
		        Calendar todaysDate = Calendar.getInstance();
		        // clear() before set() zeroes hours, minutes, seconds and milliseconds. Without
		        // it, each calendar would keep the time it was created at, and the two could
		        // differ by a few milliseconds.
		        blockedDate.clear();
		        blockedDate.set(b_year, b_month, b_day);
		        todaysDate.clear();
		        todaysDate.set(t_year, t_month, t_day);
		        //getting the date difference
		        long milis1 = blockedDate.getTimeInMillis();
		        long milis2 = todaysDate.getTimeInMillis();
		        // Positive when today is after the block date. For example, a block dated the day
		        // before gives 86,400,000 ms, which is one day.
		        long diff = milis2 - milis1;
		        //calculating the no of days from the total milliseconds            
		        float dayCount = (float) diff / (24 * 60 * 60 * 1000);
		    
				// Rounded, so a span one daylight-saving hour short of 90 days still gives 90. A span
				// of 7,776,000,000 ms divided by 86,400,000 gives 90.
				return Math.round(dayCount);
			}
		});
		t.start();
		try {
			t.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		
	}

}
