package com.evvitix.yuexin.model;

/**
 * Plain holder for one area row with an id, name, parent id, sort number and used flag, all set
 * through setters, with no parceling or checks.
 */
public class Area {
	/* *
	 * 地区ID
	 * */
	private int AID;
	/* *
	 * 地区名称
	 * */
	private String AName;
	/* *
	 * 父地区ID
	 * */
	private int ParentID;
	/* *
	 * 排序
	 * */
	private int Num;
	/* *
	 * 是否使用
	 * */
	private int IsUsed;

	public int getAID() {
		return AID;
	}

	public void setAID(int aID) {
		AID = aID;
	}

	public String getAName() {
		return AName;
	}

	public void setAName(String aName) {
		AName = aName;
	}

	public int getParentID() {
		return ParentID;
	}

	public void setParentID(int parentID) {
		ParentID = parentID;
	}

	public int getNum() {
		return Num;
	}

	public void setNum(int num) {
		Num = num;
	}

	/**
	 * IsUsed is an int rather than a boolean, so nothing here limits the values it may take.
	 */
	public int getIsUsed() {
		return IsUsed;
	}

	public void setIsUsed(int isUsed) {
		IsUsed = isUsed;
	}
}
