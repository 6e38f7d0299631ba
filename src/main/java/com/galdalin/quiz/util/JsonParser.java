/*
 * Sends one JSON POST to the app-info server and parses its answer. postJSONToUrl builds the
 * request from the package name and app version and writes it as UTF-8. It then reads the whole
 * response into memory, turns it into a JSONObject and disconnects in every case.
 */
package com.galdalin.quiz.util;

import android.content.Context;

import com.galdalin.quiz.data.info.AppInfoRequest;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Talks JSON with the app-info server. HttpURLConnection follows the JVM's http.proxyHost and
 * http.proxyPort settings.
 */
public class JsonParser {

	/**
	 * Used for both connecting and reading, so a stalled server fails the call after 10 seconds of
	 * either.
	 */
	private static final int TIMEOUT_MILLIS = 10000;

	/**
	 * POSTs this app's name and version as an AppInfoRequest and returns the answer. Network and
	 * JSON errors go to the caller.
	 */
	public JSONObject postJSONToUrl(Context context, String url) throws IOException, JSONException {
		AppInfoRequest request = new AppInfoRequest.Builder().withName(context.getPackageName())
				.withVersion(Util.getAppVersion(context)).build();
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			connection.setConnectTimeout(TIMEOUT_MILLIS);
			connection.setReadTimeout(TIMEOUT_MILLIS);
			connection.setRequestMethod("POST");
			// setDoOutput must be set before getOutputStream so the connection accepts a request
			// body.
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
			OutputStream out = connection.getOutputStream();
			out.write(request.toJson().toString().getBytes("UTF-8"));
			out.close();

			// For an HTTP error status getInputStream throws an IOException, which reaches the
			// caller.
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int read; (read = in.read(buffer)) != -1;) {
				body.write(buffer, 0, read);
			}
			in.close();
			return new JSONObject(body.toString("UTF-8"));
		} finally {
			connection.disconnect();
		}
	}
}
