package com.quanovex.app

import android.app.NotificationManager
import androidx.core.app.NotificationManagerCompat
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod

/**
 * Native notification cancel + Full-Screen Intent (Android 14+) settings hooks.
 * JS: NativeModules.CallNotifications.cancel(callerId)
 *     NativeModules.CallNotifications.canUseFullScreenIntent() -> Promise<Boolean>
 *     NativeModules.CallNotifications.openFullScreenIntentSettings()
 */
class CallNotificationsModule(reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {

    override fun getName(): String = "CallNotifications"

    @ReactMethod
    fun cancel(callerId: String?) {
        // A null or empty id returns without cancelling anything.
        if (callerId.isNullOrEmpty()) return
        try {
            // The id must match NotificationServiceExtension, which posts the ring as
            // callerId.hashCode(). Any change to how the id is derived has to be made there, here
            // and in CallDeclineReceiver, or cancel misses the ring.
            NotificationManagerCompat.from(reactApplicationContext).cancel(callerId.hashCode())
            android.util.Log.d("Quanovex/CallExt", "cancelled notification for caller=$callerId via JS bridge")
        } catch (e: Throwable) {
            android.util.Log.w("Quanovex/CallExt", "cancel notification failed: ${e.message}")
        }
    }

    /**
     * Whether this app currently holds USE_FULL_SCREEN_INTENT (Android 14+).
     * Below Android 14, and on any failure, resolves true.
     */
    @ReactMethod
    fun canUseFullScreenIntent(promise: Promise) {
        try {
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                promise.resolve(true)
                return
            }
            val nm = reactApplicationContext.getSystemService(android.content.Context.NOTIFICATION_SERVICE) as NotificationManager
            val granted = nm.canUseFullScreenIntent()
            promise.resolve(granted)
        } catch (e: Throwable) {
            // Failures resolve true instead of rejecting, so the JS side never sees a rejected
            // promise and treats the permission as held.
            promise.resolve(true)
        }
    }

    /**
     * Opens the per-app "Use full screen" toggle screen on Android 14+.
     * On older Android this does nothing.
     */
    @ReactMethod
    fun openFullScreenIntentSettings() {
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.UPSIDE_DOWN_CAKE) return
        try {
            // FLAG_ACTIVITY_NEW_TASK is needed because the activity starts from the application
            // context. If no activity handles the action, the exception is logged below.
            val intent = android.content.Intent("android.settings.MANAGE_APP_USE_FULL_SCREEN_INTENT")
                .setData(android.net.Uri.parse("package:${reactApplicationContext.packageName}"))
                .addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK)
            reactApplicationContext.startActivity(intent)
        } catch (e: Throwable) {
            android.util.Log.w("Quanovex/CallExt", "open full-screen settings failed: ${e.message}")
        }
    }
}
