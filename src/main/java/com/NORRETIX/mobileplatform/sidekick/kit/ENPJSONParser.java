package com.NORRETIX.mobileplatform.sidekick.kit;

public class ENPJSONParser {
    /**
     * True for the literal "0", which the server and the cache use for "no value".
     */
    public static boolean isZeroStringLiteral(String value) {
        return "0".equals(value);
    }
}
