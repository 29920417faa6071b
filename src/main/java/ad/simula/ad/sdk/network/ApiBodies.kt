/*
 * The JSON bodies the Simula API worker takes and returns (property name = JSON key), and their
 * mapping to the SDK's model: behaviour tokens, creatives, experiments and targeting context.
 */
package ad.simula.ad.sdk.network

import ad.simula.ad.sdk.SimulaAdSdkInfo
import ad.simula.ad.sdk.model.AdBehavior
import ad.simula.ad.sdk.model.AdExperiment
import ad.simula.ad.sdk.model.AdUnitType
import ad.simula.ad.sdk.model.AutoStoreRedirect
import ad.simula.ad.sdk.model.AutoStoreRedirectTrigger
import ad.simula.ad.sdk.model.CloseBehavior
import ad.simula.ad.sdk.model.ClosePosition
import ad.simula.ad.sdk.model.CloseTreatment
import ad.simula.ad.sdk.model.Creative
import ad.simula.ad.sdk.model.SimulaAdContext
import ad.simula.ad.sdk.model.StoreOpen
import ad.simula.ad.sdk.model.normalizeBehaviorToken
import android.os.Build
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull

/**
 * Every field is optional, so an empty context is still a valid body. Nulls and the false nsfw are
 * written out rather than omitted.
 */
@Serializable
internal data class AdContextBody(
    val searchTerm: String? = null,
    val tags: List<String>? = null,
    val category: String? = null,
    val title: String? = null,
    val description: String? = null,
    val userProfile: String? = null,
    val userEmail: String? = null,
    val customContext: JsonObject? = null,
    val nsfw: Boolean = false,
)

/**
 * Fields are copied in constructor order. customContext, a loose Map, is converted value by value
 * into a JsonObject, e.g. mapOf("level" to 3, "tags" to listOf("a")) becomes
 * {"level":3,"tags":["a"]}.
 */
internal fun SimulaAdContext.toBody() = AdContextBody(
    searchTerm, tags, category, title, description, userProfile, userEmail,
    customContext?.let { JsonObject(it.mapValues { (_, v) -> v.toJsonElement() }) }, nsfw,
)

/**
 * This is a recursive conversion. Numbers and booleans keep their JSON type, maps become objects
 * with keys stringified through toString, and any Iterable becomes an array. Everything else,
 * strings included, becomes a string via toString.
 */
private fun Any?.toJsonElement(): JsonElement = when (this) {
    // A null value, at any depth, is written as JSON null rather than dropped.
    null -> JsonNull
    is Number -> JsonPrimitive(this)
    is Boolean -> JsonPrimitive(this)
    is Map<*, *> -> JsonObject(entries.associate { (k, v) -> k.toString() to v.toJsonElement() })
    is Iterable<*> -> JsonArray(map { it.toJsonElement() })
    else -> JsonPrimitive(toString())
}

/**
 * The platform is fixed to android. currentDeviceCapabilities reads the OS level from the running
 * system and the version from SimulaAdSdkInfo on each call.
 */
@Serializable
internal data class DeviceCapabilitiesBody(val platform: String, val osApiLevel: Int, val sdkVersion: String)

internal fun currentDeviceCapabilities() =
    DeviceCapabilitiesBody("android", Build.VERSION.SDK_INT, SimulaAdSdkInfo.VERSION)

/**
 * The character fields are required strings here, unlike NativeAdRequestBody where they may be
 * null. A null context is sent as JSON null.
 */
@Serializable
internal data class AdLoadRequestBody(
    val adUnitId: String,
    val sessionId: String,
    val charId: String,
    val charName: String,
    val charImage: String,
    val charDesc: String,
    val context: AdContextBody?,
    val sdkDeviceCapabilities: DeviceCapabilitiesBody,
)

/**
 * width and theme are free-form strings, passed as the caller gives them.
 */
@Serializable
internal data class NativeAdRequestBody(
    val position: Int,
    val sessionId: String,
    val adUnitId: String,
    val context: AdContextBody?,
    val width: String,
    val theme: String,
    val charId: String?,
    val charName: String?,
    val charDesc: String?,
)

/**
 * This carries the same character data as AdLoadRequestBody under longer keys, with the context
 * under gameContext, since property names are the JSON keys.
 */
@Serializable
internal data class RewardedInitRequestBody(
    val placementId: String,
    val sessionId: String,
    val characterId: String,
    val characterName: String,
    val characterImageUrl: String,
    val characterDescription: String,
    val gameContext: AdContextBody?,
)

@Serializable
internal data class MessageBody(val role: String, val content: String)

/**
 * messages may be null and is then sent as JSON null. screenWidth and screenHeight are plain
 * integers.
 */
@Serializable
internal data class InitMinigameRequestBody(
    val gameType: String,
    val sessionId: String,
    val currencyMode: Boolean,
    val screenWidth: Int,
    val screenHeight: Int,
    val charId: String,
    val charName: String,
    val charImage: String,
    val charDesc: String,
    val messages: List<MessageBody>?,
    val delegateChar: Boolean,
    val menuId: String,
)

@Serializable
internal data class MenuGameClickBody(val menuId: String, val gameName: String)

/**
 * The fields match the arguments of RewardVerifier.verify. elapsedPlayTime is a Double, so
 * fractional seconds are kept.
 */
@Serializable
internal data class VerifyRewardRequestBody(
    val serveId: String,
    val sessionId: String,
    val elapsedPlayTime: Double,
    val adUnitId: String,
)

/**
 * sessionId has no default, so a reply without it fails to decode and createSession throws.
 */
@Serializable
internal data class SessionApiResponse(val sessionId: String)

@Serializable
internal data class CloseBehaviorDto(
    val delaySeconds: Int? = null,
    val treatment: String? = null,
    val position: String? = null,
    val progressBarColor: String? = null,
)

/**
 * A missing enabled reads as false.
 */
@Serializable
internal data class AutoStoreRedirectDto(val enabled: Boolean = false, val trigger: String? = null)

@Serializable
internal data class AdBehaviorDto(
    val closeBehavior: CloseBehaviorDto? = null,
    val autoStoreRedirect: AutoStoreRedirectDto? = null,
    val storeOpen: String? = null,
)

/** Missing fields take CloseBehavior's and AutoStoreRedirect's defaults; tokens are parsed loosely. */
internal fun AdBehaviorDto?.toDomain(): AdBehavior? = this?.let { dto ->
    val defaults = CloseBehavior()
    // An absent closeBehavior gives the whole default CloseBehavior. An absent autoStoreRedirect
    // stays null, and a blank or missing storeOpen gives null.
    AdBehavior(
        closeBehavior = dto.closeBehavior?.let {
            // Each missing field falls back to the matching field of a default CloseBehavior, e.g.
            // {"delaySeconds":3} keeps delay 3 and takes treatment, position and colour from the
            // defaults.
            CloseBehavior(
                delaySeconds = it.delaySeconds ?: defaults.delaySeconds,
                treatment = it.treatment?.let { t -> CloseTreatment.from(t) } ?: defaults.treatment,
                position = it.position?.let { p -> ClosePosition.from(p) } ?: defaults.position,
                progressBarColor = it.progressBarColor ?: defaults.progressBarColor,
            )
        } ?: defaults,
        autoStoreRedirect = dto.autoStoreRedirect?.let {
            // enabled is passed through as it is. A missing trigger, or one that from maps to
            // null, becomes PLAYABLE_END.
            AutoStoreRedirect(it.enabled, it.trigger?.let { t -> AutoStoreRedirectTrigger.from(t) } ?: AutoStoreRedirectTrigger.PLAYABLE_END)
        },
        storeOpen = dto.storeOpen?.takeIf { it.isNotBlank() }?.let { StoreOpen(it.normalizeBehaviorToken()) },
    )
}

/**
 * type defaults to empty, so a creative object without it still decodes.
 */
@Serializable
internal data class CreativeDto(val type: String = "", val bundleUrl: String? = null, val adUnitType: String? = null)

/**
 * adUnitType is compared with the AdUnitType entry names after normalizeBehaviorToken and
 * uppercasing. A missing value or no match gives INTERSTITIAL.
 */
internal fun CreativeDto?.toDomain(): Creative? = this?.let { dto ->
    Creative(
        type = dto.type,
        bundleUrl = dto.bundleUrl,
        adUnitType = AdUnitType.entries.firstOrNull { it.name == dto.adUnitType?.normalizeBehaviorToken()?.uppercase() }
            ?: AdUnitType.INTERSTITIAL,
    )
}

/**
 * Flattens an experiment object to strings. A primitive gives its content, e.g. {"arm":"b","n":2}
 * gives arm=b and n=2. A JSON null gives the text null through toString, and nested objects or
 * arrays give their JSON text.
 */
internal fun JsonObject?.toDomain(): AdExperiment? =
    this?.let { obj -> AdExperiment(obj.mapValues { (_, v) -> (v as? JsonPrimitive)?.contentOrNull ?: v.toString() }) }

/**
 * Every field is optional, so a reply with only some fields decodes. adInserted defaults to false.
 */
@Serializable
internal data class AdLoadApiResponse(
    val impressionId: String? = null,
    val adInserted: Boolean = false,
    val adUnitId: String? = null,
    val destination: String? = null,
    val renderedFormat: String? = null,
    val trackingUrl: String? = null,
    val renderedHtml: String? = null,
    val adBehavior: AdBehaviorDto? = null,
    val creative: CreativeDto? = null,
    val experiment: JsonObject? = null,
    val bidAmt: Double? = null,
)

@Serializable
internal data class NativeAdApiResponse(
    val impressionId: String? = null,
    val adInserted: Boolean = false,
    val adFormat: String? = null,
    val iframeUrl: String? = null,
    val renderedHtml: String? = null,
    val destination: String? = null,
    val trackingUrl: String? = null,
    val bidAmt: Double? = null,
)

/**
 * impressionId has no default, so a reply without it fails with a SerializationException.
 */
@Serializable
internal data class RewardedInitApiResponse(
    val impressionId: String,
    val iframeUrl: String? = null,
    val renderedHtml: String? = null,
    val destination: String? = null,
    val trackingUrl: String? = null,
    val adBehavior: AdBehaviorDto? = null,
    val bidAmt: Double? = null,
)

@Serializable
internal data class MinigameAdResponse(val adId: String? = null, val serveId: String? = null, val iframeUrl: String? = null)

/**
 * adResponse itself may be absent, and so may each of its fields.
 */
@Serializable
internal data class MinigameApiResponse(val adResponse: MinigameAdResponse? = null)

/**
 * adId is required, so one entry without it fails the decode of the whole list.
 */
@Serializable
internal data class FallbackAdDto(val adId: String, val html: String? = null, val iframeUrl: String? = null)

/**
 * A reply without ads gives an empty list.
 */
@Serializable
internal data class FallbackAdsApiResponse(val ads: List<FallbackAdDto> = emptyList())
