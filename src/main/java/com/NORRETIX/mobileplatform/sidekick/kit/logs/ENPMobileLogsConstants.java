/*
 * Integer action codes grouped as install and run, account, purchase and stability. The groups use
 * 1–2, 3–9, 10–12 and 21–35, so 13–20 are not used by any of these constants.
 */
package com.NORRETIX.mobileplatform.sidekick.kit.logs;

public class ENPMobileLogsConstants {
    // Install / run game
    public final static int INSTALL = 1;
    public final static int RUNGAME = 2;

    // Account
    public final static int CREATEACCOUNT = 3;
    public final static int SUBSCRIBE = 4;
    public final static int RETURNUSERS = 5;
    public final static int CONNECT = 6;
    public final static int DISCONNECT = 7;
    public final static int SNSLOGIN = 8;
    public final static int TUTORIAL = 9;

    // Purchase
    public final static int BUYITEM = 10;
    public final static int BUYCASH = 11;
    public final static int REFUND = 12;

    // Stability
    public final static int PATCH_START = 21;
    public final static int PATCH_SUCCESS = 22;
    public final static int PATCH_FAIL = 23;
    /**
     * Each stability stage takes three consecutive codes in START, SUCCESS, FAIL order, so stage n
     * (counting from 0) starts at 21 + 3n. CONNECT is stage 1, giving 24, 25 and 26.
     */
    public final static int CONNECT_START = 24;
    public final static int CONNECT_SUCCESS = 25;
    public final static int CONNECT_FAIL = 26;
    public final static int CHOOSESVR_START = 27;
    public final static int CHOOSESVR_SUCCESS = 28;
    public final static int CHOOSESVR_FAIL = 29;
    public final static int CHOOSECHAR_START = 30;
    public final static int CHOOSECHAR_SUCCESS = 31;
    public final static int CHOOSECHAR_FAIL = 32;
    public final static int ENTER_START = 33;
    public final static int ENTER_SUCCESS = 34;
    public final static int ENTER_FAIL = 35;
}
