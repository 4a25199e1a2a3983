/*
 * Holds the string keys for the push registration states used by the registration flow.
 */
package com.NORRETIX.mobileplatform.sidekick.kit.gcm;

public class QuickstartPreferences {

    public static final String REGISTRATION_READY = "registrationReady";
    public static final String REGISTRATION_GENERATING = "registrationGenerating";
    public static final String REGISTRATION_COMPLETE = "registrationComplete";
}
