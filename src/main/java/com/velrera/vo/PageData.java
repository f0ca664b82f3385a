/*
 * Page read by Jackson that keeps likes, id, link (stored as pageLink) and name. The likes count
 * is held as text, and unknown keys are skipped.
 */
package com.velrera.vo;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PageData {
	@JsonProperty("likes")
	public String likes;

	@JsonProperty("id")
	public String id;

	@JsonProperty("link")
	public String pageLink;

	@JsonProperty("name")
	public String name;

}
