/*
 * Collects up to seven numbered content slots, each holding either a byte array or a URI string,
 * plus an image URI and MIME type and a media URI and MIME type. It broadcasts them, together with
 * the shared settings inherited from SendBase, as one explicit intent to the receiver named by
 * Define.SDA_PACKAGE and Define.SDA_RECEIVER. Setters validate values and store them in public
 * fields. send() reads those fields and adds an extra only for each one that is set. The action
 * and every extra name are prefixed with the caller's package name, so a context must come through
 * the constructor before send() can succeed. clear() resets the fields so the same object can be
 * refilled and sent again.
 */
package com.ixvano.android.sdaiflib;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * その他のデータ送信クラスです。
 */
public class SendOther extends SendBase {
	private final static String Tag = "SDALib_Other";
	
    /**
     * Appended to the caller's package name to form the intent action; for a package p.q the
     * action becomes p.q.sda.action.OTHER_NOTIFICATION.
     */
    private final static String ACTION_SUFFIX = ".sda.action.OTHER_NOTIFICATION";
	
	/** コンテンツデータ１ バイトデータ */
	public byte[] mContent1 = null;
	/** コンテンツデータ２ バイトデータ */
	public byte[] mContent2 = null;
	/** コンテンツデータ３ バイトデータ */
	public byte[] mContent3 = null;
	/** コンテンツデータ４ バイトデータ */
	public byte[] mContent4 = null;
	/** コンテンツデータ５ バイトデータ */
	public byte[] mContent5 = null;
	/** コンテンツデータ６ バイトデータ */
	public byte[] mContent6 = null;
	/** コンテンツデータ７ バイトデータ */
	public byte[] mContent7 = null;

	/** コンテンツデータ１ URI */
	public String mContentUri1 = null;
	/** コンテンツデータ２ URI */
	public String mContentUri2 = null;
	/** コンテンツデータ３ URI */
	public String mContentUri3 = null;
	/** コンテンツデータ４ URI */
	public String mContentUri4 = null;
	/** コンテンツデータ５ URI */
	public String mContentUri5 = null;
	/** コンテンツデータ６ URI */
	public String mContentUri6 = null;
	/** コンテンツデータ７ URI */
	public String mContentUri7 = null;

    /** アイコンデータ URI */
	public String mImageUri = null;
	/** アイコンデータの Mime Type */
	public String mImageMime = null;
	
	/** コンテンツデータ URI */
	public String mMediaUri = null;
	/** コンテンツデータの Mime Type */
	public String mMediaMime = null;
	
	/**
	 * Stays null when the no-argument constructor is used, and send() then fails with
	 * RESULT_CONTEXT_NG. makeExtraName dereferences this field, so it must only run after that
	 * check.
	 */
	private Context mContext = null;
	
	/**
	 * コンストラクタ
	 */
	public SendOther() {
		mContext = null;
	}
	
	/**
	 * コンストラクタ
	 * @param context コンテキスト
	 */
	public SendOther(Context context) {
		mContext = context;
	}

	/**
	 * 値の登録
	 * 
	 * 各種データの登録をします。nullは指定できません。同じ番号のURIが登録されている場合は送信時にURIが優先されます。
	 * @param dataNo １～７を設定に対応
	 * @param data コンテンツデータ
	 * @return falseは失敗
	 */
	public boolean setContent(int dataNo, byte[] data ){
        // A null array is rejected before the slot number is examined, so setContent(1, null) and
        // setContent(0, null) both return false and leave every slot untouched.
        if( data == null ) return false;
        // Slots outside 1 to 7 fall to the default branch and return false without storing
        // anything. An accepted array replaces whatever the slot held, but a URI already set for
        // the same slot still wins at send time.
        switch( dataNo ){
        case 1:
        	mContent1 = bytemove(data);
        	break;
        case 2:
        	mContent2 = bytemove(data);
        	break;
        case 3:
        	mContent3 = bytemove(data);
        	break;
        case 4:
        	mContent4 = bytemove(data);
        	break;
        case 5:
        	mContent5 = bytemove(data);
        	break;
        case 6:
        	mContent6 = bytemove(data);
        	break;
        case 7:
        	mContent7 = bytemove(data);
        	break;
        default: return false;
        }

        return true;
	}
	/**
	 * Makes a new array of the same length and copies each byte, so later changes to the caller's
	 * array do not alter what send() transmits. An empty input yields an empty copy, which send()
	 * still includes because it only tests for null.
	 */
	private byte[] bytemove(byte[] data) {
		int cnt = data.length;
		byte[] copy = new byte[cnt];
        for( int i = 0 ; i < cnt ; i++ ){
        	copy[i] = data[i];
        }
		return copy;
	}

	/**
	 * 値の登録
	 * 
	 * 各種データURIの登録をします。nullや""は指定できません。登録したURIは同じ番号のバイトデータより優先して送信されます。
	 * @param dataNo 1～7を設定に対応
	 * @param uri コンテンツデータURI
	 * @return falseは失敗
	 */
	public boolean setContentUri(int dataNo, String uri ){
        // Null and empty strings are refused before the slot is checked, so both a bad URI and a
        // bad slot number return false with nothing stored.
        if( uri != null && !uri.equals("")){
	        switch( dataNo ){
	        case 1:
	        	mContentUri1 = uri;
	        	break;
	        case 2:
	        	mContentUri2 = uri;
	        	break;
	        case 3:
	        	mContentUri3 = uri;
	        	break;
	        case 4:
	        	mContentUri4 = uri;
	        	break;
	        case 5:
	        	mContentUri5 = uri;
	        	break;
	        case 6:
	        	mContentUri6 = uri;
	        	break;
	        case 7:
	        	mContentUri7 = uri;
	        	break;
	        default: return false;
	        }
	        return true;
        }
        return false;
	}

	/**
     * 値の登録
	 * 
	 * アイコンのURIを登録します。nullや""は指定できません。
     * @param imageUri アイコンデータのURI
     * @return falseは失敗
     */
	public boolean setImageUri(String imageUri){
        // Image URI and image MIME type are stored independently, and send() adds each on its own
        // test, so either can be sent without the other; the media pair below works the same way.
        if( imageUri == null || imageUri.equals("") ) return false;
        mImageUri = imageUri;
        return true;
	}

	/**
	 * 値の登録
	 * 
	 * 画像のMimeTypeを登録します。nullや""は指定できません。
     * @param imageMime アイコンデータのMime Type    
     * @return falseは失敗
	 */
	public boolean setImageMime(String imageMime){
        if( imageMime == null || imageMime.equals("")  ) return false;
        mImageMime = imageMime;
        return true;
	}

	/**
	 * 値の登録
	 * 
	 * 動画のURIを設定します。nullや""は指定できません。
	 * @param mediaUri 動画データのURI
	 * @return falseは失敗
	 */
	public boolean setMediaUri(String mediaUri){
        if( mediaUri == null || mediaUri.equals("") ) return false;
        mMediaUri = mediaUri;
        return true;
	}

	/**
	 * 値の登録
	 * 
	 * 動画のMimeTypeを登録します。nullや""は指定できません。
	 * @param mediaMime 動画データのMime Type
	 * @return falseは失敗
	 */
	public boolean setMediaMime(String mediaMime){
        if( mediaMime == null || mediaMime.equals("") ) return false;
        mMediaMime = mediaMime;
        return true;
	}

	/**
	 * SDA Frameworkへ送信する。
	 * 
	 * @return 処理結果
	 */
	public int send(){
		// No context means no extra names can be built, so RESULT_CONTEXT_NG is returned and nothing
		// is broadcast; RESULT_OK means the broadcast was made.
		if( mContext == null ) {
			return ErrorCode.RESULT_CONTEXT_NG;
		}
		// The action carries the caller's package name, the same prefix makeExtraName puts on
		// every key.
		Intent intent = new Intent(mContext.getPackageName() + ACTION_SUFFIX);
		// Setting the class name makes the broadcast explicit: it goes to the named receiver
		// rather than being matched by action alone.
		intent.setClassName(Define.SDA_PACKAGE, Define.SDA_RECEIVER);

		if(mDispNameJa != null && !mDispNameJa.equals("") ) intent.putExtra(makeExtraName("NAME_JA"),mDispNameJa);
		if(mDispNameEn != null && !mDispNameEn.equals("") ) intent.putExtra(makeExtraName("NAME_EN"),mDispNameEn);

		// For each slot the URI takes precedence: a non-empty URI is sent as CONTENT_URI_n and the
		// bytes are dropped, and the bytes go as CONTENT_n only when there is no usable URI. For
		// example, slot 2 holding both a URI and bytes sends only CONTENT_URI_2. An empty URI
		// assigned directly to the public field also falls back to the bytes.
		if(mContentUri1 != null && !mContentUri1.equals("") ) {
			intent.putExtra(makeExtraName("CONTENT_URI_1"), mContentUri1 );
		}else if(mContent1 != null ) {
			intent.putExtra(makeExtraName("CONTENT_1"), mContent1 );
		}

		if(mContentUri2 != null && !mContentUri2.equals("") ) {
			intent.putExtra(makeExtraName("CONTENT_URI_2"), mContentUri2 );
		}else if(mContent2 != null ) {
			intent.putExtra(makeExtraName("CONTENT_2"), mContent2 );
		}

		if(mContentUri3 != null && !mContentUri3.equals("") ) {
			intent.putExtra(makeExtraName("CONTENT_URI_3"), mContentUri3 );
		}else if(mContent3 != null ) {
			intent.putExtra(makeExtraName("CONTENT_3"), mContent3 );
		}

		if(mContentUri4 != null && !mContentUri4.equals("") ) {
			intent.putExtra(makeExtraName("CONTENT_URI_4"), mContentUri4 );
		}else if(mContent4 != null ) {
			intent.putExtra(makeExtraName("CONTENT_4"), mContent4 );
		}

		if(mContentUri5 != null && !mContentUri5.equals("") ) {
			intent.putExtra(makeExtraName("CONTENT_URI_5"), mContentUri5 );
		}else if(mContent5 != null ) {
			intent.putExtra(makeExtraName("CONTENT_5"), mContent5 );
		}

		if(mContentUri6 != null && !mContentUri6.equals("") ) {
			intent.putExtra(makeExtraName("CONTENT_URI_6"), mContentUri6 );
		}else if(mContent6 != null ) {
			intent.putExtra(makeExtraName("CONTENT_6"), mContent6 );
		}

		if(mContentUri7 != null && !mContentUri7.equals("") ) {
			intent.putExtra(makeExtraName("CONTENT_URI_7"), mContentUri7 );
		}else if(mContent7 != null ) {
			intent.putExtra(makeExtraName("CONTENT_7"), mContent7 );
		}

		if(mImageUri != null && !mImageUri.equals("") ) intent.putExtra(makeExtraName("IMAGE_URI"), mImageUri);
		if(mImageMime != null && !mImageMime.equals("") ) intent.putExtra(makeExtraName("IMAGE_TYPE"), mImageMime);
		if(mMediaUri != null && !mMediaUri.equals("") ) intent.putExtra(makeExtraName("MEDIA_URI"), mMediaUri);
		if(mMediaMime != null && !mMediaMime.equals("") ) intent.putExtra(makeExtraName("MEDIA_TYPE"), mMediaMime);
		// IDs are sent only within 0 to Define.LOCAL_ID_MAX inclusive. A value outside that range,
		// such as a negative one, is left out without any error result.
		if(mNotificationID >= 0 && mNotificationID <= Define.LOCAL_ID_MAX ) intent.putExtra(makeExtraName("NOTIFICATION_ID"), mNotificationID );
		if(mCategoryID >= 0 && mCategoryID <= Define.LOCAL_ID_MAX ) intent.putExtra(makeExtraName("NOTIFICATION_CATEGORY_ID"), mCategoryID );
		// The remaining inherited settings are added only when non-null, except the device ID,
		// which is gated by deviceID_flag rather than by its own value.
		if(mIllumination != null ) intent.putExtra(makeExtraName("ILLUMINATION"), mIllumination);
		if(mVibration != null ) intent.putExtra(makeExtraName("VIBRATION"), mVibration);
		if(mBeep != null ) intent.putExtra(makeExtraName("BEEP"), mBeep);
		if(mDuration != null ) intent.putExtra(makeExtraName("DURATION"), mDuration);
		if(deviceID_flag) intent.putExtra(makeExtraName("DEVICE_ID"), mDeviceID );
		if(mDeviceUID != null ) intent.putExtra(makeExtraName("DEVICE_UID"), mDeviceUID );
		// Logs the intent at debug level and, when any extras were added, their contents as well,
		// before broadcasting.
		Log.d(Tag, intent.toString());
		if(intent.getExtras() != null) Log.d(Tag, intent.getExtras().toString() );
		
		// sendBroadcast returns without waiting for delivery, so RESULT_OK means only that the
		// intent was handed to the system.
		mContext.sendBroadcast(intent);
		return ErrorCode.RESULT_OK;
	}
	
	/**
	 * 現在登録されている値をクリアする。
	 */
	@Override
	public void clear() {
		// The parent reset runs first. Then every content slot, URI and image/media field is
		// nulled, so the next send() carries none of them. The context is kept, so the object
		// stays usable.
		super.clear();
	    
		mContent1 = null;
		mContent2 = null;
		mContent3 = null;
		mContent4 = null;
		mContent5 = null;
		mContent6 = null;
		mContent7 = null;
		
		mContentUri1 = null;
		mContentUri2 = null;
		mContentUri3 = null;
		mContentUri4 = null;
		mContentUri5 = null;
		mContentUri6 = null;
		mContentUri7 = null;
		
		mImageUri = null;
		mImageMime = null;
	    
		mMediaUri = null;
		mMediaMime = null;
	}
	
	/**
	 * Builds keys of the form package + ".sda.extra." + value. It dereferences mContext, so it is
	 * only reached after send() has checked that mContext is not null.
	 */
	private String makeExtraName(final String value) {
        return mContext.getPackageName() + ".sda.extra." + value;
    }
}
