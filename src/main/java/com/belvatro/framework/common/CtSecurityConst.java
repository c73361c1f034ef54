package com.belvatro.framework.common;

public class CtSecurityConst {

	public static final int PiCtSecurityId = 501;

	/** user habit begin **/
	// 放置用户习惯key
	public static final String UserHabitRequest = "uh_request";
	// 放置用户行为条目Json
	public static final int UserHabitRequest_UHItem = 1;
	// 放置用户时间条目Json
	public static final int UserHabitRequest_UHTime = 4;
	// 用户行为条目的uri
	public static final String UserHabitItem = "uh_item";
	// 用户时间条目的uri
	public static final String UserHabitTime = "uh_time";
	/** user habit end **/

	/** ssl begin **/
	// 放置ssl秘钥
	public static final String SSLRequest = "ssl_request";
	/**
	 * Shares value 1 with UserHabitRequest_UHItem, so the value alone does not identify the entry
	 * without its request key.
	 */
	public static final int SSLRequest_key = 1;
	// 取ssl秘钥
	public static final String SSLKey = "ssl_key";
	// ssl秘钥强制刷新
	public static final String SSLForceUpdate = "ssl_force_update";

	// ssl秘钥刷新成功的响应
	public static final int MSG_SSL_REFRESHED = 9001;
	/** ssl end **/
}
