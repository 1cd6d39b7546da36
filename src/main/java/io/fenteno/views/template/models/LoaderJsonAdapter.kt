/*
 * Reads and writes a Loader as a JSON object with the four Component keys, skipping unknown ones.
 * fromJson parses the values into locals and tracks in a bitmask which of on_tap and styles
 * appeared. It then starts from a default Loader() and overwrites only what the input supplied,
 * and toJson writes the same four keys back.
 */
package io.fenteno.views.template.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import io.fenteno.ext.ComponentState

/**
 * GeneratedJsonAdapter for [Loader].
 */
class LoaderJsonAdapter(moshi: Moshi) : JsonAdapter<Loader>() {
    /**
     * Order matters here: selectName returns indexes 0 to 3, and the when branches in fromJson
     * match on them.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("on_tap", "type", "state",
            "styles")

    private val nullableActionAdapter: JsonAdapter<Action?> = moshi.adapter(Action::class.java,
            emptySet(), "action")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "type")

    private val componentStateAdapter: JsonAdapter<ComponentState> =
            moshi.adapter(ComponentState::class.java, emptySet(), "state")

    private val nullableMapOfStringStyleAdapter: JsonAdapter<Map<String, Style>?> =
            moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java,
            Style::class.java), emptySet(), "styles")

    /**
     * 28 is the length of GeneratedJsonAdapter(Loader): 21 + 6 + 1 characters.
     */
    override fun toString(): String = buildString(28) {
            append("GeneratedJsonAdapter(").append("Loader").append(')') }

    override fun fromJson(reader: JsonReader): Loader {
        var action: Action? = null
        var type: String? = null
        var state: ComponentState? = null
        var styles: Map<String, Style>? = null
        // Bit 0 tracks on_tap and bit 1 tracks styles, and a set bit means the key was absent from
        // the input.
        var mask0 = 0b1111
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    action = nullableActionAdapter.fromJson(reader)
                    mask0 = mask0 and 0b1110
                }
                1 -> {
                    // A JSON null here throws, so type and state can only be missing or non-null.
                    type = stringAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("type", "type", reader)
                }
                2 -> {
                    state = componentStateAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("state", "state", reader)
                }
                3 -> {
                    styles = nullableMapOfStringStyleAdapter.fromJson(reader)
                    mask0 = mask0 and 0b1101
                }
            }
        }
        reader.endObject()
        val result: Loader = Loader().apply {
            // A present key overrides the default, even with a null value.
            this.action = if ((mask0 and 0b0001) == 0) action else this.action
            // A missing type or state leaves the local null, so the default from Loader() stays.
            this.type = type ?: this.type
            this.state = state ?: this.state
            this.styles = if ((mask0 and 0b0010) == 0) styles else this.styles
        }
        return result
    }

    override fun toJson(writer: JsonWriter, value: Loader?) {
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
