// Stand-in for the fxlib utility library (not available here): a JSON asset read by dotted paths ("a.b.c").
package com.fxlib.util.android;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class FAJson {
	private final JSONObject mJson;

	public FAJson(Context context, String assetPath) throws IOException, JSONException {
		InputStream in = context.getAssets().open(assetPath);
		try {
			mJson = new JSONObject(new String(in.readAllBytes(), "UTF-8"));
		} finally {
			in.close();
		}
	}

	public JSONObject optJSONObject(String path) {
		JSONObject json = mJson;
		for (String key : path.split("\\.")) {
			if (json == null) {
				return null;
			}
			json = json.optJSONObject(key);
		}
		return json;
	}

	public String optString(String path) {
		int dot = path.lastIndexOf('.');
		JSONObject parent = dot < 0 ? mJson : optJSONObject(path.substring(0, dot));
		return parent == null ? "" : parent.optString(path.substring(dot + 1));
	}
}
