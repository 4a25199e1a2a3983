/*
 * Holds the app's C2D_MESSAGE permission name as a compile-time string constant.
 */
package com.NORRETIX.blockpuzzle.global.googleplay;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.NORRETIX.blockpuzzle.global.googleplay.permission.C2D_MESSAGE";
    }
}
