/*
 * Converts PLYApiErrorResponse to and from a JSON object whose single "error" member is a nested
 * PLYApiError, which is handed to the adapter Moshi resolves for that class. The presence of
 * "error" is tracked in bit 0 of a mask, so an absent member takes its Kotlin default while an
 * explicit null stays null. The default-argument constructor is found once by reflection and
 * cached in constructorRef for later reads.
 */
package io.fenteno.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

internal class PLYApiErrorResponseJsonAdapter internal constructor(
  moshi: Moshi
) : JsonAdapter<PLYApiErrorResponse>() {
  @Volatile
  private var constructorRef: Constructor<PLYApiErrorResponse>? = null

  private val options: JsonReader.Options = JsonReader.Options.of("error")

  private val nullablePLYApiErrorAdapter: JsonAdapter<PLYApiError?> =
      moshi.adapter<PLYApiError?>(PLYApiError::class.java, emptySet(), "error")

  /**
   * The capacity 41 matches "GeneratedJsonAdapter(PLYApiErrorResponse)": 21 + 19 + 1.
   */
  override fun toString(): String = buildString(41) {
      append("GeneratedJsonAdapter(").append("PLYApiErrorResponse").append(')') }

  override fun fromJson(reader: JsonReader): PLYApiErrorResponse {
    var value_: PLYApiError? = null
    // Each cleared bit tells the default-argument constructor that the field was read
    var mask0 = -1

    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // The nested object is parsed in full by the PLYApiError adapter, so its own rules for
          // code and messages apply inside "error".
          value_ = nullablePLYApiErrorAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    val localConstructor: Constructor<PLYApiErrorResponse> = this.constructorRef
        ?: PLYApiErrorResponse::class.java.getDeclaredConstructor(PLYApiError::class.java,
            Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
          this.constructorRef = it }
    // For example, {"other":1} skips the unknown name and leaves mask0 at -1, so error takes its
    // default.
    return localConstructor.newInstance(
        value_,
        mask0,
        null
    )
  }

  override fun toJson(writer: JsonWriter, value: PLYApiErrorResponse?) {
    // Only a null top-level value is rejected. The nested error may be null because it is written
    // through the nullable adapter.
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("error")
    nullablePLYApiErrorAdapter.toJson(writer, value.error)
    writer.endObject()
  }
}
