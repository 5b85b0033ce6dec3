// Stand-in for React Native's DefaultNewArchitectureEntryPoint (react-android is not served
// here): the app runs on the bridge, without Fabric.
package com.facebook.react.defaults;

public final class DefaultNewArchitectureEntryPoint {
  public static final boolean fabricEnabled = false;

  private DefaultNewArchitectureEntryPoint() {}
}
