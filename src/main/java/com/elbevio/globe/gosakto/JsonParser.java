package com.elbevio.globe.gosakto;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.elbevio.globe.gosakto.models.ErrorResponse;
import com.elbevio.globe.gosakto.models.GoSaktoKeywordResponse;
import com.elbevio.globe.gosakto.models.VerifyResponse;

import java.lang.reflect.Type;
import java.util.List;

/**
 * The Class JsonParser. Responsible for parsing json string to java object.
 */
public class JsonParser {

	/**
	 * Gets the default gson.
	 * 
	 * @return the default gson
	 */
	private static Gson getDefaultGson() {
		// A new Gson with default settings is built on every call.
		return new GsonBuilder().create();
	}
	
	/**
	 * With Object.class Gson yields maps, lists, strings, doubles or booleans; JSON numbers come
	 * back as Double.
	 */
	public static Object getObjectFromJson(String jsonString) {
		return getDefaultGson().fromJson(jsonString, Object.class);
	}
	
	/**
	 * To verify response.
	 * 
	 * @param jsonString
	 *            the JSON string
	 * @return the verify response
	 */
	public static VerifyResponse toVerifyResponse(String jsonString) {
		return getDefaultGson().fromJson(jsonString, VerifyResponse.class);
	}
	
	public static GoSaktoKeywordResponse toGoSaktoKeywordResponse(String jsonString) {
		return getDefaultGson().fromJson(jsonString, GoSaktoKeywordResponse.class);
	}

	public static ErrorResponse toErrorResponse(String jsonString){
		return  getDefaultGson().fromJson(jsonString, ErrorResponse.class);
	}

	public static List<Object> toObjectList(String jsonString){
		// The anonymous TypeToken subclass keeps the generic List<Object> type, which a plain
		// class literal would lose.
		Type listType = new TypeToken<List<Object>>() {}.getType();
		// A null or empty string gives null instead of an empty list.
		return getDefaultGson().fromJson(jsonString, listType);
	}
}
