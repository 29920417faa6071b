package ad.simula.ad.sdk.network

import stubs.server.SimulaApiServer

/** The server stand-in with one ad unit of each format, a game and fallbacks; base URL set on the SDK. */
internal fun startSimulaServer(): SimulaApiServer = SimulaApiServer.start(0, """
{
  "apiKeys": ["key-1"],
  "adUnits": {
    "inter-1": {"format": "interstitial", "ad": {"destination": "https://store.example/app", "renderedFormat": "html",
      "trackingUrl": "{base}/click/1", "renderedHtml": "<p>ad</p>", "bidAmt": 2.5,
      "creative": {"type": "playable", "adUnitType": "Interstitial"}, "experiment": {"name": "exp-a", "arm": 2},
      "adBehavior": {"closeBehavior": {"delaySeconds": 5, "treatment": "Countdown-Circle", "position": "top left"},
        "autoStoreRedirect": {"enabled": true, "trigger": "END_SCREEN_1_OPEN"}, "storeOpen": "In-App"}}},
    "native-1": {"format": "native", "ad": {"adFormat": "card", "iframeUrl": "{base}/page/native"}},
    "rewarded-1": {"format": "rewarded", "ad": {"iframeUrl": "{base}/page/rewarded", "bidAmt": 1.0,
      "adBehavior": {"closeBehavior": {"delaySeconds": 3, "treatment": "progress_bar"}}}}
  },
  "fallbacks": [{"adId": "fb-1", "html": "<p>fallback</p>"}, {"adId": "fb-2", "html": " ", "iframeUrl": ""}],
  "minigames": {"trivia": {"adId": "kick-1", "iframeUrl": "{base}/page/trivia", "rewardSeconds": 10}}
}
""").also { SimulaHttp.baseUrl = it.baseUrl() }

/** A base URL where nothing listens. */
internal fun deadBaseUrl(): String = startSimulaServer().run { stop(); baseUrl() }
