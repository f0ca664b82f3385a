/*
 * Turns profile JSON responses into value objects. The list methods take one array out of the root
 * object, turn it back into text and hand it to BaseParser for Jackson mapping. The work and
 * education parsers walk their arrays by hand and fill in empty strings for optional fields.
 */
package com.velrera.parser;

import com.velrera.vo.EducationHistory;
import com.velrera.vo.HomeTown;
import com.velrera.vo.UserBio;
import com.velrera.vo.UserLikes;
import com.velrera.vo.UserMatch;
import com.velrera.vo.WorkHistory;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProfileParser {

	/**
	 * Fills the given object in place rather than returning a new one; optString leaves an empty
	 * string for any missing key.
	 */
	public void updateUserBio(UserBio userBio, String response)
			throws Exception {
		JSONObject root = new JSONObject(response);
		userBio.linkedin = root.optString("linkedInURL");
		userBio.instagram = root.optString("instagramURL");
		userBio.emailId = root.optString("email");
	}

	/**
	 * Throws if the root lacks a userProfiles array; an empty array gives an empty list.
	 */
	public List<UserBio> parsePotentialMatches(String response) throws Exception{
		JSONObject root = new JSONObject(response);
		BaseParser<UserBio> baseParser = new BaseParser<UserBio>();
		return baseParser.parseList(
				root.getJSONArray("userProfiles").toString(), UserBio.class);
	}
	
	public List<UserLikes> parseUserLikes(String response) throws Exception{
		JSONObject root = new JSONObject(response);
		BaseParser<UserLikes> baseParser = new BaseParser<UserLikes>();
		return baseParser.parseList(root.getJSONArray("data").toString(), UserLikes.class);
	}
	
	/**
	 * Reads the same userProfiles array as parsePotentialMatches, but maps each entry to
	 * UserMatch.
	 */
	public List<UserMatch> parsePotentialMatche(String response) throws Exception{
		JSONObject root = new JSONObject(response);
		BaseParser<UserMatch> baseParser = new BaseParser<UserMatch>();
		return baseParser.parseList(
				root.getJSONArray("userProfiles").toString(), UserMatch.class);
	}
	
	public List<UserLikes> parseUserFriendsList(String response) throws Exception{
		JSONObject root = new JSONObject(response);
		BaseParser<UserLikes> baseParser = new BaseParser<UserLikes>();
		return baseParser.parseList(
				root.getJSONArray("data").toString(), UserLikes.class);
	}
	public List<WorkHistory> parseWorkHistories(String response) throws Exception {
		JSONObject root  = new JSONObject(response);
		JSONArray rootArray = root.getJSONArray("work");
		List<WorkHistory> works = new ArrayList<WorkHistory>();
		JSONObject obj;
		WorkHistory wHistory;
		for (int i = 0; i < rootArray.length(); i++) {
			obj = rootArray.getJSONObject(i);
			wHistory = new WorkHistory();
			// start_date and employer.name are required, and getString throws when they are
			// missing; position and location may be absent, in which case they become empty
			// strings.
			wHistory.start_date = obj.getString("start_date");
			wHistory.employer = obj.getJSONObject("employer").getString("name");
			if (obj.has("position")) {
				wHistory.position = obj.getJSONObject("position").getString("name");
			} else {
				wHistory.position = "";
			}

			if (obj.has("location")) {
				wHistory.location = obj.getJSONObject("location").getString("name");
			} else {
				wHistory.location = "";
			}
			works.add(wHistory);
		}
		return works;
	}

	public List<EducationHistory> parseEducationHistories(String response) throws Exception {
		JSONObject root  = new JSONObject(response); 
		JSONArray rootArray = root.getJSONArray("education");
		List<EducationHistory> education = new ArrayList<EducationHistory>();
		JSONObject obj;
		EducationHistory eHistory;
		for (int i = 0; i < rootArray.length(); i++) {
			obj = rootArray.getJSONObject(i);
			eHistory = new EducationHistory();
			// type and school.name are required; year is an object whose name is used, or an empty
			// string when it is absent.
			eHistory.type = obj.getString("type");
			eHistory.school = obj.getJSONObject("school").getString("name");
			if (obj.has("year")) {
				eHistory.year = obj.getJSONObject("year").getString("name");
			} else {
				eHistory.year = "";
			}
			education.add(eHistory);
		}
		return education;
	}
	
	/**
	 * The hometown object must exist; BaseParser.parse maps it to one HomeTown.
	 */
	public HomeTown parseHomeTown(String response)throws Exception{
		JSONObject root = new JSONObject(response);
		BaseParser<HomeTown> baseParser = new BaseParser<HomeTown>();
		return baseParser.parse(root.getJSONObject(
				"hometown").toString(), HomeTown.class);
	}
}
