package com.velrera.vo;

/**
 * POJO for albums
 */
public class Album
{
	/**
	 * No annotations, so JSON keys must equal these field names.
	 */
	public String	id;
	public String	photoId;
	public String	name;
}
