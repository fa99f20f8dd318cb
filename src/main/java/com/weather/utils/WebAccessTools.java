/*
 * Downloads a URL with a plain GET and returns the whole body decoded as UTF-8. It returns null on
 * a non-200 status or on any exception.
 */
package com.weather.utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 说明：访问网络，以文本形式取得网页内容。
 */
public class WebAccessTools {

	/**
	 * 以GET方式读取网址的内容
	 * 
	 * @param url
	 * @return 网页内容(UTF-8)，失败时返回null
	 */
	public String getWebContent(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url)
					.openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			try {
				if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
					return null;
				}
				InputStream in = conn.getInputStream();
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buffer = new byte[1024];
				int count;
				// The loop stops when read returns -1 at end of stream. The finally block
				// disconnects on every path, including the early null return.
				while ((count = in.read(buffer)) > 0) {
					out.write(buffer, 0, count);
				}
				in.close();
				return out.toString("UTF-8");
			} finally {
				conn.disconnect();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
