/*
 * Holds a search count against a maximum, plus a string map, and renders the pair as text such as
 * "3 von 10"; isLimitReached compares the two numbers.
 */
package com.belbefen.onetrack.domains;

import java.util.HashMap;
import java.util.Map;

public class AgentWebServiceResponse {

	/**
	 * A default instance starts at 0 of 10, so it shows "0 von 10" and the limit is not reached.
	 */
	private int openSearchCount=0;
	private int openSearchCountMax=10;
	Map<String, String> map = new HashMap<String, String>();
	
	public AgentWebServiceResponse(){
		
	}
	
	public AgentWebServiceResponse(int count, int max,  Map<String, String> map){
		this.openSearchCount = count;
		this.openSearchCountMax = max;
		this.map = map;
	}
	
	public int getOpenSearchCount() {
		return openSearchCount;
	}
	public void setOpenSearchCount(int openSearchCount) {
		this.openSearchCount = openSearchCount;
	}
	public int getOpenSearchCountMax() {
		return openSearchCountMax;
	}
	public void setOpenSearchCountMax(int openSearchCountMax) {
		this.openSearchCountMax = openSearchCountMax;
	}
	public Map<String, String> getMap() {
		return map;
	}
	
	public String getTextOf(){
		String result = "";
		result = Integer.toString(openSearchCount);
		result += " von ";
		result += Integer.toString(openSearchCountMax);
		return result;
	}
	
	public String getTextLeft(){
		// Wraps getTextOf in parentheses with a leading space, e.g. count 3 and max 10 give " (3
		// von 10)".
		String result = " ("+getTextOf()+")";
		return result;
	}
	
	public boolean isLimitReached(){
		// Uses >=, so a count equal to the maximum already counts as reached: 10 of 10 returns
		// true, 9 of 10 false.
		return this.openSearchCount >= this.openSearchCountMax;
	}
}
