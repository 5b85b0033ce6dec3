package com.quanovex.app

import android.content.Intent
import android.os.Bundle
import android.view.WindowManager
import com.facebook.react.ReactActivity
import com.facebook.react.ReactActivityDelegate
import com.facebook.react.defaults.DefaultNewArchitectureEntryPoint.fabricEnabled
import com.facebook.react.defaults.DefaultReactActivityDelegate
import expo.modules.ReactActivityDelegateWrapper
import expo.modules.splashscreen.SplashScreenManager

class MainActivity : ReactActivity() {

  override fun onCreate(savedInstanceState: Bundle?) {
    // Apply lockscreen flags before super.onCreate.
    applyCallRingFlagsIfNeeded(intent)
    SplashScreenManager.registerOnActivity(this)
    // Passing null means saved state is never handed to the base activity when it is recreated.
    super.onCreate(null)
    applyNavigationBarAppearance()
  }

  override fun onResume() {
    super.onResume()
    // The colour is reapplied on every resume so the bar stays dark after returning to the
    // foreground.
    applyNavigationBarAppearance()
  }

  private fun applyNavigationBarAppearance() {
    try {
      window.navigationBarColor = android.graphics.Color.parseColor("#0a0a12")
      if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
        // Passing 0 with the light-navigation mask clears that bit, which gives light icons on the
        // dark #0a0a12 bar.
        window.insetsController?.setSystemBarsAppearance(
          0,
          android.view.WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS,
        )
      } else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
        // On API 26–29 only the light-navigation bit is cleared. Other visibility flags are kept.
        window.decorView.systemUiVisibility =
          window.decorView.systemUiVisibility and android.view.View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR.inv()
      }
    } catch (_: Throwable) {}
  }

  override fun onNewIntent(intent: Intent) {
    super.onNewIntent(intent)
    // A call link that reaches an already-running activity (SINGLE_TOP) lands here, not in
    // onCreate, so it needs the same lockscreen handling.
    applyCallRingFlagsIfNeeded(intent)
    setIntent(intent)
  }

  private fun applyCallRingFlagsIfNeeded(intent: Intent?) {
    val data = intent?.data
    if (data?.scheme != "quanovex" || data?.host != "incomingcall") return
    // API 27+ uses the activity methods. Only the older window-flag path also keeps the screen on.
    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O_MR1) {
      setShowWhenLocked(true)
      setTurnScreenOn(true)
    } else {
      @Suppress("DEPRECATION")
      window.addFlags(
        WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
          or WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
          or WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
      )
    }
  }

  /**
   * Returns the name of the main component registered from JavaScript. This is used to schedule
   * rendering of the component.
   */
  override fun getMainComponentName(): String = "main"

  /**
   * Returns the instance of the [ReactActivityDelegate]. We use [DefaultReactActivityDelegate]
   * which allows you to enable New Architecture with a single boolean flags [fabricEnabled]
   */
  override fun createReactActivityDelegate(): ReactActivityDelegate =
      ReactActivityDelegateWrapper(
          this,
          false,
          object : DefaultReactActivityDelegate(
              this,
              mainComponentName,
              fabricEnabled,
          ) {}
      )

  /**
   * On Android 11 (API 30) and below, back moves the task to the background
   * instead of finishing the activity.
   */
  override fun invokeDefaultOnBackPressed() {
    // moveTaskToBack returns false when this activity is not the task root. In that case the
    // default back handling runs.
    if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.R) {
      // Best-effort: move task to back. If it can't, fall back to super.
      if (!moveTaskToBack(false)) {
        super.invokeDefaultOnBackPressed()
      }
      return
    }
    super.invokeDefaultOnBackPressed()
  }
}
