/*
 * Holds one visited page, its id, visit time, title and address, set and read through plain
 * getters and setters, as DBManager.AddHistory stores and GetOneHistory returns it.
 */
package com.mivevio.vo;

/**
 * One visited web address, as WebPrinter stores it.
 */
public class History {

	private int id;
	private String time;
	private String title;
	private String url;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
