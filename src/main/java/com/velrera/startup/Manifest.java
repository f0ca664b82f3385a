/*
 * Exposes the custom C2D_MESSAGE permission name as a string constant.
 */
package com.velrera.startup;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.velrera.startup.permission.C2D_MESSAGE";
    }
}
