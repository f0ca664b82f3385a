/*
 * Background IntentService that fetches the user's Facebook likes, moves the matching likes_core
 * rows in the sync table to a new status, then sends pending rows to the server as interests. The
 * work runs on the IntentService worker thread. FBService supplies the like list, and the content
 * resolver updates and then queries DBConstant.SYNC_URI. ServiceImpl.addInterest receives the
 * built InterestContainer. An exception at any step is printed and ends handling of that intent.
 */
package com.velrera.syncdata;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;

import com.velrera.db.DBConstant;
import com.velrera.fbservice.FBService;
import com.velrera.service.Service;
import com.velrera.service.ServiceImpl;
import com.velrera.util.LoginUtil;
import com.velrera.util.RLog;
import com.velrera.vo.InterestContainer;
import com.velrera.vo.UserLikeData;
import com.velrera.vo.UserLikes;

import java.util.ArrayList;
import java.util.List;

public class SyncLikes extends IntentService {

	public SyncLikes() {
		super("Sync Likes");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		try {
			FBService fbService =  new FBService();
			
			List<UserLikes> userLikes =  fbService.getUserLikes();
			final StringBuilder ids =  new StringBuilder();
			// The two fixed selection args, table name and old status, come first, so like ids
			// start at index 2; e.g. three likes give args of length 5 and ids "?,?,?".
			final String[] args = new String[2 + userLikes.size()];
			args[0] = "likes_core";
			args[1] = "0";
			for(int i = 0,j= 2;i < userLikes.size(); i++){
				if(i > 0){
					ids.append(",");
				}
				ids.append("?");
				args[j++] = userLikes.get(i).id;
			}
			RLog.e(" total ids " + args.length + " IDS " + ids.toString());
			
			ContentValues values =  new ContentValues();
			values.put("status", DBConstant.HAS_TO_SYNC);
			// Only likes_core rows with status "0" whose page_id is one of the fetched likes get
			// the new status.
			int count =  getContentResolver().update(DBConstant.SYNC_URI, values,
					"table_name = ?  AND status = ? AND page_id IN ( " + ids.toString() + " ) ", args);
			RLog.e("No of rows updated "+count);
			
			// Each likes_core row whose status is "2" becomes one interest entry below.
			Cursor curosr =  getContentResolver().query(DBConstant.SYNC_URI, new String[] {"page_id"}, "table_name = ? AND status = ?", new String[] {"likes_core", "2"},null);
			
			
			Service service =   new ServiceImpl(this);
			InterestContainer inteContainer =  new InterestContainer();
			inteContainer.fbId =  LoginUtil.getFacebookAccountId(this);
			List<UserLikeData> interest =  new ArrayList<UserLikeData>();
			
			while( curosr.moveToNext()){
				UserLikeData userEvents =   new UserLikeData();
				userEvents.eventId =  curosr.getString(0);
				// The URL is the Facebook base address followed by the page id.
				userEvents.url =  "http://www.facebook.com/"+userEvents.eventId;
				userEvents.fbId =  inteContainer.fbId;
				interest.add(userEvents);
				
			}
			curosr.close();
			inteContainer.userInterest = interest;
			
			service.addInterest(inteContainer);
		} catch (Exception e) {	
			e.printStackTrace();
		}
	}
}
