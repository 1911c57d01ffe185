package com.ixvano.android.ocsplib;

/**
 * Build configuration in the form an Android release build generates it.
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean(null);
}
