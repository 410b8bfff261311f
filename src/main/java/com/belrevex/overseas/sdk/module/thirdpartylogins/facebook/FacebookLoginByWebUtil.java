/*
 * Helpers for the web login: query encoding, a blocking request that returns the reply text, and
 * asyncRequest, which runs openUrl on a new thread and reports through an IRequestListener. Static
 * state is shared by every caller: the single progress dialog, the cookie from the last successful
 * httpsPost, and that call's response code. useDefaultTrust changes the process-wide
 * HttpsURLConnection defaults for every connection opened after it runs.
 */
package com.belrevex.overseas.sdk.module.thirdpartylogins.facebook;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;

import com.belrevex.overseas.sdk.service.base.MyProgressDialog;
import com.belrevex.overseas.sdk.util.LogUtil;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.Locale;
import java.util.concurrent.TimeoutException;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;

public class FacebookLoginByWebUtil {

	/**
	 * Only one progress dialog is held at a time; show creates one only while this is null, and
	 * dismiss clears it.
	 */
	private static MyProgressDialog progressDialog;
	/**
	 * Built by getCookie from the last 200 reply of httpsPost and sent on later httpsPost calls.
	 */
	private static String mCookie;
	/**
	 * Code of the most recent httpsPost that got a reply; a call that throws leaves the old value.
	 */
	public static int httpsResponseCode;

	/**
	 * Joins String values as key=value with & between them, skipping other types without leaving a
	 * stray &. For example {a: "x y", b: 5} gives a=x+y, and a null Bundle gives an empty string.
	 */
	public static String encodeUrl(Bundle parameters) {
		if (parameters == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		boolean first = true;
		for (String key : parameters.keySet()) {
			if (!(parameters.get(key) instanceof String)) {
				continue;
			}
			if (first)
				first = false;
			else
				sb.append("&");
			sb.append(URLEncoder.encode(key) + "="
					+ URLEncoder.encode(parameters.getString(key)));
		}
		return sb.toString();
	}

	/**
	 * Blocks on the network, so callers run it off the main thread. A null params means GET; any
	 * other value means POST with that body, so "" sends a POST with an empty body. Reply lines
	 * are joined without separators, and null is returned for an empty reply or when anything
	 * throws.
	 */
	public static String httpsPost(String urlString, String params) {
		String content = null;
		try {
			URL url = new URL(urlString);
			HttpURLConnection conn = null;
			if (url.getProtocol().toLowerCase(Locale.ENGLISH).equals("https")) {
				conn = (HttpsURLConnection) url.openConnection();
			} else {
				conn = (HttpURLConnection) url.openConnection();
			}
			// 设置连接超时和读取超时时间
			conn.setConnectTimeout(15 * 1000);
			conn.setReadTimeout(15 * 1000);
			if (params == null) {
				conn.setRequestMethod("GET");
				conn.setDoInput(true);
				// GET sends any non-null cookie, even an empty one; the POST branch below skips a
				// blank cookie.
				if (mCookie!=null) {
					conn.setRequestProperty( "Cookie", mCookie); 
				}
			} else {
				conn.setRequestMethod("POST");
				conn.setDoInput(true);
				conn.setDoOutput(true);
				if (mCookie!=null && mCookie.trim().length()>0) {
					conn.setRequestProperty( "Cookie", mCookie );
				}
				DataOutputStream dos = new DataOutputStream(conn
						.getOutputStream());
				dos.writeBytes(params);
				dos.flush();
				dos.close();
			}
			int responseCode = conn.getResponseCode();
			httpsResponseCode = responseCode;
			BufferedReader br = null;
			if (responseCode == HttpURLConnection.HTTP_OK) {
				// Cookies come only from 200 replies, and getCookie replaces the stored value even
				// when the reply sets none.
				getCookie(conn);
				br = new BufferedReader(new InputStreamReader(conn
						.getInputStream()));
			} else {
				// If getErrorStream returns null, InputStreamReader throws, and the catch leaves
				// content null.
				br = new BufferedReader(new InputStreamReader(conn
						.getErrorStream()));
			}
			String temp = br.readLine();
			while (temp != null) {
				if (content != null) {
					content += temp;
				} else {
					content = temp;
				}
				temp = br.readLine();
			}
			br.close();
			conn.disconnect();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return content;
	}

	/**
	 * 设置https连接使用系统默认的证书校验
	 */
	public static void useDefaultTrust() {
		// Install a context backed by the platform's default trust managers
		try {
			SSLContext sc = SSLContext.getInstance("TLS");
			sc.init(null, null, new SecureRandom());
			HttpsURLConnection
					.setDefaultSSLSocketFactory(sc.getSocketFactory());
			HttpsURLConnection.setDefaultHostnameVerifier(DEFAULT_VERIFY);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * This is captured at class init, before useDefaultTrust replaces the default. Otherwise the
	 * verifier below would call itself.
	 */
	private static final HostnameVerifier PLATFORM_HOSTNAME_VERIFIER = HttpsURLConnection.getDefaultHostnameVerifier();

	/**
	 * Delegates every check to the verifier captured above, so installing it keeps the platform's
	 * hostname check.
	 */
	static HostnameVerifier DEFAULT_VERIFY = new HostnameVerifier() {
		@Override
		public boolean verify(String hostname, SSLSession session) {
			return PLATFORM_HOSTNAME_VERIFIER.verify(hostname, session);
		}
	};

	/**
	 * Starts at index 1 because HttpURLConnection gives the status line at index 0 with a null
	 * key, which would end the loop at once. Each Set-Cookie is cut at its first ';', so "a=1;
	 * Path=/" and "b=2" give "a=1;b=2;".
	 */
	public static void getCookie(HttpURLConnection conn) {
		mCookie = "";
		int i = 1;
		while (true) {
			String key = conn.getHeaderFieldKey(i);
			if (key == null) {
				break;
			}
			if (key.equalsIgnoreCase("set-cookie")) { 
				String val = conn.getHeaderField(i);
				int end = val.indexOf(";");
				if (end >= 0) {
					val = val.substring(0, end);
				}
				mCookie += (val + ";" );
			}
			i++;
		}
	}

	/**
	 * An empty URL returns with no callback at all, and a TimeoutException from openUrl also
	 * reaches no listener method.
	 */
	public static void asyncRequest(final String requestUrl, final Bundle parameters, final String httpMethod,
			final IRequestListener requestListener) {
		if (requestUrl.equals("")) {
			LogUtil.print("FB login async request url is empty.");
			return;
		}
		new Thread() {
			public void run() {
				// Gives the worker thread a Looper so listener code can create Handlers or toasts.
				// loop() at the end delivers what they posted, then returns, so the thread ends.
				Looper.prepare();
				String response = "";
				try {
					response = openUrl(requestUrl, httpMethod, parameters, "");
					requestListener.onComplete(response);
				} catch (FileNotFoundException e) {
					LogUtil.print("onFileNotFoundException:" + e.getMessage());
					requestListener.onFileNotFoundException(e);
				} catch (MalformedURLException e) {
					LogUtil.print("MalformedURLException:" + e.getMessage());
					requestListener.onMalformedURLException(e);
				} catch (IOException e) {
					LogUtil.print("IOException:" + e.getMessage());
					requestListener.onIOException(e);
				} catch (TimeoutException e) {
					e.printStackTrace();
				}
				Looper.myLooper().quitSafely();
				Looper.loop();
			}
		}.start();
	}

	/**
	 * GET adds params as a query string; any other method sends a multipart POST and needs
	 * non-null params, since their keys are read. Errors on reading the reply are answered from
	 * the error stream, not thrown, and an empty reply becomes a fixed JSON with code -1.
	 */
	public static String openUrl(String url, String method, Bundle params,
			String file) throws MalformedURLException, IOException,
			TimeoutException {
		String strBoundary = "3i2ndDfv2rTHiSisAbouNdArYfORhtTPEefj3q2f";

		String endLine = "\r\n";

		if (method.equals("GET") && (params != null)) {
			String endcodeQuery = encodeUrl(params);
			url = url + "?" + endcodeQuery;
		}
		// The query may carry an access token, so only the part before it is logged
		int queryStart = url.indexOf('?');
		LogUtil.print(method + " URL: " + (queryStart >= 0 ? url.substring(0, queryStart) : url));

		HttpURLConnection conn = (HttpURLConnection) new URL(url)
				.openConnection();
		conn.setRequestProperty("User-Agent", System.getProperties()
				.getProperty("http.agent") + " BELREVEX Android SDK ");
		// A non-empty file value is sent as the Accept header.
		if (!file.equals("")) {
			conn.setRequestProperty("Accept", file);
		}
		if (!method.equals("GET")) {
			Bundle dataparams = new Bundle();
			for (String key : params.keySet()) {
				Object parv = params.get(key);
				// Values may be tokens or secrets, so only the key is logged
				LogUtil.print("param: " + key);
				if (parv instanceof byte[]) {
					dataparams.putByteArray(key, (byte[]) parv);
				}
			}
			conn.setConnectTimeout(20000);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type",
					"multipart/form-data;boundary=" + strBoundary);
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setRequestProperty("Connection", "Keep-Alive");
			conn.connect();
			final OutputStream os = new BufferedOutputStream(conn
					.getOutputStream());
			os.write(("--" + strBoundary + endLine).getBytes());
			// With params {a: "1"} and boundary B the body so far is the lines --B,
			// Content-Disposition: form-data; name="a", a blank line, 1 and --B, each ending in
			// CRLF.
			os.write((encodePostBody(params, strBoundary))
					.getBytes());
			os.write((endLine + "--" + strBoundary + endLine).getBytes());
			// Each byte[] param follows as a file part named by its key, closed by its own
			// boundary line.
			if (!dataparams.isEmpty()) {
				for (final String key : dataparams.keySet()) {
					os.write(("Content-Disposition: form-data; filename=\""
							+ key + "\"" + endLine).getBytes());
					os.write(("Content-Type: content/unknown" + endLine + endLine)
							.getBytes());
					os.write(dataparams.getByteArray(key));
					os.write((endLine + "--" + strBoundary + endLine).getBytes());
				}
			}
			os.flush();
		}

		String response = "";
		try {
			// getInputStream throws FileNotFoundException for 404 and 410 replies and IOException
			// for other failures; both fall back to the error stream, which read turns into ""
			// when null.
			response = read(conn.getInputStream());
		} catch (FileNotFoundException e) {
			response = read(conn.getErrorStream());
		} catch (IOException e) {
			response = read(conn.getErrorStream());
		}
		if (response.equals("") || response == null) {
			response = "{\"code\":-1,\"message\":\"NetWork error.\"}";
		}
		LogUtil.print(":Response:" + response);

		return response;
	}

	/**
	 * Joins lines with no separator, so "a\nb" becomes "ab"; a null stream gives "", and the
	 * stream is closed after reading.
	 */
	public static String read(InputStream in) throws IOException {
		if (in == null) {
			return "";
		}

		StringBuilder sb = new StringBuilder();
		BufferedReader r = new BufferedReader(new InputStreamReader(in), 1024);
		for (String line = r.readLine(); line != null; line = r.readLine()) {
			sb.append(line);
		}
		in.close();
		return sb.toString();
	}

	/**
	 * Each String value becomes a part header, a blank line, the value and a boundary line;
	 * openUrl writes byte[] values as separate parts.
	 */
	public static String encodePostBody(Bundle parameters, String boundary) {
		if (parameters == null)
			return "";
		StringBuilder sb = new StringBuilder();

		for (String key : parameters.keySet()) {
			Object parameter = parameters.get(key);
			if (!(parameter instanceof String)) {
				continue;
			}

			sb.append("Content-Disposition: form-data; name=\"" + key
					+ "\"\r\n\r\n" + parameter);
			sb.append("\r\n" + "--" + boundary + "\r\n");

		}

		return sb.toString();
	}

	/**
	 * For a finishing Activity it only clears the reference and shows nothing, and while a dialog
	 * is held it makes no new one. A failure while creating or showing also clears the reference,
	 * so the next call can try again.
	 */
	public static void showProgressDialog(Context context) {

		try {
			if(context instanceof Activity){
				Activity activity = (Activity) context;
				if(activity.isFinishing()){
					progressDialog = null;
					return ;
				}
			}
			
			if (progressDialog == null) {

				progressDialog = new MyProgressDialog(context);
				progressDialog.setCancelable(true);

				if (!progressDialog.isShowing()) {
					progressDialog.show();
				}
			}
		} catch (Exception e) {
			progressDialog = null;
			e.printStackTrace();
		}

	}

	/**
	 * Clears the reference even when dismiss throws, so a later show creates a fresh dialog.
	 */
	public static void dismissProgressDialog() {
		try {
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			 progressDialog = null;  
		}

	}

	/**
	 * asyncRequest calls at most one of these per request, on its worker thread rather than the
	 * main thread.
	 */
	public interface IRequestListener {
		void onMalformedURLException(MalformedURLException e);

		void onIOException(IOException e);

		void onFileNotFoundException(FileNotFoundException e);

		void onComplete(String response);
	}
}
