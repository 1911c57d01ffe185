/*
 * Builds a schedule entry (title, start and end times, place, person, description and up to three
 * byte-array contents) and broadcasts it, with the shared settings from SendBase, as one explicit
 * intent to the receiver in Define.SDA_PACKAGE. Callers either fill fields through the validating
 * setters and call send(), or pass a title and start time to send(String,long), which validates
 * them and then delegates to send(). Unset values are marked by null or -1 and are left out of the
 * intent, except the title and start time, which are always attached. The action and every extra
 * key carry the caller's package name, so a context from the constructor is required.
 */
package com.ixvano.android.sdaiflib;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * スケジュール登録データ送信クラスです。
 */
public class SendSchedule extends SendBase {
	private final static String Tag = "SDALib_Schedule";
	
	/** タイトルの登録に失敗 */
	public static final int RESULT_PARAM_TITLE_NG = 0x901;
	/**
	 * Returned by send(String,long) when setStartTime rejects a negative start time.
	 */
	private final static int RESULT_PARAM_TIME_NG = 0x902;
    
    private final static String ACTION_SUFFIX = ".sda.action.SCHEDULE";
	
	  /** スケジュールのタイトル */
	public	String mTitle = null; 
	  /** 開始時間 */
	public	long mStartTime = -1;
	  /** 終了時間 */
	public	long mEndTime = -1;
	  /** 場所 */
	public	String mWhere = null;
	  /** 相手情報 */
	public	String mPerson = null;
	  /** 予定詳細 */
	public	String mDescription = null;
	  /** 画像などのコンテンツ１ */
	public byte[] mContent1 = null;
	  /** 画像などのコンテンツ２ */
	public byte[] mContent2 = null;
	  /** 画像などのコンテンツ３ */
	public byte[] mContent3 = null;
	  
	/**
	 * Null when the no-argument constructor is used; send() then returns RESULT_CONTEXT_NG before
	 * makeExtraName can dereference it.
	 */
	private Context mContext = null;

	/**
	 * コンストラクタ
	 */
	public SendSchedule() {
		mContext = null;
	}
	
	/**
	 * コンストラクタ
	 * @param context コンテキスト
	 */
	public SendSchedule(Context context) {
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
	 * 開始時間の登録をします。負の値は指定できません。
	 * @param startTime 登録時間(ミリ秒単位)
	 * @return falseは失敗
	 */
	public boolean setStartTime(long startTime) {
		// Zero is accepted; only negative values fail, which keeps -1 free as the unset marker
		// that clear() restores.
		if( startTime < 0 ) return false;
		mStartTime = startTime;
		return true;
	}
	
	/** 
	 * 値の登録
	 * 
	 * 終了時間の登録をします。負の値は指定できません。
	 * @param endTime 終了時間(ミリ秒単位)
	 * @return falseは失敗
	 */
	public boolean setEndTime(long endTime) {
		// Zero passes here, but send() attaches END_TIME only when it is greater than zero, so an
		// end time of 0 is stored yet not sent.
		if( endTime < 0 ) return false;
		mEndTime = endTime;
		return true;
	}

	/** 
	 * 値の登録
	 * 
	 * 場所の登録をします。nullや""は指定できません。
	 * @param where 場所
	 * @return falseは失敗
	 */
	public boolean setWhere(String where){
		if( where == null || where.equals("") ) return false;
		mWhere = where;
		return true;
	}

	/** 
	 * 値の登録
	 * 
	 * 相手情報の登録をします。nullや""は指定できません。
	 * @param person 相手情報
	 * @return falseは失敗
	 */
	public boolean setPerson(String person){
		if( person == null || person.equals("") ) return false;
		mPerson = person;
		return true;
	}

	/** 
	 * 値の登録
	 * 
	 * 詳細説明の登録をします。nullや""は指定できません。
	 * @param description 詳細説明
	 * @return falseは失敗
	 */
	public boolean setDescription(String description){
		if( description == null || description.equals("") ) return false;
		mDescription = description;
		return true;
	}

	/** 
	 * 値の登録
	 * 
	 * バイト列のコンテンツ１の登録をします。nullは指定できません。
	 * @param content1 コンテンツ１の登録
	 * @return falseは失敗
	 */
	public boolean setContent1(byte[] content1){
		// The bytes are copied into a new array, so later edits to the caller's array do not reach
		// the broadcast. A null input returns false and leaves any earlier content in place.
		if( content1 == null ) return false;
		int cnt = content1.length;
		mContent1 = new byte[cnt];
        for( int i = 0 ; i < cnt ; i++ ){
        	mContent1[i] = content1[i];
        }
        return true;
	}

	/** 
	 * 値の登録
	 * 
	 * バイト列のコンテンツ２の登録をします。nullは指定できません。
	 * @param content2 コンテンツ２の登録
	 * @return falseは失敗
	 */
	public boolean setContent2(byte[] content2){
		// Same copy-on-store rule as content 1: the stored array is independent of the caller's.
		if( content2 == null ) return false;
		int cnt = content2.length;
		mContent2 = new byte[cnt];
        for( int i = 0 ; i < cnt ; i++ ){
        	mContent2[i] = content2[i];
        }
        return true;
	}

	/** 
	 * 値の登録
	 * 
	 * バイト列のコンテンツ３の登録をします。nullは指定できません。
	 * @param content3 コンテンツ３の登録
	 * @return falseは失敗
	 */
	public boolean setContent3(byte[] content3){
		// Same copy-on-store rule; a zero-length input stores an empty array, which send() still
		// attaches.
		if( content3 == null ) return false;
		int cnt = content3.length;
		mContent3 = new byte[cnt];
        for( int i = 0 ; i < cnt ; i++ ){
        	mContent3[i] = content3[i];
        }
        return true;
	}

	
	/** 
	 * スケジュールのタイトル及び開始時間を登録してSDA Frameworkへ送信する。
	 * 
	 * @param title 登録時にentryされるスケジュールのタイトル
	 * @param startTime 登録時にentryされるスケジュールの開始時間(ミリ秒単位)
	 * @return 処理結果
	 */
	public int send(String title,long startTime){
        // The title is checked before the start time, so with both invalid the result is
        // RESULT_PARAM_TITLE_NG. A valid title is already stored even if the start time then
        // fails. For example, send("Meeting", -5) keeps the title and returns RESULT_PARAM_TIME_NG
        // without broadcasting.
        if( ! setTitle(title) ) return RESULT_PARAM_TITLE_NG;
        if( ! setStartTime(startTime) ) return RESULT_PARAM_TIME_NG;
		return send();
	}
	
	/**
     * SDA FrameworkへＳｃｈｅｄｕｌｅのデータを送信する。
     * 
	 * @return 処理結果
	 **/
	public int send() {
		// Without a context no action or extra names can be built, so RESULT_CONTEXT_NG is returned
		// before broadcasting; RESULT_OK is returned after the broadcast.
		if( mContext == null ) {
			return ErrorCode.RESULT_CONTEXT_NG;
		}
		Intent intent = new Intent(mContext.getPackageName() + ACTION_SUFFIX);
		intent.setClassName(Define.SDA_PACKAGE, Define.SDA_RECEIVER);
        // Title and start time are attached unconditionally, so calling send() directly without
        // setting them sends a null title and a start time of -1.
        intent.putExtra(makeExtraName("TITLE"), mTitle);
        intent.putExtra(makeExtraName("START_TIME"), mStartTime );
        
        if(mDispNameJa != null && !mDispNameJa.equals("") ) intent.putExtra(makeExtraName("NAME_JA"),mDispNameJa);
        if(mDispNameEn != null && !mDispNameEn.equals("") ) intent.putExtra(makeExtraName("NAME_EN"),mDispNameEn);
        // The end time is included only when strictly positive, so both the -1 unset marker and 0
        // are omitted.
        if(mEndTime > 0 ) intent.putExtra(makeExtraName("END_TIME"), mEndTime );

        if(mWhere != null && !mWhere.equals("") ) intent.putExtra(makeExtraName("WHERE"), mWhere);
        if(mPerson != null && !mPerson.equals("") ) intent.putExtra(makeExtraName("PERSON"), mPerson);
        if(mDescription != null && !mDescription.equals("") ) intent.putExtra(makeExtraName("DESCRIPTION"), mDescription);
        
		if(mContent1 != null ) intent.putExtra(makeExtraName("CONTENT_1"), mContent1 );
		if(mContent2 != null ) intent.putExtra(makeExtraName("CONTENT_2"), mContent2 );
		if(mContent3 != null ) intent.putExtra(makeExtraName("CONTENT_3"), mContent3 );
		
		// IDs outside 0 to Define.LOCAL_ID_MAX inclusive, including negative values, are silently
		// left out.
		if(mNotificationID >= 0 && mNotificationID <= Define.LOCAL_ID_MAX ) intent.putExtra(makeExtraName("NOTIFICATION_ID"), mNotificationID );
		if(mCategoryID >= 0 && mCategoryID <= Define.LOCAL_ID_MAX ) intent.putExtra(makeExtraName("NOTIFICATION_CATEGORY_ID"), mCategoryID );
		if(mRingtone != null ) intent.putExtra(makeExtraName("RINGTONE"), mRingtone);
		if(mIllumination != null ) intent.putExtra(makeExtraName("ILLUMINATION"), mIllumination);
		if(mVibration != null ) intent.putExtra(makeExtraName("VIBRATION"), mVibration);
		if(mDuration != null ) intent.putExtra(makeExtraName("DURATION"), mDuration);
		// The device ID is gated by deviceID_flag rather than by its own value; the other
		// inherited settings go only when non-null.
		if(deviceID_flag) intent.putExtra(makeExtraName("DEVICE_ID"), mDeviceID );
		if(mDeviceUID != null ) intent.putExtra(makeExtraName("DEVICE_UID"), mDeviceUID );
		Log.d(Tag, intent.toString());
		if(intent.getExtras() != null) Log.d(Tag, intent.getExtras().toString() );
		
		// The broadcast is asynchronous, so RESULT_OK only reports that the intent was handed off.
		mContext.sendBroadcast(intent);
		return ErrorCode.RESULT_OK;
	}
	
	/**
	 * 現在登録されているmTitle,mStartTime,mEndTime,mWhere,mPerson,mDescription,mContent1-3及び{@link SendBase}で定義されている値をクリアする。
	 */
	@Override
	public void clear() {
		// Both times go back to -1 so send() treats them as unset again, and every text and
		// content field is nulled. The context is kept.
		super.clear();
		mTitle = null;
		mStartTime = -1;
		mEndTime = -1;
		mWhere = null;
		mPerson = null;
		mDescription = null;
		mContent1 = null;
		mContent2 = null;
		mContent3 = null;
	}
	
    /**
     * Keys take the form package + ".sda.extra." + value. This is only safe after send() has
     * confirmed that mContext is not null.
     */
    private String makeExtraName(final String value) {
        return mContext.getPackageName() + ".sda.extra." + value;
    }
}
