/*
 * Runs HTTP transfers for native code on background threads and reports each result through native
 * callbacks. getServerData issues a GET and setServerData a multipart POST, each on a new thread;
 * the worker stores the body in a static field and calls loadComplete with the bytes and their
 * length, or loadError when the request yields null. Both paths read responses with readItBinary,
 * and the first GET installs a process-wide cookie manager so later connections share cookies.
 * Callbacks run on the worker thread, and overlapping requests overwrite the same static result
 * fields.
 */
package com.calranor.motoheroz;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.ByteArrayBuffer;

public class NetworkController 
{
	private static final String TAG = "NETWORK";
    private static Thread t;
	public native static void loadComplete(String text);
	public native static void loadComplete(byte[] bytecontent, int size);
	public native static void loadError();
	public static String content = null;
    private static HttpURLConnection conn = null;
    private static InputStream is = null;
    /**
     * Body of the latest GET response, or null after a failed one; assigned on the worker thread.
     */
    public static byte[] bytecontent  =null;
	
    private static HttpClient httpClient = null;
    private static HttpContext localContext = null;
    private static HttpGet httpGet = null;
    private static HttpResponse response = null;
    private static BufferedReader reader = null;
    private static Thread m_thread;

    /**
     * Body of the latest POST response, set the same way by setServerData's worker.
     */
    public static byte[] m_bytecontent = null;
	// Control Init/Cancel
	public static void init() 
	{

	}
	
	// converts the password to its MD5 hex string
	public static String getmd5Code(String password_)
	{
	    String MD5Actual = "";
	    try
	    {
	        MessageDigest md = MessageDigest.getInstance("MD5");
	        // getBytes uses the platform default charset, so non-ASCII input is hashed in that
	        // encoding.
	        md.update(password_.getBytes());
	        byte[] mdArray = md.digest();
	        StringBuffer sb = new StringBuffer();
	        for (int i = 0; i < mdArray.length; i++) 
	        {
	            // Masking with 0xFF turns a signed byte such as -1 into 255, so toHexString gives
	            // "ff" rather than "ffffffff".
	            int v = mdArray[i] & 0xFF;
	            String s = Integer.toHexString(v);        
	            // Pads single-digit values, e.g. 0x0a gives "a" then "0a", so each of the 16
	            // digest bytes yields two characters and the result is 32 long.
	            while( s.length() < 2 )
	                s = "0"+s;
	            sb.append(s);
	        }
	        MD5Actual = sb.toString();
	    }
	    catch (NoSuchAlgorithmException e) 
	    {
	        // On failure the empty string is returned.
	        e.printStackTrace();
	    }
	    return MD5Actual;
	}
	/**
	 * Created on the first GET and installed as the default CookieHandler; m_cookieDone stays
	 * false if creation throws, so the next GET tries again.
	 */
	static CookieManager cookieManager = null ;
	static boolean m_cookieDone = false ; 
	public static void getServerData(final String requestURL_)
	{
		if(t != null){
			t = null ;
		}
		
		t = new Thread(new Runnable() {
			public void run() {
				// The local data keeps this request's bytes for the callback even if another
				// worker reassigns bytecontent meanwhile.
				byte[] data = bytecontent = requestDataFromServer(requestURL_);

				//JNI callback to notify main
				if(data == null){
					loadError();
				}
				else{
					loadComplete(data, data.length);
				}

			};
		});
		
		t.start();
		
	}
	public static void setServerData(final String url_ ,final byte[] data_)
	{
		m_thread = new Thread(new Runnable() {
			public void run() {
				// Same pattern as the GET worker, but the result goes to m_bytecontent.
				byte[] data = m_bytecontent = sendDataToServer(url_, data_);

				//JNI callback to notify main
				if(data == null){
					Log.d("NetworkController", "--------sendDataToServer Data Null" );
					loadError();
				}
				else{
					Log.d("NetworkController", "-------- sendDataToServer Data Recived" );
					loadComplete(data, data.length);
				}
			};
		});
		
		m_thread.start();
	}
    
	
	public static byte[] sendDataToServer(String url_ , byte[] data_)
    {
		 byte[] data = null;
	        
	        try {
	        	// One boundary string is declared in the Content-Type header and used to open and
	        	// close the single part, so all three must match.
	        	String BOUNDRY="---------------------------282576088634567898765432101465";
	        	String contentDisposition = "Content-Disposition: form-data; name=\"bindata\"; filename=\"bindata\"\r\n";
	        	String contentType="Content-Type: application/octet-stream\r\n\r\n";
	        	
	        	StringBuffer requestBodyHDR=new StringBuffer();
	        	// The opening part is CRLF, --boundary, the part's disposition and type headers,
	        	// then a blank line before the raw bytes.
	        	requestBodyHDR.append("\r\n");
	        	requestBodyHDR.append("--");
	        	requestBodyHDR.append(BOUNDRY);
	        	requestBodyHDR.append("\r\n");
	        	requestBodyHDR.append(contentDisposition);
	        	requestBodyHDR.append(contentType);
	        	
	        	// The closing part is CRLF then --boundary--, marking the end of the multipart
	        	// body.
	        	StringBuffer requestBodyCDT=new StringBuffer();
	            requestBodyCDT.append("\r\n");
	            requestBodyCDT.append("--");
	            requestBodyCDT.append(BOUNDRY);
	            requestBodyCDT.append("--");
	            requestBodyCDT.append("\r\n");
	            
	        
	        	// Create the HTTP connection
    	    	HttpURLConnection m_urlConnection;
    	    	m_urlConnection = (HttpURLConnection)(new URL(url_)).openConnection();
    	        // Both timeouts are 60 seconds, compared with the GET path's 30 s read and 20 s
    	        // connect.
    	        m_urlConnection.setReadTimeout(60000);
    	        m_urlConnection.setConnectTimeout(60000);
    	        
    	        // Set the Request parameters
    	        m_urlConnection.setRequestMethod("POST");
    	        m_urlConnection.setDoOutput(true);
    	        m_urlConnection.addRequestProperty("Content-Type", "multipart/form-data; boundary="+BOUNDRY);
    	               

    	        m_urlConnection.connect() ;
    	        
    	        OutputStream os = m_urlConnection.getOutputStream();
    	        
    	        byte[] hdr = requestBodyHDR.toString().getBytes();
    	        byte[] cdt = requestBodyCDT.toString().getBytes();
    	        
    	        // The body goes out as header, payload, trailer; data_ is written unchanged, so a
    	        // null payload throws and is caught below as a failure.
    	        os.write(hdr);
    	        os.write(data_);
    	        os.write(cdt);
    	        
    	        os.flush();
    	        os.close();

	           //Now read the response.
    	       int response = m_urlConnection.getResponseCode();
	           // Any status other than 200 returns null without reading the body.
	           if (response != HttpURLConnection.HTTP_OK)
        	   {
                   Log.d(TAG, "-------- sendDataToServer != HttpURLConnection.HTTP_OK response is" + response);	               
	               return null;
	           }
        	               
        	   //Read the data
        	   InputStream is = m_urlConnection.getInputStream() ;
        	   data = readItBinary(is);
        	   String getdata = new String(data, 0, data.length);
 			   Log.d(TAG, "-------- sendDataToServer getdata " + getdata);
        	   is.close();
	                         
	        }
	        catch (Exception e)
	        {
	            // Every exception, including a malformed URL, ends as null, which the worker
	            // reports as loadError.
	            Log.d(TAG, "==== INSIDE sendDataToServer EXCEPTION " + e.toString());
	            data = null;
	        }
	        
	        return data;
        }
	

	static private byte[] requestDataFromServer(String requestURL) 
    {
        Log.d(TAG, "==== INSIDE requestDataFromServer START TIME = " + System.currentTimeMillis() + "URL = " + requestURL);
        try
        {
        	URL url_ = new URL(requestURL);	       

	        // Create the HTTP connection
	    	HttpURLConnection m_urlConnection;
	    	m_urlConnection = (HttpURLConnection)url_.openConnection();

		    if(!m_cookieDone){
			    try {
					 cookieManager = new CookieManager(null, CookiePolicy.ACCEPT_ALL);
					 m_cookieDone  = true ;
				} catch (Exception e) {
					 m_cookieDone = false ;
					System.out.println("Exception in cookieManager");
				}
				if (m_cookieDone) {
					CookieHandler.setDefault(cookieManager);
				}
		    }

	        
	        // Set the read and connect timeouts.
	        m_urlConnection.setReadTimeout(30000);
	        m_urlConnection.setConnectTimeout(20000);
	        
	        // Set the Request parameters
	        m_urlConnection.setRequestMethod("GET");
	        m_urlConnection.setDoInput(true);
	        // Connect.
	        m_urlConnection.connect() ;
	        
	        // Get the response code.
	        m_urlConnection.getResponseCode() ;
	       
	        // Read the data
	        InputStream is = m_urlConnection.getInputStream() ;
	        // The status code is read but not compared; for error statuses getInputStream throws
	        // an IOException, so the method returns null.
	        byte[] data = readItBinary(is);
	        is.close();	        
	        return data; 
        }
        catch(IOException e)
        {
        	Log.d(TAG, "==== INSIDE EXCEPTION = " + e.toString() + "END TIME = " + System.currentTimeMillis() + "URL = " + requestURL);
        }	   
        return null;
    }
	
	/**
	 * Reads in 2048-byte chunks; after each chunk it allocates a buffer of the running total and
	 * copies the earlier bytes plus the new chunk into it. For example, 3000 bytes arriving as
	 * 2048 then 952 give buffers of 2048 and then 3000. A stream that ends at once returns null,
	 * so an empty response reaches callers as an error.
	 */
	private static byte[] readItBinary(InputStream inputStream)throws NullPointerException, IOException,
			UnsupportedEncodingException {
		int readedBytes;

		byte[] readedData = new byte[2048];
		int total = 0;

		ByteArrayBuffer tempbyteBuffer, byteBuffer = null;
		while ((readedBytes = inputStream.read(readedData)) != -1) 
		{
			total += readedBytes;
			tempbyteBuffer = byteBuffer;
			byteBuffer = new ByteArrayBuffer(total);
			if (tempbyteBuffer != null) {
				byteBuffer.append(tempbyteBuffer.toByteArray(), 0,
						tempbyteBuffer.length());
			}
			byteBuffer.append(readedData, 0, readedBytes);

		}
		if (byteBuffer != null) 
		{
			return byteBuffer.toByteArray();
		}
				
		return null;
	}
    
	
	// Control Init/Cancel
	public static void cancel() 
	{
		if (httpGet != null) {
		}
		try 
		{
			if (reader != null) 
			{
				reader.close();
			}
			if (is != null) 
			{
				is.close();
			}
		} 
		catch (IOException e) 
		{
		}
		if(conn != null ) 
		{
			conn.disconnect() ;
		}
		
		try 
		{
			if (is != null) 
			{
				is.close();
				is = null ;
			}
		} 
		catch (IOException e) 
		{
		}
		
	}

	/**
	 * Sends bytecontent to native code, calling loadError when it is null.
	 */
	private static void notifyMainBinary()
	{						
		if(bytecontent == null)
		{
			loadError();
		}
		else
		{			
			loadComplete(bytecontent,bytecontent.length);
		}
	}	
	/**
	 * Same as notifyMainBinary but for the string field content, using the string overload of
	 * loadComplete.
	 */
	private static void notifyMain()
	{			
		Log.d("SBOARD", "notifyMainBinary");
		if (content == null)
		{
			loadError();
		}
		else
		{			
			loadComplete(content);
		}
	}

}
