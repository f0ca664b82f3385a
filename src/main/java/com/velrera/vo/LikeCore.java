/*
 * Liked page reduced to its id and url JSON keys, stored as pageId and pageUrl; any other keys are
 * ignored.
 */
package com.velrera.vo;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class LikeCore {
	@JsonProperty("id")
	public String pageId;
	@JsonProperty("url")
	public String pageUrl;
}
