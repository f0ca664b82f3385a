package com.velrera.service;

import com.velrera.vo.EventContainer;
import com.velrera.vo.InterestContainer;
import com.velrera.vo.UserBio;

/**
 * Interface which entertains all Web service calls.
 * */
public interface Service {
	/*User Related Methods*********************************************************************************************************************************/
	/**
	 * Registers the user in the application.
	 * @param user -- UserBio object will send the basic information of user.  
	 * @throws Exception -- {@link RestException}
	 */
	public void registerUser(UserBio user) throws Exception;

	/**
	 * Update user basic information.
	 * @param user
	 * @throws Exception
	 */
	public void updateUserInfo(UserBio user) throws Exception;

	/**Upload a user photo to server
	 * @param filePath
	 * @param photoId
	 * @throws Exception
	 */
	public void uploadUserPhoto(String filePath, String photoId)throws Exception;

	/** Parents email to direct invite.
	 * @param parentEmail
	 * @throws Exception
	 */
	public void addRelatieveEmail(String parentEmail)throws Exception;

	/** Register a user with Linkedin account informaion
	 * @param message
	 * @throws Exception
	 */
	public void registerLinkedInUser(String message) throws Exception;
	
	/** Register a user with Instagram account informaion
	 * @param instaMessage
	 * @throws Exception
	 */
	public void registerInstagramUser(String instaMessage) throws Exception;
	
	/*Interest Related Methods****************************************************************************************************************************/
	/**
	 * Add interest with Facebook info and description.
	 * @param container -- {@link InterestContainer} object contains the description and facebook info of interest.
	 * @throws Exception
	 */
	public void addInterest(InterestContainer container) throws Exception;

	/**
	 * Add a list of interest that a user like to offer to potential matches
	 * @param container -- {@link InterestContainer} object contains the description and facebook info of interest.
	 * @throws Exception
	 */
	public void addUserLikedInterest(InterestContainer container) throws Exception;

	/*Events Related Methods****************************************************************************************************************************/

	/**
	 * Add Events information
	 * @param eventContainer -- {@link EventContainer} object contains the description and facebook info of Event.
	 * @throws Exception
	 */
	public void addEvent(EventContainer eventContainer) throws Exception;

	/**
	 * Add events that user likes to offer to potential matches.
	 * @param eventContainer -- {@link EventContainer} object contains the description and facebook info of Event.
	 * @throws Exception
	 */
	public void addUserLikedEvents(EventContainer eventContainer) throws Exception;

	
	/*Matching Methods****************************************************************************************************************************/
	public void getPotentialMatches(String  fbids) throws Exception;
	/**
	 * APIManager's GET_MY_MATCHES calls this method, not getMyMatches. Failure is reported only by
	 * throwing.
	 */
	public void newGetMyMatches() throws Exception;

	/**
	 * This call declares no checked exception and returns its value directly.
	 */
	public String getMatchesFBId();

	/**
	 * APIManager's LIKE_INTEREST passes params[0].toString() here, so the id arrives as the string
	 * form of the caller's object.
	 */
	public void likeInterest(String intrestId) throws Exception;

	public void getMyMatches() throws Exception;
	
	
	/*Misc Methods****************************************************************************************************************************/
	/**
	 * Update user current location on an active bliss user
	 * @param lat
	 * @param lang
	 * @throws Exception
	 */
	public void updateLocation(String lat, String lang)throws Exception;
	
	/**
	 * Registers the device id.
	 * @param deviceId
	 * @throws Exception
	 */
	void registerDevice(String deviceId) throws Exception;
	
	/**
	 * Delete user
	 * @throws Exception
	 */
	public void deleteUser() throws Exception;

	/**
	 * @param fbid
	 * @throws Exception
	 */
	public void getUserEvents(String fbid) throws Exception;

	public void addUserLikedProile(String matchedProfileFbids) throws Exception;

	public void blockProfile(String fbId) throws Exception;

}
