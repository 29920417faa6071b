package ad.simula.ad.sdk.model

/**
 * Context information for better ad matching during advertisement requests.
 *
 * This struct contains additional metadata that helps the ad server match
 * relevant advertisements to the current context, publisher, and intended
 * viewer of the advertisement.
 *
 * @property searchTerm Search query or topic that triggered this ad request
 * @property tags Content tags or categories for targeting relevant ads
 * @property category Content category (e.g., "video", "article", "social")
 * @property title Content title where the ad will appear
 * @property description Content description for context-aware placement
 * @property userProfile User segment or profile classification
 * @property userEmail User's email address for targeted advertising
 * @property customContext Additional context information as key-value pairs
 * @property nsfw Whether the content is marked as Not Safe For Work. Default is false
 */
data class SimulaAdContext(
    /**
     * Search query or topic that triggered this ad request.
     *
     * Helps match ads to user search intent. For example:
     * - "best running shoes" would match shoe ads
     * - "home workout equipment" would match fitness ads
     * - Leave null if no search context exists
     */
    val searchTerm: String? = null,

    /**
     * Content tags or categories for targeting relevant ads.
     *
     * Array of keywords that describe the content surrounding the ad spot:
     * - Product categories ["technology", "smartphones", "apple"]
     * - Content types ["review", "unboxing", "comparison"]
     * - Audience segments ["youth", "millennial", "premium"]
     * Should be relevant to the content context for better targeting.
     */
    val tags: List<String>? = null,

    /**
     * Content category for the ad placement context.
     *
     * High-level categorization of where the ad will appear:
     * - "video" for video content ads
     * - "article" for text-based content
     * - "social" for social media feeds
     * - "news" for news content
     * - "entertainment" for media content
     * Helps match ads appropriate to the content type.
     */
    val category: String? = null,

    /**
     * Title of the content where the ad will be placed.
     *
     * The actual title of the article, video, post, or other content.
     * Used to understand the specific topic and context. Should be
     * truncated to reasonable length and appropriate for ad matching.
     */
    val title: String? = null,

    /**
     * Description of the content where the ad will be placed.
     *
     * Brief description or summary of the content to provide additional
     * context for ad matching. Should be concise and focus on topics
     * that might be relevant to advertising.
     */
    val description: String? = null,

    /**
     * User segment or profile classification.
     *
     * Non-PII identifier that describes the user type for targeting:
     * - "new_user", "returning_user", "premium_user", "trial_user"
     * - Behavioral segments like "frequent_buyer", "content_consumer"
     * Do not include personal information, only behavioral patterns.
     */
    val userProfile: String? = null,

    /**
     * The user's email address for targeted advertising.
     * 
     * Used for personalized ad targeting based on user identity.
     */
    val userEmail: String? = null,

    /**
     * Additional context information as key-value pairs.
     *
     * Publisher-specific or domain-specific context that might help
     * with ad matching. Examples:
     * - "video_length": "PT5M30S" for 5.5 minute video
     * - "content_rating": "G" for general audience
     * - "subscription_status": "premium" for premium subscribers
     * Keep values simple strings or numbers for compatibility.
     */
    val customContext: Map<String, Any>? = null,

    /**
     * Whether the content is marked as Not Safe For Work.
     * 
     * Used for content filtering. Default is false.
     */
    val nsfw: Boolean = false
)
