/*
 * Builds a response from a JSON string, copying only its code and msg fields.
 */
package com.lanrenia.sdk.n;

import org.json.JSONException;
import org.json.JSONObject;

/** 不解析data数据 */
public class JsonResponse extends BaseResponse {

	public static JsonResponse fromJson(String json) {
		JsonResponse response = new JsonResponse();
		try {
			JSONObject jsonObject = new JSONObject(json);
			response.setCode(jsonObject.getInt("code"));
			response.setMsg(jsonObject.getString("msg"));
		} catch (JSONException e) {
			// Bad JSON or a missing key is only printed, and the partly filled response is still
			// returned: if code parses but msg is missing, code is set and msg stays null; if code
			// fails, it stays 0.
			e.printStackTrace();
		}
		return response;
	}
}
