/*
 * Provides connectivity and HTTP helpers. They read the current APN name and open
 * HttpURLConnections, which go through the Api.CMWAP proxy on wap access points when asked. They
 * also drain a stream into a string and pull a quoted value for a key out of a lookup reply. Most
 * helpers print failures and return null or "" instead of throwing. read is the one that throws
 * IOException.
 */
package com.prirotor.hunter.update.util;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.prirotor.hunter.update.Api;
import com.prirotor.hunter.update.Configs;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 网络工具：APN类型、HTTP连接、IP查询
 */
public class NetworkUtil {

	/**
	 * 当前网络的APN类型: "wifi"，移动网络时为APN名称(小写，如 cmnet、cmwap、uniwap、3gnet)，无网络时为""
	 */
	public static String getAPNType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info == null) {
			return "";
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return "wifi";
		}
		// On a mobile network getExtraInfo can be null, and that gives the same "" as having no
		// network.
		return info.getExtraInfo() == null ? "" : info.getExtraInfo().toLowerCase();
	}

	/**
	 * 移动网络的APN名称(小写，如 3gnet、uninet)，没有时为""
	 */
	public static String getAPNDetailType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		if (info == null || info.getExtraInfo() == null) {
			return "";
		}
		return info.getExtraInfo().toLowerCase();
	}

	/**
	 * 请求一次更新地址，唤醒数据连接
	 */
	public static void awokeNetwork(String url, Context context) {
		HttpURLConnection conn = getHttpURLConnection(context, url, false, null);
		if (conn != null) {
			try {
				// getResponseCode is what actually sends the request; the response body is never
				// read.
				conn.getResponseCode();
			} catch (IOException e) {
				e.printStackTrace();
			}
			conn.disconnect();
		}
	}

	/**
	 * body为null时为GET(尚未连接)，否则POST body(已写出)；isProxy且为wap接入点时走代理 Api.CMWAP；打不开时返回null
	 */
	public static HttpURLConnection getHttpURLConnection(Context context, String url, boolean isProxy, String body) {
		try {
			HttpURLConnection conn;
			// Any APN name containing "wap" takes the proxy. Api.CMWAP is split on ':' into a host
			// and a port number.
			if (isProxy && getAPNType(context).contains("wap")) {
				String[] proxy = Api.CMWAP.split(":");
				conn = (HttpURLConnection) new URL(url).openConnection(new Proxy(Proxy.Type.HTTP,
						new InetSocketAddress(proxy[0], Integer.parseInt(proxy[1]))));
			} else {
				conn = (HttpURLConnection) new URL(url).openConnection();
			}
			if (body != null) {
				// setDoOutput and setRequestMethod have to come before getOutputStream, because
				// that call opens the connection.
				conn.setDoOutput(true);
				conn.setRequestMethod("POST");
				OutputStream os = conn.getOutputStream();
				os.write(body.getBytes("UTF-8"));
				os.close();
			}
			return conn;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 读出全部文本，charset为null时用UTF-8
	 */
	public static String read(InputStream inputStream, String charset) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len;
		while ((len = inputStream.read(buffer)) != -1) {
			bos.write(buffer, 0, len);
		}
		inputStream.close();
		// An unknown charset name throws UnsupportedEncodingException, which is an IOException.
		return bos.toString(charset == null ? "UTF-8" : charset);
	}

	/**
	 * 打开网页
	 */
	public static void openWebView(String url, Context context) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * 本机外网IP查询结果(更新服务器的 cityjson)中key的值，如 cip、cname；没有时为""
	 */
	public static String getLocalIPAddress(String key) {
		// "cityjson" is appended to the update URL with no separator added.
		return getCDN2_Location(Configs.getUpdateURL() + "cityjson", key);
	}

	/**
	 * IP查询地址返回内容中key的值，没有时为""
	 */
	public static String getCDN2_Location(String url, String key) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			String answer = read(conn.getInputStream(), null);
			conn.disconnect();
			// Pattern.quote makes the key match literally, and only the first "key" : "value" pair
			// counts. For example, key cip in {"cip": "x"} gives x. A value that contains a quote
			// does not match.
			Matcher m = Pattern.compile("\"" + Pattern.quote(key) + "\"\\s*:\\s*\"([^\"]*)\"").matcher(answer);
			return m.find() ? m.group(1) : "";
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * 域名解析为IP，失败时为""
	 */
	public static String DNS2IP(String host) {
		try {
			// An IP literal comes back as the same text, while a host name is resolved and one
			// address is returned.
			return InetAddress.getByName(host).getHostAddress();
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
}
