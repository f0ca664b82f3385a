/*
 * Event read from JSON by Jackson. The start_time key fills startTime, the other fields map by
 * name, and unknown keys are skipped.
 */
package com.velrera.vo;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Event {

	public String location;
	public String timezone;
	public String name;
	@JsonProperty("start_time")
	public String startTime;
	public String id;

}
