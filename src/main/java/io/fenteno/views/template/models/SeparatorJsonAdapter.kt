/*
 * Reads and writes a Separator as a JSON object with the keys is_horizontal, on_tap, type, state
 * and styles. fromJson gathers the known keys into local variables and ignores any others. It then
 * calls the default-argument constructor with only isHorizontal and a bit mask. Afterwards it
 * assigns action, type, state and styles on the result only where the JSON supplied them. toJson
 * writes the five keys back in a fixed order with the same adapters.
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

class SeparatorJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<Separator>() {
    /**
     * The branch numbers in fromJson follow this order.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "is_horizontal",
        "on_tap",
        "type",
        "state",
        "styles",
    )

    private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
        moshi.adapter(Boolean::class.javaObjectType, emptySet(), "isHorizontal")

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
    private var constructorRef: Constructor<Separator>? = null

    override fun toString(): String = "GeneratedJsonAdapter(Separator)"

    override fun fromJson(reader: JsonReader): Separator {
        reader.beginObject()
        var isHorizontal: Boolean? = null
        var action: Action? = null
        var type: String? = null
        var state: ComponentState? = null
        var styles: Map<String, Style>? = null

        // Bit 0 stands for isHorizontal; -1 asks the constructor to use its default, and a present
        // is_horizontal key turns the mask into -1 and 0xfffffffe, which is -2, so the value read
        // is used.
        var _mask0 = -1
        var actionSet = false
        var stylesSet = false

        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // Even an explicit JSON null clears the bit, so null replaces the default
                    // rather than falling back to it.
                    isHorizontal = nullableBooleanAdapter.fromJson(reader)
                    _mask0 = _mask0 and 0xfffffffe.toInt()
                }
                1 -> {
                    action = nullableActionAdapter.fromJson(reader)
                    // Recording presence lets "on_tap": null override the default action, while an
                    // absent key leaves it untouched.
                    actionSet = true
                }
                // A JSON null here throws, while an absent type or state leaves the constructor's
                // value in place.
                2 -> type = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("type", "type", reader)
                3 -> state = componentStateAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("state", "state", reader)
                4 -> {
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
            ?: Separator::class.java.getDeclaredConstructor(
                Boolean::class.javaObjectType,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also { constructorRef = it }

        // isHorizontal is null when the key is absent, and the still-set mask bit tells the
        // constructor to ignore it; the final null fills the marker parameter.
        val result = localConstructorRef.newInstance(isHorizontal, _mask0, null)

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
     * A null Separator throws; callers that need nullable output wrap this adapter with nullSafe.
     */
    override fun toJson(writer: JsonWriter, value: Separator?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("is_horizontal")
        nullableBooleanAdapter.toJson(writer, value.isHorizontal)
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
