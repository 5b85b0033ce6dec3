package com.quanovex.app

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.os.Looper
import com.onesignal.notifications.PushDelivery
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Pushes as the OneSignal SDK delivers them to the running app; each test rings its own callers. */
@RunWith(RobolectricTestRunner::class)
class NotificationServiceExtensionTest {
  private val app = RuntimeEnvironment.getApplication()
  private val notificationManager = app.getSystemService(NotificationManager::class.java)!!

  @Before fun backgroundApp() {
    MainApplication.isAppInForeground = false
  }

  /** Delivers a push; true when OneSignal's default notification shows. */
  private fun push(vararg data: Pair<String, Any>) = PushDelivery.deliver(app, JSONObject(mapOf(*data)))
  private fun ring(callerId: String, vararg data: Pair<String, Any>) = push("type" to "call_ring", "callerId" to callerId, *data)
  private fun ringOf(callerId: String): Notification? =
    notificationManager.activeNotifications.find { it.id == callerId.hashCode() }?.notification

  @Test fun ringPostsCallNotification() {
    val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    val avatar = File("src/main/res/mipmap/ic_launcher.png").readBytes()
    server.createContext("/ann.png") { exchange ->
      exchange.sendResponseHeaders(200, avatar.size.toLong())
      exchange.responseBody.use { it.write(avatar) }
    }
    server.start()
    val base = "http://127.0.0.1:${server.address.port}"
    try {
      for ((callerId, mode) in listOf("ring-ann" to "voice", "ring-bob" to "video")) {
        val fields = mapOf("callerId" to callerId, "callerName" to "Ann", "callerAvatar" to "$base/ann.png",
          "chatId" to "chat-1", "mode" to mode, "callUUID" to "uuid-$callerId")
        assertFalse(push("type" to "call_ring", *fields.toList().toTypedArray()))

        val ring = ringOf(callerId)!!
        assertEquals("quanovex_calls_v2", ring.channelId)
        assertEquals(Notification.CATEGORY_CALL, ring.category)
        assertEquals("Ann is calling…", ring.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        assertEquals(Notification.CallStyle::class.java.name, ring.extras.getString(Notification.EXTRA_TEMPLATE))
        assertNotNull(ring.getLargeIcon())
        assertEquals(ring.contentIntent, ring.fullScreenIntent)
        val link = shadowOf(ring.fullScreenIntent).savedIntent
        assertEquals("quanovex", link.data!!.scheme)
        assertEquals("incomingcall", link.data!!.host)
        for ((name, value) in fields) assertEquals(value, link.data!!.getQueryParameter(name))
        assertEquals(MainActivity::class.java.name, app.packageManager.resolveActivity(link, 0)!!.activityInfo.name)

        // Decline removes the ring and opens nothing.
        ring.extras.getParcelable(Notification.EXTRA_DECLINE_INTENT, PendingIntent::class.java)!!.send()
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(ringOf(callerId))
        assertNull(shadowOf(app).nextStartedActivity)
      }
      assertEquals(NotificationManager.IMPORTANCE_HIGH, notificationManager.getNotificationChannel("quanovex_calls_v2").importance)

      // An avatar that can't be had leaves the ring without a large icon.
      assertFalse(ring("ring-cy", "callerAvatar" to "$base/missing.png"))
      assertNull(ringOf("ring-cy")!!.getLargeIcon())
    } finally {
      server.stop(0)
    }
  }

  @Test fun ringRules() {
    val now = System.currentTimeMillis()
    assertFalse(ring("rule-stale", "ringSentAt" to now - 31_000))
    assertNull(ringOf("rule-stale"))
    assertFalse(ring("rule-fresh", "ringSentAt" to now - 29_000))
    assertNotNull(ringOf("rule-fresh"))

    // The extension reads the real clock: a repeat at once is dropped, one 3 s later passes.
    assertFalse(ring("rule-repeat"))
    notificationManager.cancelAll()
    assertFalse(ring("rule-repeat"))
    assertNull(ringOf("rule-repeat"))
    Thread.sleep(3_000)
    assertFalse(ring("rule-repeat"))
    assertNotNull(ringOf("rule-repeat"))

    val activity = Robolectric.buildActivity(MainActivity::class.java).setup()
    assertFalse(ring("rule-foreground"))
    assertNull(ringOf("rule-foreground"))
    activity.pause()
    assertFalse(ring("rule-foreground"))
    assertNotNull(ringOf("rule-foreground"))
  }

  @Test fun cancelRemovesRingAndIsNeverShown() {
    ring("cancel-ann")
    assertFalse(push("type" to "call_cancel", "callerId" to "cancel-ann"))
    assertNull(ringOf("cancel-ann"))
    ring("cancel-ann")
    assertNotNull(ringOf("cancel-ann"))
    assertFalse(push("type" to "call_cancel"))
  }

  @Test fun otherPushesShowOneSignalsDefault() {
    assertTrue(push("type" to "message"))
    assertTrue(PushDelivery.deliver(app, null))
    assertTrue(notificationManager.activeNotifications.isEmpty())
  }
}
