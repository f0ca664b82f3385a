package com.velrera.profile;

/**
 * Source of the Facebook id a fragment works with.
 */
public interface FragmentCommunicator {

	/**
	 * Get fbId 
	 * @return fbId
	 */
	public String getFbID();
	
}
