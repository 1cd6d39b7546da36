/*
 * Reads and writes a PageControl as a JSON object using the four Component keys and ignores any
 * other key. fromJson gathers the values first and notes in a bitmask whether on_tap and styles
 * were present. Only then does it build PageControl() and replace its defaults with what was read,
 * and toJson emits the same keys in a fixed order.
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
 * GeneratedJsonAdapter for [PageControl].
 */
class PageControlJsonAdapter(moshi: Moshi) : JsonAdapter<PageControl>() {
    /**
     * The index that selectName returns follows this list, so reordering the keys needs matching
     * changes to the when branches below.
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
     * 33 equals the length of GeneratedJsonAdapter(PageControl): 21 + 11 + 1 characters.
     */
    override fun toString(): String = buildString(33) {
            append("GeneratedJsonAdapter(").append("PageControl").append(')') }

    override fun fromJson(reader: JsonReader): PageControl {
        var action: Action? = null
        var type: String? = null
        var state: ComponentState? = null
        var styles: Map<String, Style>? = null
        // All bits start set, meaning absent; reading on_tap clears bit 0 and reading styles
        // clears bit 1.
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
                    // A present key with a null value is an error here, unlike on_tap and styles.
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
        val result: PageControl = PageControl().apply {
            // A present key overrides the default, even with a null value.
            this.action = if ((mask0 and 0b0001) == 0) action else this.action
            // A null local means the key was missing, so the property keeps its default.
            this.type = type ?: this.type
            this.state = state ?: this.state
            this.styles = if ((mask0 and 0b0010) == 0) styles else this.styles
        }
        return result
    }

    override fun toJson(writer: JsonWriter, value: PageControl?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Writes the keys that fromJson reads, each through the same adapter.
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
