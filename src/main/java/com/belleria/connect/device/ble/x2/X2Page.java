/*
 * Serializable description of a page: its field list, its layout type, a name, and a visibility
 * status in which 0 means hidden.
 */
package com.belleria.connect.device.ble.x2;

import java.io.Serializable;
import java.util.ArrayList;

public class X2Page implements Serializable {
	private ArrayList<X2PageField> mDataList;
	private PAGE_TYPE mType;
	private String mName;
	private int mStatus;
	/**
	 * Set to 0 by the constructor. This class only reads it.
	 */
	private int mMainPageStatus;

	public enum PAGE_TYPE { DATA_1, DATA_11, DATA_111, DATA_1111, DATA_1112, DATA_212, DATA_1122, DATA_2112, DATA_1222, DATA_2222,
		ELEVATION_0, ELEVATION_1, ELEVATION_2, MAP_0, MAP_1, MAP_2, TRAINING_0, TRAINING_1, TRAINING_2
	}

	public X2Page(ArrayList<X2PageField> dataList, PAGE_TYPE type, String name, int status) {
		mDataList = dataList;
		mMainPageStatus = 0;
		mType = type;
		mName = name;
		mStatus = status;
	}

	public ArrayList<X2PageField> getFieldList() {
		return mDataList;
	}

	public int getMainPageStatus() {
		return mMainPageStatus;
	}

	public PAGE_TYPE getType() {
		return mType;
	}

	public String getName() {
		return mName;
	}

	/**
	 * Any status other than 0 counts as shown, including constructor values other than 1.
	 */
	public boolean isHide() {
		return mStatus == 0;
	}

	public void setFieldList(ArrayList<X2PageField> dataList) {
		mDataList = dataList;
	}

	public void setType(PAGE_TYPE type) {
		mType = type;
	}

	public void setName(String name) {
		mName = name;
	}

	public void setHide(boolean hide) {
		// Stores 0 for hidden and 1 for shown, replacing any other value given to the constructor.
		mStatus = hide ? 0 : 1;
	}
}
