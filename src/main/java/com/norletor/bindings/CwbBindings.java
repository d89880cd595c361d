/*
 * Loads the native library on class initialization and, on API level 28 or later, lifts hidden-API
 * access restrictions.
 */
package com.norletor.bindings;

import android.os.Build;

import org.lsposed.hiddenapibypass.HiddenApiBypass;

public class CwbBindings {
  static {
    System.loadLibrary("cwb-bindings-android");
    if (Build.VERSION.SDK_INT >= 28) {
      HiddenApiBypass.addHiddenApiExemptions("L");
    }
  }
}
