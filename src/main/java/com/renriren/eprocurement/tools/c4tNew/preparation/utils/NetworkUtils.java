package com.renriren.eprocurement.tools.c4tNew.preparation.utils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * C4T tool.
 * This class contains methods for network operations.
 * 
 *
 */
public class NetworkUtils{
	
	
	/**
	 * HTTP/HTTPS POST Request.  In test builds, SSL Certificate verification is omitted for https.
	 * 
	 * @param strURL
	 *            The URL. 
	 * @param params
	 *            The Params of POST Request.
	 *            
	 * @return the response, or null if the request failed
	 */
	public static String getPostResponse(String strURL, Map<String,String> params) {
		 
		String result = "";
		URLConnection urlConn = null;
		
		try {
	        //Making a post request to specified URL.
	        urlConn = openHttpConnection(strURL);
	        urlConn.setDoInput(true);
	        urlConn.setDoOutput(true);
	        urlConn.setUseCaches(false);
	        urlConn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
	        
	        if ( urlConn instanceof HttpsURLConnection ) {
	        	((HttpsURLConnection) urlConn).setRequestMethod("POST");
	        } else if ( urlConn instanceof HttpURLConnection ){
	        	((HttpURLConnection) urlConn).setRequestMethod("POST");
	        }
	       
	        urlConn.connect();
	 
	        //Creating the connection to specified URL.
	        DataOutputStream output = null;
	        DataInputStream input = null;
	        
	        //Setting the params to POST Request.
	        output = new DataOutputStream(urlConn.getOutputStream()); 
	        String content = "";
	        for ( Map.Entry<String, String> entry : params.entrySet() ){
	        	content += entry.getKey() + "=" + URLEncoder.encode(entry.getValue(), "UTF-8") + "&";
	        }
	        output.writeBytes(content);
	        output.flush();
	        output.close();
	 
	        String str = null;
	        //Reading the response.
	        input = new DataInputStream(urlConn.getInputStream());
	        while (null != ((str = input.readLine()))) {
	            result += str;
	        }
	        input.close();
	 
	    } catch (Exception ex) {
	    	ex.printStackTrace();
	    	result = null;
	    } finally {
	    	
	    	if ( urlConn instanceof HttpsURLConnection ) {
	    		((HttpsURLConnection) urlConn).disconnect();
	    	} else if ( urlConn instanceof HttpURLConnection ){
	    		((HttpURLConnection) urlConn).disconnect();
	    	}
		}
	    
	    //returns the response in simple string type.
	    return result;
	}
	
	/**
	 * Opens an HTTP/HTTPS connection.  In test builds, SSL Certificate verification is omitted for https.
	 * 
	 * @param strURL
	 *            The URL. 
	 *            
	 * @return	the URL connection
	 * @throws Exception if the URL is malformed
	 */
	public static URLConnection openHttpConnection(final String strURL) throws Exception {
		
		// Create URL
		URL url;
	
		URLConnection httpUrlConnection = null;
		url = new URL(strURL);
		
		try {

			boolean isSSL = C4TApplicationResources.getBooleanProperty("test.build", false) && strURL.startsWith("https");

			prepareConnectionSettings(strURL.startsWith("https"));

			if (isSSL) {

				// Create a trust manager that does not validate certificate chains
				TrustManager[] trustAllCerts = new TrustManager[] {new X509TrustManager() {

					public java.security.cert.X509Certificate[] getAcceptedIssuers() {
						return null;
					}
					public void checkClientTrusted(X509Certificate[] certs, String authType) throws CertificateException {
					}
					public void checkServerTrusted(X509Certificate[] certs, String authType) throws CertificateException {
					}
				}
				};
				// Install the all-trusting trust manager
				SSLContext sslContext = SSLContext.getInstance("SSL");
				sslContext.init(null, trustAllCerts, new SecureRandom());
				SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();
				// Create connection
				httpUrlConnection = (HttpsURLConnection) url.openConnection();
				((HttpsURLConnection) httpUrlConnection).setSSLSocketFactory(sslSocketFactory);
			} else {
				httpUrlConnection = url.openConnection();
			}	  

		} catch (Exception ex) {
			ex.printStackTrace();
		} 

		//Return the connection
		return httpUrlConnection;
	}//end method
	
	/**
	 * Set proxy settings
	 * @param isSSL indicates whether http over ssl is being used or not
	 */
	private static void prepareConnectionSettings(boolean isSSL) {
		
		final String protocol = (isSSL) ? "https" : "http";

		/* Set proxy settings */
		if (C4TApplicationResources.PACK_PROPS.getProperty("proxy.host") != null && !C4TApplicationResources.PACK_PROPS.getProperty("proxy.host").equals("")) {
			System.setProperty(protocol + ".proxyHost", C4TApplicationResources.PACK_PROPS.getProperty("proxy.host"));
		}

		if (C4TApplicationResources.PACK_PROPS.getProperty("proxy.port") != null && !C4TApplicationResources.PACK_PROPS.getProperty("proxy.port").equals("")) {
			System.setProperty(protocol + ".proxyPort", C4TApplicationResources.PACK_PROPS.getProperty("proxy.port"));
		}

		if (C4TApplicationResources.PACK_PROPS.getProperty("proxy.user") != null && !C4TApplicationResources.PACK_PROPS.getProperty("proxy.user").equals("")) {
			System.setProperty(protocol + ".proxyUser", C4TApplicationResources.PACK_PROPS.getProperty("proxy.user"));
		}

		if (C4TApplicationResources.PACK_PROPS.getProperty("proxy.pass") != null && !C4TApplicationResources.PACK_PROPS.getProperty("proxy.pass").equals("")) {
			System.setProperty(protocol + ".proxyPassword", C4TApplicationResources.PACK_PROPS.getProperty("proxy.pass"));
		}
	}
} //end class
