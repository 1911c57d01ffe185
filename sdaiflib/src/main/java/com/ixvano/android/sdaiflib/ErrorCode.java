/*
 * Defines the integer result codes returned by the library's start, send and result methods. The
 * codes are grouped by base value so that groups do not overlap.
 */
package com.ixvano.android.sdaiflib;

public class ErrorCode {
	//ActivityResult
	public static final int RESULT_OK = -1;
	public static final int RESULT_CANCEL = 1;
	public static final int RESULT_SDA_AGREEMENT_ERROR = 2;
	public static final int RESULT_AGREEMENT_ERROR = 3;
	public static final int RESULT_DEVICE_OFF = 4;
	public static final int RESULT_CONNECT_FAILURE = 5;
	public static final int RESULT_CONFLICT = 6;
	public static final int RESULT_PARAM_ERROR = 7;
	public static final int RESULT_SENSOR＿UNSUPPORTED = 8;
	public static final int RESULT_OTHER_ERROR = 0;
	public static final int RESULT_OTHER_REQUEST = 9;

	/**
	 * Base of the second group; its codes run from 513 to 518.
	 */
	private static final int CONTENT_RESOLVER = 512;
	public static final int RESULT_INPUT_ERROR = CONTENT_RESOLVER + 1;
	public static final int RESULT_SECURITY_ERROR = CONTENT_RESOLVER + 2;
	public static final int RESULT_ILLEGALSTATE_ERROR = CONTENT_RESOLVER + 3;
	public static final int RESULT_ILLEGALEXCEPTION_ERROR = CONTENT_RESOLVER + 4;
	public static final int REUSLT_CONTENT_OTHER_ERROR = CONTENT_RESOLVER + 5;
	public static final int RESULT_AVTIVITY_NOT_FOUND = CONTENT_RESOLVER + 6;

	/**
	 * Base of the third group; its codes run from 1025 to 1027.
	 */
	private static final int NOMAL = 1024;
	public static final int RESULT_CONTEXT_NG = NOMAL + 1;
	public static final int RESULT_PARAMETER_ERROR = NOMAL + 2;	
	public static final int RESULT_UNSUPPORTED_VERSION = NOMAL + 3;	

	/**
	 * Base for class-local codes; SendMail, for example, adds 1 and 2 to get 2305 and 2306.
	 */
	public static final int LOCAL_ERROR = 2304;
}
