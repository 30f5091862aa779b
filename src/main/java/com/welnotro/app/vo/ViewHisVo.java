/*
 * Public-field record of fid, tid, subject, and replies and views kept as strings. It also holds a
 * long time and author details.
 */
package com.welnotro.app.vo;

public class ViewHisVo{

	public String fid;
	public String tid;
	public String typeName;
	public String subject;
	public String postData;
	public String highlight;
	public long time;
	public String replies;
	public String views;
	public String uid;
	public String author;

}
