/*
 * Converts Image to and from JSON. Reading constructs Image from image_url and content_mode, then
 * assigns on_tap, type, state and styles as properties that Image does not declare itself. Writing
 * emits all six keys in a fixed order, including nulls.
 */
package io.fenteno.views.template.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import io.fenteno.ext.ComponentState

class ImageJsonAdapter(moshi: Moshi) : JsonAdapter<Image>() {
    /**
     * Option indexes match the case numbers in fromJson, so the order here and the when branches
     * must change together.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "image_url",
        "content_mode",
        "on_tap",
        "type",
        "state",
        "styles"
    )

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "imageUrl")

    private val nullableActionAdapter: JsonAdapter<Action?> =
        moshi.adapter(Action::class.java, emptySet(), "action")

    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "type")

    private val componentStateAdapter: JsonAdapter<ComponentState> =
        moshi.adapter(ComponentState::class.java, emptySet(), "state")

    private val nullableMapOfStringStyleAdapter: JsonAdapter<Map<String, Style>?> =
        moshi.adapter(
            Types.newParameterizedType(
                MutableMap::class.java, String::class.java, Style::class.java
            ), emptySet(), "styles"
        )

    override fun toString(): String {
        return StringBuilder(27)
            .append("GeneratedJsonAdapter(").append("Image").append(')')
            .toString()
    }

    /**
     * Absent image_url and content_mode become null, which matches their constructor defaults. A
     * JSON null for type or state throws, while JSON nulls for the other keys are accepted.
     */
    override fun fromJson(reader: JsonReader): Image {
        var imageUrl: String? = null
        var contentMode: String? = null
        var action: Action? = null
        var type: String? = null
        var state: ComponentState? = null
        var styles: Map<String, Style>? = null
        var stylesSet = false
        var actionSet = false

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> imageUrl = nullableStringAdapter.fromJson(reader)
                1 -> contentMode = nullableStringAdapter.fromJson(reader)
                2 -> {
                    action = nullableActionAdapter.fromJson(reader)
                    // The flag lets an explicit on_tap null replace the default action. An absent
                    // key keeps whatever the object already holds.
                    actionSet = true
                }

                3 -> type = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "type",
                    "type",
                    reader
                )

                4 -> state = componentStateAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "state",
                    "state",
                    reader
                )
                5 -> {
                    styles = nullableMapOfStringStyleAdapter.fromJson(reader)
                    stylesSet = true
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Both constructor parameters are passed, even when unread, because a null read equals the
        // declared default.
        val result = Image(
                imageUrl = imageUrl,
                contentMode = contentMode
        )
        result.action = if (actionSet) action else result.action
        // type and state use the elvis fallback rather than a flag. Since a JSON null already
        // threw, null here only means the key was absent.
        result.type = type ?: result.type
        result.state = state ?: result.state
        result.styles = if (stylesSet) styles else result.styles
        return result
    }

    override fun toJson(writer: JsonWriter, value: Image?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("image_url")
        nullableStringAdapter.toJson(writer, value.imageUrl)
        writer.name("content_mode")
        nullableStringAdapter.toJson(writer, value.contentMode)
        writer.name("on_tap")
        nullableActionAdapter.toJson(writer, value.action)
        writer.name("type")
        // The non-null string adapter is used here, so value.type must not be null when writing.
        stringAdapter.toJson(writer, value.type)
        writer.name("state")
        componentStateAdapter.toJson(writer, value.state)
        writer.name("styles")
        nullableMapOfStringStyleAdapter.toJson(writer, value.styles)
        writer.endObject()
    }
}
