/*
 * Declares the same permission name string as a constant that code in this package can reference.
 */
package com.peltabex.unityplugin;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="com.example.sampleapp.permission.C2D_MESSAGE";
  }
}
