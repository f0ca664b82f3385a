/*
 * Interest or like record that binds the id, pageUrl, pageId and facebookId JSON keys to idlike,
 * pageurl, likepageId and fbId.
 */
package com.velrera.vo;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * POJO for interest & Likes
 * 
 */
public class UserLikeInterest {

	@JsonProperty("id")
	public String idlike;

	@JsonProperty("pageUrl")
	public String pageurl;

	@JsonProperty("pageId")
	public String likepageId;

	@JsonProperty("facebookId")
	public String fbId;
}
