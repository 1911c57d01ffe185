package com.ixvano.android.applicationmanager;

/**
 * 
 * <p>ApplicationManager service constants.
 */
public interface DcmApplicationManagerConstants {

    /**
     * <p>for DcmApplicationInfo getHostingType.
     */
    static final int HOSTING_UNKNOWN = -1;

    /**
     * <p>for DcmApplicationInfo getHostingType.
     */
    static final int HOSTING_NONE = 0;

    /**
     * <p>for DcmApplicationInfo getHostingType.
     */
    static final int HOSTING_MANAGE = 1;

    /**
     * <p>for DcmApplicationInfo getUpdateFlag.
     */
    static final int UPDATE_UNKNOWN = -1;

    /**
     * <p>for DcmApplicationInfo getUpdateFlag.
     */
    static final int UPDATE_NONE = 0;

    /**
     * <p>for DcmApplicationInfo getUpdateFlag.
     */
    static final int UPDATE_ARBITRARY = 1;

    /**
     * <p>for DcmApplicationInfo getUpdateFlag.
     */
    static final int UPDATE_FORCE = 2;

    /**
     * <p>for DcmApplicationInfo getStatus.
     */
    static final int STATUS_NONE = 0;

    /**
     * <p>for DcmApplicationInfo getStatus.
     */
    static final int STATUS_DOWNLOAD_WAIT = 1;

    /**
     * <p>for DcmApplicationInfo getStatus.
     */
    static final int STATUS_DOWNLOADING = 2;

    /**
     * <p>for DcmApplicationInfo getStatus.
     */
    static final int STATUS_INSTALL_WAIT = 3;

    /**
     * <p>for DcmApplicationInfo getStatus.
     */
    static final int STATUS_INSTALLING = 4;

    /**
     * <p>Application Manager callback action. download request.
     */
    static final int ACTION_DOWNLOAD_REQUEST = 0;

    /**
     * <p>Application Manager callback action. download start.
     */
    static final int ACTION_DOWNLOAD_START = 1;

    /**
     * <p>Application Manager callback action. download complete.
     */
    static final int ACTION_DOWNLOAD_COMPLETE = 2;

    /**
     * <p>Application Manager callback action. install start.
     */
    static final int ACTION_INSTALL_START = 3;

    /**
     * <p>Application Manager callback action. install complete.
     */
    static final int ACTION_INSTALL_COMPLETE = 4;

    /**
     * <p>Application Manager callback action. download cancel.
     */
    static final int ACTION_DOWNLOAD_CANCEL = 5;

    /**
     * <p>Application Manager callback action. download retry.
     */
    static final int ACTION_DOWNLOAD_RETRY = 6;

    /**
     * <p>Application Manager callback action. install retry.
     */
    static final int ACTION_INSTALL_RETRY = 7;

    /**
     * <p>Application Manager callback action. download failure.
     */
    static final int ACTION_DOWNLOAD_FAILURE = 8;

    /**
     * <p>Application Manager callback action. install failure.
     */
    static final int ACTION_INSTALL_FAILURE = 9;

    /**
     * <p>Application Manager callback action. uim uninsert.
     */
    static final int ACTION_UIM_UNINSERT = 10;

    /**
     * <p>Application Manager callback error.
     */
    static final int ERROR_DOWNLOAD_TIMEOUT = 0;

    /**
     * <p>Application Manager callback error.
     */
    static final int ERROR_DOWNLOAD_OUT_OF_AREA = 1;

    /**
     * <p>Application Manager callback error.
     */
    static final int ERROR_DOWNLOAD_BUSY = 2;

    /**
     * <p>Application Manager callback error.
     */
    static final int ERROR_DOWNLOAD_BAD_RESPONSE = 3;

    /**
     * <p>Application Manager callback error.
     */
    static final int ERROR_DOWNLOAD_BAD_ACCESS = 4;

    /**
     * <p>Application Manager callback error.
     */
    static final int ERROR_DOWNLOAD_SERVER_ERROR = 5;

    /**
     * <p>Application Manager callback error.
     */
    static final int ERROR_DOWNLOAD_FILE_SIZE_OVER = 6;

    /**
     * <p>Application Manager callback error.
     */
    static final int ERROR_DOWNLOAD_STORAGE_STARVATION = 7;

    /**
     * <p>Application Manager callback error.
     */
    static final int ERROR_DOWNLOAD_INSTALL_BAD = 8;

    /**
     * <p>Application Manager callback error.
     */
    static final int ERROR_DOWNLOAD_INSTALL_FAILED = 9;

    /**
     * <p>Application Manager callback error.
     */
    static final int ERROR_DOWNLOAD_TERMINAL_UIM_NOT_INSERT = 10;

    /**
     * <p>Application Manager callback error.
     */
    static final int ERROR_DOWNLOAD_AUTHENTICATION_SERVER_SERVICE_STOP = 11;

    /**
     * <p>Application Manager callback error.
     */
    static final int ERROR_DOWNLOAD_AUTHENTICATION_SERVER_BUSY = 12;

    /**
     * <p>Application Manager callback error.
     */
    static final int ERROR_DOWNLOAD_AUTHENTICATION_SERVER_MSN = 13;

    /**
     * <p>Application Manager callback error.
     */
    static final int ERROR_DOWNLOAD_AUTHENTICATION_SERVER_NOT_SERVICE = 14;

    /**
     * <p>Application Manager callback error.
     */
    static final int ERROR_DOWNLOAD_AUTHENTICATION_SERVER_MOBILE = 15;

    /**
     * <p>Application Manager callback error.
     */
    static final int ERROR_DOWNLOAD_AUTHENTICATION_SERVER_TELEGRAM = 16;

    /**
     * <p>Application Manager callback error.
     */
    static final int ERROR_DOWNLOAD_AUTHENTICATION_SERVER_INTERNAL = 17;

    /**
     * <p>Application Manager callback error.
     */
    static final int ERROR_DOWNLOAD_AUTHENTICATION_SERVER = 18;

    /**
     * <p>Application Manager callback error.
     */
    static final int ERROR_DOWNLOAD_HOSTING_SERVER_BUSY = 19;

    /**
     * <p>Application Manager callback error.
     */
    static final int ERROR_DOWNLOAD_HOSTING_SERVER_BAD_UA = 20;

    /**
     * <p>Application Manager callback error.
     */
    static final int ERROR_DOWNLOAD_HOSTING_SERVER_HARD = 21;

    /**
     * <p>Application Manager callback error.
     */
    static final int ERROR_APPLICATION_VERSION = 22;

    /**
     * <p>Application Manager callback error.
     */
    static final int ERROR_INSTALL_VERSION = 23;

    /**
     * <p>Application Manager callback error.
     */
    static final int ERROR_WIFI_PASSWORD_NONE = 24;

    /**
     * <p>Application Manager callback error.
     */
    static final int ERROR_ALREADY_DOWNLOADING = 25;

}
