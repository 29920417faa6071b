package ai.character.app

import com.facebook.react.ReactActivity

class MainActivity : ReactActivity() {

  /** The name under which the JS side registers the app's root component. */
  override fun getMainComponentName(): String = "App"
}
