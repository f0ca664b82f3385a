/*
 * Plain holder for one school entry: school name, type and year, all as text.
 */
package com.velrera.vo;

public class EducationHistory {

	public String school;
	public String type;
	public String year;

}
