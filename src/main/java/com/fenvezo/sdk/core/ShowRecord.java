/*
 * Holds the markup key that AdWebView.refreshHtml writes into its iframe, and a show time in
 * milliseconds that stays 0 until the first refresh.
 */
package com.fenvezo.sdk.core;

public class ShowRecord {

	private String key = "";
	private long lastShowTime = 0;
	
	public ShowRecord(String key){
		this.key = key;
	}
	
	public String getKey() {
		return key;
	}
	public void setLastShowTime(long time){
		lastShowTime = time;
	}
	public long getLastShowTime(){
		return lastShowTime;
	}
	@Override
	public String toString() {
		return key+" [lastShowTime:]"+lastShowTime;
	}
}
