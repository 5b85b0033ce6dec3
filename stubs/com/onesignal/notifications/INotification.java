// Stand-in for the OneSignal SDK's notification (the SDK is not served here): the push's data.
package com.onesignal.notifications;

import org.json.JSONObject;

public interface INotification {
  JSONObject getAdditionalData();
}
