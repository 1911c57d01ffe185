/*
 * Builds a received-mail notice and broadcasts it to the agent's receiver. The setters reject null
 * or empty strings and negative times. send(address, time) sets the two required fields and then
 * calls send(), which packs the stored fields and those inherited from SendBase into extras and
 * sends an explicit broadcast. clear resets both sets of fields so that the object can be reused.
 */
package com.ixvano.android.sdaiflib;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class SendMail extends SendBase {

    private static final String Tag = "SDALib_Mail";
	private static final String ACTION_SUFFIX = ".sda.action.RECEIVED_MAIL";
    public String mTitle;
	public String mText;
	public String mAddress;
	public String mSendUser;
	public long mReceiveTime;
	private Context mContext;
	/**
	 * Local codes: 2305 for a rejected address and 2306 for a rejected receive time.
	 */
	private static final int RESULT_PARAM_ADDRESS_NG = ErrorCode.LOCAL_ERROR+1;
	private static final int RESULT_PARAM_RECEIVETIME_NG = ErrorCode.LOCAL_ERROR+2;	

	public SendMail(){
		mTitle = null;
		mText = null;
		mAddress = null;
		mSendUser = null;
		mReceiveTime = -1;
		mContext = null;
	}
	

	public SendMail(Context context){
		mTitle = null;
		mText = null;
		mAddress = null;
		mSendUser = null;
		mReceiveTime = -1;
		mContext = context;
	}
	
	
	public boolean setTitle(String client_title){
		if(client_title == null || client_title.equals("")){
			return false;
		}
		mTitle = client_title;
		return true;
	}

	
    public boolean setText(String client_text){
		if(client_text == null || client_text.equals("")){
			return false;
		}
		mText = client_text;
		return true;
	}
	

	public boolean setAddress(String client_address){
		if(client_address == null || client_address.equals("")){
			return false;
		}
		mAddress = client_address;
		return true;
	}
	

	public boolean setSendUser(String client_sendUser){
		if(client_sendUser == null || client_sendUser.equals("")){
			return false;
		}
		mSendUser = client_sendUser;
		return true;
	}
	
	/**
	 * Zero is accepted and only negative values are refused; -1 marks an unset time.
	 */
	public boolean setReceiveTime(long client_receiveTime){
		if(client_receiveTime < 0){
			return false;
		}
		mReceiveTime = client_receiveTime;
		return true;
	}
	
    /**
     * Returns early on the first bad argument. A valid address is still stored when the time then
     * fails.
     */
    public int send(String address, long receiveTime){
		if(setAddress(address) == false){
			return RESULT_PARAM_ADDRESS_NG;
		}
		if(setReceiveTime(receiveTime) == false){
			return RESULT_PARAM_RECEIVETIME_NG;
		}
		return send();
	}


	/**
	 * Needs only a context to send: address and time go out even when unset, as null and -1. Every
	 * other field is added only when it is non-empty, in range or flagged.
	 */
	public int send(){
		
		if(mContext == null){

			return ErrorCode.RESULT_CONTEXT_NG;
		}
		
		// Action and extra keys come from the caller's package name; a caller package a.b yields
		// a.b.sda.action.RECEIVED_MAIL and a.b.sda.extra.TITLE.
		Intent received_mail = new Intent(mContext.getPackageName()+ACTION_SUFFIX);
		received_mail.setClassName(Define.SDA_PACKAGE, Define.SDA_RECEIVER);
		

		received_mail.putExtra(makeExtraName("MAIL_ADDRESS"), mAddress);
		received_mail.putExtra(makeExtraName("RECEIVED_TIME"), mReceiveTime);
		
		if(mDispNameJa != null && !mDispNameJa.equals("")){
			received_mail.putExtra(makeExtraName("NAME_JA"), mDispNameJa);
		}
		
		if(mDispNameEn != null && !mDispNameEn.equals("")){
			received_mail.putExtra(makeExtraName("NAME_EN"), mDispNameEn);
		}
		
		if(mTitle != null && !mTitle.equals("")){
			received_mail.putExtra(makeExtraName("TITLE"), mTitle);
		}
		
		if(mText != null && !mText.equals("")){
			received_mail.putExtra(makeExtraName("TEXT"), mText);
		}
		
		if(mSendUser != null && !mSendUser.equals("")){
			received_mail.putExtra(makeExtraName("NAME"), mSendUser);
		}
		
		// IDs from 0 to LOCAL_ID_MAX inclusive are sent; 65536 or -1 is dropped silently, with no
		// error code.
		if(mNotificationID >= 0 && mNotificationID <= Define.LOCAL_ID_MAX){
			received_mail.putExtra(makeExtraName("NOTIFICATION_ID"), mNotificationID);
		}
		
		if(mCategoryID >= 0 && mCategoryID <= Define.LOCAL_ID_MAX){
			received_mail.putExtra(makeExtraName("NOTIFICATION_CATEGORY_ID"), mCategoryID);
		}
		
		if(mRingtone != null){
			received_mail.putExtra(makeExtraName("RINGTONE"), mRingtone);
		}
		
		if(mIllumination != null){
			received_mail.putExtra(makeExtraName("ILLUMINATION"), mIllumination);
		}

		if(mVibration != null){
			received_mail.putExtra(makeExtraName("VIBRATION"), mVibration);
		}
		
		if(mDuration != null){
			received_mail.putExtra(makeExtraName("DURATION"), mDuration);
		}
		
		// Sent only when deviceID_flag is set, whatever mDeviceID holds.
		if(deviceID_flag == true){
			received_mail.putExtra(makeExtraName("DEVICE_ID"), mDeviceID);
		}
		
		if(mDeviceUID != null){
			received_mail.putExtra(makeExtraName("DEVICE_UID"), mDeviceUID);
		}
		
        // Logs the intent and all its extras, including address and text, at debug level.
        Log.d(Tag, received_mail.toString());
        if(received_mail.getExtras() != null) Log.d(Tag, received_mail.getExtras().toString());
        
		mContext.sendBroadcast(received_mail);
		
		return ErrorCode.RESULT_OK;
	}

	/**
	 * Calls super.clear first, then restores this class's fields to the constructor defaults.
	 * mContext is kept, so send still works afterwards.
	 */
	@Override
	public void clear(){

		super.clear();
		mTitle = null;
		mText = null;
		mAddress = null;
		mSendUser = null;
		mReceiveTime = -1;
	}

	/**
	 * Dereferences mContext, so it is called only from send after the context check.
	 */
	private String makeExtraName(String extra_parts){

		return mContext.getPackageName() + ".sda.extra." + extra_parts;
	}
	
}
