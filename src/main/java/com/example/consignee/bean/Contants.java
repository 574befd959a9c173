/*
 * Holds fixed strings for the whole app: the server base URL, app, merchant and key identifiers,
 * and a device model name.
 */
package com.example.consignee.bean;

public class Contants {
	
	/**
	 * The URL ends in a slash, so relative paths can be appended directly.
	 */
	public static final String BASE_URL = "https://www.consignee-server.example:8099/express/";
	
			public static final String APP_ID = "YOUR_APP_ID";//手机APPID
			public static final String MCH_ID = "YOUR_MCH_ID";// 商户号
			public static final String API_KEY = "YOUR_API_KEY";// 秘钥
			public static final String PDA_MODEL = "i6200S";// 机器型号
}
