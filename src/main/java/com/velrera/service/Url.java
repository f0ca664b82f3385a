package com.velrera.service;

/**
 * Rest urls for connecting API
 * 
 */
public interface Url {
	/** Base URL; the system property app.baseUrl points it at another server. */
	String BASE_URL = System.getProperty("app.baseUrl", "http://203.0.113.10:8080/Bliss/");
	
	String GET_NEW_MATCHES = BASE_URL;
	
	String UPLOAD_PHOTO = BASE_URL + "fileUpload";

	/** Register user URL */
	String REGISTER_USER = BASE_URL + "user/register";

	/** Add event Url */
	String ADD_EVENT = BASE_URL + "user/addEvent";

	/** Add interest URL */
	String ADD_INTEREST = BASE_URL + "user/addInterest";

	/** Update location URL */
	String UPDATE_LOCATION = BASE_URL + "user/updateLocation";
	
	String ADD_LIKED_PROFILE = BASE_URL +"user/addPotentialMatch";
	

	/** Find posible matches URL */
	String GET_POTENTIONAL_MATCH = BASE_URL + "user/getPotentialMatches/";
	/** Find my matches */
	String GET_MY_MATCHES = BASE_URL + "user/getMyMatches/";
	String NEW_GET_MY_MATCHES = BASE_URL + "user/v2/getMyMatches/";

	/** Profile image download URL */
	String DOWNLOAD_FILE = BASE_URL + "user/userImageDownloadURL?";

	/** LINKED IN URL */
	String USER_LINKED_IN_URL = BASE_URL + "user/addLinkedIn";

	/** INSTAGRAM URL */
	String USER_INSTAGRAM_URL = BASE_URL + "user/addInstagram";

	String GET_USER_INTEREST=BASE_URL+"user/getUserInterests/";
	
	String LIKE_INTEREST=BASE_URL+"user/getUserInterests/";
	
	String DELETE_USER_ACCOUNT = BASE_URL+"user/deleteUser/";
	
	String ADD_USER_LIKED_EVENTS=BASE_URL+"user/addEvents";
	
	String ADD_USER_LIKED_INEREST=BASE_URL+"user/addInterests";
	
	String GET_USER_EVENTS=BASE_URL+"user/getUserEvents/";
	
	String REGISTER_DEVICE=BASE_URL+"user/registerDevice";
	
	String ADD_REL_EMAIL=BASE_URL+"user/addRelativeEmails";

	String BLOCK_PROFILE=BASE_URL+"user/dislikePotentialMatch";
}
