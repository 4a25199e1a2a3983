/*
 * Stores the given Activity in the static field inherited from ENPPlugin. It also offers two
 * no-argument shortcuts that open the exit and coupon screens with empty names, callback number 0
 * and handlers that do nothing with the reply.
 */
package com.NORRETIX.mobileplatform.sidekick.plugins;

import android.app.Activity;

public class AndroidPlugin extends ENPPlugin{
	
	/**
	 * The field is static, so constructing any plugin sets the Activity seen by every caller.
	 */
	public AndroidPlugin(Activity activity) {
		setCurrentActivity(activity);
	}
	
	public static void showExitUIWithCallback() {
    	
    	showExitUIWithCallback("", "", 0, new ENPPluginHandler() {
    		@Override
			public void onSucceeded(String result) {
    			
        		
    		}
    		
        	@Override
			public void onFailed(String result) {
    			
        		
        	}
        });
    }
	public static void showInputCouponCodeWithCallback() {

		showInputCouponCodeWithCallback("", "", 0, new ENPPluginHandler() {
												@Override
												public void onSucceeded(String result)
												{

												}

												@Override
												public void onFailed(String result)
												{

												}
											});
	}
}
