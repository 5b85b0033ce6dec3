// Stand-in for the OneSignal SDK's received-notification event (the SDK is not served here).
package com.onesignal.notifications;

public interface INotificationReceivedEvent {
  INotification getNotification();

  /** Keeps OneSignal's own notification for this push from showing. */
  void preventDefault();
}
