/*
 * One user event in JSON, with the eventUrl, facebookId and userEventId keys mapped to url, fbId
 * and eventId.
 */
package com.velrera.vo;

import org.codehaus.jackson.annotate.JsonProperty;

public class EventData {
	@JsonProperty("eventUrl")
	public String url;

	@JsonProperty("facebookId")
	public String fbId;

	@JsonProperty("userEventId")
	public String eventId;
}
