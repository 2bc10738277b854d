/*
 * Shared constants: action strings for broadcasts, keys, server address bases and timing values.
 * The non-final fields can be reassigned at runtime.
 */
package cn.com.alrelio.zenmerix.util;

public class Constance {

	public static final String DOWNLOAD_ZONE = "DOWNLOAD_ZONE";

	public static String BLUETOTH_NAME = "ALRELIO";

	public static String HTTP_URL = "http://www.guide-server.example/";

	/**
	 * Built once when the class loads, so assigning HTTP_URL later does not change this value.
	 */
	public static String HTTP_REQUEST_URL = HTTP_URL + "request/";

	public static final String UPDATA = "UPDATA";

	public static String BUSINESS = "businesslist";
	public static String NOFIRST = "NOFIRST";

	public static final int DOWNLOAD_RESULTE = 1;

	public static final int TOTAL_SEC = 8;

	public static final int ONE_SECOND = 1000;

	public static final String RESTORE_BLUETOOTH = "RESTORE_BLUETOOTH";

	/*
	 * 窗戶關閉
	 */
	public static final String WINDOW_CLOSE = "WINDOW_CLOSE";

	public static final String PLAY = "PLAY";

	public static final String ZONE_DOWNLOAD = "ZONE_DOWNLOAD";

	public static final String ZONE_DOWNLOAD_END = "ZONE_DOWNLOAD_END";

	public static final String ZONE_DOWNLOAD_FAILED = "ZONE_DOWNLOAD_FAILED";

	public static final String ZONE_DELETE = "ZONE_DELETE";
}
