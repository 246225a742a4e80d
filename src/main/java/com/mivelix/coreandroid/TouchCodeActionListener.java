/*
 * Callback contract for the phases of a touchcode gesture, from capture through down, enter,
 * change, up and leave to loss; each call receives the affected view and the touchcode record.
 */
package com.mivelix.coreandroid;

import android.view.View;

public interface TouchCodeActionListener {
	public void onTCActionCaptured(View view, PTATouchCodeIObject record);
	public void onTCActionDown(View view, PTATouchCodeIObject record);
	public void onTCActionEnter(View view, PTATouchCodeIObject record);
	public void onTCActionChange(View view, PTATouchCodeIObject record);
	public void onTCActionUp(View view, PTATouchCodeIObject record);
	public void onTCActionLeave(View view, PTATouchCodeIObject record);
	public void onTCActionLost(View view, PTATouchCodeIObject record);
}
