/*
 * Maps a JSON array to a list of strings and back, writing each string out as a number through
 * toULongNumber.
 */
package com.ixtefen.sdk.android.gson

import com.google.gson.JsonArray
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type

class ULongListJsonAdapter: JsonDeserializer<List<String>>, JsonSerializer<List<String>> {
    override fun deserialize(
        json: JsonElement,
        typeOfT: Type,
        context: JsonDeserializationContext
    ): List<String> {
        return json.asJsonArray.map {
            var result = ""
            try {
                // toString gives the primitive's JSON text, so the number 42 becomes "42" but a
                // string element keeps its quotes; an array or object element makes
                // asJsonPrimitive throw and is read as an empty string.
                result = it.asJsonPrimitive.toString()
            } catch (_: Exception) { }

            return@map result
        }
    }

    override fun serialize(
        src: List<String>,
        typeOfSrc: Type,
        context: JsonSerializationContext
    ): JsonElement {
        return JsonArray().apply {
            src.forEach { item: String ->
                add(item.toULongNumber())
            }
        }
    }
}
