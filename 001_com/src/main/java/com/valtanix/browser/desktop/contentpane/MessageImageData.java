package com.valtanix.browser.desktop.contentpane;

/**
 * An image of a message as the Velocity templates show it: its element id, source URI,
 * alternate text, title, path on disk and display width.
 */
public class MessageImageData {

	private String id;
	private String src;
	private String alt;
	private String title;
	private String filePath;
	private int width;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getSrc() {
		return src;
	}

	public void setSrc(String src) {
		this.src = src;
	}

	public String getAlt() {
		return alt;
	}

	public void setAlt(String alt) {
		this.alt = alt;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}
}
