/*
 * Reads and writes a Spacer as a JSON object with the keys on_tap, type, state and styles. Spacer
 * is built with its no-argument constructor, so fromJson parses every key first, creates the
 * object, and then overwrites only the properties present in the JSON. toJson writes all four keys
 * back in the same order as the options list.
 */
package io.fenteno.views.template.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import io.fenteno.ext.ComponentState

class SpacerJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<Spacer>() {
    private val options: JsonReader.Options = JsonReader.Options.of(
        "on_tap",
        "type",
        "state",
        "styles",
    )

    private val nullableActionAdapter: JsonAdapter<Action?> =
        moshi.adapter(Action::class.java, emptySet(), "action")

    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "type")

    private val componentStateAdapter: JsonAdapter<ComponentState> =
        moshi.adapter(ComponentState::class.java, emptySet(), "state")

    private val nullableMapOfStringStyleAdapter: JsonAdapter<Map<String, Style>?> = moshi.adapter(
        Types.newParameterizedType(
            MutableMap::class.java,
            String::class.java,
            Style::class.java,
        ),
        emptySet(),
        "styles"
    )

    override fun toString(): String = "GeneratedJsonAdapter(Spacer)"

    override fun fromJson(reader: JsonReader): Spacer {
        reader.beginObject()
        var action: Action? = null
        var type: String? = null
        var state: ComponentState? = null
        var styles: Map<String, Style>? = null

        // Tracking presence separately keeps an explicit null for on_tap or styles apart from a
        // missing key: the null clears the property, while the missing key keeps Spacer's initial
        // value.
        var actionSet = false
        var stylesSet = false
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    action = nullableActionAdapter.fromJson(reader)
                    actionSet = true
                }
                // A JSON null for type or state throws, naming the property and the key, but an
                // absent key is allowed.
                1 -> type = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("type", "type", reader)
                2 -> state = componentStateAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("state", "state", reader)
                3 -> {
                    styles = nullableMapOfStringStyleAdapter.fromJson(reader)
                    stylesSet = true
                }
                -1 -> {
                    // Unknown keys are consumed together with their values, so extra fields in the
                    // input do not make parsing fail.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // Every field is set after construction, so no default mask or reflective constructor is
        // needed.
        val result = Spacer()

        result.action = if (actionSet) {
            action
        } else {
            result.action
        }

        // The Elvis operator keeps Spacer's initial type when the key was absent, since a present
        // key can never leave type null.
        result.type = type ?: result.type

        result.state = state ?: result.state

        result.styles = if (stylesSet) {
            styles
        } else {
            result.styles
        }

        return result
    }

    override fun toJson(writer: JsonWriter, value: Spacer?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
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
