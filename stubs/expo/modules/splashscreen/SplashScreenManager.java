// Stand-in for Expo's SplashScreenManager (its npm package is source that needs React Native,
// which is not served here): no splash screen is drawn; it keeps the activity registered last.
package expo.modules.splashscreen;

import android.app.Activity;

public final class SplashScreenManager {
  private static Activity sActivity;

  private SplashScreenManager() {}

  public static void registerOnActivity(Activity activity) {
    sActivity = activity;
  }

  public static Activity getRegisteredActivity() {
    return sActivity;
  }
}
