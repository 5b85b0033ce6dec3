package com.quanovex.app

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import com.facebook.react.ReactApplication
import com.facebook.react.ReactNativeHost
import com.facebook.react.ReactPackage

class MainApplication : Application(), ReactApplication, Application.ActivityLifecycleCallbacks {

  override val reactNativeHost: ReactNativeHost = object : ReactNativeHost(this) {
    override fun getPackages(): List<ReactPackage> = listOf(CallNotificationsPackage())
  }

  override fun onCreate() {
    super.onCreate()
    appContext = applicationContext
    registerActivityLifecycleCallbacks(this)
  }

  // The app is in the foreground from an activity's resume until its pause.
  override fun onActivityResumed(activity: Activity) { isAppInForeground = true }
  override fun onActivityPaused(activity: Activity) { isAppInForeground = false }
  override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
  override fun onActivityStarted(activity: Activity) {}
  override fun onActivityStopped(activity: Activity) {}
  override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
  override fun onActivityDestroyed(activity: Activity) {}

  companion object {
    lateinit var appContext: Context
    @Volatile var isAppInForeground = false
  }
}
