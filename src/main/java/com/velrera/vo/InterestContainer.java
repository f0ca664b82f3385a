/*
 * Pairs a user's facebookId with the userInterests list of UserLikeData entries for JSON.
 */
package com.velrera.vo;

import java.util.List;

import org.codehaus.jackson.annotate.JsonProperty;

public class InterestContainer {
	@JsonProperty("facebookId")
	public String fbId;

	@JsonProperty("userInterests")
	public List<UserLikeData> userInterest;
}
