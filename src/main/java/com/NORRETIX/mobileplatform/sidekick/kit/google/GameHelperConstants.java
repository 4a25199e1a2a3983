/*
 * Values for the "execute" extra that select the action ENPGoogleActivity runs; each constant must
 * match one of its switch cases.
 */
package com.NORRETIX.mobileplatform.sidekick.kit.google;

public class GameHelperConstants {

    public static final String executeGoogleSignIn = "GoogleSignIn";
    public static final String executeGoogleSignOut = "GoogleSignOut";
    public static final String executeGoogleResignIn = "GoogleResignIn";
    public static final String executeGoogleConnencting = "GoogleConnencting";
    public static final String executeGoogleLeaderboard = "GoogleLeaderboard";
    public static final String executeGoogleLeaderboards = "GoogleLeaderboards";
    public static final String executeGoogleAchievement = "GoogleAchievement";
}
