// Stand-in for the OneSignal SDK's notification service extension (the SDK is not served here).
package com.onesignal.notifications;

public interface INotificationServiceExtension {
  void onNotificationReceived(INotificationReceivedEvent event);
}
