/*
 * Reports one decode result to a stats endpoint on a background thread, one POST per thread
 * instance. The constructor stores the result, and run reads its number, name, scale, decode time
 * and rebuild flag along with device and SDK identifiers. The reply body must be exactly OK, with
 * an optional trailing newline, or it is logged as unknown.
 */
package com.mivelix.http;

import com.mivelix.coreandroid.DeviceInfo;
import com.mivelix.coreandroid.TCSDK;
import com.mivelix.decoder.EncodingUtil;
import com.mivelix.decoder.PTDecodeResult;
import com.mivelix.decoder.SdkLog;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class EventPostThread extends Thread {

	/**
	 * Supplied by the constructor and read only when run builds the form, so its fields must
	 * already be filled when the thread starts.
	 */
	private PTDecodeResult result;
	
	public EventPostThread(PTDecodeResult result) {
		this.result = result;
	}
	
	@Override
	public void run() {
		
		HttpClient httpclient = new DefaultHttpClient();
	    HttpPost httppost = new HttpPost("http://stats.example/event.php");
	    
	    try {
	    
	    	List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
	        nameValuePairs.add(new BasicNameValuePair("hs", DeviceInfo.getHashedSignature()));
	        nameValuePairs.add(new BasicNameValuePair("nn", String.valueOf(result.number)));
	        // The name and the package name are Base64-encoded before form encoding, while numeric
	        // fields are sent as decimal strings.
	        nameValuePairs.add(new BasicNameValuePair("tt", EncodingUtil.base64Encode(result.name)));
	        nameValuePairs.add(new BasicNameValuePair("ap", EncodingUtil.base64Encode(DeviceInfo.getPackageName())));
	        nameValuePairs.add(new BasicNameValuePair("as", String.valueOf(result.scale)));
	        nameValuePairs.add(new BasicNameValuePair("dt", String.valueOf(result.decodeTime)));
	        nameValuePairs.add(new BasicNameValuePair("vs", TCSDK.getVersion()));
	        // The boolean is sent as 1 for true and -1 for false rather than 0.
	        int rebuild = result.rebuild ? 1 : -1;
	        nameValuePairs.add(new BasicNameValuePair("rb", String.valueOf(rebuild)));
	        
		    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		    
		    HttpResponse response = httpclient.execute(httppost);
		    String body = EntityUtils.toString(response.getEntity());
		    
		    // The comparison covers the whole body, so a reply like OK;extra counts as unknown.
		    if (body.equalsIgnoreCase("OK\n") || body.equalsIgnoreCase("OK")) {
		    	/* all ok */
		    } else {
		    	SdkLog.log(Level.SEVERE, "PTHttpPostEventThread unknown response: " + body);
		    }
		    
	    } catch (UnsupportedEncodingException e1) {
	    	
			e1.printStackTrace();
			
		} catch (ClientProtocolException e) {
			
			e.printStackTrace();
			
		} catch (IOException e) {
			
			e.printStackTrace();
			
		} catch (SecurityException e) {
		} finally {
			// Runs on every path, including a silently caught SecurityException, so the client's
			// connections are released.
			httpclient.getConnectionManager().shutdown();
		}
	}
}
