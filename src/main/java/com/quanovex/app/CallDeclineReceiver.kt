package com.quanovex.app

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationManagerCompat

/** Decline on a ring notification: removes that caller's ring without opening the app. */
class CallDeclineReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        val callerId = intent.getStringExtra("callerId") ?: return
        // The id matches the ring posted by NotificationServiceExtension.
        NotificationManagerCompat.from(context).cancel(callerId.hashCode())
    }
}
