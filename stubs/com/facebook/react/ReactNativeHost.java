// Stand-in for React Native's ReactNativeHost (react-android is not served here): loads a JS
// component, and on the first load builds the bridge's native modules from the application's
// packages, keyed by each module's name as JS's NativeModules finds them. No JS engine runs here.
package com.facebook.react;

import android.app.Application;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class ReactNativeHost {
  private final Application mApplication;
  private final Map<String, NativeModule> mNativeModules = new HashMap<>();
  private String mAppKey;

  protected ReactNativeHost(Application application) {
    mApplication = application;
  }

  protected abstract List<ReactPackage> getPackages();

  public void startReactApplication(String appKey) {
    if (mNativeModules.isEmpty()) {
      ReactApplicationContext context = new ReactApplicationContext(mApplication);
      for (ReactPackage reactPackage : getPackages()) {
        for (NativeModule module : reactPackage.createNativeModules(context)) {
          mNativeModules.put(module.getName(), module);
        }
      }
    }
    mAppKey = appKey;
  }

  /** The JS component loaded last, or null. */
  public String getAppKey() {
    return mAppKey;
  }

  /** What JS reaches as NativeModules[name], or null. */
  public NativeModule getNativeModule(String name) {
    return mNativeModules.get(name);
  }
}
