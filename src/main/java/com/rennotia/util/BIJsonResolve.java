/*
 * Turns JSON text into objects with Gson, either one object or a JSON array of objects parsed
 * element by element.
 */
package com.rennotia.util;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: BIJsonResolve
 */
public class BIJsonResolve {

	public <T> List<T> resolveList(String str, Class<T> cls) {
		if (!BIStringUtil.isNotEmpty(str)) {
			throw new RuntimeException("json is null");
		}
		List<T> list = new ArrayList<T>();
		try {
			JSONArray jsonarray = new JSONArray(str);
			// Empty or null input throws. An element that is not an object makes the whole result
			// null, while an element Gson cannot map adds a null entry.
			for (int i = 0; i < jsonarray.length(); i++) {
				JSONObject jsonobj = jsonarray.getJSONObject(i);
				list.add(resolveSingle(jsonobj.toString(), cls));
			}
		} catch (JSONException e) {
			list = null;
			e.printStackTrace();
		}
		return list;
	}

	public <T> T resolveSingle(String str, Class<T> cls) {
		if (!BIStringUtil.isNotEmpty(str)) {
			throw new RuntimeException("json is null");
		}
		Gson gson = new Gson();
		T info = null;
		try {
			// Any Gson failure yields null rather than an exception.
			info = gson.fromJson(str, cls);
		} catch (Exception e) {
			info = null;
			e.printStackTrace();
		}
		return info;
	}
}
