/*
 * Like entry reduced to its id key; Jackson skips any other key that is present.
 */
package com.velrera.vo;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * POJO for likes
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class UserLikes {

	@JsonProperty("id")
	public String id;

}
