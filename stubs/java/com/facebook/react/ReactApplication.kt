// Stand-in for React Native's ReactApplication: the Application that gives React Native its hosts.
package com.facebook.react

interface ReactApplication {
  val reactNativeHost: ReactNativeHost

  val reactHost: ReactHost?
    get() = null
}
