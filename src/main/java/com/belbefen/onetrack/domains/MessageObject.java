/*
 * Holds one message's title, text, id, show value, two button labels and a url, and derives a
 * lookup key from the id through msgKey.
 */
package com.belbefen.onetrack.domains;

public class MessageObject {

	/**
	 * Every String field starts as "" and show as 0, so a no-argument instance returns no null
	 * from its getters until a setter or constructor passes one in.
	 */
	private String title = "";
	private String text = "";
	private String mid = "";
	private int show = 0;
	private String functionButtonText = "";
	private String dismissButtonText = "";
	private String url = "";
	
	public MessageObject(){
		
	}
	
	/**
	 * This shorter constructor leaves functionButtonText and url at their "" defaults.
	 */
	public MessageObject(String title, String text, String mid, int show, String dismissButtonText){
		this.title = title;
		this.text = text;
		this.mid = mid;
		this.show = show;
		this.dismissButtonText = dismissButtonText;
	}
	
	public MessageObject(	String title, String text, String mid, int show, 
							String functionButtonText, String dismissButtonText, String url){
		this.title = title;
		this.text = text;
		this.mid = mid;
		this.show = show;
		this.functionButtonText = functionButtonText;
		this.dismissButtonText = dismissButtonText;
		this.url = url;
	}
	
	/**
	 * Prefixes the id with "msg", e.g. mid "42" gives "msg42"; a null mid set through a setter
	 * gives "msgnull" by Java string concatenation.
	 */
	public String msgKey(){
		return "msg"+mid;
	}
	
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getText() {
		return text;
	}
	public void setText(String text) {
		this.text = text;
	}
	public String getMid() {
		return mid;
	}
	public void setMid(String mid) {
		this.mid = mid;
	}
	public int getShow() {
		return show;
	}
	public void setShow(int show) {
		this.show = show;
	}

	public String getFunctionButtonText() {
		return functionButtonText;
	}

	public void setFunctionButtonText(String functionButtonText) {
		this.functionButtonText = functionButtonText;
	}

	public String getDismissButtonText() {
		return dismissButtonText;
	}

	public void setDismissButtonText(String dismissButtonText) {
		this.dismissButtonText = dismissButtonText;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
	
	
}
