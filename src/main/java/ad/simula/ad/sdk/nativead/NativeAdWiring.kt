/*
 * What NativeAdWebViewClient reports to the native ad's host: renderer crashes (with the strike
 * count it keeps here), load errors and links to open outside the WebView.
 */
package ad.simula.ad.sdk.nativead

internal class NativeAdWiring(
    private val reload: () -> Unit,
    private val loadError: () -> Unit,
    private val external: (String) -> Unit,
) {
    var renderGoneStrikes: Int = 0
    var renderGone: Boolean = false

    fun onRenderGone() = reload()

    fun onLoadError() = loadError()

    fun openExternal(url: String) = external(url)
}

/**
 * Injected at document start (or at page start where that is unsupported): gives the creative
 * `window.SimulaBridge.postMessage(type, data)`, forwarded to the host's `SimulaNative` object.
 */
internal const val BRIDGE_SCRIPT: String = """
(function () {
  if (window.SimulaBridge) return;
  window.SimulaBridge = {
    postMessage: function (type, data) {
      if (window.SimulaNative) window.SimulaNative.postMessage(String(type), data == null ? "" : String(data));
    }
  };
})();
"""
