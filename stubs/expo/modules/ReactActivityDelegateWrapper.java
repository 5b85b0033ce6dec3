// Stand-in for Expo's ReactActivityDelegateWrapper (its npm package is source that needs React
// Native, which is not served here): hands each call on to the delegate it wraps.
package expo.modules;

import android.os.Bundle;
import com.facebook.react.ReactActivity;
import com.facebook.react.ReactActivityDelegate;

public class ReactActivityDelegateWrapper extends ReactActivityDelegate {
  private final ReactActivityDelegate mDelegate;

  public ReactActivityDelegateWrapper(
      ReactActivity activity, boolean isNewArchitectureEnabled, ReactActivityDelegate delegate) {
    super(activity, delegate.getMainComponentName());
    mDelegate = delegate;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    mDelegate.onCreate(savedInstanceState);
  }
}
