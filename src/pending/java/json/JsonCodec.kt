/*
 * Entry point that turns strings into values and values into strings with a given ValueSerializer.
 * Decoding runs a StreamingDecoder in object mode over a StringLexer, then accepts only whitespace
 * up to the end of the input. Encoding writes into a CharBufferWriter whose buffer is taken from a
 * shared pool when one is available. release() runs in a finally block whether or not encoding
 * succeeds.
 */
package json

import config.CodecSettings
import decoding.StreamingDecoder
import emptymodules.EmptyRegistry
import jsonimpl.CharArrayPoolHolder
import jsonimpl.DescriptorCache
import jsonimpl.JsonSupport
import jsonimpl.ParseMode
import jsonimpl.StringLexer
import modules.SerializerRegistry
import pooling.CharPool
import serial.ValueSerializer
import writing.CharBufferWriter

class JsonCodec {
    @JvmField
    val registry: CodecSettings = CodecSettings()
    @JvmField
    val serializersModule: SerializerRegistry = EmptyRegistry.EMPTY
    @JvmField
    val parserFactory: DescriptorCache = DescriptorCache()

    @Suppress("UNCHECKED_CAST")
    fun <T> decodeFromString(deserializer: ValueSerializer, string: String): T {
        val lexer = StringLexer(string)
        val result = StreamingDecoder(this, ParseMode.OBJ, lexer, deserializer.descriptor).decode(deserializer)
        // Skip trailing whitespace; anything else left over is an error (token class 10 is EOF)
        var position = lexer.position
        var tokenClass: Byte
        while (true) {
            tokenClass = 10
            val source = lexer.source
            // A position of -1 or past the end means the input is used up, so the position is
            // pinned to the length and the token class stays 10.
            if (position == -1 || position >= source.length) {
                lexer.position = source.length
                break
            }
            val next = position + 1
            val ch = source[position]
            // The first non-whitespace character is consumed and classified; for "{}  " the loop
            // moves past both spaces, reaches the end and succeeds.
            if (ch != ' ' && ch != '\n' && ch != '\r' && ch != '\t') {
                lexer.position = next
                tokenClass = JsonSupport.charToTokenClass(ch)
                break
            }
            position = next
        }
        if (tokenClass != 10.toByte()) {
            // lexer.position was already moved past the offending character, so position - 1
            // indexes that character.
            lexer.fail("Expected EOF after parsing, but had " + string[lexer.position - 1] + " instead")
        }
        return result as T
    }

    fun <T> encodeToString(serializer: ValueSerializer, value: T): String {
        val disposable = CharBufferWriter(6, false)
        val pool: CharPool = CharArrayPoolHolder.pool
        // Reuse a pooled buffer if one is available
        val array: CharArray? = synchronized(pool) {
            val arrays = pool.arrays
            val taken = if (arrays.isEmpty()) null else arrays.removeLast()
            if (taken != null) {
                pool.charsTotal -= taken.size
            }
            taken
        }
        // With no pooled array available, a new 128-char buffer is used.
        disposable.array = array ?: CharArray(128)
        try {
            JsonSupport.encodeByWriter(this, disposable, serializer, value as Any?)
            return disposable.toString()
        } finally {
            // Runs even when encoding throws.
            disposable.release()
        }
    }

    companion object {
        /**
         * Shared instance built from the default field values above.
         */
        @JvmField
        val Default = JsonCodec()
    }
}
