/*
 * Holds the package's C2D_MESSAGE permission name as a constant.
 */
package com.bralerio;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.bralerio.permission.C2D_MESSAGE";
    }
}
