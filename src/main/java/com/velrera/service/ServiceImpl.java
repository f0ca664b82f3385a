/*
 * Connects the app to a REST backend and copies what it returns into local storage. Most methods
 * follow the same path: build a RestClient for one endpoint, add the stored account id and
 * arguments as a JSON body or path suffix, then call doPost or doGet. Some methods then parse the
 * response with BaseParser or ProfileParser and write the result through DBAdapter or the content
 * resolver. Most calls read the account id that registerUser saves through LoginUtil, so it must
 * be stored before they run. Photo uploads use a separate multipart HTTP client and the AQuery
 * file cache held in aq.
 */
package com.velrera.service;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.velrera.db.DBAdapter;
import com.velrera.db.DBConstant;
import com.velrera.parser.BaseParser;
import com.velrera.parser.ProfileParser;
import com.velrera.util.LoginUtil;
import com.velrera.util.RLog;
import com.velrera.util.Util;
import com.velrera.vo.Event;
import com.velrera.vo.EventContainer;
import com.velrera.vo.FindUserEvents;
import com.velrera.vo.InterestContainer;
import com.velrera.vo.PageData;
import com.velrera.vo.PotentialMatches;
import com.velrera.vo.UserBio;
import com.velrera.vo.UserLikeData;
import com.velrera.vo.UserLikeInterest;
import com.velrera.vo.UserLikes;
import com.velrera.vo.UserMatch;
import com.rv.restclient.RestClient;
import com.rv.restclient.RestException;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

/**
 * Service implementation
 * 
 */
public class ServiceImpl extends GenericService implements Service,Url{

	/** Context for this class */
	private Context context;
	/**
	 * AQuery instance used only by uploadUserPhoto, to find an image in its file cache or download
	 * it there.
	 */
	private AQuery aq;

	/**
	 * Public Constructor
	 * 
	 * @param context
	 *            Application context
	 */
	public ServiceImpl(Context context) {
		this.context = context;
		aq = new AQuery(context);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.velrera.service.Service#registerUser(com.velrera.vo.UserBio)
	 */
	@Override
	public void registerUser(UserBio userinfo) throws Exception {
		RestClient restClient = getRestClient(REGISTER_USER);
		restClient.setJsonBody(userinfo);
		doPost(restClient);
		String response = restClient.getResponse();
		RLog.e("Register api response " + response);
		// The parser merges the server response into userinfo before the database write, so the
		// stored record holds whatever the parser sets from the reply.
		ProfileParser parser = new ProfileParser();
		parser.updateUserBio(userinfo, response);
		DBAdapter dbAdapter = new DBAdapter(context);
		dbAdapter.updateGraphUser(userinfo);
		// The account id is saved before the uploads because uploadUserPhoto reads it back from
		// LoginUtil for its facebookId part.
		LoginUtil.setFacebookAccountId(context, userinfo.fbID);
		// Up to three photos are uploaded, with slot ids "1", "2" and "3", and empty slots are
		// skipped. A failed upload throws, so the later uploads, the name save and the service
		// start do not run.
		if (!TextUtils.isEmpty(userinfo.primaryProf)) {
			uploadUserPhoto(Util.getAlbumIconUrl(context, userinfo.primaryProf), "1");
		}
		if(!TextUtils.isEmpty(userinfo.secondary)) {
			uploadUserPhoto(Util.getAlbumIconUrl(context, userinfo.secondary), "2");
		}
		if(!TextUtils.isEmpty(userinfo.thirdProfile)) {
			uploadUserPhoto(Util.getAlbumIconUrl(context, userinfo.thirdProfile), "3");
		}
        LoginUtil.setUserName(context, userinfo.firstName);
        // Runs only after every earlier step has succeeded.
        com.velrera.gcm.Util.startRegService(context);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.velrera.service.Service#addEvent(com.velrera.vo.EventContainer)
	 */
	@Override
	public void addEvent(EventContainer events) throws Exception {
		// Only failures matter here: the response is never read, and any exception from doPost
		// reaches the caller.
		RestClient restClient = getRestClient(ADD_EVENT);
		restClient.setJsonBody(events);
		doPost(restClient);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.velrera.service.Service#addInterest(com.velrera.vo.InterestContainer)
	 */
	@Override
	public void addInterest(InterestContainer interests) throws Exception {
		RestClient restClient = getRestClient(ADD_INTEREST);
		restClient.setJsonBody(interests);
		doPost(restClient);
		// Rows are marked only after doPost returns. If the post throws, no row changes status.
		ContentValues values = new ContentValues();
		values.put("status", DBConstant.IN_SYNC);
		// Issues one update per interest, matching the likes_core row whose page_id equals
		// eventId. For example, interests with eventIds "a" and "b" give two updates.
		for (UserLikeData internest : interests.userInterest) {
			context.getContentResolver().update(DBConstant.SYNC_URI, values, "table_name = ? AND page_id = ?", new String[] { "likes_core", internest.eventId });
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.velrera.service.Service#updateLocation(java.lang.String, java.lang.String)
	 */
	@Override
	public void updateLocation(String latitude, String longitude) throws Exception {
		RestClient restClient = getRestClient(UPDATE_LOCATION);

		// Coordinates are sent as strings, as received, alongside the stored account id.
		restClient.addJsonParam("facebookId", LoginUtil.getFacebookAccountId(context));
		restClient.addJsonParam("latitude", latitude);
		restClient.addJsonParam("longitude", longitude);
		doPost(restClient);
		RLog.e("location","location");
		
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.velrera.service.Service#getMyMatches()
	 */
	@Override
	public void getMyMatches() throws Exception {
		// The stored account id is appended to the path, so the GET needs no body.
		RestClient restClient = getRestClient(GET_MY_MATCHES + LoginUtil.getFacebookAccountId(context));
		doGet(restClient);
		String response = restClient.getResponse();
		RLog.e("Mymatches"+response);
		BaseParser<PotentialMatches> baseParser = new BaseParser<PotentialMatches>();
		// The ids in pIds are passed unchanged to addLikedProfile.
		PotentialMatches pMatches = baseParser.parse(response, PotentialMatches.class);
		RLog.e("Mymatches","MyMatches"+pMatches.pIds.size());
		DBAdapter dbAdapter = new DBAdapter(context);
		dbAdapter.addLikedProfile(pMatches.pIds);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.velrera.service.Service#getPotentialMatches(java.lang.String)
	 */
	@Override
	public void getPotentialMatches(String fbid) throws Exception {
		// The request uses the stored account id, not fbid. fbid only lists ids to leave out of
		// the stored result.
		RestClient restClient = getRestClient(GET_POTENTIONAL_MATCH + LoginUtil.getFacebookAccountId(context));
		doGet(restClient);
		String response = restClient.getResponse();
		RLog.e("id", "idsssss" + fbid);
		List<UserLikes> friendsList = new ArrayList<UserLikes>();
		// fbid is comma separated. For example, "11,22" becomes two UserLikes entries with ids
		// "11" and "22".
		String[] seperate=fbid.split(",");
		for (int i = 0; i < seperate.length; i++) {
			UserLikes uLikes = new UserLikes();
			uLikes.id = seperate[i];
			friendsList.add(uLikes);
		}
		for (UserLikes userLikes : friendsList) {
			RLog.e("id", "idsssss" + userLikes.id);
		}
		RLog.e("Potential match response " + response);
		DBAdapter dbAdapter = new DBAdapter(context);
		List<UserMatch> matches = new ProfileParser().parsePotentialMatche(response);
		RLog.e("Response size " + matches.size());
		if(friendsList.size()!=0){
			// Keep only matches that are not in the given friends list
			List<UserMatch> matchNFriend=new ArrayList<UserMatch>();
			boolean isFriend=false;
			// Each match is checked against the whole exclusion list, and isFriend is reset after
			// each one. For example, with matches 11 and 33 and fbid "11,22", only 33 is stored,
			// with likeStatus "0".
			for (UserMatch match : matches) {
				for (UserLikes likes : friendsList) {
					if (likes.id.equals(match.fbID)) {
						isFriend=true;
					}
				}
				if(!isFriend){
					match.likeStatus="0";
					matchNFriend.add(match);
				}
				isFriend=false;
			}
			dbAdapter.updatePotentialMatches(matchNFriend);
		}else{
			// Here the parsed matches are stored as they are, without setting likeStatus.
			dbAdapter.updatePotentialMatches(matches);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.velrera.service.Service#newGetMyMatches()
	 */
	@Override
	public void newGetMyMatches() throws Exception {
		// Uses the v2 endpoint, with the stored account id in the path.
		RestClient restClient = getRestClient(NEW_GET_MY_MATCHES + LoginUtil.getFacebookAccountId(context));
		doGet(restClient);
		String response = restClient.getResponse();
		RLog.e("New match response " + response.length());
		DBAdapter dbAdapter = new DBAdapter(context);
		List<UserMatch> matches = new ProfileParser().parsePotentialMatche(response);
		List<UserMatch> newMatches;
		// Profiles already stored as matched, used below to skip matches that are already known.
		List<UserLikes> extUsers=dbAdapter.getMatchedProfiles();
		// With nothing stored yet, every returned match is saved with likeStatus "1".
		if(extUsers.size()==0){
			 newMatches = new ArrayList<UserMatch>();
			for (UserMatch match : matches) {
				match.likeStatus = "1";
				newMatches.add(match);
			}
		}
		else{
			// Keep only matches not already stored as matched profiles
			newMatches = new ArrayList<UserMatch>();
			boolean isFound=false;
			// Drops any match whose fbID equals a stored id. For example, stored {5} and returned
			// {5, 7} save only 7.
			for (UserMatch match: matches) {
				for (UserLikes extUser: extUsers) {
					if(extUser.id.equals(match.fbID))
					isFound=true;
				}
				if(!isFound){
					match.likeStatus = "1";
					newMatches.add(match);
				}
				isFound=false;
			}
		}
			
		dbAdapter.updateMatchedProfiles(newMatches);
		RLog.e("Response size", "" + matches.size());
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.velrera.service.Service#registerLinkedInUser(java.lang.String)
	 */
	@Override
	public void registerLinkedInUser(String linkemail) throws Exception {
		// The given value is sent as linkedInURL together with the stored account id. The response
		// is only logged.
		RestClient restClient = getRestClient(USER_LINKED_IN_URL);
		restClient.addJsonParam("facebookId", LoginUtil.getFacebookAccountId(context));
		restClient.addJsonParam("linkedInURL", linkemail);
		doPost(restClient);
		String response = restClient.getResponse();
		RLog.e("Linked in Response", response);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.velrera.service.Service#registerInstagramUser(java.lang.String)
	 */
	@Override
	public void registerInstagramUser(String linkMail) throws Exception {
		// Same request shape as registerLinkedInUser, but the value goes into instagramURL.
		RestClient restClient = getRestClient(USER_INSTAGRAM_URL);
		restClient.addJsonParam("facebookId", LoginUtil.getFacebookAccountId(context));
		restClient.addJsonParam("instagramURL", linkMail);
		doPost(restClient);
		String response = restClient.getResponse();
		RLog.e("Instagram  Response", response);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.velrera.service.Service#updateUserInfo(com.velrera.vo.UserBio)
	 */
	@Override
	public void updateUserInfo(UserBio user) throws Exception {
		DBAdapter dbAdapter = new DBAdapter(context);
		UserBio tmpUser = dbAdapter.getUserInof();
		// The comparison ignores case, so a change only in letter case is not sent. On a change,
		// the local copy is updated before the save below.
		if (!tmpUser.linkedin.equalsIgnoreCase(user.newLinkedin)) {
			registerLinkedInUser(user.newLinkedin);
			tmpUser.linkedin = user.newLinkedin;
		}
		if (!tmpUser.instagram.equalsIgnoreCase(user.newInstagram)) {
			registerInstagramUser(user.newInstagram);
			tmpUser.instagram = user.newInstagram;
		}
		// A changed bio sends the whole record again through registerUser, which also saves it
		// locally. Otherwise only the local record is updated.
		if (!tmpUser.bio.equalsIgnoreCase(user.newBio)) {
			tmpUser.bio = user.newBio;
			registerUser(tmpUser);
		} else {
			dbAdapter.updateGraphUser(tmpUser);
		}
		// Every non-empty photo slot is uploaded again on each call, whether or not it changed.
		if (!TextUtils.isEmpty(tmpUser.primaryProf)) {
			uploadUserPhoto(Util.getAlbumIconUrl(context, tmpUser.primaryProf), "1");
		}
		if (!TextUtils.isEmpty(tmpUser.secondary)) {
			uploadUserPhoto(Util.getAlbumIconUrl(context, tmpUser.secondary), "2");
		}
		if (!TextUtils.isEmpty(tmpUser.thirdProfile)) {
			uploadUserPhoto(Util.getAlbumIconUrl(context, tmpUser.thirdProfile), "3");
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.velrera.service.Service#deleteUser()
	 */
	@Override
	public void deleteUser() throws Exception {
		// Deletion is a GET with the account id in the path. The response is only logged.
		RestClient restClient = getRestClient(DELETE_USER_ACCOUNT + LoginUtil.getFacebookAccountId(context));
		doGet(restClient);
		String response = restClient.getResponse();
		RLog.e("Delete User Response " + response);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.velrera.service.Service#likeInterest(java.lang.String)
	 */
	@Override
	public void likeInterest(String fbId) throws Exception {
		RestClient restClient = getRestClient(LIKE_INTEREST + fbId);
		doGet(restClient);
		String response = restClient.getResponse();
		RLog.e("Interest API Response" +response);
		// The response must be a JSON object holding a "userInterests" array. Otherwise the
		// JSONObject or getJSONArray call throws before anything is stored.
		JSONObject root = new JSONObject(response);
		BaseParser<UserLikeInterest> baseParser = new BaseParser<UserLikeInterest>();
		List<UserLikeInterest> datas = baseParser.parseList(root.getJSONArray("userInterests").toString(), UserLikeInterest.class);
		DBAdapter dbAdapter = new DBAdapter(context);
		List<PageData> userLikeData = dbAdapter.getInterestLike();
		List<PageData> Plike = new ArrayList<PageData>();
		RLog.e("THE LIST SIZE IS" +userLikeData.size());
		datas.contains(response);
		// Keeps each local PageData whose id equals a likepageId from the server. A page is added
		// once per matching interest, so a repeated likepageId adds it twice.
		for (UserLikeInterest uInterest : datas) {
			for (PageData pData : userLikeData) {
				if (pData.id.equals(uInterest.likepageId))
					Plike.add(pData);
			}
		}
		dbAdapter.updateInterestData(Plike);
	}

	@Override
	public void getUserEvents(String fbId) throws Exception {
		// Local events are read before the request and matched by id against the server's
		// userEvents.
		DBAdapter dbAdapter = new DBAdapter(context);
		List<Event> dbEvents = dbAdapter.getEvents();
		RestClient restClient = getRestClient(GET_USER_EVENTS + fbId);
		doGet(restClient);
		String response = restClient.getResponse();
		RLog.e("Event data response" +response);
		JSONObject root = new JSONObject(response);
		BaseParser<FindUserEvents> baseParser = new BaseParser<FindUserEvents>();
		List<FindUserEvents> events = baseParser.parseList(root.getJSONArray("userEvents").toString(), FindUserEvents.class);
		List<Event> comEvent = new ArrayList<Event>();
		events.contains(response);
		for (FindUserEvents findUserEvents : events) {
			for (Event uEvents : dbEvents) {
				if(findUserEvents.userEventId.equals(uEvents.id))
					comEvent.add(uEvents);
			}
		}
		// The common-events table is cleared and then refilled, so the result replaces earlier
		// data. If parsing throws first, the old rows stay.
		dbAdapter.deleteCommonEvents();
		dbAdapter.updateCommonEventData(comEvent);
	}

	@Override
	public void addUserLikedProile(String fbId) throws Exception {
		// Posts the account id and the liked profile id as potentialMatchId. The response is not
		// read.
		RestClient restClient = getRestClient(ADD_LIKED_PROFILE);
		restClient.addJsonParam("facebookId", LoginUtil.getFacebookAccountId(context));
		restClient.addJsonParam("potentialMatchId", fbId);
		doPost(restClient);
		RLog.i("addLikedProfiles","addLikedProfiles");
	}

	@Override
	public void addUserLikedInterest(InterestContainer interests) throws Exception {
		RLog.e("Response", "added interest" +interests.userInterest.size());
		// Posts the whole container as JSON. The response is only logged.
		RestClient restClient = getRestClient(ADD_USER_LIKED_INEREST);
		restClient.setJsonBody(interests);
		doPost(restClient);
		String response = restClient.getResponse();
		RLog.e("Response", "added interest" +response);
		
	}

	@Override
	public void addUserLikedEvents(EventContainer events) throws Exception {
		RLog.e("Response", "added events" + events.userEvents.size());
		// Same shape as addUserLikedInterest, but with the events container and its endpoint.
		RestClient restClient = getRestClient(ADD_USER_LIKED_EVENTS);
		restClient.setJsonBody(events);
		doPost(restClient);
		String response = restClient.getResponse();
		RLog.e("Response", "added events" + response);
	}

	@Override
	public void uploadUserPhoto(String filePath, String photoID) throws Exception {
		RLog.e("Photo id "+photoID);
		// Uses its own DefaultHttpClient, not RestClient, because the body is multipart and holds
		// a file.
		HttpClient httpClient = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost(Url.UPLOAD_PHOTO);
		MultipartEntityBuilder builder = MultipartEntityBuilder.create();
		builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
		File file = aq.getCachedFile(filePath);
		if (file == null) {
			// Nothing has shown the picture yet (so at registration): it is loaded into the file cache first.
			aq.sync(new AjaxCallback<File>().url(filePath).type(File.class).fileCache(true).uiCallback(false));
			// Looks in the cache again, because the sync call only fills the cache and its result
			// is not used.
			file = aq.getCachedFile(filePath);
		}
		// If the file still cannot be found, the method returns without throwing, so callers go on
		// to their next step.
		if (file == null) {
			RLog.e("File not available");
			return;
		}
		FileBody fileBody = new FileBody(file);
		builder.addPart("file", fileBody);
		// The photoId text part tells the server which of the three slots this image fills.
		builder.addTextBody("photoId", photoID);
		String fbID = LoginUtil.getFacebookAccountId(context);
		RLog.e("FB id " + fbID);
		builder.addTextBody("facebookId", fbID);
		HttpEntity httpEntity = builder.build();
		httpPost.setEntity(httpEntity);
		HttpResponse response;
		String resonseStr;
		// The connection manager is shut down in finally, whether or not execute throws.
		try {
			response = httpClient.execute(httpPost);
			httpEntity.consumeContent();
			// The body is read before the shutdown in finally, which closes the connection.
			resonseStr = IOUtils.toString(response.getEntity().getContent());
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
		StatusLine status = response.getStatusLine();
		// A non-200 status throws with that code. A 200 whose body is not exactly "Success"
		// (case-sensitive, untrimmed) throws with 200.
		if (status.getStatusCode() != HttpStatus.SC_OK) {
			throw new RestException(status.getStatusCode(), "Failed to update profile picture");
		} else {
			if (response == null || !resonseStr.equals("Success")) {
				 throw new RestException(HttpStatus.SC_OK, "Failed to update profile picture");
			}
		}
	}

	@Override
	public void registerDevice(String deviceId) throws Exception {
		RLog.e("register","register");
		// Posts the account id, the fixed device type "Android" and the given token.
		RestClient restClient = getRestClient(REGISTER_DEVICE);
		
		restClient.addJsonParam("facebookId", LoginUtil.getFacebookAccountId(context));
		restClient.addJsonParam("deviceType", "Android");
		restClient.addJsonParam("deviceToken", deviceId);
		
		RLog.e("register","register"+LoginUtil.getFacebookAccountId(context)+"  "+deviceId);
		doPost(restClient);
		String response = restClient.getResponse();
		restClient.getErrorMessage();
		RLog.e(response);
		RLog.e("register","register" + response);
	}

	
	
	@Override
	public void addRelatieveEmail(String email) throws Exception {
		// The address is always sent as relativeEmail1.
		RestClient restClient = getRestClient(ADD_REL_EMAIL);
		restClient.addJsonParam("facebookId", LoginUtil.getFacebookAccountId(context));
		restClient.addJsonParam("relativeEmail1", email);
		doPost(restClient);
		String response = restClient.getResponse();
		RLog.e(response);
	}

	@Override
	public String getMatchesFBId() {
		// Returns the first id from the my-matches response as a string. It returns null when any
		// step throws, for example when pIds is empty and get(0) fails.
		String id=null;
		try {
			RestClient restClient = getRestClient(GET_MY_MATCHES + LoginUtil.getFacebookAccountId(context));
			doGet(restClient);
			String response = restClient.getResponse();
			RLog.e("Mymatches"+response);
			BaseParser<PotentialMatches> baseParser = new BaseParser<PotentialMatches>();
			PotentialMatches pMatches = baseParser.parse(response, PotentialMatches.class);
			RLog.e("Mymatches","MyMatches"+pMatches.pIds.size());
			// Concatenating with an empty string turns the element into a String, whatever its
			// type.
			id = ""+pMatches.pIds.get(0);
			
		} catch (Exception e) {
		
		}
		return id;
	}

	@Override
	public void blockProfile(String fbId) throws Exception {
		RLog.i("block addLikedProfiles","block addLikedProfiles");
		// Same request shape as addUserLikedProile, but sent to the dislike endpoint.
		RestClient restClient = getRestClient(BLOCK_PROFILE);
		restClient.addJsonParam("facebookId", LoginUtil.getFacebookAccountId(context));
		restClient.addJsonParam("potentialMatchId", fbId);
		doPost(restClient);
		RLog.e("Deleted "+ restClient.toString()); 
		
	}

}
