/*
 * Converts Highlight objects to and from JSON objects whose keys are range, on_tap, state and
 * styles. Reading builds the object through a cached reflective constructor that takes range,
 * action, a bitmask of defaulted parameters and a marker. It then assigns state and styles as
 * properties afterwards. Writing emits all four keys in a fixed order, including null values.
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

class HighlightJsonAdapter(moshi: Moshi) : JsonAdapter<Highlight>() {
    /**
     * Caches the reflective constructor after the first fromJson. Concurrent first calls may each
     * look it up, and whichever result is written last stays cached.
     */
    @Volatile
    private var constructorRef: Constructor<Highlight>? = null

    /**
     * The index of each name is the case number matched in fromJson's when. Reordering these names
     * without changing the cases would route values to the wrong fields.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "range",
        "on_tap",
        "state",
        "styles"
    )

    private val nullableHighlightRangeAdapter: JsonAdapter<HighlightRange?> =
        moshi.adapter<HighlightRange?>(HighlightRange::class.java, emptySet(), "range")

    private val nullableActionAdapter: JsonAdapter<Action?> =
        moshi.adapter(Action::class.java, emptySet(), "action")

    private val componentStateAdapter: JsonAdapter<ComponentState> =
        moshi.adapter(ComponentState::class.java, emptySet(), "state")

    private val nullableMapOfStringStyleAdapter: JsonAdapter<Map<String, Style>?> =
        moshi.adapter(
            Types.newParameterizedType(
                MutableMap::class.java, String::class.java, Style::class.java
            ), emptySet(), "styles"
        )

    override fun toString(): String {
        return StringBuilder(31)
            .append("GeneratedJsonAdapter(").append("Highlight").append(')')
            .toString()
    }

    /**
     * Absent keys leave defaults in place. A JSON null for state throws, while a JSON null for
     * range, on_tap or styles is kept as null. Repeated keys overwrite, so the last one wins.
     */
    override fun fromJson(reader: JsonReader): Highlight {
        var range: HighlightRange? = null
        var action: Action? = null
        var state: ComponentState? = null
        var styles: Map<String, Style>? = null
        var stylesSet = false
        // A cleared bit marks a constructor parameter that was read; set bits fall back to defaults
        var mask0 = -1

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    range = nullableHighlightRangeAdapter.fromJson(reader)
                    // Clears bit 0 so the constructor uses the parsed range instead of its
                    // default. With only on_tap present, the mask ends as -1 and 0xfffffffd, so
                    // bit 0 stays set and range takes its default.
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                1 -> {
                    action = nullableActionAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                2 -> state = componentStateAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "state",
                    "state",
                    reader
                )
                3 -> {
                    styles = nullableMapOfStringStyleAdapter.fromJson(reader)
                    // Lets an explicit null override the default styles while an absent key keeps
                    // the default.
                    stylesSet = true
                }
                -1 -> {
                    // Unknown keys are skipped with their values rather than rejected.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // The lookup names the defaults-taking constructor: the two fields, the int mask, then the
        // marker type. The marker argument is passed as null in newInstance.
        val localConstructor: Constructor<Highlight> = this.constructorRef
            ?: Highlight::class.java.getDeclaredConstructor(
                HighlightRange::class.java, Action::class.java, Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also { this.constructorRef = it }
        val result = localConstructor.newInstance(range, action, mask0, null)
        // If state was absent, the value the constructor set is kept.
        result.state = state ?: result.state
        result.styles = if (stylesSet) styles else result.styles
        return result
    }

    override fun toJson(writer: JsonWriter, value: Highlight?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("range")
        nullableHighlightRangeAdapter.toJson(writer, value.range)
        writer.name("on_tap")
        nullableActionAdapter.toJson(writer, value.action)
        writer.name("state")
        componentStateAdapter.toJson(writer, value.state)
        writer.name("styles")
        nullableMapOfStringStyleAdapter.toJson(writer, value.styles)
        writer.endObject()
    }
}
