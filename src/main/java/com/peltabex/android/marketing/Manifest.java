/*
 * Holds one permission name as a compile-time string constant, nested under a permission class.
 */
package com.peltabex.android.marketing;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="com.example.sampleapp.permission.C2D_MESSAGE";
  }
}
