/*
 * Converts AmazonPeriod to and from a JSON object holding one optional string, "period", through
 * Moshi. fromJson matches names against the options table and notes in a bit mask which fields
 * were present. It then builds the object through Kotlin's default-argument constructor, so absent
 * fields get their declared defaults. That constructor is looked up by reflection on the first
 * read and kept in constructorRef for later reads. toJson always writes the "period" name.
 */
package io.fenteno.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

internal class AmazonPeriodJsonAdapter internal constructor(
  moshi: Moshi
) : JsonAdapter<AmazonPeriod>() {
  @Volatile
  private var constructorRef: Constructor<AmazonPeriod>? = null

  private val options: JsonReader.Options = JsonReader.Options.of("period")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter<String?>(String::class.java,
      emptySet(), "period")

  /**
   * The capacity 34 is the exact length of "GeneratedJsonAdapter(AmazonPeriod)": 21 + 12 + 1.
   */
  override fun toString(): String = buildString(34) {
      append("GeneratedJsonAdapter(").append("AmazonPeriod").append(')') }

  override fun fromJson(reader: JsonReader): AmazonPeriod {
    var value_: String? = null
    // Each cleared bit tells the default-argument constructor that the field was read
    var mask0 = -1

    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          value_ = nullableStringAdapter.fromJson(reader)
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
    // Two threads reading at the same time may both do the lookup. Each finds the same
    // constructor, and @Volatile makes the stored reference visible to other threads.
    val localConstructor: Constructor<AmazonPeriod> = this.constructorRef
        ?: AmazonPeriod::class.java.getDeclaredConstructor(String::class.java,
            Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
          this.constructorRef = it }
    // The trailing null fills the marker parameter. For example, {} leaves mask0 at -1, so bit 0
    // stays set and period takes its default. An explicit "period": null clears the bit and keeps
    // null.
    return localConstructor.newInstance(
        value_,
        mask0,
        null
    )
  }

  override fun toJson(writer: JsonWriter, value: AmazonPeriod?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("period")
    nullableStringAdapter.toJson(writer, value.period)
    writer.endObject()
  }
}
