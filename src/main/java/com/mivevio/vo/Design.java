package com.mivevio.vo;

/**
 * One element of a ticket design: its list index, type (0 text, 1 picture, 2 bar code, 3 filled
 * bar, 4 2D code), text size, position, size, contents and the template it belongs to.
 */
public class Design {

	private int index;
	private int type;
	private float textsize;
	private float x;
	private float y;
	private int w;
	private int h;
	private String contents;
	private String modelsId;

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public float getTextsize() {
		return textsize;
	}

	public void setTextsize(float textsize) {
		this.textsize = textsize;
	}

	public float getX() {
		return x;
	}

	public void setX(float x) {
		this.x = x;
	}

	public float getY() {
		return y;
	}

	public void setY(float y) {
		this.y = y;
	}

	public int getW() {
		return w;
	}

	public void setW(int w) {
		this.w = w;
	}

	public int getH() {
		return h;
	}

	public void setH(int h) {
		this.h = h;
	}

	public String getContents() {
		return contents;
	}

	public void setContents(String contents) {
		this.contents = contents;
	}

	public String getModelsId() {
		return modelsId;
	}

	public void setModelsId(String modelsId) {
		this.modelsId = modelsId;
	}
}
