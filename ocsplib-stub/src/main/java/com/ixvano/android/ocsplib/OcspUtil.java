/*
 * Stands in for an OCSP certificate-status checker in which every method ignores its arguments and
 * returns or throws according to one of three static modes chosen beforehand through the
 * set...StubMode methods. sStubModeInit drives both init overloads, sStubModeTime drives both
 * timeout setters, and sStubModeCert drives all three verify methods, so one setting applies to
 * every caller in the process until it is changed. Each setter drops values outside its accepted
 * set and keeps the previous mode. With the defaults every call succeeds and the verify methods
 * return STATUS_GOOD. No network, cache or certificate work is done, and deleteCache is empty.
 */
package com.ixvano.android.ocsplib;

import android.content.Context;

import com.ixvano.android.ocsplib.exception.OcspParameterException;
import com.ixvano.android.ocsplib.exception.OcspRequestException;
import com.ixvano.android.ocsplib.exception.OcspResponseException;

import java.security.cert.Certificate;
import java.security.cert.X509Certificate;

/**
 * OcspUtilスタブクラス
 */
public class OcspUtil {

    /**
     * These are the return codes of the verify methods. Each STUB_MODE_STATUS value maps to the
     * STATUS constant with the same number, 0 to 3.
     */
    public static final int STATUS_GOOD = 0;
    public static final int STATUS_REVOKED = 1;
    public static final int STATUS_UNKNOWN = 2;
    public static final int STATUS_PIN_VERIFICATION_FAILED = 3;

    /** スタブモード：init成功 */
    public static final int STUB_MODE_INIT_SUCCESS = 0;
    /** スタブモード：init失敗 */
    public static final int STUB_MODE_INIT_FAILED = -1;
    /** スタブモード：コネクションタイムアウト、ソケットタイムアウト設定成功 */
    public static final int STUB_MODE_TIME_SUCCESS = 0;
    /** スタブモード：無効なコネクションタイムアウト、ソケットタイムアウト時間 */
    public static final int STUB_MODE_TIME_FAILED = -1;
    /** スタブモード：ServerCertificate Verify(対象URL) - GOOD(有効な証明書) */
    public static final int STUB_MODE_STATUS_GOOD = 0;
    /** スタブモード：ServerCertificate Verify(対象URL) - REVOKED(失効状態にある証明書) */
    public static final int STUB_MODE_STATUS_REVOKED = 1;
    /** スタブモード：ServerCertificate Verify(対象URL) - UNKNOWN(不明な状態の証明書) */
    public static final int STUB_MODE_STATUS_UNKNOWN = 2;
    /** スタブモード：ServerCertificate Verify(対象URL) - PIN_VERIFICATION_FAILED(ピン検証異常) */
    public static final int STUB_MODE_STATUS_PIN_VERIFICATION_FAILED = 3;
    /** スタブモード：例外(OcspParameterException) */
    public static final int STUB_MODE_EXCEPTION_PARAMETER = -1;
    /** スタブモード：例外(OcspRequestException) */
    public static final int STUB_MODE_EXCEPTION_REQUEST = -2;
    /** スタブモード：例外(OcspResponseException) */
    public static final int STUB_MODE_EXCEPTION_RESPONSE = -3;

    /**
     * All three modes are unsynchronized statics that persist for every later call. A test that
     * changes one leaves it changed for the next test unless it sets it back.
     */
    private static int sStubModeInit = STUB_MODE_INIT_SUCCESS;
    /**
     * Read by both setConnectTimeout and setReadTimeout, so one failing mode makes both of them
     * throw.
     */
    private static int sStubModeTime = STUB_MODE_TIME_SUCCESS;
    /**
     * Shared by verifyUrl and both verifyCert overloads; negative values select an exception, and
     * 0 to 3 select a status.
     */
    private static int sStubModeCert = STUB_MODE_STATUS_GOOD;

    /**
     * 初期化処理のStubModeの設定
     * @param mode  init成功or失敗（STUB_MODE_INIT_SUCCESS or STUB_MODE_INIT_FAILED）
     */
    public static void setInitStubMode(int mode) {
        // Accepts only 0 and -1; any other value, such as 2, matches no case and is dropped
        // without error.
        switch(mode) {
            case OcspUtil.STUB_MODE_INIT_SUCCESS:
            case OcspUtil.STUB_MODE_INIT_FAILED:
                // 外部指定のstub-modeを設定
                sStubModeInit = mode;
                break;
        }
    }

    /**
     * 時間設定処理のStubModeの設定
     * @param mode  時間設定処理の動作（STUB_MODE_TIME_SUCCESS or STUB_MODE_TIME_FAILED）
     */
    public static void setTimeStubMode(int mode) {
        // Uses the same filter as setInitStubMode, so only 0 or -1 are ever stored.
        switch(mode) {
            case OcspUtil.STUB_MODE_TIME_SUCCESS:
            case OcspUtil.STUB_MODE_TIME_FAILED:
                // 外部指定のstub-modeを設定
                sStubModeTime = mode;
                break;
        }
    }

    /**
     * 証明書検証処理のStubModeの設定
     * @param mode  証明書検証処理の動作（STUB_MODE_STATUS_XXXX or STUB_MODE_EXCEPTION_XXXX）
     */
    public static void setCertStubMode(int mode) {
        // Accepts -3 through 3 and leaves sStubModeCert unchanged for anything else. Exception
        // modes are negative, so they cannot collide with the non-negative status codes.
        switch(mode) {
            case OcspUtil.STUB_MODE_EXCEPTION_PARAMETER:
            case OcspUtil.STUB_MODE_EXCEPTION_REQUEST:
            case OcspUtil.STUB_MODE_EXCEPTION_RESPONSE:
            case OcspUtil.STUB_MODE_STATUS_GOOD:
            case OcspUtil.STUB_MODE_STATUS_REVOKED:
            case OcspUtil.STUB_MODE_STATUS_UNKNOWN:
            case OcspUtil.STUB_MODE_STATUS_PIN_VERIFICATION_FAILED:
                // 外部指定のstub-modeを設定
                sStubModeCert = mode;
                break;
        }
    }

    /**
     * 初期化処理
     * @param context                       Context
     * @param resid                         OCSP検証時に使用するパラメータのリソースID
     * @throws OcspParameterException       パラメータに不備がある場合に通知されます。
     */
    public static void init(Context context, int resid) throws OcspParameterException {
        // 初期化処理のスタブモードに合わせた動作を実施
        if(sStubModeInit == OcspUtil.STUB_MODE_INIT_FAILED) {
            // 失敗
            throw new OcspParameterException("OcspParameterException at stub-mode");
        }
    }

    /**
     * 初期化処理
     * @param context                       Context
     * @throws OcspParameterException       パラメータに不備がある場合に通知されます。
     */
    public static void init(Context context) throws OcspParameterException {
        // 初期化処理のスタブモードに合わせた動作を実施
        if(sStubModeInit == OcspUtil.STUB_MODE_INIT_FAILED) {
            // 失敗
            throw new OcspParameterException("OcspParameterException at stub-mode");
        }
    }

    /**
     * コネクションタイムアウトを設定します。
     * 
     * @param connectTimeout    コネクションタイムアウト時間。OCSP検証処理にてネットワーク接続する際に使用されます。ms(1～2147483647)
     * @throws OcspParameterException パラメータに不備がある場合に通知されます
     */
    public static void setConnectTimeout(int connectTimeout) throws OcspParameterException{
        // connectTimeout is never read, so even 0 or a negative value succeeds unless the mode is
        // STUB_MODE_TIME_FAILED.
        switch(sStubModeTime) {
            case STUB_MODE_TIME_FAILED:
                // 失敗
                throw new OcspParameterException("OcspParameterException at stub-mode");
            // default is not reached, because setTimeStubMode stores only 0 or -1. It is grouped
            // with success, so any other value would also pass.
            case STUB_MODE_TIME_SUCCESS:
            default:
                // 成功
                break;
        }
    }
    
    /**
     * ソケットタイムアウトを設定します。
     * 
     * @param readTimeout       情報読み取り待機時のタイムアウト時間。
     *                          OCSP検証処理にてネットワーク接続する際に使用されます。ms(1～2147483647)
     * @throws OcspParameterException パラメータに不備がある場合に通知されます
     */
    public static void setReadTimeout(int readTimeout) throws OcspParameterException{
        // readTimeout is not read. The outcome depends only on sStubModeTime, the same field
        // setConnectTimeout reads.
        switch(sStubModeTime) {
            case STUB_MODE_TIME_FAILED:
                // 失敗
                throw new OcspParameterException("OcspParameterException at stub-mode");
            case STUB_MODE_TIME_SUCCESS:
            default:
                // 成功
                break;
        }
    }

    /**
     * 証明書情報キャッシュデータを削除します。
     */
    public static void deleteCache() {
        // 今のところ何もしない
    }

    /*
     * URLに対するサーバー証明書署OCSP検証処理
     * @param targetUrlString   [in] 証明書取得対象URL文字列
     * @param isUseCache        [in] キャッシュ有無
     * @return                  下記のいずれか
     *                          STATUS_GOOD                      有効な証明書
     *                          STATUS_REVOKED                   失効状態にある証明書
     *                          STATUS_UNKNOWN                   不明な状態の証明書
     *                          STATUS_PIN_VERIFICATION_FAILED   ピン検証異常
     * @throws OcspParameterException   パラメータに不備がある場合に通知
     * @throws OcspRequestException     HTTPS接続で異常かOCSPリクエストの生成に失敗した場合に通知
     * @throws OcspResponseException    OCSPレスポンスに異常があった場合通知
     */
    public static int verifyUrl(String targetUrlString, boolean isUseCache) throws OcspParameterException, OcspRequestException, OcspResponseException {
        // 証明書検証処理のスタブモードに合わせた動作を実施
        switch(sStubModeCert) {
            // The arguments are not inspected, so a null or malformed URL still yields the result
            // of the current mode.
            case STUB_MODE_EXCEPTION_PARAMETER:
                // OcspParameterException
                 throw new OcspParameterException("OcspParameterException at stub-mode");
            case STUB_MODE_EXCEPTION_REQUEST:
                // OcspRequestException
                 throw new OcspRequestException("OcspRequestException at stub-mode");
            // Request and response failures come only from the verify methods, never from init or
            // the timeout setters.
            case STUB_MODE_EXCEPTION_RESPONSE:
                // OcspResponseException
                 throw new OcspResponseException("OcspResponseException at stub-mode");
            // default shares the GOOD branch, but setCertStubMode keeps sStubModeCert within the
            // seven handled values, so it is not reached here.
            case STUB_MODE_STATUS_GOOD:
            default:
                // GOOD(有効な証明書)
                return OcspUtil.STATUS_GOOD;
            case STUB_MODE_STATUS_REVOKED:
                // REVOKED(失効状態にある証明書)
                return OcspUtil.STATUS_REVOKED;
            case STUB_MODE_STATUS_UNKNOWN:
                // UNKNOWN(不明な状態の証明書)
                return OcspUtil.STATUS_UNKNOWN;
            // Only verifyUrl and the chain overload of verifyCert return this status.
            case STUB_MODE_STATUS_PIN_VERIFICATION_FAILED:
                // PIN_VERIFICATION_FAILED(ピン検証異常)
                return OcspUtil.STATUS_PIN_VERIFICATION_FAILED;
        }
    }

    /**
     * 証明書に対するサーバー証明書署OCSP検証処理
     * @param peerCert          [in] サーバー証明書
     * @param signerCert        [in] CA証明書
     * @param isUseCache        [in] キャッシュ有無
     * @return                  下記のいずれか
     *                          STATUS_GOOD       有効な証明書
     *                          STATUS_REVOKED    失効状態にある証明書
     *                          STATUS_UNKNOWN    不明な状態の証明書
     * @throws OcspParameterException   パラメータに不備がある場合に通知
     * @throws OcspRequestException     HTTPS接続で異常かOCSPリクエストの生成に失敗した場合に通知
     * @throws OcspResponseException    OCSPレスポンスに異常があった場合通知
     */
    public static int verifyCert(X509Certificate peerCert, X509Certificate signerCert, boolean isUseCache) throws OcspParameterException, OcspRequestException, OcspResponseException {
        // 証明書検証処理のスタブモードに合わせた動作を実施
        switch(sStubModeCert) {
            // Exception modes throw here exactly as in verifyUrl, before either certificate is
            // looked at.
            case STUB_MODE_EXCEPTION_PARAMETER:
                // OcspParameterException
                 throw new OcspParameterException("OcspParameterException at stub-mode");
            case STUB_MODE_EXCEPTION_REQUEST:
                // OcspRequestException
                 throw new OcspRequestException("OcspRequestException at stub-mode");
            case STUB_MODE_EXCEPTION_RESPONSE:
                // OcspResponseException
                 throw new OcspResponseException("OcspResponseException at stub-mode");
            // This overload has no case for STUB_MODE_STATUS_PIN_VERIFICATION_FAILED, so mode 3
            // falls to default and returns STATUS_GOOD. For example, after setCertStubMode(3),
            // verifyUrl returns 3 but this method returns 0.
            case STUB_MODE_STATUS_GOOD:
            default:
                // GOOD(有効な証明書)
                return OcspUtil.STATUS_GOOD;
            case STUB_MODE_STATUS_REVOKED:
                // REVOKED(失効状態にある証明書)
                return OcspUtil.STATUS_REVOKED;
            // This is the last status this overload can return, so its results stay within 0 to 2.
            case STUB_MODE_STATUS_UNKNOWN:
                // UNKNOWN(不明な状態の証明書)
                return OcspUtil.STATUS_UNKNOWN;
        }
    }

    /**
     * 証明書に対するサーバー証明書署OCSP検証処理
     * @param chain             [in] 証明書チェーン
     * @param domainName        [in] 短縮サービス(Rakuten Pay等)名
     * @param isUseCache        [in] キャッシュ有無
     * @return                  下記のいずれか
     *                          STATUS_GOOD       有効な証明書
     *                          STATUS_REVOKED    失効状態にある証明書
     *                          STATUS_UNKNOWN    不明な状態の証明書
     *                          PIN_VERIFICATION_FAILED    ピン検証異常
     * @throws OcspParameterException   パラメータに不備がある場合に通知
     * @throws OcspRequestException     HTTPS接続で異常かOCSPリクエストの生成に失敗した場合に通知
     * @throws OcspResponseException    OCSPレスポンスに異常があった場合通知
     */
    public static int verifyCert(Certificate[] chain, String domainName, boolean isUseCache) throws OcspParameterException, OcspRequestException, OcspResponseException {
        // 証明書検証処理のスタブモードに合わせた動作を実施
        switch(sStubModeCert) {
            // Uses the same mapping as verifyUrl and covers all seven modes. chain, domainName and
            // isUseCache are ignored, so an empty or null chain still follows the mode.
            case STUB_MODE_EXCEPTION_PARAMETER:
                // OcspParameterException
                 throw new OcspParameterException("OcspParameterException at stub-mode");
            case STUB_MODE_EXCEPTION_REQUEST:
                // OcspRequestException
                 throw new OcspRequestException("OcspRequestException at stub-mode");
            case STUB_MODE_EXCEPTION_RESPONSE:
                // OcspResponseException
                 throw new OcspResponseException("OcspResponseException at stub-mode");
            case STUB_MODE_STATUS_GOOD:
            default:
                // GOOD(有効な証明書)
                return OcspUtil.STATUS_GOOD;
            case STUB_MODE_STATUS_REVOKED:
                // REVOKED(失効状態にある証明書)
                return OcspUtil.STATUS_REVOKED;
            case STUB_MODE_STATUS_UNKNOWN:
                // UNKNOWN(不明な状態の証明書)
                return OcspUtil.STATUS_UNKNOWN;
            // Mode 3 returns 3 here, unlike the X509Certificate overload.
            case STUB_MODE_STATUS_PIN_VERIFICATION_FAILED:
                // PIN_VERIFICATION_FAILED(ピン検証異常)
                return OcspUtil.STATUS_PIN_VERIFICATION_FAILED;
        }
    }
}
