/*
 * writeLog appends one JSON record per line to error.log in Global.gameContext's files directory.
 * upload runs send on a new thread, which posts every line and rewrites the file with only the
 * lines whose post threw, including a line that is not valid JSON. Both methods lock the class, so
 * an append can never fall between send's read and its rewrite and be lost.
 */
package com.obtalor.PaymentSdkV2.Log;

import com.obtalor.gamecenter.sdk.offline.Global;
import com.support.utils.Support;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 错误日志: 每行一条记录, 上传成功的行被移除
 */
public class ErrorLog {

	private static File getFile() {
		return new File(Global.gameContext.getFilesDir(), "error.log");
	}

	public static synchronized void writeLog(String log) {
		try {
			FileWriter writer = new FileWriter(getFile(), true);
			writer.write(log + "\n");
			writer.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static void upload() {
		new Thread() {
			@Override
			public void run() {
				send();
			}
		}.start();
	}

	private static synchronized void send() {
		try {
			File file = getFile();
			if (!file.exists()) {
				return;
			}
			List<String> left = new ArrayList<String>();
			for (String line : Files.readAllLines(file.toPath())) {
				try {
					new Support().post2("http://log.payment.example/log/errorLog", new JSONObject(line));
				} catch (Exception e) {
					left.add(line);
				}
			}
			Files.write(file.toPath(), left);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
