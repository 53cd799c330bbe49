package com.mivevio.vo;

/**
 * Plain value object; the fields are package-private, so classes in com.mivevio.vo can also read them
 * directly.
 */
public class Models {

	int id;
	String modelsId;
	String remarks;
	int Mheight;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getModelsId() {
		return modelsId;
	}

	public void setModelsId(String modelsId) {
		this.modelsId = modelsId;
	}

	public String getRemarks() {
		return remarks;
	}

	public void setRemarks(String remarks) {
		this.remarks = remarks;
	}

	public int getMheight() {
		return Mheight;
	}

	public void setMheight(int mheight) {
		this.Mheight = mheight;
	}

}
