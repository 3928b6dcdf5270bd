/*
 * Fetches a URL with a blocking HTTP GET and returns the response body as a string, or null if
 * anything fails.
 */
package com.quaretec.services.http;

import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;

public class HttpService {

	public static String excecuteHttpGetString(String url) {
		String result = null;
		HttpClient client = new DefaultHttpClient();
		try {
		    HttpGet httpget = new HttpGet(url);
		    ResponseHandler <String> responseHandler = new BasicResponseHandler();
		    // BasicResponseHandler throws for status codes of 300 and above; that, like any I/O
		    // error or malformed URL, is caught and leaves result null.
		    result = client.execute(httpget, responseHandler);
		   
		} catch(Exception ex) {
		} finally {
		    // Runs on success and failure alike, releasing the connections of the client built for
		    // this call.
		    client.getConnectionManager().shutdown();
		}
		return result;
	}
}
