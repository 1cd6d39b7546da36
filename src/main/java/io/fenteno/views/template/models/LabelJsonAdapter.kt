/*
 * Converts a Label to and from a JSON object with Moshi, reading eight known keys and skipping any
 * others. fromJson first collects each value into a local and records in bitmasks which optional
 * keys appeared. It then builds the Label through its Kotlin default-argument constructor, found
 * by reflection and cached, and assigns the four Component properties afterwards. toJson writes
 * the same eight keys in a fixed order, so the key names in options and in toJson must stay in
 * step.
 */
package io.fenteno.views.template.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import io.fenteno.ext.ComponentState
import java.lang.reflect.Constructor

/**
 * GeneratedJsonAdapter for [Label].
 */
class LabelJsonAdapter(moshi: Moshi) : JsonAdapter<Label>() {
    /**
     * selectName returns the position of the matched key in this list, so the when branches in
     * fromJson depend on this exact order.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("text", "intro_price_text",
            "plan_vendor_id", "highlights", "on_tap", "type", "state", "styles")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
            emptySet(), "text")

    private val nullableListOfHighlightAdapter: JsonAdapter<List<Highlight>?> =
            moshi.adapter(Types.newParameterizedType(List::class.java, Highlight::class.java),
            emptySet(), "highlights")

    private val nullableActionAdapter: JsonAdapter<Action?> = moshi.adapter(Action::class.java,
            emptySet(), "action")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "type")

    private val componentStateAdapter: JsonAdapter<ComponentState> =
            moshi.adapter(ComponentState::class.java, emptySet(), "state")

    private val nullableMapOfStringStyleAdapter: JsonAdapter<Map<String, Style>?> =
            moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java,
            Style::class.java), emptySet(), "styles")

    @Volatile
    private var constructorRef: Constructor<Label>? = null

    /**
     * The capacity 27 is the exact length of GeneratedJsonAdapter(Label): 21 + 5 + 1 characters.
     */
    override fun toString(): String = buildString(27) {
            append("GeneratedJsonAdapter(").append("Label").append(')') }

    override fun fromJson(reader: JsonReader): Label {
        var text: String? = null
        var introText: String? = null
        var planVendorId: String? = null
        var highlights: List<Highlight>? = null
        var action: Action? = null
        var type: String? = null
        var state: ComponentState? = null
        var styles: Map<String, Style>? = null
        // Every bit of mask0 starts set, meaning use the constructor default, and each present key
        // among the first four clears its own bit. mask1 and mask2 mark whether on_tap and styles
        // were present.
        var mask0 = -1
        var mask1 = 0
        var mask2 = 0
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    text = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                1 -> {
                    introText = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                2 -> {
                    planVendorId = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffb.toInt()
                }
                3 -> {
                    highlights = nullableListOfHighlightAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffff7.toInt()
                }
                4 -> {
                    action = nullableActionAdapter.fromJson(reader)
                    mask1 = 0x1
                }
                5 -> {
                    // A JSON null for type or state throws, while an absent key leaves the local
                    // null so the default is kept later.
                    type = stringAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("type", "type", reader)
                }
                6 -> {
                    state = componentStateAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("state", "state", reader)
                }
                7 -> {
                    styles = nullableMapOfStringStyleAdapter.fromJson(reader)
                    mask2 = 0x1
                }
            }
        }
        reader.endObject()
        // The synthetic constructor takes the four values, the default bitmask and a marker, so
        // the Int primitive and the marker class must match its signature.
        val localConstructor: Constructor<Label> = this.constructorRef ?:
                Label::class.java.getDeclaredConstructor(String::class.java, String::class.java,
                String::class.java, List::class.java, Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
        // Example: {"text":"Hi","highlights":null} gives mask0 0xFFFFFFF6, so introText and
        // planVendorId get their defaults while highlights is passed as an explicit null.
        return localConstructor.newInstance(
            text,
            introText,
            planVendorId,
            highlights,
            mask0,
            null
        ).apply {
            // A present key overrides the default, even with a null value.
            this.action = if (mask1 == 0) this.action else action
            // type and state keep their defaults unless a non-null value was read, because a null
            // was already rejected while reading.
            this.type = type ?: this.type
            this.state = state ?: this.state
            this.styles = if (mask2 == 0) this.styles else styles
        }
    }

    override fun toJson(writer: JsonWriter, value: Label?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Each property goes through the same adapter used to read it, under the key that fromJson
        // expects.
        writer.beginObject()
        writer.name("text")
        nullableStringAdapter.toJson(writer, value.text)
        writer.name("intro_price_text")
        nullableStringAdapter.toJson(writer, value.introText)
        writer.name("plan_vendor_id")
        nullableStringAdapter.toJson(writer, value.planVendorId)
        writer.name("highlights")
        nullableListOfHighlightAdapter.toJson(writer, value.highlights)
        writer.name("on_tap")
        nullableActionAdapter.toJson(writer, value.action)
        writer.name("type")
        stringAdapter.toJson(writer, value.type)
        writer.name("state")
        componentStateAdapter.toJson(writer, value.state)
        writer.name("styles")
        nullableMapOfStringStyleAdapter.toJson(writer, value.styles)
        writer.endObject()
    }
}
