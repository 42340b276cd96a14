package com.dranefen.doctor.android;

import java.io.FileWriter;
import java.io.IOException;

/**
 * 调试日志: 把一行追加到日志文件
 */
public class LogWriter {

	public static void method1(String fileName, String content) {
		try {
			// true appends to the file instead of replacing it; no newline is added.
			FileWriter writer = new FileWriter(fileName, true);
			writer.write(content);
			writer.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
