/*
 * Home town as read by Jackson: only the id and name keys are kept, and any other keys in the
 * object are ignored.
 */
package com.velrera.vo;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * POJO for home town details
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class HomeTown {

	@JsonProperty("id")
	public String id;
	@JsonProperty("name")
	public String name;

}
