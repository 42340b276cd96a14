/*
 * Reads and writes UTF-8 text in the app's private files, reads asset files as text, and offers
 * small file helpers for SD card state, deletion, size, a readable size string and a MIME type by
 * extension. Both text readers share readStream, which gathers every byte before decoding, so a
 * multi-byte character split across two buffer reads still decodes correctly.
 */
package com.dranefen.doctor.android.util;

import android.content.Context;
import android.os.Environment;
import android.webkit.MimeTypeMap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;

/**
 * 文件工具: 应用私有目录里的文本文件、assets 读取、SD 卡与文件信息
 */
public class FileUtils {

	/**
	 * 写文本文件(应用私有目录,覆盖原内容)
	 */
	public static void writeTxtFile(Context context, String fileName, String content) {
		try {
			// MODE_PRIVATE replaces any earlier content; a failed write is only logged, so callers
			// get no error back.
			FileOutputStream fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
			fos.write(content.getBytes("UTF-8"));
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 读文本文件,文件不存在或读取失败时返回 null
	 */
	public static String readTxtFile(Context context, String fileName) {
		try {
			FileInputStream fis = context.openFileInput(fileName);
			String content = readStream(fis);
			fis.close();
			return content;
		} catch (IOException e) {
			// A missing file ends up here too, because openFileInput throws FileNotFoundException,
			// which is an IOException.
			return null;
		}
	}

	/**
	 * 清除文本文件(如聊天记录)
	 */
	public static void clearTxtFile(Context context, String fileName) {
		context.deleteFile(fileName);
	}

	/**
	 * 读 assets 下的文件
	 */
	public static String getJson(Context context, String fileName) {
		try {
			InputStream is = context.getAssets().open(fileName);
			String content = readStream(is);
			is.close();
			return content;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	public static boolean isSdcardExist() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static void delFile(String path) {
		File file = new File(path);
		if (file.exists()) {
			file.delete();
		}
	}

	public static long getFileSize(File file) {
		// A missing file reports 0, the same as an empty one.
		return file.exists() ? file.length() : 0;
	}

	/**
	 * 文件大小转成 B、KB、MB、GB
	 */
	public static String formatFileSize(long size) {
		DecimalFormat df = new DecimalFormat("0.00");
		// Example: 1536 gives 1.50KB and 1048576 gives 1.00MB; sizes under 1024 print as whole
		// bytes with no decimals.
		if (size < 1024) {
			return size + "B";
		} else if (size < 1024 * 1024) {
			return df.format(size / 1024d) + "KB";
		} else if (size < 1024 * 1024 * 1024) {
			return df.format(size / (1024d * 1024)) + "MB";
		}
		return df.format(size / (1024d * 1024 * 1024)) + "GB";
	}

	/**
	 * 按扩展名取 MIME 类型,不认识的类型返回通配类型
	 */
	public static String getMIMEType(File file) {
		String name = file.getName();
		int dot = name.lastIndexOf('.');
		String type = null;
		// A name without a dot skips the lookup; the extension is lowercased before the
		// MimeTypeMap lookup, so 'Scan.PDF' is looked up as 'pdf'.
		if (dot >= 0) {
			type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
					name.substring(dot + 1).toLowerCase());
		}
		return type == null ? "*/*" : type;
	}

	private static String readStream(InputStream is) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len;
		while ((len = is.read(buffer)) != -1) {
			bos.write(buffer, 0, len);
		}
		return bos.toString("UTF-8");
	}
}
