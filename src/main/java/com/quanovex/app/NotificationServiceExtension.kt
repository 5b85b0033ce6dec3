package com.quanovex.app

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.AudioAttributes
import android.media.RingtoneManager
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.app.Person
import androidx.core.graphics.drawable.IconCompat
import com.onesignal.notifications.INotificationReceivedEvent
import com.onesignal.notifications.INotificationServiceExtension

/**
 * Custom call-ring renderer.
 *
 * Replaces the OneSignal stock notification for `type=call_ring` pushes with a
 * call notification: full-screen intent, heading + subtitle, avatar as large
 * icon and CallStyle on Android 12+.
 *
 * For `type=call_cancel` we just cancel the matching ring notification.
 */
class NotificationServiceExtension : INotificationServiceExtension {

    companion object {
        private const val TAG = "Quanovex/CallExt"
        /**
         * On Android O and later a channel's sound, vibration and importance are fixed once it
         * exists, and ensureChannel returns early when this id is found. Edits to those settings
         * only reach devices that already have the channel if they come with a new id.
         */
        private const val CHANNEL_ID = "quanovex_calls_v2"
        private const val CHANNEL_NAME = "Incoming Calls"
        /** Rings whose `ringSentAt` is older than this are dropped. */
        private const val RING_FRESHNESS_MS = 30_000L
        /**
         * Dedupe window: if the same callerId fires another call_ring within
         * this many ms, drop the duplicate.
         */
        private const val DEDUPE_WINDOW_MS = 3_000L
        /**
         * Maps callerId to the millisecond time of its last accepted ring. It is shared by every
         * instance for the life of the process and is only read or written inside
         * synchronized(recentRings). Entries older than RECENT_RINGS_PRUNE_MS are pruned on each
         * ring so the map does not keep growing.
         */
        private val recentRings = mutableMapOf<String, Long>()
        private const val RECENT_RINGS_PRUNE_MS = 60_000L
    }

    override fun onNotificationReceived(event: INotificationReceivedEvent) {
        // Any failure leaves the notification to OneSignal's default rendering.
        try {
        // optString and optLong return the given default when a key is absent, so missing fields
        // fall back to defaults instead of throwing.
        val data = event.notification.additionalData
        if (data != null) {
            val type = data.optString("type", "")

            // call_cancel: remove the matching ring notification.
            if (type == "call_cancel") {
                val callerId = data.optString("callerId", "")
                if (callerId.isNotEmpty()) {
                    val ctx = MainApplication.appContext
                    // Cancelling an id that has nothing posted does nothing, so a cancel that
                    // arrives after the ring was dismissed is harmless.
                    NotificationManagerCompat.from(ctx).cancel(callerId.hashCode())
                    // Dropping the entry lets an immediate new call from the same caller ring
                    // instead of falling inside the dedupe window.
                    synchronized(recentRings) { recentRings.remove(callerId) }
                    android.util.Log.d(TAG, "cancelled ring notification for caller=$callerId")
                }
                // preventDefault runs even when callerId is empty, so a cancel push never appears
                // as a visible notification.
                event.preventDefault()
                return
            }

            if (type == "call_ring") {
                // Skip stale rings; freshness is only enforced when the payload
                // carries a `ringSentAt`.
                val ringSentAt = data.optLong("ringSentAt", 0L)
                // Example: a ring sent 10_000 ms ago gives age 10_000, which is at most 30_000, so
                // it continues, while one sent 45_000 ms ago is dropped. A payload without
                // ringSentAt reads 0 and skips this check.
                if (ringSentAt > 0L) {
                    val age = System.currentTimeMillis() - ringSentAt
                    if (age > RING_FRESHNESS_MS) {
                        android.util.Log.d(TAG, "skip stale call_ring (age=${age}ms > ${RING_FRESHNESS_MS}ms)")
                        event.preventDefault()
                        return
                    }
                }

                // No system ring notification while the app is in the foreground.
                if (MainApplication.isAppInForeground) {
                    android.util.Log.d(TAG, "app is foreground — suppressing native ring notification")
                    event.preventDefault()
                    return
                }

                val ctx = MainApplication.appContext
                // On Android O and later a notification posted to a channel that does not exist is
                // not shown, so the channel must be ensured before notify.
                ensureChannel(ctx)

                val callerId = data.optString("callerId", "")
                val callerName = data.optString("callerName", "Unknown")
                val callerAvatar = data.optString("callerAvatar", "")
                val chatId = data.optString("chatId", "")
                val mode = data.optString("mode", "voice") // "voice" | "video"
                // Without a callUUID, each ring gets a distinct id such as "u42:" followed by the
                // current millis. That id also seeds the pending-intent request codes below.
                val callUUID = data.optString(
                    "callUUID",
                    "${callerId}:${System.currentTimeMillis()}"
                )

                // Dedupe rapid duplicate rings.
                val now = System.currentTimeMillis()
                // Example: rings from one caller at t=0 and t=2_000 give now-last=2_000 < 3_000,
                // so the second is dropped without updating the map. A ring at t=3_500 still
                // measures from t=0, passes and is recorded. A caller not in the map reads last=0
                // and always passes.
                synchronized(recentRings) {
                    val iterator = recentRings.entries.iterator()
                    while (iterator.hasNext()) {
                        if (now - iterator.next().value > RECENT_RINGS_PRUNE_MS) iterator.remove()
                    }
                    val last = recentRings[callerId] ?: 0L
                    if (now - last < DEDUPE_WINDOW_MS) {
                        android.util.Log.d(TAG, "skip duplicate call_ring from $callerId (within window)")
                        event.preventDefault()
                        return
                    }
                    recentRings[callerId] = now
                }

                // Uri.Builder percent-encodes each query value, so names containing spaces or '&'
                // stay inside their own parameter.
                val deepLink = android.net.Uri.Builder()
                    .scheme("quanovex")
                    .authority("incomingcall")
                    .appendQueryParameter("callerId", callerId)
                    .appendQueryParameter("callerName", callerName)
                    .appendQueryParameter("callerAvatar", callerAvatar)
                    .appendQueryParameter("chatId", chatId)
                    .appendQueryParameter("mode", mode)
                    .appendQueryParameter("callUUID", callUUID)
                    .build()

                // Setting the package keeps the VIEW intent inside this app. SINGLE_TOP hands the
                // link to an already-top MainActivity through onNewIntent, which applies the
                // lockscreen flags again.
                val openApp = Intent(Intent.ACTION_VIEW, deepLink).apply {
                    `package` = ctx.packageName
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK or
                        Intent.FLAG_ACTIVITY_SINGLE_TOP
                }

                // UPDATE_CURRENT with a request code per callUUID refreshes the extras for a
                // repeated call. The activity and broadcast intents can share that request code
                // because pending intents of different kinds do not match.
                val piFlags = PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                val openPi = PendingIntent.getActivity(ctx, callUUID.hashCode(), openApp, piFlags)
                // Decline only removes the ring; it never opens the app.
                val declineIntent = Intent(ctx, CallDeclineReceiver::class.java).putExtra("callerId", callerId)
                val declinePi = PendingIntent.getBroadcast(ctx, callUUID.hashCode(), declineIntent, piFlags)

                // Download caller avatar for large icon / CallStyle avatar.
                val avatarBitmap = downloadBitmap(callerAvatar)
                val avatarIcon = if (avatarBitmap != null) IconCompat.createWithBitmap(avatarBitmap) else null

                val person = Person.Builder()
                    .setName(callerName)
                    .setImportant(true)
                    .apply { if (avatarIcon != null) setIcon(avatarIcon) }
                    .build()

                val isVideo = mode == "video"

                // The content intent and the full-screen intent share openPi, so tapping the
                // notification opens the same deep link as the full-screen launch.
                val builder = NotificationCompat.Builder(ctx, CHANNEL_ID)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle(if (isVideo) "Incoming video call" else "Incoming call")
                    .setContentText("$callerName is calling…")
                    .setCategory(NotificationCompat.CATEGORY_CALL)
                    .setPriority(NotificationCompat.PRIORITY_MAX)
                    .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                    .setOngoing(false)
                    .setAutoCancel(true)
                    .setOnlyAlertOnce(true)
                    // Full-screen intent opens the call deep link over the lockscreen.
                    .setFullScreenIntent(openPi, true)
                    .setContentIntent(openPi)
                if (avatarBitmap != null) builder.setLargeIcon(avatarBitmap)

                // CallStyle on Android 12+. If `forIncomingCall` throws, the
                // basic builder above is kept.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
                    try {
                        // forIncomingCall takes the decline intent before the answer intent.
                        // Answer reuses openPi, so it opens the app, while decline goes to
                        // CallDeclineReceiver.
                        val style = NotificationCompat.CallStyle.forIncomingCall(
                            person, declinePi, openPi,
                        )
                        builder.setStyle(style)
                        android.util.Log.d(TAG, "CallStyle applied")
                    } catch (e: Throwable) {
                        android.util.Log.w(TAG, "CallStyle.forIncomingCall failed: ${e.javaClass.simpleName}: ${e.message}")
                    }
                }

                val nm = NotificationManagerCompat.from(ctx)
                // Use a stable id keyed on callerId so a fresh call from the
                // same user replaces the old ringing notification.
                nm.notify(callerId.hashCode(), builder.build())
                // preventDefault is reached only after notify succeeds, which stops OneSignal from
                // posting its own copy. If anything earlier throws, the catch below leaves the
                // push to OneSignal.
                event.preventDefault()
                android.util.Log.d(TAG, "posted custom call_ring notification, caller=$callerName uuid=$callUUID")
            }
        }
        } catch (t: Throwable) {
            android.util.Log.e(TAG, "onNotificationReceived failed", t)
            // Don't preventDefault — let the notification fall through to
            // the OS-default OneSignal renderer.
        }
    }

    /**
     * A null or blank url returns before any network work. The use block closes the stream, and
     * finally disconnects on both success and failure.
     */
    private fun downloadBitmap(url: String?): Bitmap? {
        if (url.isNullOrBlank()) return null
        var conn: java.net.HttpURLConnection? = null
        return try {
            conn = java.net.URL(url).openConnection() as java.net.HttpURLConnection
            conn.connectTimeout = 1500
            conn.readTimeout = 1500
            conn.instanceFollowRedirects = true
            conn.doInput = true
            conn.connect()
            // The response code is not checked. An error status throws here; non-image data decodes to null.
            conn.inputStream.use { BitmapFactory.decodeStream(it) }
        } catch (e: Throwable) {
            android.util.Log.w(TAG, "avatar download failed for $url: ${e.javaClass.simpleName}: ${e.message}")
            null
        } finally {
            conn?.disconnect()
        }
    }

    private fun ensureChannel(ctx: Context) {
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O) return
        val nm = ctx.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // An existing channel is left untouched, so this only creates the channel the first time
        // it runs on a device.
        if (nm.getNotificationChannel(CHANNEL_ID) != null) return
        val c = android.app.NotificationChannel(
            CHANNEL_ID,
            CHANNEL_NAME,
            NotificationManager.IMPORTANCE_HIGH,
        ).apply {
            importance = NotificationManager.IMPORTANCE_HIGH
            description = "Incoming Quanovex calls"
            lockscreenVisibility = Notification.VISIBILITY_PUBLIC
            enableLights(true)
            enableVibration(true)
            vibrationPattern = longArrayOf(0, 1000, 1000, 1000, 1000)
            setBypassDnd(true)
            setSound(
                RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION),
                AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build(),
            )
        }
        nm.createNotificationChannel(c)
    }
}
