/*
 * Checks that the engagement's wire types survive kotlinx.serialization through the shared json
 * instance. Survey answers keyed by block id must decode back to equal values, both as a map and
 * one by one from toJSONString. The items in EngagementServer's default file must decode into
 * nudges that re-encode to equal nudges. Alongside the round trips it pins a few decoding choices:
 * a number answer with a string becomes an emoji answer, and the server file yields particular
 * trigger configs, form factors and a pin selector.
 */
package com.amplitude.android.engagement.types

import com.amplitude.android.engagement.utils.json
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.jsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import stubs.server.EngagementServer

class TypesJsonTest {
    @Test
    fun surveyResponsesRoundTripAsTheRendererDecodesThem() {
        // associateBy keys each answer by its blockId. The six ids differ, so no entry is
        // overwritten and the map holds one answer of each type.
        val responses: Map<String, SurveyResponse> = listOf(
            SurveyResponseNumber("stars", 4, 5),
            SurveyResponseNPS("nps", 9, 10),
            SurveyResponseEmoji("mood", 2, 5, "🙂"),
            SurveyResponseText("comment", "Great", "Great"),
            SurveyResponseSelect("source", 3, "Somewhere else", "a podcast"),
            SurveyResponseMultiSelect("better", listOf(0, 2), listOf("Speed", "Memory")),
        ).associateBy { it.blockId }
        // The map serializer runs each value through the polymorphic SurveyResponse serializer.
        // Equality after the round trip therefore also proves that each subtype came back, not
        // only its fields.
        val serializer = MapSerializer(String.serializer(), SurveyResponse.serializer())
        assertEquals(responses, json.decodeFromString(serializer, json.encodeToString(serializer, responses)))
        // What updateSurveyResponse sends to JS decodes back to the same answer.
        responses.values.forEach { assertEquals(it, json.decodeFromString(SurveyResponse.serializer(), it.toJSONString()!!)) }
        // A "number" answer with a string response is an emoji answer.
        assertTrue(json.decodeFromString(SurveyResponse.serializer(), """{"type":"number","blockId":"m","value":1,"max":5,"stringResponse":"😞"}""") is SurveyResponseEmoji)
        // getSelectValue is called on the nullable map lookup. For the block it names it yields
        // the chosen index 3, the label and the free text as one item; for any other block id it
        // yields null.
        assertEquals(SurveyResponseItem(3, "Somewhere else", "a podcast"), responses["source"].getSelectValue("source"))
        assertEquals(null, responses["source"].getSelectValue("other-block"))
    }

    @Test
    fun theServersItemsDecodeAndEncodeToTheSameJson() {
        // The nudges sit under the top-level "items" key; getValue throws if the file lacks it,
        // which fails the test.
        val file = json.parseToJsonElement(EngagementServer.defaultItemsFile().readText()).jsonObject
        val nudges = json.decodeFromJsonElement(ListSerializer(Nudge.serializer()), file.getValue("items"))
        assertEquals(nudges, json.decodeFromString(ListSerializer(Nudge.serializer()), json.encodeToString(ListSerializer(Nudge.serializer()), nudges)))
        // The set of form factor classes across all steps must equal exactly these five. A file
        // missing one, or a step decoding to another class, fails.
        assertEquals(
            setOf(ModalFormFactor::class, PopoverFormFactor::class, BannerFormFactor::class, PinFormFactor::class, TooltipFormFactor::class),
            nudges.flatMap { it.steps }.map { it.formFactor::class }.toSet(),
        )
        // Trigger configs decode to distinct sealed subclasses: variant 102 has an event trigger,
        // and the carousel has a rage-click trigger.
        assertEquals(TriggerConfig.Event(TriggerConfig.EventData("Item Opened")), nudges.first { it.variantId == 102 }.triggerConfig)
        assertEquals(TriggerConfig.Simple(SimpleNudgeTriggerType.RAGE_CLICK), nudges.first { it.isCarousel }.triggerConfig)
        // The pin's one target, the server's anchorSelector, is what PinView and the debug view read.
        assertEquals("App", nudges.flatMap { it.steps }.map { it.formFactor }.filterIsInstance<PinFormFactor>().single().selector)
        // With no answer the survey's first step reports a required block as incomplete; an NPS
        // answer of 7 out of 10 satisfies it.
        val survey = nudges.first { it.type == NudgeType.SURVEY }
        assertTrue(survey.steps.first().hasIncompleteRequiredSurveyBlock(null))
        assertEquals(false, survey.steps.first().hasIncompleteRequiredSurveyBlock(SurveyResponseNPS("nps", 7, 10)))
        // Encoding puts the subclass's discriminator under "type" and its fields under "data",
        // with the unit kept as a plain string.
        assertEquals(
            """{"type":"after_time","data":{"value":5,"unit":"minute"}}""",
            json.encodeToString(TriggerConfig.serializer(), TriggerConfig.AfterTime(TriggerConfig.AfterTimeData(5, "minute"))),
        )
    }
}
