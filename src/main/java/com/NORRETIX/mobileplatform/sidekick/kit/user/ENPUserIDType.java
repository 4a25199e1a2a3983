package com.NORRETIX.mobileplatform.sidekick.kit.user;

/**
 * The account a new ENP user is created from.
 */
public enum ENPUserIDType {
    GoogleID,
    FacebookID
}
