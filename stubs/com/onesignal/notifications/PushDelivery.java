// Stand-in for the OneSignal SDK's part of a push (the SDK is not served here): it creates the
// notification service extension that the app's manifest names, hands it the push's data and
// tells whether OneSignal's own default notification shows.
package com.onesignal.notifications;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import org.json.JSONObject;

public final class PushDelivery {
  static final String EXTENSION_KEY = "com.onesignal.NotificationServiceExtension";

  private PushDelivery() {}

  /** Delivers a push with this data (or none); true when the default notification shows. */
  public static boolean deliver(Context context, JSONObject additionalData) throws Exception {
    Bundle metaData = context.getPackageManager()
        .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
    String name = metaData == null ? null : metaData.getString(EXTENSION_KEY);
    if (name == null) return true;
    INotificationServiceExtension extension = (INotificationServiceExtension)
        Class.forName(name, true, context.getClassLoader()).getDeclaredConstructor().newInstance();
    boolean[] prevented = {false};
    extension.onNotificationReceived(new INotificationReceivedEvent() {
      @Override
      public INotification getNotification() {
        return () -> additionalData;
      }

      @Override
      public void preventDefault() {
        prevented[0] = true;
      }
    });
    return !prevented[0];
  }
}
