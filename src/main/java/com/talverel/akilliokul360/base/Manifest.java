/*
 * Holds, as string constants, the app's permission names used for push message broadcasts.
 */
package com.talverel.akilliokul360.base;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.talverel.meb360.ipekyolu.permission.C2D_MESSAGE";
        public static final String RECEIVE_ADM_MESSAGE = "com.talverel.meb360.ipekyolu.permission.RECEIVE_ADM_MESSAGE";
    }
}
