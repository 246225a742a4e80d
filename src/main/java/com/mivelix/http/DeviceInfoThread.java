/*
 * Runs once on its own thread, posting device traits and the SDK version as a URL-encoded form and
 * reading back a scale value for the decoder. The reply must be an OK token, a semicolon and a
 * number, and only a number in the accepted range reaches DecoderSdk.setScale. Any other reply is
 * logged or dropped, and the client is shut down in the finally block.
 */
package com.mivelix.http;

import com.mivelix.coreandroid.DecoderSdk;
import com.mivelix.coreandroid.DeviceInfo;
import com.mivelix.coreandroid.TCSDK;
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

public class DeviceInfoThread extends Thread {

	@Override
	public void run() {
		
		HttpClient httpclient = new DefaultHttpClient();
		try {
			
		    HttpPost httppost = new HttpPost("http://stats.example/dev.php"); 
		    
		    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
		    nameValuePairs.add(new BasicNameValuePair("dv", DeviceInfo.getSignatureDigest()));
		    // The rx field carries the height and ry the width, in that crossed order.
		    nameValuePairs.add(new BasicNameValuePair("rx", DeviceInfo.getHeight()));
		    nameValuePairs.add(new BasicNameValuePair("ry", DeviceInfo.getWidth()));
		    nameValuePairs.add(new BasicNameValuePair("dx", DeviceInfo.getXdpi()));
		    nameValuePairs.add(new BasicNameValuePair("dy", DeviceInfo.getYdpi()));
		    nameValuePairs.add(new BasicNameValuePair("jh", DeviceInfo.hasMultitouch()));
		    nameValuePairs.add(new BasicNameValuePair("vs", TCSDK.getVersion()));
	        
		    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		    
		    HttpResponse response = httpclient.execute(httppost);
		    String result = EntityUtils.toString(response.getEntity());
		    
			
			if (result.indexOf(';') == -1) {
				SdkLog.log(Level.SEVERE, "PTHttpPostDeviceThread unknown response: " + result);
			} else {
				String[] arr = result.split(";");
				// The OK token is accepted with or without a trailing newline; for the reply
				// OK;1.5 the split gives OK and 1.5, and 1.5 is applied.
				if (arr[0].equalsIgnoreCase("OK\n") || arr[0].equalsIgnoreCase("OK")) {
					float scale = Float.parseFloat(arr[1]);
					// Values outside 0.25 to 3.1496 are ignored without a log, so OK;5 leaves the
					// scale as it was.
					if (scale >= 0.25 && scale <= 3.1496) {
						DecoderSdk.setScale(scale);
					}
				} else {
					SdkLog.log(Level.SEVERE, "PTHttpPostDeviceThread unknown response: " + result);
				}
			}
		
		} catch (NumberFormatException e) {
			// A non-numeric second field, as in OK;abc, lands here and leaves the scale unchanged.
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
		} finally {
			httpclient.getConnectionManager().shutdown();
		}
	
	}
	
}
