package com.ixtefen.sdk.android.gson

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type

/**
 * Reads a JSON number as a string and writes the string back as a number, as
 * [ULongListJsonAdapter] does for a list.
 */
class ULongJsonAdapter : JsonDeserializer<String>, JsonSerializer<String> {
    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): String =
        runCatching { json.asJsonPrimitive.toString() }.getOrDefault("")

    override fun serialize(src: String, typeOfSrc: Type, context: JsonSerializationContext): JsonElement =
        JsonPrimitive(src.toULongNumber())
}

/**
 * The number for an id string: a Long, or a BigInteger up to the ULong maximum; anything else
 * gives 0.
 */
internal fun String.toULongNumber(): Number = toLongOrNull() ?: toULongOrNull()?.let { toBigInteger() } ?: 0
