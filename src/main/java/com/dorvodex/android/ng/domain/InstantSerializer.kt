/*
 * Round-trips an instant through one string: serialize writes its toString text and deserialize
 * parses that text back.
 */
package com.dorvodex.android.ng.domain

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

/**
 * Serializes [java.time.Instant] as its ISO-8601 string form.
 */
object InstantSerializer : KSerializer<java.time.Instant> {
    /**
     * A primitive string kind makes formats encode the instant as a single plain value.
     */
    override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor("Instant", PrimitiveKind.STRING)

    override fun serialize(encoder: Encoder, value: java.time.Instant) {
        encoder.encodeString(value.toString())
    }

    override fun deserialize(decoder: Decoder): java.time.Instant {
        // Instant.parse throws DateTimeParseException on text that is not an ISO-8601 instant,
        // such as a bare date.
        return java.time.Instant.parse(decoder.decodeString())
    }
}
