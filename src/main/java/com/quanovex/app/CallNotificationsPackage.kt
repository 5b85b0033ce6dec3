package com.quanovex.app

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext

/** Lists [CallNotificationsModule] with the React host, so JS reaches NativeModules.CallNotifications. */
class CallNotificationsPackage : ReactPackage {
  override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> =
    listOf(CallNotificationsModule(reactContext))
}
