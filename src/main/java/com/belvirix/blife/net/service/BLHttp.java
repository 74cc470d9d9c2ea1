package com.belvirix.blife.net.service;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import com.belvirix.blife.bean.BLResponseCode;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.lanrilor.exception.NetConnectErrorException;

/**
 * The services' HTTP work: POST http://app.example/api/&lt;action&gt; with a UTF-8 form (APPKey plus the
 * arguments as name, value pairs; a bean as its non-null fields, a Map as its entries, an enum as
 * its name, nulls left out), answer {"status":1|0,"info":..,"data":..}. A network failure or an
 * unreadable answer throws NetConnectErrorException.
 */
class BLHttp {

	static final String API = "http://app.example/api/";
	static final Gson GSON = new Gson();

	/** The server's answer; status 1 = done, 0 = refused (info says why). */
	static class Answer {
		int status;
		String info;
		JsonElement data;

		boolean ok() {
			return status == BLResponseCode.OK;
		}

		/** data as the given type, null when refused or empty. */
		<T> T data(Type type) {
			try {
				// A refusal or missing data gives null without throwing; only data that does not
				// fit the type throws.
				return ok() && data != null ? GSON.<T> fromJson(data, type) : null;
			} catch (JsonParseException e) {
				throw new NetConnectErrorException(e);
			}
		}
	}

	static Answer call(String action, Object... nameValues) {
		Map<String, String> form = new LinkedHashMap<String, String>();
		// Put first, so it leads the body; a Map argument with an APPKey entry overwrites it in
		// place.
		form.put("APPKey", "YOUR_APP_KEY");
		// nameValues alternate name and value; an odd count throws ArrayIndexOutOfBoundsException,
		// and a non-String name throws ClassCastException.
		for (int i = 0; i < nameValues.length; i += 2)
			put(form, (String) nameValues[i], nameValues[i + 1]);
		StringBuilder body = new StringBuilder();
		try {
			// Example: APPKey=K, id 5 and keyword null give APPKey=K&id=5; spaces are encoded as
			// +.
			for (Map.Entry<String, String> e : form.entrySet())
				body.append(body.length() == 0 ? "" : "&").append(URLEncoder.encode(e.getKey(), "UTF-8"))
						.append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
			HttpURLConnection conn = (HttpURLConnection) new URL(API + action).openConnection();
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			// The body must be written before getInputStream, which sends the request; an HTTP
			// error status makes getInputStream throw IOException.
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
			InputStreamReader in = new InputStreamReader(conn.getInputStream(), "UTF-8");
			try {
				// Gson fills status, info and data by field name and ignores other fields.
				Answer answer = GSON.fromJson(in, Answer.class);
				// Gson returns null for an empty body.
				if (answer == null)
					throw new NetConnectErrorException("empty answer from " + action);
				return answer;
			} finally {
				in.close();
			}
		} catch (IOException e) {
			throw new NetConnectErrorException(e);
		} catch (JsonParseException e) {
			throw new NetConnectErrorException(e);
		}
	}

	/**
	 * Adds one argument to the form; a later entry with the same name replaces an earlier one.
	 */
	private static void put(Map<String, String> form, String name, Object value) {
		if (value == null)
			return;
		if (value instanceof Map) {
			// Nested maps recurse, and the outer name is dropped.
			for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet())
				put(form, String.valueOf(e.getKey()), e.getValue());
		} else if (value instanceof Enum) {
			form.put(name, ((Enum<?>) value).name());
		} else if (value instanceof String || value instanceof Number || value instanceof Boolean) {
			form.put(name, String.valueOf(value));
		} else {
			// Any other object becomes its Gson fields, which skip nulls; a field holding an
			// object or array makes getAsString throw.
			for (Map.Entry<String, JsonElement> e : GSON.toJsonTree(value).getAsJsonObject().entrySet())
				form.put(e.getKey(), e.getValue().getAsString());
		}
	}

	/** data of action as cls; null when refused. */
	static <T> T bean(Class<T> cls, String action, Object... nameValues) {
		return call(action, nameValues).data(cls);
	}

	/** data of action as an ArrayList of cls; null when refused. */
	static <T> ArrayList<T> list(Class<T> cls, String action, Object... nameValues) {
		// TypeToken builds ArrayList of cls at run time, since erasure loses T.
		return call(action, nameValues).data(TypeToken.getParameterized(ArrayList.class, cls).getType());
	}

	/** true when the server did action (status 1). */
	static boolean ok(String action, Object... nameValues) {
		return call(action, nameValues).ok();
	}
}
