package com.velrera.vo;

/**
 * Holds the login user object 
 * 
 */
public class UserObject {

	/**
	 * A single shared instance, so every caller reads and writes the same object.
	 */
	public static UserBio userBio=new UserBio();
	
}
