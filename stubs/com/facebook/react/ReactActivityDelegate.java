// Stand-in for React Native's ReactActivityDelegate (react-android is not served here): onCreate
// loads the JS component that getMainComponentName() names through the application's React host.
package com.facebook.react;

import android.app.Activity;
import android.os.Bundle;

public class ReactActivityDelegate {
  private final Activity mActivity;
  private final String mMainComponentName;

  public ReactActivityDelegate(Activity activity, String mainComponentName) {
    mActivity = activity;
    mMainComponentName = mainComponentName;
  }

  public String getMainComponentName() {
    return mMainComponentName;
  }

  public void onCreate(Bundle savedInstanceState) {
    ((ReactApplication) mActivity.getApplication())
        .getReactNativeHost()
        .startReactApplication(getMainComponentName());
  }
}
