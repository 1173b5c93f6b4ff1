/*
 * Reads and writes whole files as UTF-8 JSON text. The readers give null for a missing file or for
 * text that does not parse; the writers replace the file's whole content and only print an
 * IOException, so a failed write is not reported to the caller.
 */
package com.obtalor.PaymentSdkV2.utils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONObject;

public class FileUtil {

	public static JSONObject readJSONObject(File file) {
		try {
			return file.exists() ? new JSONObject(read(file)) : null;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static JSONArray readJSONArray(File file) {
		try {
			return file.exists() ? new JSONArray(read(file)) : null;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static void writeJSONObject(String path, JSONObject obj) {
		write(path, obj.toString());
	}

	public static void writeJSONArray(String path, JSONArray array) {
		write(path, array.toString());
	}

	private static String read(File file) throws IOException {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	private static void write(String path, String text) {
		try {
			// Files.write creates the file or truncates it first; it does not create missing
			// directories.
			Files.write(new File(path).toPath(), text.getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
