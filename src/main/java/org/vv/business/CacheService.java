/*
 * Reads a whole stream into memory and decodes it as UTF-8 text.
 */
package org.vv.business;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class CacheService {

	/**
	 * 读取整个流为 UTF-8 文本，流为 null 时返回 ""
	 */
	public static String readTxt(InputStream inputStream) {
		if (inputStream == null) {
			return "";
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		try {
			int len;
			while ((len = inputStream.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			inputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// After an IOException this still decodes the bytes read before it, so a failed read
		// yields partial or empty text rather than an error.
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}
}
