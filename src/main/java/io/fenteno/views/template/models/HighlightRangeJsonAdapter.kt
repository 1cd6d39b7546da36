/*
 * Reads and writes HighlightRange as a JSON object with required integer keys start and end. A
 * single int adapter serves both fields, and the constructor is called directly once both are
 * known.
 */
package io.fenteno.views.template.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class HighlightRangeJsonAdapter(moshi: Moshi) : JsonAdapter<HighlightRange>() {
    private val options: JsonReader.Options = JsonReader.Options.of(
        "start",
        "end"
    )

    private val intAdapter: JsonAdapter<Int> =
        moshi.adapter(Int::class.java, emptySet(), "start")

    override fun toString(): String {
        return StringBuilder(36)
            .append("GeneratedJsonAdapter(").append("HighlightRange").append(')')
            .toString()
    }

    /**
     * A JSON null for either key throws unexpectedNull while reading. A key that never appears
     * throws missingProperty only after the whole object is consumed. For example, {"start": 3}
     * fails on end with missingProperty. Repeated keys keep the last value, and unknown keys are
     * skipped.
     */
    override fun fromJson(reader: JsonReader): HighlightRange {
        var start: Int? = null
        var end: Int? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> start = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "start",
                    "start",
                    reader
                )
                1 -> end = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "end",
                    "end",
                    reader
                )
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return HighlightRange(
            start = start ?: throw Util.missingProperty("start", "start", reader),
            end = end ?: throw Util.missingProperty("end", "end", reader)
        )
    }

    /**
     * Writes start before end. A null value must be handled by wrapping the adapter with nullSafe.
     */
    override fun toJson(writer: JsonWriter, value: HighlightRange?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("start")
        intAdapter.toJson(writer, value.start)
        writer.name("end")
        intAdapter.toJson(writer, value.end)
        writer.endObject()
    }
}
