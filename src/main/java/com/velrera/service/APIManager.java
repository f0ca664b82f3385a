package com.velrera.service;

import android.content.Context;
import android.os.AsyncTask;

import com.velrera.exception.Response;
import com.velrera.vo.EventContainer;
import com.velrera.vo.InterestContainer;
import com.velrera.vo.UserBio;

/**
 * Instructions: 1. Only one object at a time has to be executed. 2. A call back
 * handler need to be created and passed which returns the results
 * */
public class APIManager extends AsyncTask<Object, Void, Response> {

	/**
	 * onPostExecute runs exactly one of these per execution, on the thread AsyncTask uses for
	 * results.
	 */
	public interface APIResponse {
		void onCompleted(Response response);

		void onError(Response response);
	}

	public static final int REGISTER_USRE = 1;
	/**
	 * Add event that user supports.
	 */
	public static final int ADD_EVENT = 2;
	/**
	 * Add interest that user likes.
	 */
	public static final int ADD_INTEREST = 3;

	/**
	 * Update user current location.
	 */
	public static final int UPDATE_LOCATION = 4;

	/**
	 * Get potential matches from bliss
	 */
	public static final int GET_NEW_MATCHES = 5;

	/**
	 * Get user's matched list
	 */
	public static final int GET_MY_MATCHES = 6;

	/**
	 * Registering a user who did login with linkedin first time.
	 */
	public static final int ADD_LINKED_IN = 7;
	
	/**
	 * Registering a user who did login with instagram first time.
	 */
	public static final int ADD_INSTAGRAM = 8;
	
	/**
	 * Update a user profile
	 */
	public static final int UPDATE_USER_PROFILE = 9;
	
	/**
	 * Delete a user profile
	 */
	public static final int DELETE_USER_PROFILE = 10;
	
	public static final int LIKE_INTEREST = 11;
	
	/**
	 * Get Events
	 */
	public static final int GET_EVENTS = 12;
	
	/**
	 * Add liked profile
	 */
	public static final int ADD_LIKE_PROFILE = 13;

	private Context context;
	private APIResponse apriResponse;
	private int apiCode;

	/**
	 * apiRespnse must be non-null, since onPostExecute calls it without a check.
	 */
	public APIManager(Context context, APIResponse apiRespnse, int apiCode) {
		this.context = context;
		this.apriResponse = apiRespnse;
		setApiCode(apiCode);
	}

	@Override
	protected Response doInBackground(Object... params) {
		Response response;
		try {
			Service service = new ServiceImpl(context);
			switch (getApiCode()) {
			case REGISTER_USRE: {
				// params[0] must be a UserBio. A wrong type or an empty params throws inside the
				// try and arrives as onError.
				UserBio userinfo = (UserBio) params[0];
				service.registerUser(userinfo);
				break;
			}
			case ADD_EVENT:
				service.addEvent((EventContainer) params[0]);
				break;
			case ADD_INTEREST:
				service.addInterest((InterestContainer) params[0]);
				break;
			case UPDATE_LOCATION:
				service.updateLocation(params[0].toString(), params[1].toString());
				break;
			case GET_NEW_MATCHES: {
				// toString() accepts any object. A null params[0] throws NullPointerException,
				// which is reported through onError.
				String fbids = params[0].toString();
				service.getPotentialMatches(fbids);
			
				break;
			}
			case GET_MY_MATCHES:
				service.newGetMyMatches();
				break;
			case ADD_LINKED_IN:
				String userId = params[0].toString();
				service.registerLinkedInUser(userId);
				break;
			case ADD_INSTAGRAM:
				String instagramMessage = params[0].toString();
				service.registerInstagramUser(instagramMessage);
				break;
			case UPDATE_USER_PROFILE:
				UserBio userbio = (UserBio) params[0];
				service.updateUserInfo(userbio);
				break;
				
			case DELETE_USER_PROFILE:
				service.deleteUser();
				break;
			case LIKE_INTEREST:
				String interestLikeFBI = params[0].toString();
				service.likeInterest(interestLikeFBI);
				break;
			case GET_EVENTS:
				String fbId = params[0].toString();
				service.getUserEvents(fbId);
				break;
			case ADD_LIKE_PROFILE:
				service.addUserLikedProile(params[0].toString());
				break;

			}

			// A success Response is built only when the service call returns without throwing. Any
			// exception, including a cast failure, becomes Response(e).
			response = new Response();
		} catch (Exception e) {
			e.printStackTrace();
			response = new Response(e);
		}
		return response;
	}

	@Override
	protected void onPostExecute(Response response) {
		// isSucces alone decides which callback runs.
		if (response.isSucces()) {
			apriResponse.onCompleted(response);
		} else {
			apriResponse.onError(response);
		}
	}

	public int getApiCode() {
		return apiCode;
	}

	public void setApiCode(int apiCode) {
		this.apiCode = apiCode;
	}

}
