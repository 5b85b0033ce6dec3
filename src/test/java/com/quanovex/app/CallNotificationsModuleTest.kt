package com.quanovex.app

import android.app.NotificationManager
import android.content.Intent
import com.facebook.react.ReactApplication
import com.facebook.react.bridge.Promise
import com.onesignal.notifications.PushDelivery
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** JS's part: the module that the running app's React host built, found by name. */
@RunWith(RobolectricTestRunner::class)
class CallNotificationsModuleTest {
  private val app = RuntimeEnvironment.getApplication()
  private val notificationManager = app.getSystemService(NotificationManager::class.java)!!
  private lateinit var module: CallNotificationsModule

  @Before fun loadApp() {
    MainApplication.isAppInForeground = false
    Robolectric.buildActivity(MainActivity::class.java).create()
    module = (app as ReactApplication).reactNativeHost.getNativeModule("CallNotifications") as CallNotificationsModule
  }

  @After fun restoreSdk() = setSdk(35)

  @Test fun cancelRemovesThatCallersRing() {
    for (callerId in listOf("module-ann", "module-bob")) {
      PushDelivery.deliver(app, JSONObject(mapOf("type" to "call_ring", "callerId" to callerId)))
    }
    module.cancel("")
    module.cancel(null)
    assertEquals(2, notificationManager.activeNotifications.size)
    module.cancel("module-ann")
    assertEquals(listOf("module-bob".hashCode()), notificationManager.activeNotifications.map { it.id })
  }

  @Test fun canUseFullScreenIntentFromAndroid14() {
    var answer: Any? = null
    val promise = object : Promise { override fun resolve(value: Any?) { answer = value } }
    // Robolectric's notification service answers false.
    module.canUseFullScreenIntent(promise)
    assertEquals(false, answer)
    setSdk(33)
    module.canUseFullScreenIntent(promise)
    assertEquals(true, answer)
  }

  @Test fun openFullScreenIntentSettingsFromAndroid14() {
    module.openFullScreenIntentSettings()
    val started = shadowOf(app).nextStartedActivity
    assertEquals("android.settings.MANAGE_APP_USE_FULL_SCREEN_INTENT", started.action)
    assertEquals("package:com.quanovex.app", started.dataString)
    assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started.flags and Intent.FLAG_ACTIVITY_NEW_TASK)

    setSdk(33)
    module.openFullScreenIntentSettings()
    assertNull(shadowOf(app).nextStartedActivity)
  }
}
