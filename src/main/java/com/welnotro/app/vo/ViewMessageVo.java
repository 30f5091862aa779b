/*
 * Six public strings, among them pmid, plid and dataline, with no behaviour.
 */
package com.welnotro.app.vo;

public class ViewMessageVo {


	public  String pmid;
 	public String subject;
	public String dataline;
	public String author;
	public String authorid;
	public String plid;
}
