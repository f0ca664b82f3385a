/*
 * Candidate match that carries every UserBio field plus three image paths, three relative email
 * addresses and a distance, each bound to its JSON key; unknown keys are ignored.
 */
package com.velrera.vo;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * potential match POJO
 * 
 */

@JsonIgnoreProperties(ignoreUnknown = true)
public class UserMatch extends  UserBio {

	@JsonProperty("imagePath1")
	public String profileImg;

	@JsonProperty("imagePath2")
	public String profileSecond;

	@JsonProperty("imagePath3")
	public String profileThird;

	@JsonProperty("relativeEmail1")
	public String relEmail1;

	@JsonProperty("relativeEmail2")
	public String relEmail2;

	@JsonProperty("relativeEmail3")
	public String relEmail3;
	
	/**
	 * Distance held as text; Util.calculateDiastance turns it into a label such as "13 miles
	 * away".
	 */
	@JsonProperty("distance")
	public String distance;
	
	
}
