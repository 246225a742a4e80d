/*
 * Holds one permission name string scoped to this package name.
 */
package com.wellevex.viewmasterspace;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.wellevex.viewmasterspace.permission.C2D_MESSAGE";
    }
}
