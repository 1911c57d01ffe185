package com.ixvano.android.sdaiflib;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * ユーザへの通知に関する送信データクラスです。
 */
public class SendNotification extends SendBase {
	private final static String Tag = "SDALib_Notification";
	
	//////////////// Generic Notification ///////////////////
    private final static String ACTION_SUFFIX = ".sda.action.NOTIFICATION";
	/** 通知タイトル */
    public String mTitle = null;
	/** 通知内容 */
	public String mText = null;
	/** 通知アイコン */
	public int mIcon = 0;
	
	private Context mContext = null;

	/**
	 * コンストラクタ
	 */
	public SendNotification() {
		mContext = null;
	}

	/**
	 * コンストラクタ
	 * @param context コンテキスト
	 */
	public SendNotification(Context context) {
		mContext = context;
	}
    
    /**
     * 値の登録
     * 
     * タイトルの登録をします。nullや""は指定できません。
     * @param title タイトル
     * @return falseは失敗
     */
	public boolean setTitle(String title){
        if( title == null || title.equals("") ) return false;
        mTitle = title;
        return true;
	}

    /**
     * 値の登録
     * 
     * 通知内容を登録します。null、""は指定できません。
     * @param text 通知内容
     * @return falseは失敗
     */
	public boolean setText(String text){
        if( text == null || text.equals("") ) return false;
        mText = text;
        return true;
	}

    /**
     * 値の登録
     * 
     * アイコンを登録します。0は指定できません。
     * @param icon アイコン
     * @return falseは失敗
     */
	public boolean setIcon(int icon){
        // 0 is the unset value: send adds ICON only when it is nonzero, and clear resets it to 0.
        if( icon == 0 ) return false;
        mIcon = icon;
        return true;
	}
	
	//////////////////////////////////////////////////////////////////
    /**
     * 通知内容を登録してSDA Frameworkへ送信する。
     * @param text 通知内容
     * @return 処理結果
     */
	public int send(String text){
		// A null or empty text returns RESULT_PARAMETER_ERROR without broadcasting; the title, icon
		// and any earlier text are left as they were.
		if( ! setText(text) ) return ErrorCode.RESULT_PARAMETER_ERROR;
		return send();
	}
	
    /**
     * SDA Frameworkへ送信する。
     * @return 処理結果
     */
	public int send(){
		// Without a context no action or extra name can be built, so RESULT_CONTEXT_NG is returned
		// before anything is sent; RESULT_OK is returned once the broadcast is made.
		if( mContext == null ) {
			return ErrorCode.RESULT_CONTEXT_NG;
		}
		// The action is the caller's own package name plus the suffix, and the explicit class name
		// routes the broadcast to that one receiver component. For package "com.example.app" the
		// action is "com.example.app.sda.action.NOTIFICATION".
		Intent intent = new Intent(mContext.getPackageName() + ACTION_SUFFIX);
		intent.setClassName(Define.SDA_PACKAGE, Define.SDA_RECEIVER);
		intent.putExtra(makeExtraName("TEXT"), mText );
		
		if(mDispNameJa != null && !mDispNameJa.equals("") ) intent.putExtra(makeExtraName("NAME_JA"),mDispNameJa);
		if(mDispNameEn != null && !mDispNameEn.equals("") ) intent.putExtra(makeExtraName("NAME_EN"),mDispNameEn);
		if(mTitle != null && !mTitle.equals("")  ) intent.putExtra(makeExtraName("TITLE"), mTitle );
		if(mIcon != 0 ) intent.putExtra(makeExtraName("ICON"), mIcon );
		// IDs outside 0 to 65535 are left out of the intent rather than clamped, so an
		// out-of-range value sends no ID at all.
		if(mNotificationID >= 0 && mNotificationID <= Define.LOCAL_ID_MAX ) intent.putExtra(makeExtraName("NOTIFICATION_ID"), mNotificationID );
		if(mCategoryID >= 0 && mCategoryID <= Define.LOCAL_ID_MAX ) intent.putExtra(makeExtraName("NOTIFICATION_CATEGORY_ID"), mCategoryID );
		if(mRingtone != null ) intent.putExtra(makeExtraName("RINGTONE"), mRingtone);
		if(mIllumination != null ) intent.putExtra(makeExtraName("ILLUMINATION"), mIllumination);
		if(mVibration != null ) intent.putExtra(makeExtraName("VIBRATION"), mVibration);
		if(mBeep != null ) intent.putExtra(makeExtraName("BEEP"), mBeep);
		if(mDuration != null ) intent.putExtra(makeExtraName("DURATION"), mDuration);		
		if(deviceID_flag) intent.putExtra(makeExtraName("DEVICE_ID"), mDeviceID );
		if(mDeviceUID != null ) intent.putExtra(makeExtraName("DEVICE_UID"), mDeviceUID );
		Log.d(Tag, intent.toString());
		if(intent.getExtras() != null) Log.d(Tag, intent.getExtras().toString() );
		
		mContext.sendBroadcast(intent);
		return ErrorCode.RESULT_OK;
	}
	
    /**
     * 現在登録されているmTitle、mText、mIcon及び{@link SendBase}で定義されている値をクリアする。
     */
	@Override
	public void clear(){
		super.clear();
		mTitle = null;
		mText = null;
		mIcon = 0;
	}
	
    private String makeExtraName(final String value) {
        return mContext.getPackageName() + ".sda.extra." + value;
    }

}
