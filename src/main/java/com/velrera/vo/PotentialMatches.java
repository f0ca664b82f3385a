/*
 * Reads the potentialMatchIds array into a list of numeric user ids; any other keys in the
 * response are ignored.
 */
package com.velrera.vo;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * POJO for potential matches
 * 
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PotentialMatches {

	@JsonProperty("potentialMatchIds")
	public List<Long> pIds;
}
