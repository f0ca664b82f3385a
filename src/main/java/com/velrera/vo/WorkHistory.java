/*
 * Plain holder for one job: employer, position, start date and location, all as text.
 */
package com.velrera.vo;

public class WorkHistory {

	public String employer;
	public String position;
	public String start_date;
	public String location;

}
