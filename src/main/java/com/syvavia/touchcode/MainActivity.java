/*
 * Unity native activity whose only addition is creating one Touchcode bridge alongside itself.
 */
package com.syvavia.touchcode;

import android.os.Bundle;

import com.unity3d.player.UnityPlayerNativeActivity;

public class MainActivity extends UnityPlayerNativeActivity {

	Touchcode touchcode = new Touchcode();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
}
