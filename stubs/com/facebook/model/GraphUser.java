// Stand-in for the Facebook SDK 3 class GraphUser, used because the SDK is not served by any registry here.
package com.facebook.model;

/**
 * A user as the me request answers it. Getters return null for fields the answer lacks.
 */
public interface GraphUser {

	String getId();

	String getName();

	String getFirstName();

	String getMiddleName();

	String getLastName();

	String getBirthday();

	/**
	 * Any field of the answer by its Graph name, e.g. "email", "bio", "gender", "updated_time".
	 */
	Object getProperty(String propertyName);
}
