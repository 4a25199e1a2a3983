/*
 * Bridges Unity scripts to the Android plugin base class ENPPlugin. Static methods called from
 * Unity either start ENPGoogleActivity with an "execute" extra naming the Google action, or call
 * the base-class method of the same name with an ENPPluginHandler whose callbacks forward the
 * result string to a Unity game object through UnityPlayer.UnitySendMessage. Google sign-in and
 * sign-out outcomes arrive through the GoogleCallbackHandler that initializeGPG registers, which
 * passes the user to SendGoogleSignInOut and reports to "EnpUnityObject". Every method reads
 * UnityPlayer.currentActivity, so a Unity activity has to be current when they run.
 */
package com.NORRETIX.mobileplatform.sidekick.plugins;

import android.content.Intent;

import com.NORRETIX.mobileplatform.sidekick.kit.ENPGoogleUtils;
import com.NORRETIX.mobileplatform.sidekick.kit.ENPLog;
import com.NORRETIX.mobileplatform.sidekick.kit.ENPManager;
import com.NORRETIX.mobileplatform.sidekick.kit.google.ENPGoogleActivity;
import com.NORRETIX.mobileplatform.sidekick.kit.google.GoogleCallbackHandler;
import com.NORRETIX.mobileplatform.sidekick.kit.user.ENPUser;
import com.unity3d.player.UnityPlayer;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class UnityPlugin extends ENPPlugin {

	
	public UnityPlugin(){
		// Takes whatever activity Unity holds at construction time; a later change of
		// UnityPlayer.currentActivity is not picked up here.
		setCurrentActivity(UnityPlayer.currentActivity);
	}
	
	
	
	
	public static void initializeGPG() {
		ENPLog.v("initializeGPG");
		
		// The utilities are initialised with the activity before the handler is attached, so the
		// handler is registered on an initialised instance.
		ENPGoogleUtils.INSTANCE.initENPGoogleUtils(UnityPlayer.currentActivity);
		// Each login callback reports to SignInGoogle_callback and each logout callback to
		// SignOutGoogle_callback. Success and failure of SendGoogleSignInOut send the same string
		// to the same method, so Unity has to tell outcomes apart from the payload itself.
		ENPGoogleUtils.INSTANCE.setGoogleCallbackHandler(new GoogleCallbackHandler() {

			@Override
			public void onLoginComplete(ENPUser user) {
				ENPLog.v("onLoginComplete");
				SendGoogleSignInOut(user, new ENPPluginHandler() {
					
					@Override
					public void onSucceeded(String result) {
						UnityPlayer.UnitySendMessage("EnpUnityObject", "SignInGoogle_callback", result);
					}
					
					@Override
					public void onFailed(String result) {
						UnityPlayer.UnitySendMessage("EnpUnityObject", "SignInGoogle_callback", result);
					}
				});
			}

			@Override
			public void onLoginFailed(ENPUser user) {
				// Failed and cancelled logins take the same route as a completed one; only the
				// user state passed to SendGoogleSignInOut differs.
				SendGoogleSignInOut(user, new ENPPluginHandler() {
					
					@Override
					public void onSucceeded(String result) {
						UnityPlayer.UnitySendMessage("EnpUnityObject", "SignInGoogle_callback", result);
					}
					
					@Override
					public void onFailed(String result) {
						UnityPlayer.UnitySendMessage("EnpUnityObject", "SignInGoogle_callback", result);
					}
				});
			}

			@Override
			public void onLoginCancelled(ENPUser user) {
				SendGoogleSignInOut(user, new ENPPluginHandler() {
					
					@Override
					public void onSucceeded(String result) {
						UnityPlayer.UnitySendMessage("EnpUnityObject", "SignInGoogle_callback", result);
					}
					
					@Override
					public void onFailed(String result) {
						UnityPlayer.UnitySendMessage("EnpUnityObject", "SignInGoogle_callback", result);
					}
				});
			}

			@Override
			public void onLogoutComplete(ENPUser user) {
				// Logout outcomes mirror the login ones but use the sign-out callback name.
				SendGoogleSignInOut(user, new ENPPluginHandler() {
					
					@Override
					public void onSucceeded(String result) {
						UnityPlayer.UnitySendMessage("EnpUnityObject", "SignOutGoogle_callback", result);
					}
					
					@Override
					public void onFailed(String result) {
						UnityPlayer.UnitySendMessage("EnpUnityObject", "SignOutGoogle_callback", result);
					}
				});
			}

			@Override
			public void onLogoutFailed(ENPUser user) {
				SendGoogleSignInOut(user, new ENPPluginHandler() {
					
					@Override
					public void onSucceeded(String result) {
						UnityPlayer.UnitySendMessage("EnpUnityObject", "SignOutGoogle_callback", result);
					}
					
					@Override
					public void onFailed(String result) {
						UnityPlayer.UnitySendMessage("EnpUnityObject", "SignOutGoogle_callback", result);
					}
				});
			}

			@Override
			public void onLogoutCancelled(ENPUser user) {
				SendGoogleSignInOut(user, new ENPPluginHandler() {
					
					@Override
					public void onSucceeded(String result) {
						UnityPlayer.UnitySendMessage("EnpUnityObject", "SignOutGoogle_callback", result);
					}
					
					@Override
					public void onFailed(String result) {
						UnityPlayer.UnitySendMessage("EnpUnityObject", "SignOutGoogle_callback", result);
					}
				});
			}
		});
	}
	
	/**
	 * Chooses one of four paths. No user, or a user whose ID is "0", starts "GoogleSignIn". A real
	 * user with a non-empty Google ID starts "GoogleConnencting". A real user without a Google ID
	 * and isSign equal to "true" in any case, such as "TRUE", starts "GoogleResignIn". Otherwise
	 * no activity starts and the current state is reported straight to Unity. isSign is only read
	 * in the third test, but it must be non-null when that test is reached.
	 */
	public static void signInGoogle(final String isSign) {
     	// Uses the overload that takes the application context, unlike getAdsFlag, which calls the
     	// no-argument overload.
     	ENPUser user = ENPManager.INSTANCE.getCurrentUser(UnityPlayer.currentActivity.getApplicationContext());
     	
     	ENPLog.v("getCurrentUser = " + user);
     	
     	if(user!=null)
     		ENPLog.v("enpUser = " + user.toString());
         
     	// An ID of "0" is treated the same as having no user at all.
     	if ( user!=null && !user.getENPUserID().equals("0") ) {
     		if ( user.getGoogleID()!=null && !user.getGoogleID().isEmpty() ) {
     			// The launch is posted with runOnUiThread so the activity starts on Android's UI
     			// thread, whatever thread Unity called from.
     			UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
     				public void run() {
     					Intent googleActivity = new Intent(UnityPlayer.currentActivity, ENPGoogleActivity.class);
     					googleActivity.putExtra("execute", "GoogleConnencting");
     					UnityPlayer.currentActivity.startActivity(googleActivity);
     				}
     			});
         	} else if ( isSign.equalsIgnoreCase("true") ) {
         		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
     				public void run() {
     					Intent googleActivity = new Intent(UnityPlayer.currentActivity, ENPGoogleActivity.class);
     					googleActivity.putExtra("execute", "GoogleResignIn");
     					UnityPlayer.currentActivity.startActivity(googleActivity);
     				}
     			});
         	} else {
				// No activity is started in this branch, so the result reaches
				// SignInGoogle_callback synchronously through SendGoogleSignInOut.
				SendGoogleSignInOut(user, new ENPPluginHandler() {

					@Override
					public void onSucceeded(final String result) {
						UnityPlayer.UnitySendMessage("EnpUnityObject", "SignInGoogle_callback", result);
					}

					@Override
					public void onFailed(String result) {
						UnityPlayer.UnitySendMessage("EnpUnityObject", "SignInGoogle_callback", result);
					}
				});
         	}
     	} else {
     		UnityPlayer.currentActivity.runOnUiThread(new Runnable(){
     			public void run(){
     				Intent googleActivity=new Intent(UnityPlayer.currentActivity, ENPGoogleActivity.class );
     				googleActivity.putExtra("execute", "GoogleSignIn");
         			UnityPlayer.currentActivity.startActivity(googleActivity);
     			}
     		});
     	}
     }
     
     /**
      * Always starts the activity with "GoogleSignOut" and returns without sending anything to
      * Unity itself.
      */
     public static void signOutGoogle () {
     	UnityPlayer.currentActivity.runOnUiThread(new Runnable(){
			public void run(){
				Intent loginActivity=new Intent(UnityPlayer.currentActivity, ENPGoogleActivity.class);
				loginActivity.putExtra("execute", "GoogleSignOut");
				UnityPlayer.currentActivity.startActivity(loginActivity);
			}
		});
     }	
	
    /**
     * Replies with a JSON object carrying the caller's handle number and the user's ads flag. With
     * handlenum 7 and no current user, putting a null value removes the key in org.json, so Unity
     * receives {"callback_num":7} with no "result" key.
     */
    public static void getAdsFlag( final String gameObjectName, final String funcName, final int handlenum ) {
	
    	JSONObject retJSON = new JSONObject();
    	try {
    		retJSON.put("callback_num", handlenum);
    		ENPUser user = ENPManager.INSTANCE.getCurrentUser();
    		retJSON.put("result", user != null ? user.getAdsFlag() : null);
    		UnityPlayer.UnitySendMessage(gameObjectName, funcName, retJSON.toString());
    	} catch (JSONException e) {
    		// The same object is sent in whatever state it reached, so Unity still gets a reply
    		// holding at least what was added before the exception.
    		UnityPlayer.UnitySendMessage(gameObjectName, funcName, retJSON.toString());
    	}
	}
    
    public static void showExitUIWithCallback (final String gameObjectName, final String funcName, int handlenum) {
    	// Only success is forwarded; on failure Unity receives no message for this call.
    	showExitUIWithCallback(gameObjectName, funcName, handlenum, new ENPPluginHandler() {
			
			@Override
			public void onSucceeded(final String result) {
				UnityPlayer.UnitySendMessage(gameObjectName, funcName, result);
			}
			
			@Override
			public void onFailed(String result) {
			}
		});
    }
    
    public static void showInputCouponCodeWithCallback (final String gameObjectName, final String funcName, int handlenum) {
    	// As with the exit UI, a failure produces no message to Unity.
    	showInputCouponCodeWithCallback(gameObjectName, funcName, handlenum, new ENPPluginHandler() {
			
			@Override
			public void onSucceeded(final String result) {
				UnityPlayer.UnitySendMessage(gameObjectName, funcName, result);
			}
			
			@Override
			public void onFailed(String result) {
			}
		});
    }
    
    public static void purchaseProduct(String iapsku, final String gameObjectName, final String successFuncName, int successHandlenum, final String failedFuncName, int failedHandlenum) {
    	// Success and failure go to separate Unity methods on the same game object, named by
    	// successFuncName and failedFuncName.
    	purchaseProduct(iapsku, gameObjectName, successFuncName, successHandlenum, failedFuncName, failedHandlenum, new ENPPluginHandler() {
			
			@Override
			public void onSucceeded(final String result) {
				UnityPlayer.UnitySendMessage(gameObjectName, successFuncName, result);
			}
			
			@Override
			public void onFailed(final String result) {
				UnityPlayer.UnitySendMessage(gameObjectName, failedFuncName, result);
			}
		});
    }
    
    public static void consumePurchaseProduct(String iapsku, final String gameObjectName, final String funcName, int handlenum) {
    	// Both outcomes go to the same Unity method, so the result string has to show whether the
    	// consume worked.
    	consumePurchaseProduct(iapsku, gameObjectName, funcName, handlenum, new ENPPluginHandler() {
			
			@Override
			public void onSucceeded(final String result) {
				UnityPlayer.UnitySendMessage(gameObjectName, funcName, result);
			}
			
			@Override
			public void onFailed(final String result) {
				UnityPlayer.UnitySendMessage(gameObjectName, funcName, result);
			}
		});
    }
    
    public static void loadOwnedPurchaseFromGoogle(final String gameObjectName, final String funcName, int handlenum) {
    	// Both outcomes go to funcName unchanged.
    	loadOwnedPurchaseFromGoogle(gameObjectName, funcName, handlenum, new ENPPluginHandler() {
			
			@Override
			public void onSucceeded(final String result) {
				UnityPlayer.UnitySendMessage(gameObjectName, funcName, result);
			}
			
			@Override
			public void onFailed(final String result) {
				UnityPlayer.UnitySendMessage(gameObjectName, funcName, result);
			}
		});
    }
    
    public static void getPurchaseListingDetails(String iapsku, final String gameObjectName, final String funcName, int handlenum) {
    	// Each result is logged before forwarding, whichever way the call ends.
    	getPurchaseListingDetails(iapsku, gameObjectName, funcName, handlenum, new ENPPluginHandler() {
			
			@Override
			public void onSucceeded(final String result) {
				ENPLog.v(result);
				UnityPlayer.UnitySendMessage(gameObjectName, funcName, result);
			}
			
			@Override
			public void onFailed(final String result) {
				ENPLog.v(result);
				UnityPlayer.UnitySendMessage(gameObjectName, funcName, result);
			}
		});
    }
    
    public static void getListOwnedProducts(final String gameObjectName, final String funcName, int handlenum, ENPPluginHandler handler) {
    	// Delegates to the base implementation; an unqualified call would resolve to this method itself.
    	ENPPlugin.getListOwnedProducts(gameObjectName, funcName, handlenum, new ENPPluginHandler() {
			
			@Override
			public void onSucceeded(final String result) {
				UnityPlayer.UnitySendMessage(gameObjectName, funcName, result);
			}
			
			@Override
			public void onFailed(final String result) {
				UnityPlayer.UnitySendMessage(gameObjectName, funcName, result);
			}
		});
    }
    
    public static void getProductListingDetails(String[] skulist, final String gameObjectName, final String funcName, int handlenum) {
    	// Arrays.toString prints "null" for a null array, so this log line itself does not throw.
    	ENPLog.v(Arrays.toString(skulist));
    	getProductListingDetails(skulist, gameObjectName, funcName, handlenum, new ENPPluginHandler() {
			
			@Override
			public void onSucceeded(final String result) {
				ENPLog.v(result);
				UnityPlayer.UnitySendMessage(gameObjectName, funcName, result);
			}
			
			@Override
			public void onFailed(final String result) {
				ENPLog.v(result);
				UnityPlayer.UnitySendMessage(gameObjectName, funcName, result);
			}
		});
    }
}
