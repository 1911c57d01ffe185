/*
 * Wraps an HttpURLConnection and lets a test choose how connect behaves: it either passes through
 * to the wrapped connection or throws one of three IOException kinds without opening it.
 * setStubMode picks the behaviour for each instance and must be called before connect to take
 * effect; a fresh instance passes through. The cache and OCSP flag settings are accepted but
 * change nothing.
 */
package com.ixvano.android.ocsplib;

import java.io.IOException;
import java.net.HttpURLConnection;

import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLPeerUnverifiedException;

/**
 * OcspURLConnectionスタブクラス
 */
public class OcspURLConnection {

    /**
     * Set once in the constructor with no null check and read only by connect in success mode, so
     * a null here shows up as a NullPointerException only at that call.
     */
    private final HttpURLConnection mUrlConnection;

    /** フラグ： OCSP検証なし */
    public static final int FLAG_NO_OCSP_CHECK = 0x0001;
    /** フラグ： OCSP検証エラー無視 */
    public static final int FLAG_IGNORE_OCSP_ERROR = 0x0002;
    /** スタブモード： ServerCertificate Verify成功 */
    public static final int STUB_MODE_CERTIFICATION_SUCCESS = 0;
    /** スタブモード： 例外(ServerCertificate Verify失敗(IOException)) */
    public static final int STUB_MODE_CERTIFICATION_EXCEPTION_IO = -1;
    /** スタブモード： 例外(ServerCertificate Verify失敗(SSLPeerUnverifiedException)) */
    public static final int STUB_MODE_CERTIFICATION_EXCEPTION_SSLPEERUNVERIFIED = -2;
    /** スタブモード： 例外(ServerCertificate Verify失敗(SSLHandshakeException)) */
    public static final int STUB_MODE_CERTIFICATION_EXCEPTION_SSLHANDSHAKE = -3;

    /**
     * Only setStubMode writes this after construction, and it stores only the four
     * STUB_MODE_CERTIFICATION values. An out-of-range argument such as 5 leaves the previous mode
     * in place.
     */
    private int mStubMode = STUB_MODE_CERTIFICATION_SUCCESS;

    /**
     * コンストラクタ
     * @param conn HttpURLConnection
     */
    public OcspURLConnection(HttpURLConnection conn) {

        mUrlConnection = conn;
    }

    /**
     * StubModeの設定
     * @param mode  connect()の動作（STUB_MODE_CERTIFICATION_XXXX）
     */
    public void setStubMode(int mode) {
        // スタブモードの指定値をチェック
        if(   mode == OcspURLConnection.STUB_MODE_CERTIFICATION_SUCCESS
            || mode == OcspURLConnection.STUB_MODE_CERTIFICATION_EXCEPTION_IO
            || mode == OcspURLConnection.STUB_MODE_CERTIFICATION_EXCEPTION_SSLPEERUNVERIFIED
            || mode == OcspURLConnection.STUB_MODE_CERTIFICATION_EXCEPTION_SSLHANDSHAKE) {
            // 外部指定のstub-modeを設定
            mStubMode = mode;
        }
    }

    /**
     * 証明書情報のキャッシュ利用有無を設定します。<br>
     * ※ スタブ実装のためなにもしません。
     * 
     * @param isUseCache キャッシュ有無
     */
    public void setUseCache(boolean isUseCache) {
    }

    /**
     * HTTP/HTTPSリクエスト送信
     * @throws IOException                                  入出力エラー発生時に通知されます。
     * @throws SSLPeerUnverifiedException                   サーバー証明書略が不正な場合に通知されます。
     * @throws SSLHandshakeException                        OCSP検証処理においてエラーが発生した場合に通知されます。
     */
    public void connect() throws IOException {
        // スタブモードに合わせた動作を実施
        switch(mStubMode) {
            // Only this branch touches the network; every other mode throws before the wrapped
            // connection is opened.
            case OcspURLConnection.STUB_MODE_CERTIFICATION_SUCCESS:
                // リクエスト実施
                mUrlConnection.connect();
                break;
            case OcspURLConnection.STUB_MODE_CERTIFICATION_EXCEPTION_IO:
                // IOException
                throw new IOException("IOException at stub-mode");
            // SSLPeerUnverifiedException and SSLHandshakeException both extend IOException through
            // SSLException, which is why the single throws IOException clause covers all three
            // failure modes.
            case OcspURLConnection.STUB_MODE_CERTIFICATION_EXCEPTION_SSLPEERUNVERIFIED:
                // SSLPeerUnverifiedException
                throw new SSLPeerUnverifiedException("SSLPeerUnverifiedException at stub-mode");
            case OcspURLConnection.STUB_MODE_CERTIFICATION_EXCEPTION_SSLHANDSHAKE:
                // SSLHandshakeException
                throw new SSLHandshakeException("SSLHandshakeException at stub-mode");
            // Not reached, since mStubMode can hold only the four handled values; if it were,
            // connect would return without doing anything.
            default:
                break;
        }
    }

    /**
     * HTTP/HTTPSリクエスト送信（OCSP検証モード指定付き）
     * @param flag                   OCSP検証処理に対するモード指定
     * @throws IOException                                  入出力エラー発生時に通知されます。
     * @throws SSLPeerUnverifiedException                   サーバー証明書略が不正な場合に通知されます。
     * @throws SSLHandshakeException                        OCSP検証処理においてエラーが発生した場合に通知されます。
     */
    public void connect(int flag) throws IOException {
        // flag is ignored, so FLAG_NO_OCSP_CHECK and FLAG_IGNORE_OCSP_ERROR behave exactly like a
        // plain connect governed by mStubMode.
        connect();
    }
    
}
