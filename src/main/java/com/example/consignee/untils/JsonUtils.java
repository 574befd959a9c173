/*
 * Turns any object into JSON with a fresh default Gson, which leaves null fields out.
 */
package com.example.consignee.untils;

import com.google.gson.Gson;

public class JsonUtils {

	/**
	 * 对象或对象列表转为JSON，字段名即JSON名
	 */
	public static String toJson(Object obj) {
		return new Gson().toJson(obj);
	}
}
