package ad.simula.ad.sdk

/**
 * SDK identification.
 */
public object SimulaAdSdkInfo {
    /** Mobile SDK semver. */
    public const val VERSION: String = "1.1.1"

    /** SDK identifier. */
    public const val SDK_NAME: String = "simula-ad-sdk-kotlin"
}
