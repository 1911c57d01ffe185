/*
 * Mutable holder whose getters and setters pair one-to-one with its fields. Numeric fields start
 * at -1 and references start at null until set. Byte arrays are stored and returned as the same
 * array objects the caller passed in.
 */
package com.ixvano.android.sdaiflib;

/**
 * One row of the smart device agent's devices provider, read by GetDeviceInformation.
 */
public class DeviceInfo {
	private String mName = null;
	/**
	 * -1 marks a value that was never set, as opposed to a real 0.
	 */
	private int mModelId = -1;
	private int mUniqueId = -1;
	private String mBdaddress = null;
	private int mState = -1;
	private int mFeature = -1;
	private int mExSensorType = -1;
	/**
	 * The byte-array fields keep the caller's array itself, so later changes by the caller show
	 * through the getters.
	 */
	private byte[] mIllumination = null;
	private byte[] mVibration = null;
	private byte[] mBeep = null;
	private byte[] mDuration = null;

	public String getName(){
		return mName;
	}

	public void setName(String name){
		mName = name;
	}

	public int getModelId(){
		return mModelId;
	}

	public void setModelId(int modelId){
		mModelId = modelId;
	}

	public int getUniqueId(){
		return mUniqueId;
	}

	public void setUniqueId(int uniqueId){
		mUniqueId = uniqueId;
	}

	public String getBdaddress(){
		return mBdaddress;
	}

	public void setBdaddress(String bdaddress){
		mBdaddress = bdaddress;
	}

	public int getState(){
		return mState;
	}

	public void setState(int state){
		mState = state;
	}

	public int getFeature(){
		return mFeature;
	}

	public void setFeature(int feature){
		mFeature = feature;
	}

	public int getExSensorType(){
		return mExSensorType;
	}

	public void setExSensorType(int exSensorType){
		mExSensorType = exSensorType;
	}

	public byte[] getIllumination(){
		return mIllumination;
	}

	public void setIllumination(byte[] illumination){
		mIllumination = illumination;
	}

	public byte[] getVibration(){
		return mVibration;
	}

	public void setVibration(byte[] vibration){
		mVibration = vibration;
	}

	public byte[] getBeep(){
		return mBeep;
	}

	public void setBeep(byte[] beep){
		mBeep = beep;
	}

	public byte[] getDuration(){
		return mDuration;
	}

	public void setDuration(byte[] duration){
		mDuration = duration;
	}
}
