/*
 * Recipient, subject and body for Util.sendMail, which uses mails when it is set and toMail
 * otherwise.
 */
package com.velrera.vo;

public class MailData {

	public String toMail;
	public String subject;
	public String text;
	public String[] mails;
}
