package com.quanovex.app

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.view.WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS
import android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
import android.view.WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
import android.view.WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
import com.facebook.react.ReactApplication
import expo.modules.splashscreen.SplashScreenManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers

/** Runs the app's code as on an older Android; each test class puts 35 back after. */
fun setSdk(sdk: Int) = ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", sdk)

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
  private val callLink = Uri.parse("quanovex://incomingcall?callerId=ann&mode=voice")

  @After fun restoreSdk() = setSdk(35)

  private fun assertDarkNavigationBar(activity: Activity) {
    assertEquals(Color.parseColor("#0a0a12"), activity.window.navigationBarColor)
    assertEquals(0, activity.window.insetsController!!.systemBarsAppearance and APPEARANCE_LIGHT_NAVIGATION_BARS)
  }

  /** The README's start command: the app comes up as the launcher starts it. */
  @Test fun startsFromLauncher() {
    val app = RuntimeEnvironment.getApplication()
    val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
    val activityClass = Class.forName(launch.component!!.className).asSubclass(Activity::class.java)
    val controller = Robolectric.buildActivity(activityClass, launch).setup()
    val activity = controller.get()
    val host = (app as ReactApplication).reactNativeHost
    println("Started ${launch.component!!.flattenToShortString()} in ${app.javaClass.simpleName}; " +
      "JS component '${host.appKey}'; navigation bar #%06x".format(activity.window.navigationBarColor and 0xffffff))

    assertTrue(activity is MainActivity)
    assertSame(activity, SplashScreenManager.getRegisteredActivity())
    assertEquals("main", host.appKey)
    assertDarkNavigationBar(activity)
    assertFalse(shadowOf(activity).showWhenLocked)

    activity.window.navigationBarColor = Color.WHITE
    activity.window.insetsController!!.setSystemBarsAppearance(
      APPEARANCE_LIGHT_NAVIGATION_BARS, APPEARANCE_LIGHT_NAVIGATION_BARS)
    controller.pause().resume()
    assertDarkNavigationBar(activity)
  }

  @Test fun callLinkShowsOverLockscreen() {
    val ringing = Robolectric.buildActivity(MainActivity::class.java, Intent(Intent.ACTION_VIEW, callLink)).setup().get()
    assertTrue(shadowOf(ringing).showWhenLocked)
    assertTrue(shadowOf(ringing).turnScreenOn)

    val chat = Intent(Intent.ACTION_VIEW, Uri.parse("quanovex://chat?chatId=1"))
    val other = Robolectric.buildActivity(MainActivity::class.java, chat).setup().get()
    assertFalse(shadowOf(other).showWhenLocked)
    assertFalse(shadowOf(other).turnScreenOn)

    // Before Android 8.1 the window flags do it, and keep the screen on too.
    setSdk(26)
    val old = Robolectric.buildActivity(MainActivity::class.java, Intent(Intent.ACTION_VIEW, callLink)).create().get()
    val flags = FLAG_SHOW_WHEN_LOCKED or FLAG_TURN_SCREEN_ON or FLAG_KEEP_SCREEN_ON
    assertEquals(flags, old.window.attributes.flags and flags)
  }

  @Test fun callLinkToRunningActivity() {
    val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
    val link = Intent(Intent.ACTION_VIEW, callLink)
    controller.newIntent(link)
    assertTrue(shadowOf(controller.get()).showWhenLocked)
    assertTrue(shadowOf(controller.get()).turnScreenOn)
    assertEquals(callLink, controller.get().intent.data)
  }

  @Test fun backMovesTaskToBackUpToAndroid11() {
    setSdk(30)
    val root = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    root.onBackPressed()
    assertTrue(shadowOf(root).isTaskMovedToBack)
    assertFalse(root.isFinishing)
    // An activity that is not the task root can't move the task: default back finishes it.
    val inner = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    shadowOf(inner).setIsTaskRoot(false)
    inner.onBackPressed()
    assertTrue(inner.isFinishing)

    setSdk(31)
    val current = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    current.onBackPressed()
    assertFalse(shadowOf(current).isTaskMovedToBack)
    assertTrue(current.isFinishing)
  }
}
