/*
 * Splits devices by API level at Android 13 (TIRAMISU): below it is iQ3, at or above it iQ4.
 */
package com.norletor.bindings;

import android.os.Build;

public class iQVersion {
  public static boolean isiQ3() {
      return Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU;
  }

  public static boolean isIQ4() {
      return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU;
  }
}
