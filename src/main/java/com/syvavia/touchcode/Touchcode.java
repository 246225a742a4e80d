/*
 * Bridges the touch code SDK to Unity: Init sets up the SDK on the UI thread, attaches its view
 * and registers this object for decode updates and responder events. Each SDK callback stores the
 * latest touch code object and state, then forwards an event name to the Unity object PTResponder
 * through UnitySendMessage. DeInit removes the view and both registrations, again on the UI
 * thread.
 */
package com.syvavia.touchcode;

import android.annotation.TargetApi;
import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.mivelix.coreandroid.PTAEventManager;
import com.mivelix.coreandroid.PTAResponder;
import com.mivelix.coreandroid.PTATouchCodeIObject;
import com.mivelix.coreandroid.PTATouchCodeResponderState;
import com.mivelix.coreandroid.TCSDK;
import com.mivelix.decoder.PTDecodeListener;
import com.mivelix.decoder.PTDecodeResult;
import com.unity3d.player.UnityPlayer;

public class Touchcode implements PTAResponder, PTDecodeListener {

	  private PTATouchCodeIObject tco;
	  private PTATouchCodeResponderState recentState;
	  private UnityPlayer touchPlayer;
	  
	  /**
	   * Written only inside UI-thread runnables, so it changes after Init or DeInit returns, not
	   * during the call.
	   */
	  private boolean isInit = false;
	  
	  public Touchcode() {
		  Log.d("TCSDK", "create new touchcode");
	  }
	  
	  
	  public void Init(final String database, final String key) {
		  
		  if(!isInit) {

		  final Activity activity = UnityPlayer.currentActivity;
		  
		  activity.runOnUiThread(new Runnable() {
			  @Override
			  @TargetApi(11)
			public void run() {
				logToUnity("TCSDK::Debug run.");
				 if (!TCSDK.init(activity, database, key)){
					 Log.e("TCSDK", "Touchcode SDK init fail, don't find or error init with: "+database);
					 logToUnity("TCSDK::Error Touchcode SDK init fail, don't find or error init with: "+database);
					 // The flag is set even when init fails, so later Init calls do nothing and
					 // DeInit still runs its removal steps.
					 isInit = true;
				 }else{
					 TCSDK.registerDecodeListener(Touchcode.this);	                 
					 PTAEventManager.sharedManager().addObserver(Touchcode.this);
					
					// The SDK view is added to the root view above the content frame rather than
					// to the content frame itself.
					ViewGroup currentScreen = (ViewGroup) activity.findViewById(android.R.id.content).getRootView();
					currentScreen.addView(TCSDK.getView());	
					isInit = true;
				 }
			}
		  });	
		  }
	
	}
	public void DeInit() {
			
		if(isInit) {
			logToUnity("TCSDK::Debug DeInit()");
			
			final Activity activity = UnityPlayer.currentActivity;
			activity.runOnUiThread(new Runnable() {
				@Override
				@TargetApi(11)
				 public void run() {
					ViewGroup currentScreen = (ViewGroup) activity.findViewById(android.R.id.content).getRootView();
					currentScreen.removeView(TCSDK.getView());
					PTAEventManager.sharedManager().removeObserver(Touchcode.this);
					TCSDK.unregisterDecodeListener(Touchcode.this);
					isInit = false;
				}
			});
		}
	  }
	  
	  /**
	   * Sends text to method logFromAndroid on Unity object TCPanel.
	   */
	  public void logToUnity(String s) {
		  UnityPlayer.UnitySendMessage("TCPanel","logFromAndroid",s);
	  }
	  
	  /**
	   * Returns null until the first captured, lost or changed callback sets a state.
	   */
	  @Override
	  public PTATouchCodeResponderState getRecentState() {
	        return recentState;
	  }

	  @Override
	  public PTATouchCodeIObject getCapturedTouchCode() {
	        return tco;
	  }
	 
	  @Override
	  public boolean onGlobalTouchCodeCaptured(View view, PTATouchCodeIObject iObject) {
		  // Each callback returns true after recording its state, and its Unity message carries an
		  // empty string argument.
		  UnityPlayer.UnitySendMessage("PTResponder", "capturedTouchCode","");    	
	      tco = iObject;
	      Log.d("TCSDK", "onGlobalTouchCodeCaptured");
		  recentState = PTATouchCodeResponderState.TouchCodeResponderCaptured;	    
	      return true;
	  }

	 @Override
	 public boolean onGlobalTouchCodeLost(View view, PTATouchCodeIObject iObject) {
		 UnityPlayer.UnitySendMessage("PTResponder",
			        "lostTouchCode","");
		 Log.d("TCSDK", "onGlobalTouchCodeLost");
	        tco = iObject;
	        recentState = PTATouchCodeResponderState.TouchCodeResponderLost;
	       
	        return true;
	 }

	  @Override
	  public boolean onGlobalTouchCodeChanged(View view, PTATouchCodeIObject iObject) {
		  UnityPlayer.UnitySendMessage("PTResponder",
			        "changedTouchCode","");    	
		  Log.d("TCSDK", "onGlobalTouchCodeChanged");
		   tco = iObject;
		   recentState = PTATouchCodeResponderState.TouchCodeResponderChanged;
	        return true;
	  }
	  

	@Override
	public void onDecodeUpdate(PTDecodeResult result) {
		// The log line includes name, reverse flag and angle, but Unity receives only the number
		// as a decimal string.
		String Msg = result.name + " " + result.number + " reverse=" + result.reversed + " angle: "+ result.angle;
		String code_id = String.valueOf(result.number);
		Log.d("TCSDK", Msg);
	
		UnityPlayer.UnitySendMessage("PTResponder",
			        "didReceiveUnsafeResult",code_id);
		
	}
}
