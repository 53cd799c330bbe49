/*
 * Links one relation id to three table type ids, kept as plain ints with a getter and setter for
 * each and no checks. A field that is never set keeps Java's default of 0.
 */
package com.mivevio.vo;

public class TableRelation {

	private int id;
	private int RelationID;
	private int tableTypeId1;
	private int tableTypeId2;
	private int tableTypeId3;
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getTableTypeId1() {
		return tableTypeId1;
	}
	public void setTableTypeId1(int tableTypeId1) {
		this.tableTypeId1 = tableTypeId1;
	}
	public int getRelationID() {
		return RelationID;
	}
	public void setRelationID(int relationID) {
		RelationID = relationID;
	}
	public int getTableTypeId2() {
		return tableTypeId2;
	}
	public void setTableTypeId2(int tableTypeId2) {
		this.tableTypeId2 = tableTypeId2;
	}
	public int getTableTypeId3() {
		return tableTypeId3;
	}
	public void setTableTypeId3(int tableTypeId3) {
		this.tableTypeId3 = tableTypeId3;
	}
	
	
}
