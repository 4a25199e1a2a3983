/*
 * Bridges a caller to the ENPKit services through static methods. Some forward straight to
 * ENPManager, ENPGoogleUtils or ENPCouponUtils; others launch one of the kit's activities and
 * relay its answer to an ENPPluginHandler as a JSON string. The activity-backed calls follow one
 * order: register a handler on the target class, then post a runnable to the UI thread that builds
 * an Intent with extras and starts it from ENPManager's current activity. Replies echo the
 * caller's handle number or numbers so the caller can match a result to its request. State kept
 * here is a static Activity shared by all instances and a per-instance handler.
 */
package com.NORRETIX.mobileplatform.sidekick.plugins;

import android.app.Activity;
import android.content.Intent;

import com.NORRETIX.mobileplatform.sidekick.common.ENPCommonRequestHandler;
import com.NORRETIX.mobileplatform.sidekick.kit.ENPGoogleUtils;
import com.NORRETIX.mobileplatform.sidekick.kit.ENPLog;
import com.NORRETIX.mobileplatform.sidekick.kit.ENPManager;
import com.NORRETIX.mobileplatform.sidekick.kit.coupon.ENPCouponUtils;
import com.NORRETIX.mobileplatform.sidekick.kit.google.ENPGoogleActivity;
import com.NORRETIX.mobileplatform.sidekick.kit.iab.ENPGoogleIAB;
import com.NORRETIX.mobileplatform.sidekick.kit.iab.ENPGoogleIABHandler;
import com.NORRETIX.mobileplatform.sidekick.kit.ui.ENPCouponActivity;
import com.NORRETIX.mobileplatform.sidekick.kit.ui.ENPCouponActivityHandler;
import com.NORRETIX.mobileplatform.sidekick.kit.ui.ENPExitActivity;
import com.NORRETIX.mobileplatform.sidekick.kit.ui.ENPExitActivityHandler;
import com.NORRETIX.mobileplatform.sidekick.kit.user.ENPUser;

import org.json.JSONException;
import org.json.JSONObject;

public class ENPPlugin {

	    /**
	     * Per-instance callback handler, separate from the handlers the static methods take as
	     * parameters.
	     */
	    private ENPPluginHandler enpPluginHandler;

	    public void setENPPluginCallbackHandler(ENPPluginHandler enpPluginCallbackHandler) {
	        this.enpPluginHandler = enpPluginCallbackHandler;
	    }

	    /**
	     * Static, so every ENPPlugin or AndroidPlugin instance reads and writes the same Activity
	     * and the last setCurrentActivity call wins; configure, shareWithFriends and
	     * isCurrentUserAuthenticated read it.
	     */
	    private static Activity currentActivity = null;

	    public Activity getCurrentActivity() {
	        return currentActivity;
	    }

	    public void setCurrentActivity(Activity activity) {
	        currentActivity = activity;
	    }

	    // Initialize ENPKit
	    public static void configure() {
	        ENPLog.v("Initializing ENPManager from UnityPlugin");
	        // setCurrentActivity, for example through the AndroidPlugin constructor, must have run
	        // first; otherwise this only logs the failure and calls nothing on the manager.
	        if (currentActivity != null) {
	            ENPManager.INSTANCE.configure(currentActivity);
	        } else {
	            ENPLog.v("Initializing ENPManager Failed.");
	        }
	    };

	    // Initialize ENPKit with endpoint
	    public static void configure(String endpoint) {
	        ENPLog.v("Initializing ENPKit from Android native with endpoint: " + endpoint);
	        // Same null check as the no-argument overload; the endpoint is logged and passed to
	        // the manager unchanged.
	        if (currentActivity != null) {
	            ENPManager.INSTANCE.configure(currentActivity, endpoint);
	        } else {
	            ENPLog.v("Initializing ENPManager Failed.");
	        }
	    };

	    /**
	     * Turns a user's ids and nickname into a JSON string and delivers it through
	     * handler.onSucceeded, or sends a text message through onFailed if building the JSON
	     * throws. Both enpUser and handler are dereferenced without a check, so a null throws
	     * before any callback runs.
	     */
	    static void SendGoogleSignInOut(ENPUser enpUser, ENPPluginHandler handler) {

	        JSONObject retJSON = new JSONObject();

	        try {
	            retJSON.put("id", enpUser.getENPUserID());
	            retJSON.put("google_id", enpUser.getGoogleID());
	            retJSON.put("fb_id", enpUser.getFBUserID());
	            retJSON.put("gamecenter_id", enpUser.getGamecenterID());
	            retJSON.put("nick", enpUser.getUserNick());
	            handler.onSucceeded(retJSON.toString());
	        } catch (JSONException e) {

	            handler.onFailed("Error creating JSON params for request: " + e);

	        }
	    };

	    // Whether the user is already authenticated
	    public static boolean isCurrentUserAuthenticated() {
	        // Uses the getCurrentUser overload that takes the shared Activity, while
	        // getCurrentUser below uses the no-argument one; true means a non-null user came back.
	        return ENPManager.INSTANCE.getCurrentUser(currentActivity) != null;
	    }

	    // Get the current user
	    public static String getCurrentUser() {
	        // Returns null only when there is no current user, so callers get a JSON string, null,
	        // or a thrown Error.
	        ENPUser enpUser = ENPManager.INSTANCE.getCurrentUser();
	        String s = null;
	        if (enpUser != null) {
	            JSONObject retJSON = new JSONObject();
	            try {
	                retJSON.put("id", enpUser.getENPUserID());
	                retJSON.put("fb_id", enpUser.getFBUserID());
	                retJSON.put("google_id", enpUser.getGoogleID());
	                retJSON.put("gamecenter_id", enpUser.getGamecenterID());

	                retJSON.put("nick", enpUser.getUserNick());
	            } catch (JSONException e) {
	                // A JSON failure is rethrown as an Error rather than turned into a null
	                // return.
	                throw new Error("Error creating JSON params for request: " + e);
	            }

	            s = retJSON.toString();
	        }

	        return s;
	    }

	    // ENPKit Game sharing
	    public static void shareWithFriends() {

	        // The subject and text are read from the static currentActivity, while the chooser is
	        // started from ENPManager's current activity, so both must be non-null when this runs.
	        ENPManager.INSTANCE.getCurrentActivity().runOnUiThread(new Runnable() {
	            @Override
	            public void run() {


	                // getIdentifier looks up string resources named sharesubject and sharetext in
	                // the app's package; a missing one yields 0, and getString then throws
	                // Resources.NotFoundException.
	                String subject = currentActivity.getResources().getString(currentActivity.getResources().getIdentifier("sharesubject", "string", currentActivity.getPackageName()));

	                String text = currentActivity.getResources().getString(currentActivity.getResources().getIdentifier("sharetext", "string", currentActivity.getPackageName()));

	                Intent shareIntent = new Intent(Intent.ACTION_SEND);
	                shareIntent.setType("text/plain");
	                shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
	                shareIntent.putExtra(Intent.EXTRA_TEXT, text);
	                // createChooser shows a picker titled Share with Friends instead of going
	                // straight to a default app.
	                Intent chooser = Intent.createChooser(shareIntent, "Share with Friends");
	                ENPManager.INSTANCE.getCurrentActivity().startActivity(chooser);
	            }
	        });

	    }

	    // ENPKit present CouponCode UI with call back
	    public static void showInputCouponCodeWithCallback(final String gameObjectName, final String funcName, final int handlenum,
											   final ENPPluginHandler handler) {

	        ENPLog.v("Launching Input Coupon Code UI with callback");
	        // The coupon handler is registered before the launch is posted, so it is set before
	        // ENPCouponActivity can start and report.
	        ENPCouponActivity.setActivityHandler(new ENPCouponActivityHandler() {
				@Override
				public void onCouponDialogComplete(String result)
				{
					JSONObject retJSON = new JSONObject();
					try {
						// With handlenum 3 and result "ABC", the handler receives a JSON object
						// with callback_num 3 and result "ABC"; handlenum is only echoed back for
						// matching.
						retJSON.put("callback_num", handlenum);
						retJSON.put("result", result);

						handler.onSucceeded(retJSON.toString());

					} catch (JSONException e) {
						// On failure the handler receives the JSON built up to that point, not an
						// error message.
						handler.onFailed(retJSON.toString());
					}
				}
			});

			// startActivity runs on the main thread, while callers of these static methods may be
			// on another. ENPManager must hold a non-null current activity, because it is read
			// both here and inside the runnable.
			ENPManager.INSTANCE.getCurrentActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {

					Intent InputCouponCodeUI = new Intent(ENPManager.INSTANCE.getCurrentActivity(), ENPCouponActivity.class);

					ENPManager.INSTANCE.getCurrentActivity().startActivity(InputCouponCodeUI);

				}
			});
	    }
	    
	    // ENPKit Coupon System: receive a user has entered coupon code
	    public static void confirmCouponCode(String couponcode, final ENPPluginHandler handler) {

	        // Only a fixed message reaches the handler; the JSONObject from a successful request
	        // and the Throwable from a failed one are not passed on.
	        ENPCouponUtils.receiveCouponCode(couponcode, new ENPCommonRequestHandler() {
	            @Override
	            public void onSuccess(JSONObject result) {
	                handler.onSucceeded("Successfully received coupon code");
	            }

	            @Override
	            public void onFail(Throwable error) {
	                handler.onFailed("Failed to receive coupon code");
	            }
	        });

	    }
	    
	    // ENPKit Coupon System: cancel a user has entered coupon code
	    public static void cancelCouponCode(String couponcode, final ENPPluginHandler handler) {

	        // Mirrors confirmCouponCode with the cancel request and its own fixed messages.
	        ENPCouponUtils.cancelCouponCode(couponcode, new ENPCommonRequestHandler() {
	            @Override
	            public void onSuccess(JSONObject result) {
	                handler.onSucceeded("Successfully canceled coupon code");
	            }

	            @Override
	            public void onFail(Throwable error) {
	                handler.onFailed("Failed to cancel coupon code");
	            }
	        });

	    }
	    
	    // ENPKit present ExitUI with callback
	    public static void showExitUIWithCallback(final String gameObjectName, final String funcName, final int handlenum,
	    										  final ENPPluginHandler handler) {

	    	ENPLog.v("Launching Exit UI with callback");

	        // The exit screen reports an int, stored as a JSON number: handlenum 0 and result 1
	        // give callback_num 0 and result 1.
	        ENPExitActivity.setActivityHandler(new ENPExitActivityHandler() {
	            @Override
	            public void onExitDialogComplete(int result) {
		            JSONObject retJSON = new JSONObject();
		            try {
		                retJSON.put("callback_num", handlenum);
		                retJSON.put("result", result);
		      
		                handler.onSucceeded(retJSON.toString());
		                
		            } catch (JSONException e) {
		                handler.onFailed("Error creating JSON params for request: " + e);
		            }
	            }
	        });
	        // Same launch pattern as the coupon screen, targeting ENPExitActivity with no extras.
	        ENPManager.INSTANCE.getCurrentActivity().runOnUiThread(new Runnable() {
	            @Override
	            public void run() {
	                Intent exitUI = new Intent(ENPManager.INSTANCE.getCurrentActivity(), ENPExitActivity.class);
	                ENPManager.INSTANCE.getCurrentActivity().startActivity(exitUI);
	            }
	        });
	    }
	    
	    // Initialize IAP LicenseKey and MerchantID
	    public static void initializeENPGoogleIAB(String LICENSE_KEY, String MERCHANT_ID) {
	    	
	    	// Both values are only stored on the ENPManager singleton; nothing is checked or
	    	// launched here.
	    	ENPManager.INSTANCE.setPurchaseLicenseKey(LICENSE_KEY);
	    	ENPManager.INSTANCE.setPurchaseMerchantID(MERCHANT_ID);
	    }
	    
	    public static void getProductInfoGoogleIAB() {
	    	
	        ENPGoogleIAB.setIABHandler(new ENPGoogleIABHandler() {
	            @Override
	            public void onProductPurchasedSuccess(String iapsku, JSONObject detail) {
	            	
	            }
	            @Override
	            public void onProductPurchasedError(int errorCode) {
	            	
	            }
	            
	            @Override
				public void onResultConsumeproduct(String iapsku, boolean useConsumeProduct) {
					
				}
	            @Override
				public void onResultLoadOwnedPurchaseFromGoogle(boolean OwnedPurchaseFromGoogle) {
					
				}
				

				@Override
				public void onResultGetListOwnedProducts(JSONObject listOwnedProducts) {
					
				}
				
				@Override
				public void getPurchaseListingDetails(JSONObject detail) {
					
				}
				@Override
				public void getProductListingDetails(JSONObject detail) {
					
				}
	        });
	    }
	    
	    // Get the list of available product
	    public static void getProductListingDetails(final String[] skulist, final String gameObjectName, final String funcName, final int handlenum,
	    										final ENPPluginHandler handler) {
	    	
	        // Of the seven callbacks, only getProductListingDetails passes anything on to handler.
	        ENPGoogleIAB.setIABHandler(new ENPGoogleIABHandler() {
	            @Override
	            public void onProductPurchasedSuccess(String iapsku, JSONObject detail) {
	         
	            }
	            @Override
	            public void onProductPurchasedError(int errorCode) {

	            }
	            
				@Override
				public void onResultConsumeproduct(String iapsku, boolean useConsumeProduct) {
				
				}
				
	            @Override
				public void onResultLoadOwnedPurchaseFromGoogle(boolean OwnedPurchaseFromGoogle) {
					
				}
				
				@Override
				public void onResultGetListOwnedProducts(JSONObject listOwnedProducts) {
					
				}
				
	            @Override
				public void getPurchaseListingDetails(JSONObject detail) {

				}
	            
				@Override
				public void getProductListingDetails(JSONObject detail) {
					
		            JSONObject retJSON = new JSONObject();
		            try {
		                retJSON.put("callback_num", handlenum);
		                // detail is nested as a JSON object, not a string; with a null detail, put
		                // removes the key and the reply holds only callback_num.
		                retJSON.put("result", detail);
		      
		                handler.onSucceeded(retJSON.toString());
		                
		            } catch (JSONException e) {
		                handler.onFailed("Error creating JSON params for request: " + e);
		            }
				}
	        });
	        ENPManager.INSTANCE.getCurrentActivity().runOnUiThread(new Runnable() {
	            @Override
	            public void run() {
	            	
	                // ENPGoogleIAB is started as an activity: the excute extra names the
	                // operation, and the remaining extras carry its input, here the SKU array.
	                Intent enpIAB = new Intent(ENPManager.INSTANCE.getCurrentActivity(), ENPGoogleIAB.class);
	                enpIAB.putExtra("excute", "GetProductListingDetails");
	                enpIAB.putExtra("skulist", skulist);
	                
	                ENPManager.INSTANCE.getCurrentActivity().startActivity(enpIAB);
	            }
	        });
	    }
	    
	    //Purchase product
	    public static void purchaseProduct(final String iapsku, final String gameObjectName, final String successFuncName,
	    									final int successHandlenum, final String failedFuncName, final int failedHandlenum,
	    									final ENPPluginHandler handler) {
	    	
	        // A purchase result goes to onSucceeded and a purchase error to onFailed; each
	        // callback of this handler that replies builds its own JSON.
	        ENPGoogleIAB.setIABHandler(new ENPGoogleIABHandler() {
	            @Override
	            public void onProductPurchasedSuccess(String iapSKU, JSONObject detail) {
	            	
		            JSONObject retJSON = new JSONObject();
		            try {
		            	// Both handle numbers are echoed in the success and the error reply, so
		            	// the caller can route either one.
		            	retJSON.put("success_callback_num", successHandlenum); 
		            	retJSON.put("failed_callback_num", failedHandlenum);
		            	// putOpt skips a null SKU, so a success reply may lack iapsku; put drops
		            	// result when detail is null.
		            	retJSON.putOpt("iapsku", iapSKU);
		                retJSON.put("result", detail);
		             
		                handler.onSucceeded(retJSON.toString());
		                
		            } catch (JSONException e) {
		                handler.onFailed("Error creating JSON params for request: " + e);
		            }
	            }
	            @Override
	            public void onProductPurchasedError(int errorCode) {
	            	
		            JSONObject retJSON = new JSONObject();
		            try {
		                retJSON.put("success_callback_num", successHandlenum);
		                retJSON.put("failed_callback_num", failedHandlenum);
		                // For errorCode 5 with handles 1 and 2, onFailed receives
		                // success_callback_num 1, failed_callback_num 2 and errorCode 5.
		                retJSON.put("errorCode", errorCode);
		             
		                handler.onFailed(retJSON.toString());
		                
		            } catch (JSONException e) {
		                // A JSON failure also goes to onFailed, but as plain text rather than
		                // JSON, so onFailed must accept both forms.
		                handler.onFailed("Error creating JSON params for request: " + e);
		            }
	            }
	    		@Override
	    		public void onResultConsumeproduct(String iapsku, boolean useConsumeProduct) {
	    			
	    		}
	            
				@Override
				public void onResultLoadOwnedPurchaseFromGoogle(boolean OwnedPurchaseFromGoogle) {
					
				}
				
				@Override
				public void onResultGetListOwnedProducts(JSONObject listOwnedProducts) {

				}
				
				@Override
				public void getPurchaseListingDetails(JSONObject detail) {

				}
				
				@Override
				public void getProductListingDetails(JSONObject detail) {
		
				}
	        });
	        ENPManager.INSTANCE.getCurrentActivity().runOnUiThread(new Runnable() {
	            @Override
	            public void run() {

	                // The SKU to buy is the only extra besides the operation name.
	                Intent enpIAB = new Intent(ENPManager.INSTANCE.getCurrentActivity(), ENPGoogleIAB.class);
	                enpIAB.putExtra("excute", "PurchaseProduct");
	                enpIAB.putExtra("iapsku", iapsku);
	                
	                ENPManager.INSTANCE.getCurrentActivity().startActivity(enpIAB);
	            }
	        });
	    }
	    //Can The product be purchased again
		public static void consumePurchaseProduct(final String iapsku,
				final String gameObjectName, final String funcName,
				final int handlenum, final ENPPluginHandler handler) {

			// Only onResultConsumeproduct replies; it reports the SKU given by the callback, whose
			// parameter shadows this method's iapsku.
			ENPGoogleIAB.setIABHandler(new ENPGoogleIABHandler() {
				@Override
				public void onProductPurchasedSuccess(String iapSKU,
						JSONObject detail) {

				}

				@Override
				public void onProductPurchasedError(int errorCode) {

				}
				
				@Override
				public void onResultConsumeproduct(String iapsku, boolean useConsumeProduct) {
					
		            JSONObject retJSON = new JSONObject();
		            try {
		                retJSON.put("callback_num", handlenum);
		                retJSON.put("iapsku", iapsku);
		                // The boolean is sent through onSucceeded whether it is true or false, so
		                // the caller must read consumePurchaseResult to learn the outcome.
		                retJSON.put("consumePurchaseResult", useConsumeProduct);
		          
		                handler.onSucceeded(retJSON.toString());
		                
		            } catch (JSONException e) {
		                handler.onFailed("Error creating JSON params for request: " + e);
		            }
				}
				@Override
				public void onResultLoadOwnedPurchaseFromGoogle(boolean OwnedPurchaseFromGoogle) {
					
				}
				

				@Override
				public void onResultGetListOwnedProducts(JSONObject listOwnedProducts) {
					
				}
				
				@Override
				public void getPurchaseListingDetails(JSONObject detail) {
					
				}
	            @Override
				public void getProductListingDetails(JSONObject detail) {
					
				}
			});
			ENPManager.INSTANCE.getCurrentActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {

					Intent enpIAB = new Intent(
							ENPManager.INSTANCE.getCurrentActivity(),
							ENPGoogleIAB.class);
	                // The operation name and the SKU are the only input given to the activity.
	                enpIAB.putExtra("excute", "PurchaseConsume");
	                enpIAB.putExtra("iapsku", iapsku);
					ENPManager.INSTANCE.getCurrentActivity().startActivity(
							enpIAB);
				}
			});

		}
	    //Has the product been purchased
		public static void loadOwnedPurchaseFromGoogle(final String gameObjectName,
				final String funcName, final int handlenum, final ENPPluginHandler handler) {

			// Only onResultLoadOwnedPurchaseFromGoogle replies; a false result still arrives
			// through onSucceeded under loadOwnedPurchaseResult.
			ENPGoogleIAB.setIABHandler(new ENPGoogleIABHandler() {
				@Override
				public void onProductPurchasedSuccess(String iapSKU,
						JSONObject detail) {

				}

				@Override
				public void onProductPurchasedError(int errorCode) {

				}
				
				@Override
				public void onResultConsumeproduct(String iapsku, boolean useConsumeProduct) {
					
				}
				@Override
				public void onResultLoadOwnedPurchaseFromGoogle(boolean OwnedPurchaseFromGoogle) {
					
		            JSONObject retJSON = new JSONObject();
		            try {
		                retJSON.put("callback_num", handlenum);
		                retJSON.put("loadOwnedPurchaseResult", OwnedPurchaseFromGoogle);
		          
		                handler.onSucceeded(retJSON.toString());
		                
		            } catch (JSONException e) {
		                handler.onFailed("Error creating JSON params for request: " + e);
		            }
				}
				

				@Override
				public void onResultGetListOwnedProducts(JSONObject listOwnedProducts) {
					
				}
				
				@Override
				public void getPurchaseListingDetails(JSONObject detail) {
					
				}
	            @Override
				public void getProductListingDetails(JSONObject detail) {
					
				}
			});
			ENPManager.INSTANCE.getCurrentActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {

					Intent enpIAB = new Intent(
							ENPManager.INSTANCE.getCurrentActivity(),
							ENPGoogleIAB.class);
	                // This operation carries no extras besides its name.
	                enpIAB.putExtra("excute", "LoadOwnedPurchaseFromGoogle");

					ENPManager.INSTANCE.getCurrentActivity().startActivity(
							enpIAB);
				}
			});

		}
		//Get individual product inventory number
		public static void getPurchaseListingDetails(final String iapsku,
				final String gameObjectName, final String funcName,
				final int handlenum, final ENPPluginHandler handler) {

			// Only getPurchaseListingDetails replies; the callback receives no SKU, so the echoed
			// iapsku is the one passed to this method.
			ENPGoogleIAB.setIABHandler(new ENPGoogleIABHandler() {
				@Override
				public void onProductPurchasedSuccess(String iapSKU,
						JSONObject detail) {

				}

				@Override
				public void onProductPurchasedError(int errorCode) {

				}
				
				@Override
				public void onResultConsumeproduct(String iapsku, boolean useConsumeProduct) {
					
				}

	            @Override
				public void onResultLoadOwnedPurchaseFromGoogle(boolean OwnedPurchaseFromGoogle) {
					
				}
	            
				@Override
				public void onResultGetListOwnedProducts(JSONObject listOwnedProducts) {
					
				}
				
				@Override
				public void getPurchaseListingDetails(JSONObject detail) {
					
		            JSONObject retJSON = new JSONObject();
		            try {
		                retJSON.put("callback_num", handlenum);
		                retJSON.put("iapsku", iapsku);
		                retJSON.put("result", detail);
		          
		                handler.onSucceeded(retJSON.toString());
		                
		            } catch (JSONException e) {
		                handler.onFailed("Error creating JSON params for request: " + e);
		            }
				}
	            @Override
				public void getProductListingDetails(JSONObject detail) {
					
				}
			});
			ENPManager.INSTANCE.getCurrentActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {

					Intent enpIAB = new Intent(
							ENPManager.INSTANCE.getCurrentActivity(),
							ENPGoogleIAB.class);
	                enpIAB.putExtra("excute", "GetPurchaseListingDetails");
	                // The SKU is both sent to the activity and kept by the handler above for the
	                // reply.
	                enpIAB.putExtra("iapsku", iapsku);
					ENPManager.INSTANCE.getCurrentActivity().startActivity(
							enpIAB);
				}
			});

		}
		//Get all the game's product inventory number
		public static void getListOwnedProducts(final String gameObjectName,
				final String funcName, final int handlenum, final ENPPluginHandler handler) {

			// Only onResultGetListOwnedProducts replies, nesting the list object under
			// getListOwnedProductsResult.
			ENPGoogleIAB.setIABHandler(new ENPGoogleIABHandler() {
				@Override
				public void onProductPurchasedSuccess(String iapSKU,
						JSONObject detail) {

				}

				@Override
				public void onProductPurchasedError(int errorCode) {

				}
				
				@Override
				public void onResultConsumeproduct(String iapsku, boolean useConsumeProduct) {
					
				}

	            @Override
				public void onResultLoadOwnedPurchaseFromGoogle(boolean OwnedPurchaseFromGoogle) {
					
				}
	            
				@Override
				public void onResultGetListOwnedProducts(JSONObject listOwnedProducts) {
					
		            JSONObject retJSON = new JSONObject();
		            try {
		                retJSON.put("callback_num", handlenum);
		                retJSON.put("getListOwnedProductsResult", listOwnedProducts);
		          
		                handler.onSucceeded(retJSON.toString());
		                
		            } catch (JSONException e) {
		                handler.onFailed("Error creating JSON params for request: " + e);
		            }
				}

				
				@Override
				public void getPurchaseListingDetails(JSONObject detail) {
					
				}
	            @Override
				public void getProductListingDetails(JSONObject detail) {
					
				}
			});
			
			ENPManager.INSTANCE.getCurrentActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {

					Intent enpIAB = new Intent(
							ENPManager.INSTANCE.getCurrentActivity(),
							ENPGoogleIAB.class);
	                // No SKU is sent; the operation name alone selects the request.
	                enpIAB.putExtra("excute", "GetListOwnedProducts");
					ENPManager.INSTANCE.getCurrentActivity().startActivity(
							enpIAB);
				}
			});
			
		}
	    
	    // ENPKit Google Leaderboard & Achievement 
	    // Unlock Google achievement
	    public static void unlockAchievements(String achievementid) {
	        // Forwards straight to ENPGoogleUtils, with no UI-thread step and no result callback.
	        ENPGoogleUtils.INSTANCE.unlockAchievement(achievementid);
	    }
	    
	    // Increment Google achievement steps
	    public static void incrementAchievement(String achievementid, int incrementCount) {
	        // incrementCount is passed on unchanged; any range check is left to ENPGoogleUtils.
	        ENPGoogleUtils.INSTANCE.incrementAchievement(achievementid, incrementCount);
	    }
	    
	    // Show Google Achievements list
	    public static void showAchievements() {
	        // Google screens go through ENPGoogleActivity, and the value under its execute key
	        // selects which screen opens.
	        ENPManager.INSTANCE.getCurrentActivity().runOnUiThread(new Runnable() {
	            @Override
	            public void run() {
	            	
	                Intent googleActivity = new Intent(ENPManager.INSTANCE.getCurrentActivity(), ENPGoogleActivity.class);
	                googleActivity.putExtra("execute", "GoogleAchievement");
	                ENPManager.INSTANCE.getCurrentActivity().startActivity(googleActivity);	            
	            }
	        });
	        
	    }
	    
	    // Update Google Leaderboard score
	    public static void updateLeaderboard(String leaderboardid,int finalScore) {
	        // Like the achievement calls, the score is sent directly, with no UI-thread step and
	        // no callback.
	        ENPGoogleUtils.INSTANCE.sendGoogleScore(leaderboardid, finalScore);
	    }

	    // Show Google Leaderboard
	    public static void showLeaderboard(final String leaderboardid) {
	        ENPManager.INSTANCE.getCurrentActivity().runOnUiThread(new Runnable() {
	            @Override
	            public void run() {
	            	
	                Intent googleActivity = new Intent(ENPManager.INSTANCE.getCurrentActivity(), ENPGoogleActivity.class);
	                googleActivity.putExtra("execute", "GoogleLeaderboard");
	    			// The leaderboard id travels as an extra, while showLeaderboards sends only
	    			// the operation name.
	    			googleActivity.putExtra("leaderboardid", leaderboardid);
	                ENPManager.INSTANCE.getCurrentActivity().startActivity(googleActivity);	            
	            }
	        });

	    }
	    
	    // Show Google Leaderboards list
	    public static void showLeaderboards() {
	        ENPManager.INSTANCE.getCurrentActivity().runOnUiThread(new Runnable() {
	            @Override
	            public void run() {
	            	
	                Intent googleActivity = new Intent(ENPManager.INSTANCE.getCurrentActivity(), ENPGoogleActivity.class);
	                googleActivity.putExtra("execute", "GoogleLeaderboards");
	                ENPManager.INSTANCE.getCurrentActivity().startActivity(googleActivity);	            
	            }
	        });
	    }

}
