/*
 * Converts Video objects to and from JSON objects with the keys video_url, on_tap, type, state and
 * styles using Moshi. fromJson reads keys in any order and records which ones appeared in two
 * bitmasks. It then builds the Video through a reflective defaults constructor that takes videoUrl
 * plus a mask, and afterwards assigns the other properties only where the JSON supplied them.
 * toJson writes all five keys in a fixed order.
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

class VideoJsonAdapter(
    moshi: Moshi
) : JsonAdapter<Video>() {
    /**
     * The position of each name here is the index that selectName returns, so the order must match
     * cases 0 to 4 in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("video_url",
        "on_tap", "type", "state", "styles")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
        emptySet(), "videoUrl")

    private val nullableActionAdapter: JsonAdapter<Action?> = moshi.adapter(Action::class.java,
        emptySet(), "action")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
        emptySet(), "type")

    private val componentStateAdapter: JsonAdapter<ComponentState> =
        moshi.adapter(ComponentState::class.java, emptySet(), "state")

    private val nullableMapOfStringStyleAdapter: JsonAdapter<Map<String, Style>?> =
        moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java, Style::class.java),
        emptySet(), "styles")

    @Volatile
    private var constructorRef: Constructor<Video>? = null

    override fun toString(): String = buildString(27) {
        append("GeneratedJsonAdapter(").append("Video").append(')')
    }

    override fun fromJson(reader: JsonReader): Video? {
        reader.beginObject()
        var videoUrl: String? = null
        var action: Action? = null
        var type: String? = null
        var state: ComponentState? = null
        var styles: Map<String, Style>? = null
        // All bits set means every constructor parameter takes its default; clearing bit 0 marks
        // videoUrl as supplied, so a present video_url turns -1 into -2 and the JSON value is used
        // even when it is null.
        var mask = -1
        // Records which post-construction properties were present: bit 0x1 for on_tap and bit 0x4
        // for styles.
        var mask1 = 0
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    videoUrl = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0xfffffffe.toInt()
                }
                1 -> {
                    action = nullableActionAdapter.fromJson(reader)
                    mask1 = mask1 or 0x1
                }
                2 -> {
                    type = stringAdapter.fromJson(reader)
                    // An explicit JSON null for type is rejected with an error naming the field.
                    if (type == null) {
                        throw Util.unexpectedNull("type", "type", reader)
                    }
                }
                3 -> {
                    state = componentStateAdapter.fromJson(reader)
                    // state is likewise non-nullable, so a JSON null is rejected.
                    if (state == null) {
                        throw Util.unexpectedNull("state", "state", reader)
                    }
                }
                4 -> {
                    styles = nullableMapOfStringStyleAdapter.fromJson(reader)
                    mask1 = mask1 or 0x4
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        @Suppress("UNCHECKED_CAST")
        val localConstructor: Constructor<Video> = this.constructorRef ?:
        Video::class.java.getDeclaredConstructor(String::class.java, Int::class.javaPrimitiveType,
            Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
        // The trailing null fills the default-constructor marker parameter.
        val localInstance = localConstructor.newInstance(videoUrl, mask, null)
        // action and styles are overwritten whenever their key appeared, even with null; type and
        // state are overwritten only when non-null, which here means their key was read.
        localInstance.action = if ((mask1 and 0x1) == 0) localInstance.action else action
        localInstance.type = if (type == null) localInstance.type else type
        localInstance.state = if (state == null) localInstance.state else state
        localInstance.styles = if ((mask1 and 0x4) == 0) localInstance.styles else styles
        return localInstance
    }

    override fun toJson(writer: JsonWriter, value: Video?) {
        // Only non-null values are written; nullSafe() adds null handling.
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("video_url")
        nullableStringAdapter.toJson(writer, value.videoUrl)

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
