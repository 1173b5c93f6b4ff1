// Stand-in for the fxlib utility library (not available here): reads a properties file from the assets.
package com.fxlib.util.android;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class FAProperty {
	public static Properties getProperty(Context context, String assetPath) throws IOException {
		Properties properties = new Properties();
		InputStream in = context.getAssets().open(assetPath);
		try {
			properties.load(in);
		} finally {
			in.close();
		}
		return properties;
	}
}
