/*
 * One liked page in JSON with the pageUrl, facebookId and pageId keys; the page id is stored in
 * the field named eventId.
 */
package com.velrera.vo;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * POJO container
 * 
 */
public class UserLikeData {

	@JsonProperty("pageUrl")
	public String url;

	@JsonProperty("facebookId")
	public String fbId;

	@JsonProperty("pageId")
	public String eventId;
}
