/*
 * Public mutable fields that the send classes share. Each field starts at a default that clear()
 * restores, so one instance can be reused for another send.
 */
package com.ixvano.android.sdaiflib;

/**
 * SendMail、SendNotification、SendSchedule、SendOtherに共通の送信データクラスです。
 */
public class SendBase {
	/** 表示名（日本語） */
	public String mDispNameJa = null;
	/** 表示名（英語） */
	public String mDispNameEn = null;
	/** 通知ID（0～65535、-1は未設定） */
	public int mNotificationID = -1;
	/** カテゴリID（0～65535、-1は未設定） */
	public int mCategoryID = -1;
	/** 着信音 */
	public String mRingtone = null;
	/** イルミネーションパターン */
	public byte[] mIllumination = null;
	/** バイブレーションパターン */
	public byte[] mVibration = null;
	/** ビープパターン */
	public byte[] mBeep = null;
	/** 鳴動時間 */
	public byte[] mDuration = null;
	/** trueの時mDeviceIDを送信 */
	public boolean deviceID_flag = false;
	/** 送信先デバイスID */
	public int mDeviceID = -1;
	/** 送信先デバイスUID */
	public Integer mDeviceUID = null;

	/**
	 * 現在登録されている値をクリアする。
	 */
	public void clear(){
		// Each field gets back its declared initial value: -1 for the ids, false for the flag and
		// null for everything else, including mDeviceUID.
		mDispNameJa = null;
		mDispNameEn = null;
		mNotificationID = -1;
		mCategoryID = -1;
		mRingtone = null;
		mIllumination = null;
		mVibration = null;
		mBeep = null;
		mDuration = null;
		deviceID_flag = false;
		mDeviceID = -1;
		mDeviceUID = null;
	}
}
