/*
 * Reads and writes a Scroll as a JSON object with the keys component, direction, on_tap, type,
 * state and styles. fromJson first collects each known key into a local variable and skips any
 * unknown key. It then builds the object through Kotlin's default-argument constructor, so an
 * absent direction keeps its declared default. After that it overwrites the mutable properties
 * only where the JSON supplied them. toJson writes all six keys back in a fixed order, using the
 * same per-field adapters.
 */
package io.fenteno.views.template.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import io.fenteno.ext.ComponentState
import io.fenteno.ext.Direction
import java.lang.reflect.Constructor

class ScrollJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<Scroll>() {
    /**
     * The position of each name here is the case number matched in fromJson's when, so reordering
     * these names means renumbering those branches.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "component",
        "direction",
        "on_tap",
        "type",
        "state",
        "styles",
    )

    private val componentAdapter: JsonAdapter<Component> =
        moshi.adapter(Component::class.java, emptySet(), "child")

    private val nullableDirectionAdapter: JsonAdapter<Direction?> =
        moshi.adapter(Direction::class.java, emptySet(), "direction")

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

    @Volatile
    private var constructorRef: Constructor<Scroll>? = null

    override fun toString(): String = "GeneratedJsonAdapter(Scroll)"

    override fun fromJson(reader: JsonReader): Scroll {
        reader.beginObject()
        var child: Component? = null
        var direction: Direction? = null
        var action: Action? = null
        var type: String? = null
        var state: ComponentState? = null
        var styles: Map<String, Style>? = null

        // Each set bit tells the synthetic constructor to use the default for that parameter; a
        // present direction key clears bit 1, turning -1 into 0xfffffffd, which is -3.
        var _mask0 = -1
        // These flags tell an explicit JSON null apart from an absent key: "on_tap": null clears
        // action, while a missing on_tap keeps the default.
        var actionSet = false
        var stylesSet = false
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A repeated key overwrites the earlier value; a JSON null here throws, because
                // Scroll requires a child.
                0 -> child = componentAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("child", "component", reader)
                1 -> {
                    // An explicit null still clears the bit, so null is passed and replaces the
                    // default direction instead of falling back to it.
                    direction = nullableDirectionAdapter.fromJson(reader)
                    _mask0 = _mask0 and 0xfffffffd.toInt()
                }
                2 -> {
                    action = nullableActionAdapter.fromJson(reader)
                    actionSet = true
                }
                // type and state reject an explicit null, but when absent they keep the value the
                // new Scroll already holds.
                3 -> type = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("type", "type", reader)
                4 -> state = componentStateAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("state", "state", reader)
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

        // Cache the synthetic constructor that applies default values for missing arguments
        val localConstructorRef = this.constructorRef
            ?: Scroll::class.java.getDeclaredConstructor(
                Component::class.java,
                Direction::class.java,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also { constructorRef = it }

        // The trailing null fills the marker parameter that the synthetic constructor requires; an
        // absent component key throws here.
        val result = localConstructorRef.newInstance(
            child ?: throw Util.missingProperty("child", "component", reader),
            direction,
            _mask0,
            null
        )

        result.action = if (actionSet) {
            action
        } else {
            result.action
        }

        result.type = type ?: result.type

        result.state = state ?: result.state

        result.styles = if (stylesSet) {
            styles
        } else {
            result.styles
        }

        return result
    }

    /**
     * Nullable fields are handed to their adapters unchanged, so whether a null is written or its
     * name dropped depends on the writer's serializeNulls setting.
     */
    override fun toJson(writer: JsonWriter, value: Scroll?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("component")
        componentAdapter.toJson(writer, value.child)
        writer.name("direction")
        nullableDirectionAdapter.toJson(writer, value.direction)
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
