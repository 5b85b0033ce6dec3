// Stand-in for React Native's Promise (react-android is not served here): what a native method
// resolves for JS.
package com.facebook.react.bridge;

public interface Promise {
  void resolve(Object value);
}
