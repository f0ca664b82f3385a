/*
 * JSON record of a user event that binds the userEventId, eventUrl, id and facebookId keys to
 * these four fields.
 */
package com.velrera.vo;

import org.codehaus.jackson.annotate.JsonProperty;

public class FindUserEvents {
	@JsonProperty("userEventId")
	public String userEventId;

	@JsonProperty("eventUrl")
	public String eventurl;

	@JsonProperty("id")
	public String Id;

	@JsonProperty("facebookId")
	public String fbId;
}
