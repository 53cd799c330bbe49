/*
 * Holds one printer configuration as a plain bean: store name, an id string, an image source with
 * its upload flag, remarks, paper size and print mode. Every field is private and reached only
 * through its getter and setter, which check or convert nothing, so any range for the int codes is
 * up to callers.
 */
package com.mivevio.vo;

public class PrinterSets {
	private int id;
	private String storeName;
	private String mId;
	private String imgSrc;// 图片源
	private int imgUpFlag;// 图片上传标志
	private String remarks;
	private int paperSize; // 打印纸张大小
	private int printMode; // 打印模式

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getStoreName() {
		return storeName;
	}

	public void setStoreName(String storeName) {
		this.storeName = storeName;
	}

	public String getmId() {
		return mId;
	}

	public void setmId(String mId) {
		this.mId = mId;
	}

	public String getImgSrc() {
		return imgSrc;
	}

	public void setImgSrc(String imgSrc) {
		this.imgSrc = imgSrc;
	}

	public int getImgUpFlag() {
		return imgUpFlag;
	}

	public void setImgUpFlag(int imgUpFlag) {
		this.imgUpFlag = imgUpFlag;
	}

	public String getRemarks() {
		return remarks;
	}

	public void setRemarks(String remarks) {
		this.remarks = remarks;
	}

	public int getPaperSize() {
		return paperSize;
	}

	public void setPaperSize(int paperSize) {
		this.paperSize = paperSize;
	}

	public int getPrintMode() {
		return printMode;
	}

	public void setPrintMode(int printMode) {
		this.printMode = printMode;
	}
}
