package com.fenledex.shdb.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 功能描述：JSON解析与生成（Gson）
 */
public class JsonUtils {
	private static final Gson gson = new GsonBuilder().disableHtmlEscaping().create();

	/**
	 * The value of key in the JSON object json: a string or number as its text, an object or array
	 * as JSON text. Gives "" for a missing key, a null value or input that is not a JSON object.
	 */
	public static String getFieldValue(String json, String key) {
		try {
			JsonElement value = JsonParser.parseString(json).getAsJsonObject().get(key);
			if (value == null || value.isJsonNull())
				return "";
			return value.isJsonPrimitive() ? value.getAsString() : value.toString();
		} catch (RuntimeException e) {
			return "";
		}
	}

	/** The bean read from json, or null when json is empty or unreadable. */
	public static <T> T parseJsonToBean(String json, Class<T> clazz) {
		try {
			return gson.fromJson(json, clazz);
		} catch (RuntimeException e) {
			return null;
		}
	}

	/** The list of type read from json; an empty list when json is empty or unreadable. */
	@SuppressWarnings("rawtypes")
	public static List parseJsonToList(String json, Type type) {
		try {
			List list = gson.fromJson(json, type);
			return list == null ? new ArrayList() : list;
		} catch (RuntimeException e) {
			return new ArrayList();
		}
	}

	/** The JSON of map; nested maps become nested objects. */
	public static String parseMapToJson(Map<?, ?> map) {
		return gson.toJson(map);
	}
}
