/*
 * Profile of one user as exchanged in JSON, which Util.getUSerBio fills from a Facebook Graph
 * user. Annotated fields map to JSON keys such as facebookId, userBirthday and aboutText, while
 * fields marked JsonIgnore are neither written nor read.
 */
package com.velrera.vo;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * POJO for user bio
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class UserBio {

	@JsonProperty("facebookId")
	public String fbID;

	@JsonIgnore
	public String middleName;

	@JsonProperty("firstName")
	public String firstName;

	@JsonIgnore
	public String name;

	@JsonProperty("lastName")
	public String lastName;

	/**
	 * Whole years as text; this is empty when the birthday is missing or cannot be parsed.
	 */
	@JsonProperty("age")
	public String age;

	@JsonProperty("userBirthday")
	public String birthday;

	/**
	 * Either "M" or "F" when the object is built by Util.getUSerBio.
	 */
	@JsonProperty("gender")
	public String gender;

	@JsonProperty("emailId")
	public String emailId;

	@JsonProperty("aboutText")
	public String bio;

	@JsonProperty("educationHistory")
	public String educationHistory;

	@JsonProperty("hometown")
	public String homeTown;

	@JsonIgnore
	public String lastAccountActivity;

	@JsonIgnore
	public String likeStatus;

	@JsonIgnore
	public String blockedTime;

	@JsonProperty("workHistory")
	public String workHistory;

	@JsonIgnore
	public String primaryProf;

	@JsonIgnore
	public String secondary;

	@JsonIgnore
	public String thirdProfile;

	@JsonIgnore
	public String instagram;

	@JsonIgnore
	public String linkedin;

	@JsonIgnore
	public String newBio;

	@JsonIgnore
	public String newInstagram;

	@JsonIgnore
	public String newLinkedin;
}
