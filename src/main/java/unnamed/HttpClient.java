/*
 * Performs HTTP GET, POST and multipart upload requests with HttpURLConnection and returns each
 * response body as a string. If the http.proxyHost and http.proxyPort system properties are set,
 * requests go through that proxy. Each public method opens its own connection, sets timeouts and
 * headers, connects and writes any body, then hands the connection to readResponse. readResponse
 * reads the status: 200 goes to readBody, and any other status goes to handleErrorResponse, which
 * reads the error stream and throws ApiException. The class keeps no state between calls, and
 * IOExceptions are rethrown as ApiException with the cause attached.
 */
package unnamed;

import android.text.TextUtils;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.json.JSONException;
import org.json.JSONObject;

public final class HttpClient
{
	/**
	 * Only status 200 counts as success. Any other code, such as 201, or a 302 when post disables
	 * redirects, goes to handleErrorResponse and ends in ApiException. Both branches disconnect
	 * the connection.
	 */
	private String readResponse(HttpURLConnection conn) throws ApiException
	{
		int code = -1;
		try
		{
			// Connect or read timeouts while waiting for the status show up here as IOException.
			// The connection is disconnected before the exception is wrapped.
			code = conn.getResponseCode();
		}
		catch (IOException e)
		{
			e.printStackTrace();
			conn.disconnect();
			throw new ApiException("连接超时", e);
		}

		return code == 200 ? readBody(conn) : handleErrorResponse(conn);
	}

	/**
	 * Always throws ApiException. When the error body is JSON with an int error_code, the message is
	 * taken from error_description, or from error if that is empty. If the body is not JSON, or error
	 * or error_code is missing, the message is the raw body.
	 */
	private String handleErrorResponse(HttpURLConnection conn) throws ApiException
	{
		// This call is outside the try, so the ApiException that readErrorBody throws for a
		// missing error stream propagates unchanged instead of falling back to the raw body.
		String error = readErrorBody(conn);
		try
		{
			ShareUtils.logError("error=" + error);
			JSONObject errorObj = new JSONObject(error);
			String msg = errorObj.optString("error_description", "");
			if (TextUtils.isEmpty(msg))
			{
				msg = errorObj.getString("error");
			}
			int errorCode = errorObj.getInt("error_code");
			throw new ApiException(msg, errorCode);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		throw new ApiException(error);
	}

	/**
	 * Decompresses only when Content-Encoding is exactly gzip. readLine strips line terminators,
	 * so a body of "a\nb" comes back as "ab". The finally block closes both streams and
	 * disconnects, so the connection cannot be used after this returns.
	 */
	private static String readBody(HttpURLConnection conn) throws ApiException
	{
		InputStream is = null;
		BufferedReader reader = null;
		try
		{
			is = conn.getInputStream();
			String encoding = conn.getContentEncoding();
			if (encoding != null && !"".equals(encoding) && encoding.equals("gzip"))
			{
				is = new GZIPInputStream(is);
			}
			reader = new BufferedReader(new InputStreamReader(is));
			StringBuilder sb = new StringBuilder();
			String line;
			while ((line = reader.readLine()) != null)
			{
				sb.append(line);
			}
			ShareUtils.logDebug("result=" + sb.toString());
			return sb.toString();
		}
		catch (IOException e)
		{
			e.printStackTrace();
			throw new ApiException("连接超时", e);
		}
		finally
		{
			ShareUtils.closeQuietly(is);
			ShareUtils.closeQuietly(reader);
			conn.disconnect();
		}
	}

	/**
	 * Reads the error stream the same way readBody reads the success stream. A null error stream
	 * throws ApiException, which the IOException catch does not intercept, and the finally block
	 * still disconnects.
	 */
	private static String readErrorBody(HttpURLConnection conn) throws ApiException
	{
		InputStream err = null;
		BufferedReader reader = null;
		try
		{
			err = conn.getErrorStream();
			if (null == err)
			{
				throw new ApiException("未知的网络错误");
			}
			String encoding = conn.getContentEncoding();
			if (encoding != null && !"".equals(encoding) && encoding.equals("gzip"))
			{
				err = new GZIPInputStream(err);
			}
			reader = new BufferedReader(new InputStreamReader(err));
			StringBuilder sb = new StringBuilder();
			String line;
			while ((line = reader.readLine()) != null)
			{
				sb.append(line);
			}
			ShareUtils.logDebug("error result=" + sb.toString());
			return sb.toString();
		}
		catch (IOException e)
		{
			e.printStackTrace();
			throw new ApiException("网络超时", e);
		}
		finally
		{
			ShareUtils.closeQuietly(err);
			ShareUtils.closeQuietly(reader);
			conn.disconnect();
		}
	}

	/**
	 * Both properties must be non-empty, otherwise null is returned and callers connect directly.
	 * A non-numeric port makes Integer.valueOf throw NumberFormatException, which is not converted
	 * to ApiException.
	 */
	private static Proxy getProxy(){
		String proxyHost = System.getProperty("http.proxyHost");
		String proxyPort = System.getProperty("http.proxyPort");
		if (!TextUtils.isEmpty(proxyHost) && !TextUtils.isEmpty(proxyPort)) {
			Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyHost, Integer 
					.valueOf(proxyPort).intValue()));
			
			return proxy;
		} else {
			return null;
		}
	}
	
	/**
	 * Sends ShareUtils.joinList(params) as the raw POST body with a JSON content type. Request
	 * properties must be set before connect(), and the output stream closed before readResponse
	 * asks for the status. An IOException while connecting or writing disconnects and becomes
	 * ApiException; an ApiException from readResponse passes through untouched.
	 */
	public final String post(String url, List params) throws ApiException
	{
		HttpURLConnection conn = null;
		DataOutputStream dos = null;

		try
		{
			URL postUrl = new URL(url);
			Proxy proxy = getProxy();
			if(null!=proxy){
				conn = (HttpURLConnection)postUrl.openConnection(proxy);
			}else{
				conn = (HttpURLConnection)postUrl.openConnection();
			}
			conn.setDoInput(true);// 从服务器读取
			conn.setDoOutput(true);// 向服务器输出
			conn.setRequestMethod("POST");
			conn.setUseCaches(false);// disable using caches
			// Allows 8 s to establish the connection and 60 s for each blocking read afterwards.
			conn.setConnectTimeout(8000);
			conn.setReadTimeout(60000);
			conn.setInstanceFollowRedirects(false);
			conn.setRequestProperty("Connection", "Keep-Alive");
			conn.setRequestProperty("Content-Type", "application/json");
			conn.setRequestProperty("Charset", "UTF-8");
			conn.setRequestProperty("Accept-Encoding", "gzip, deflate");
			conn.connect();

			dos = new DataOutputStream(conn.getOutputStream());

			String requestData = ShareUtils.joinList(params);
			// getBytes() encodes with the platform default charset; the Charset request property
			// has no effect on these bytes.
			dos.write(requestData.getBytes());
			dos.flush();
			dos.close();

			return readResponse(conn);

		}
		catch (IOException e)
		{
			e.printStackTrace();
			ShareUtils.closeQuietly(dos);
			if (conn != null)
			{
				conn.disconnect();
			}
			throw new ApiException("连接超时", e);
		}
	}

	/**
	 * Same flow as the List overload, except the body comes from ShareUtils.joinParams and no
	 * Content-Type header is set.
	 */
	public final String post(String url, Map<String, String> params) throws ApiException
	{
		HttpURLConnection conn = null;
		DataOutputStream dos = null;
		try
		{
			URL postUrl = new URL(url);
			Proxy proxy = getProxy();
			if(null!=proxy){
				conn = (HttpURLConnection)postUrl.openConnection(proxy);
			}else{
				conn = (HttpURLConnection)postUrl.openConnection();
			}
			conn.setDoInput(true);// 从服务器读取
			conn.setDoOutput(true);// 向服务器输出
			conn.setRequestMethod("POST");
			conn.setUseCaches(false);// disable using caches
			conn.setConnectTimeout(8000);
			conn.setReadTimeout(60000);
			conn.setInstanceFollowRedirects(false);
			conn.setRequestProperty("Connection", "Keep-Alive");
			conn.setRequestProperty("Charset", "UTF-8");
			conn.setRequestProperty("Accept-Encoding", "gzip, deflate");
			conn.connect();

			dos = new DataOutputStream(conn.getOutputStream());

			String requestData = ShareUtils.joinParams(params);
			dos.write(requestData.getBytes());
			dos.flush();
			dos.close();

			return readResponse(conn);

		}
		catch (IOException e)
		{
			e.printStackTrace();
			ShareUtils.closeQuietly(dos);
			if (conn != null)
			{
				conn.disconnect();
			}
			throw new ApiException("连接超时", e);
		}
	}

	public final String get(String url, List params) throws ApiException
	{
		HttpURLConnection conn = null;
		try
		{
			StringBuilder queryUrl = new StringBuilder(url);
			queryUrl.append("?").append(ShareUtils.joinList(params));
			URL getUrl = new URL(queryUrl.toString());
			ShareUtils.logDebug("get request" + getUrl);
			Proxy proxy = getProxy();
			if(null!=proxy){
				conn = (HttpURLConnection)getUrl.openConnection(proxy);
			}else{
				conn = (HttpURLConnection)getUrl.openConnection();
			}
			conn.setRequestMethod("GET");
			conn.setDoOutput(false);
			conn.setConnectTimeout(8000);
			conn.setReadTimeout(60000);

			conn.setRequestProperty("Connection", "Keep-Alive");
			conn.setRequestProperty("Content-Type", "application/json");
			conn.setRequestProperty("Charset", "UTF-8");
			conn.setRequestProperty("Accept-Encoding", "gzip, deflate");
			conn.connect();

			return readResponse(conn);

		}
		catch (IOException e)
		{
			e.printStackTrace();
			throw new ApiException("网络超时", e);
		}
	}

	/**
	 * Same flow as the List overload, except the query comes from joinParams and no Content-Type
	 * header is sent.
	 */
	public final String get(String url, Map<String, String> params) throws ApiException
	{
		HttpURLConnection conn = null;
		try
		{
			StringBuilder queryUrl = new StringBuilder(url);

			queryUrl.append("?").append(ShareUtils.joinParams(params));

			URL getUrl = new URL(queryUrl.toString());
			ShareUtils.logDebug("get request" + getUrl);
			Proxy proxy = getProxy();
			if(null!=proxy){
				conn = (HttpURLConnection)getUrl.openConnection(proxy);
			}else{
				conn = (HttpURLConnection)getUrl.openConnection();
			}
			conn.setRequestMethod("GET");
			conn.setDoOutput(false);
			conn.setConnectTimeout(8000);
			conn.setReadTimeout(60000);

			conn.setRequestProperty("Connection", "Keep-Alive");
			conn.setRequestProperty("Charset", "UTF-8");
			conn.setRequestProperty("Accept-Encoding", "gzip, deflate");
			conn.connect();

			return readResponse(conn);

		}
		catch (IOException e)
		{
			e.printStackTrace();
			throw new ApiException("网络超时", e);
		}
	}

	/**
	 * Sends the non-null params and one file as multipart/form-data. Returns true on status 200;
	 * any other status throws through handleErrorResponse. The boundary is built before connecting
	 * so that the header and every part delimiter use the same string. The file part is always
	 * named pic, carries the file's base name and is streamed in chunks of at most 1024 bytes.
	 */
	public final boolean upload(String url, Map<String, String> params, String filename) throws ApiException
	{
		HttpURLConnection conn = null;
		String newLine = "\r\n";
		StringBuffer sb = new StringBuffer();
		// 设置分隔符
		for (int i = 1; i < 12; i++)
		{
			// Builds eleven characters, one for each offset i = 1..11 added to the current
			// millisecond time. For example, when time % 3 == 1 and time % 26 == 2, the character
			// is 65 + 2 = 'C'.
			long time = System.currentTimeMillis() + i;
			if (time % 3 == 0)
			{
				sb.append((char) time % 9);
			}
			else if (time % 3 == 1)
			{
				sb.append((char) (65 + time % 26));
			}
			else
			{
				sb.append((char) (97 + time % 26));
			}
		}
		String BOUNDARY = sb.toString(); // 边界标识 随机生成
		// Each part opens with this delimiter line; the final delimiter at the end of the body
		// adds a trailing "--".
		String division = "--" + BOUNDARY + newLine;
		BufferedOutputStream os = null;
		FileInputStream fStream = null;
		try
		{
			URL postUrl = new URL(url);
			Proxy proxy = getProxy();
			if(null!=proxy){
				conn = (HttpURLConnection)postUrl.openConnection(proxy);
			}else{
				conn = (HttpURLConnection)postUrl.openConnection();
			}
			
			conn.setConnectTimeout(8000);
			conn.setReadTimeout(60000);
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setUseCaches(false);
			conn.setRequestProperty("Connection", "Keep-Alive");
			conn.setRequestProperty("Charset", "UTF-8");
			conn.setRequestProperty("Content-type", "multipart/form-data;" + "boundary=" + BOUNDARY);
			conn.connect();

			os = new BufferedOutputStream(conn.getOutputStream());
			// text
			StringBuilder textEntity = new StringBuilder();

			HashMap<String, String> formParamMap = new HashMap<String, String>();

			// Null values are dropped, and because the fields are iterated from a HashMap, their
			// order in the body need not match the caller's map.
			for (String key : params.keySet())
			{
				if (params.get(key) != null)
				{
					formParamMap.put(key, params.get(key));
				}
			}

			Iterator<String> iterator = formParamMap.keySet().iterator();
			while (iterator.hasNext())
			{
				String inputName = iterator.next();

				textEntity.append(division);
				// Each field becomes the delimiter, a Content-Disposition line naming the field, a
				// blank line, then the value followed by CRLF.
				textEntity.append("Content-Disposition:form-data;name=\"").append(inputName).append("\"\r\n\r\n");
				textEntity.append(formParamMap.get(inputName)).append("\r\n");
			}
			os.write(textEntity.toString().getBytes());

			// file
			File file = new File(filename);

			StringBuilder fileEntity = new StringBuilder();
			fileEntity.append(division);
			fileEntity.append("Content-Disposition:form-data;");
			fileEntity.append("name=\"").append("pic").append("\";");
			fileEntity.append("filename=\"").append(file.getName()).append("\"\r\n");
			fileEntity.append("Content-Type:application/octet-stream\r\n\r\n");
			os.write(fileEntity.toString().getBytes());

			fStream = new FileInputStream(file);

			int buffersize = 1024;
			// available() sizes the buffer, capped at 1024. An empty file gives a zero-length
			// buffer, read returns 0 and the loop is skipped, so the file part is sent with no
			// content.
			int bufferlength = Math.min(fStream.available(), buffersize);
			byte[] buffer = new byte[bufferlength];
			int size = fStream.read(buffer, 0, bufferlength);
			long totalLen = 0;
			Thread t = Thread.currentThread();
			while (size > 0)
			{
				// 被中断，抛出异常
				if (t.isInterrupted())
				{
					// On interrupt the local file is deleted before aborting.
					// InterruptedIOException is an IOException, so the caller receives
					// ApiException.
					file.delete();
					throw new InterruptedIOException();
				}
				os.write(buffer, 0, size);
				bufferlength = Math.min(fStream.available(), buffersize);
				size = fStream.read(buffer, 0, bufferlength);
				totalLen += size;
				if ((totalLen % 50) == 0)
				{
					os.flush();
				}
			}

			// 写入换行
			os.write(newLine.getBytes());

			fStream.close();

			os.write(("--" + BOUNDARY + "--" + newLine).getBytes());
			os.flush();
			// Closing the stream completes the request body; only after that is the status read.
			os.close();

			if ((conn.getResponseCode() == 200))
			{
				return true;
			}
			else
			{
				// handleErrorResponse always throws, so a non-200 status always ends in ApiException
				// and this method never returns false.
				String errorResponse = handleErrorResponse(conn);
				throw new ApiException(errorResponse);
			}

		}
		catch (IOException e)
		{
			e.printStackTrace();
			throw new ApiException("网络超时", e);
		}
		finally
		{
			// Runs on every path: both streams are closed again quietly, and the connection is
			// disconnected even if handleErrorResponse already did so.
			ShareUtils.closeQuietly(fStream);
			ShareUtils.closeQuietly(os);
			if (conn != null)
			{
				conn.disconnect();
			}
		}
	}
}
