/*
 * Coordinates Google sign-in and Google Play Games calls for the app through one enum singleton
 * that holds the sign-in client, the current Activity and a callback handler. initENPGoogleUtils
 * must run first, because it creates the sign-in client that signIn, Resignin and signOut use.
 * signIn starts the sign-in screen, and the host activity must pass its result to
 * onActivityResult, which unpacks the account and hands it to updateGPGState. updateGPGState maps
 * the Google account onto the platform user: it creates, updates, links or logs out through
 * ENPUserUtilities and ENPManager, then reports through googleCallbackHandler. The leaderboard,
 * achievement and score helpers build Games clients from the last signed-in account.
 */
package com.NORRETIX.mobileplatform.sidekick.kit;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.NORRETIX.mobileplatform.sidekick.kit.google.GoogleCallbackHandler;
import com.NORRETIX.mobileplatform.sidekick.kit.user.ENPUser;
import com.NORRETIX.mobileplatform.sidekick.kit.user.ENPUserCreateOrUpdateRequestHandler;
import com.NORRETIX.mobileplatform.sidekick.kit.user.ENPUserIDType;
import com.NORRETIX.mobileplatform.sidekick.kit.user.ENPUserUtilities;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.games.Games;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import cz.msebera.android.httpclient.conn.util.InetAddressUtils;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public enum ENPGoogleUtils {

    INSTANCE;

    /**
     * onActivityResult reacts only to this request code; results for the leaderboard and
     * achievement codes are not handled there.
     */
    private static final int RC_SIGN_IN = 9001;

    /**
     * Null until initENPGoogleUtils runs.
     */
    private GoogleSignInClient mGoogleSignInClient;

    /**
     * Set once by initENPGoogleUtils. User lookups, onConnect and several Games calls use this
     * activity even when a method receives a different activity as a parameter.
     */
    protected Activity currentActivity;

    /**
     * Called without null checks in every login, logout and failure path, so it must be set before
     * any sign-in result or sign-out completes.
     */
    private GoogleCallbackHandler googleCallbackHandler;

    private GoogleCloudMessaging gcm;
    private String regid;

    /**
     * Passed to startActivityForResult for the leaderboard screens; the result with this code is
     * ignored by onActivityResult.
     */
    private int RC_LEADERBOARD_UI = 927;
    private int RC_ACHIEVEMENT_UI = 928;
    
    protected boolean mDebugLog = true;

    /**
     * Stores the activity and builds the sign-in client from the application context, asking for
     * the account id and the Games scope. Later calls overwrite both the activity and the client.
     */
    public void initENPGoogleUtils(Activity activity){
        currentActivity =activity;

        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestId()
                .requestScopes(Games.SCOPE_GAMES)
                .build();

        mGoogleSignInClient = GoogleSignIn.getClient(activity.getApplicationContext(), gso);

        ENPLog.v("initENPGoogleUtils finished");
    }

    public void setGoogleCallbackHandler(GoogleCallbackHandler googleCallbackHandler) {
        this.googleCallbackHandler = googleCallbackHandler;
    }

    /**************************************************************************************
     Google Basic
     **************************************************************************************/
    public void signIn(Activity activity) {
        // The outcome arrives in the host activity's onActivityResult with RC_SIGN_IN and must be
        // forwarded to this enum's onActivityResult.
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        activity.startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    /**
     * getResult throws ApiException when sign-in failed. A successful result with a non-null
     * account goes to updateGPGState, and a null account is dropped without any callback.
     */
    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);

            if(account != null){
                updateGPGState(account);
            }
        } catch (ApiException e) {
            // The ApiException status code indicates the detailed failure reason.
            // Please refer to the GoogleSignInStatusCodes class reference for more information.
            Log.w("SignInActivity", "signInResult:failed code=" + e.getStatusCode());
            // An existing user stays signed in; only a missing user goes on to a guest.
            ENPUser currentUser = ENPManager.INSTANCE.getCurrentUser(currentActivity);
            if (currentUser == null) {
                updateGPGState(null);
            } else {
                googleCallbackHandler.onLoginFailed(currentUser);
            }
        }
    }

    /**
     * Same as signIn: it launches the same intent with the same request code, so the result
     * follows the same path.
     */
    public void Resignin(Activity activity){
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        activity.startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    /**
     * Whether or not the sign-out task succeeded, completion calls updateGPGState(null), which
     * logs out an existing user or creates a guest if there is none.
     */
    public void signOut(Activity activity) {
        mGoogleSignInClient.signOut()
                .addOnCompleteListener(activity, new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            updateGPGState(null);
                        }
                });
    }

    /**
     * Reads the last signed-in account for currentActivity. A null account, meaning nobody is
     * signed in, takes the guest-or-logout path in updateGPGState.
     */
    public void onConnect(Activity activity) {
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(currentActivity);
        updateGPGState(account);
    }

    /**
     * Cases with an account: no current user, or a user whose ENP id is "0", creates a new
     * Google-typed user; a user with the same Google id completes at once with no server call; a
     * user with a different or null Google id gets this id set and is updated. Cases without an
     * account: no current user creates a guest named "ENP Guest"; otherwise the user is logged
     * out.
     */
    private void updateGPGState(@Nullable GoogleSignInAccount account) {
        if (account != null) {
                final ENPUser currentUser = ENPManager.INSTANCE.getCurrentUser(currentActivity);

                if (currentUser != null) {

                    // An ENP id of "0" takes the create path, as if there were no user; on failure
                    // the existing currentUser is reported to onLoginFailed.
                    if (currentUser.getENPUserID().equals("0")) {
                        ENPUserUtilities.createENPUser(ENPUserIDType.GoogleID, account.getId(), account.getDisplayName(), "", new ENPUserCreateOrUpdateRequestHandler() {
                            @Override
                            public void onSuccess(final ENPUser user) {
                                // A null user from a successful create triggers neither a login
                                // nor a callback.
                                if (user != null) {
                                    ENPManager.INSTANCE.handlerUserLoggedIn(user, currentActivity);
                                    googleCallbackHandler.onLoginComplete(user);
                                }
                            }

                            @Override
                            public void onFail(Throwable error) {
                                ENPLog.v("onFailed createENPUser");
                                googleCallbackHandler.onLoginFailed(currentUser);
                            }
                        });
                    }  else {
                        // The Google ids are compared case-insensitively, and a null stored id
                        // falls through to the linking branch.
                        if (currentUser.getGoogleID()!=null && currentUser.getGoogleID().equalsIgnoreCase(account.getId())) {
                            googleCallbackHandler.onLoginComplete(currentUser);      // same id can login
                        } else {
                            // different Google id: link it to the current user
                            currentUser.setGoogleID(account.getId());
                            // The Google id was already written onto currentUser before this
                            // request, so onFail hands back that same object carrying the new id.
                            ENPUserUtilities.updateENPUser(currentUser, new ENPUserCreateOrUpdateRequestHandler() {
                                @Override
                                public void onSuccess(ENPUser user) {
                                    ENPLog.v(String.valueOf(user));
                                    if (user != null) {
                                        ENPManager.INSTANCE.handlerUserLoggedIn(user, currentActivity);
                                        googleCallbackHandler.onLoginComplete(user);
                                    }
                                }

                                @Override
                                public void onFail(Throwable error) {
                                    ENPLog.v("onFailed UpdateENPUser");
                                    googleCallbackHandler.onLoginFailed(currentUser);
                                }
                            });
                        }
                    }
                } else {
                    ENPUserUtilities.createENPUser(ENPUserIDType.GoogleID, account.getId(), account.getDisplayName(), "", new ENPUserCreateOrUpdateRequestHandler() {
                        @Override
                        public void onSuccess(final ENPUser user) {
                            if (user != null) {
                                ENPManager.INSTANCE.handlerUserLoggedIn(user, currentActivity);
                                googleCallbackHandler.onLoginComplete(user);
                            }
                        }

                        // In this branch a failed create only writes a log line;
                        // googleCallbackHandler is not called.
                        @Override
                        public void onFail(Throwable error) {
                            ENPLog.v("onFailed createENPUser");
                        }
                    });
                }
        } else {
            // With no account and no stored user, a guest is created; its success path logs in and
            // reports the user without a null check.
            if (ENPManager.INSTANCE.getCurrentUser(currentActivity) == null) {
                ENPUserUtilities.createENPGuestUser("ENP Guest", "", new ENPUserCreateOrUpdateRequestHandler() {
                    @Override
                    public void onSuccess(ENPUser user) {
                        ENPLog.v("Created ENPUser successfully!");
                        ENPManager.INSTANCE.handlerUserLoggedIn(user, currentActivity);
                        googleCallbackHandler.onLoginComplete(user);
                    }

                    @Override
                    public void onFail(Throwable error) {
                        ENPLog.v("Creating ENPUser Failed!");
                    }
                });
            } else {
                ENPManager.INSTANCE.handlerUserLoggedOut(currentActivity);
                // The user is read again after handlerUserLoggedOut, so the callback gets whatever
                // ENPManager returns after logout, not the user from before it.
                googleCallbackHandler.onLogoutComplete(ENPManager.INSTANCE.getCurrentUser(currentActivity));
            }
        }

    }

    public String getLocalIpAddress() {
        String  LocalIP       = "N/A";

            try {
                for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
                     en.hasMoreElements();) {
                    NetworkInterface intf = en.nextElement();
                    for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses();
                         enumIpAddr.hasMoreElements();) {
                        InetAddress inetAddress = enumIpAddr.nextElement();
                        if (!inetAddress.isLoopbackAddress() &&
                                InetAddressUtils.isIPv4Address(inetAddress.getHostAddress())) {
                            // take the first IPv4 address, but prefer an "eth" interface
                            if (LocalIP.equals("N/A")) {
                                LocalIP       = inetAddress.getHostAddress();
                                // Skips the "eth" check for the first match; if that first address
                                // is on an eth interface, later eth addresses still replace it.
                                continue;
                            }
                            if (intf.getName().startsWith("eth")) {
                                LocalIP       = inetAddress.getHostAddress();
                            }
                        }
                    }
                }
            } catch (SocketException ex) {
                // The exception is only logged, and the value found so far, or "N/A", is returned.
                ENPLog.v("getLocalIpAddress Exception:" + ex.toString());
            }

        return LocalIP;
    }

    /**
     * Only a success listener is attached, so if the leaderboard intent cannot be fetched nothing
     * happens and nothing is reported.
     */
    public void showLeaderboard(final Activity activity, String pLeaderboardId) {
        Games.getLeaderboardsClient(activity,GoogleSignIn.getLastSignedInAccount(currentActivity))
                .getLeaderboardIntent(pLeaderboardId)
                .addOnSuccessListener(new OnSuccessListener<Intent>() {
                    @Override
                    public void onSuccess(Intent intent) {
                        activity.startActivityForResult(intent, RC_LEADERBOARD_UI);
                    }
                });
    }

    public void showLeaderboards(final Activity activity) {
        Games.getLeaderboardsClient(activity,GoogleSignIn.getLastSignedInAccount(currentActivity))
                .getAllLeaderboardsIntent()
                .addOnSuccessListener(new OnSuccessListener<Intent>() {
                    @Override
                    public void onSuccess(Intent intent) {
                        activity.startActivityForResult(intent, RC_LEADERBOARD_UI);
                    }
                });
    }

    /**
     * Fire-and-forget: the returned task is not observed, and the client is bound to
     * currentActivity rather than to a caller's activity.
     */
    public void unlockAchievement(String pId) {
        Games.getAchievementsClient(currentActivity,GoogleSignIn.getLastSignedInAccount(currentActivity)).unlock(pId);
    }

    public void showAchievement(final Activity activity) {
        Games.getAchievementsClient(activity,GoogleSignIn.getLastSignedInAccount(currentActivity))
                .getAchievementsIntent()
                .addOnSuccessListener(new OnSuccessListener<Intent>() {
                    @Override
                    public void onSuccess(Intent intent) {
                        activity.startActivityForResult(intent, RC_ACHIEVEMENT_UI);
                    }
                });
    }

    /**
     * Adds pValue steps to an incremental achievement; like unlock, the result is not observed.
     */
    public void incrementAchievement(String pId, int pValue) {
        Games.getAchievementsClient(currentActivity,GoogleSignIn.getLastSignedInAccount(currentActivity))
                .increment(pId, pValue);
    }

    /**
     * The int score is widened to the long that submitScore takes; the call gives no success or
     * failure feedback.
     */
    public void sendGoogleScore(String pLeaderboardId, int pScore) {
        Games.getLeaderboardsClient(currentActivity,GoogleSignIn.getLastSignedInAccount(currentActivity))
                .submitScore(pLeaderboardId, pScore);
    }

    /**
     * The host activity must forward its results here. Any request code other than RC_SIGN_IN is
     * ignored, and responseCode is not consulted, because the intent alone decides whether sign-in
     * succeeded.
     */
    public void onActivityResult(int requestCode, int responseCode, Intent intent) {
        if (requestCode == RC_SIGN_IN) {
            Task<GoogleSignInAccount> task =
                    GoogleSignIn.getSignedInAccountFromIntent(intent);
            handleSignInResult(task);
        }
    }
}
