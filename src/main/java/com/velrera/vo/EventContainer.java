/*
 * Pairs a user's facebookId with that user's list of userEvents entries for JSON.
 */
package com.velrera.vo;

import java.util.List;

import org.codehaus.jackson.annotate.JsonProperty;

public class EventContainer {
	@JsonProperty("facebookId")
	public String fbId;

	@JsonProperty("userEvents")
	public	List<EventData> userEvents;
}
