package unnamed;

import java.util.List;
import java.util.Map;

public final class HttpFacade
{
	private static HttpFacade instance = new HttpFacade();

	private HttpFacade()
	{
	}

	public static HttpFacade getInstance()
	{
		return instance;
	}

	/**
	 * Returns an empty string when requestType matches neither case. The list form of params is
	 * joined by ShareUtils.joinList rather than sent as pairs.
	 */
	public static String request(RequestType requestType, String url, List params) throws ApiException
	{
		String result = "";
		HttpClient client = new HttpClient();
		switch (requestType)
		{
			case Post:
				result = client.post(url, params);
				break;
			case Get:
				result = client.get(url, params);
				break;
		}
		return result;
	}

	/**
	 * http request method for post or get method with http params
	 * 
	 * @param requestType
	 *            request type.
	 * @param url
	 *            request url.
	 * @param params
	 *            http params for this request.
	 * @return response result.
	 * @throws ApiException
	 *             request exception.
	 */
	public static String request(RequestType requestType, String url, Map<String, String> params) throws ApiException
	{
		String result = "";
		HttpClient client = new HttpClient();
		switch (requestType)
		{
			case Post:
				result = client.post(url, params);
				break;
			case Get:
				result = client.get(url, params);
				break;
		}
		return result;
	}

	/**
	 * Sends nothing and returns false if the calling thread is already flagged as interrupted. A
	 * failed upload throws instead of returning false.
	 */
	public static boolean upload(String url, Map<String, String> params, String filename) throws ApiException
	{
		boolean result = false;
		Thread t = Thread.currentThread();
		if (!t.isInterrupted())
		{
			HttpClient client = new HttpClient();
			client.upload(url, params, filename);
			result = true;
		}
		return result;
	}
}
