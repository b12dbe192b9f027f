/*
 * Holds the name of the custom push-receive permission as a constant.
 */
package com.zalvalia;

public final class Manifest {

    public static final class permission {
        public static final String MIPUSH_RECEIVE = "com.zalvalia.permission.MIPUSH_RECEIVE";
    }
}
