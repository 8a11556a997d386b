/*
 * Holds a single permission name string constant, C2D_MESSAGE, under the app's package name.
 */
package com.main.acube.olive;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.main.acube.olive.permission.C2D_MESSAGE";
    }
}
