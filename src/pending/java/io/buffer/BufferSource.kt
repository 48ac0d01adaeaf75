/*
 * Adapts an f9.e_2 to the U5.c_2 interface, with each operation working directly on the wrapped
 * buffer. EOFException from buffer.j() and buffer.u is rethrown as IndexOutOfBoundsException, and
 * m reports a -1 read the same way. j(ByteBuffer) is not supported.
 */
package io.buffer

import java.io.EOFException
import java.io.IOException
import java.io.OutputStream
import java.nio.ByteBuffer

/**
 * `f9.e_2` のデータを読み出す [U5.c_2] 実装。
 */
class BufferSource(
    val buffer: f9.e_2,
) : U5.c_2() {
    override fun close() {
        // Passes buffer.j to buffer.u.
        buffer.u(buffer.j)
    }
    
    override fun e(byteCount: Int): U5.c_2 {
        // The new source wraps its own fresh f9.e_2, filled by n from this buffer with byteCount
        // bytes.
        val clonedBuffer = f9.e_2()
        clonedBuffer.n(buffer, byteCount.toLong())
        return BufferSource(clonedBuffer)
    }
    
    @Throws(IOException::class)
    override fun h(outputStream: OutputStream, byteCount: Int) {
        var remaining = byteCount.toLong()
        f9.b_2.c(buffer.j, 0L, remaining)
        var currentSegment = buffer.i
        // Each pass writes up to segment.c minus segment.b bytes of segment.a, starting at
        // segment.b. Example: remaining 10, b 4, c 10 writes 6, then moves to the next segment
        // with 4 left.
        while (remaining > 0) {
            val segment = currentSegment!!
            val bytesToCopy = minOf(remaining, (segment.c - segment.b).toLong()).toInt()
            outputStream.write(segment.a, segment.b, bytesToCopy)
            segment.b += bytesToCopy
            buffer.j -= bytesToCopy
            remaining -= bytesToCopy
            // A segment written through to segment.c is replaced in buffer.i by segment.a() and
            // passed to f9.v_2.a before the loop goes on.
            if (segment.b == segment.c) {
                val next = segment.a()
                buffer.i = next
                f9.v_2.a(segment)
                currentSegment = next
            }
        }
    }
    
    override fun j(byteBuffer: ByteBuffer) {
        throw UnsupportedOperationException()
    }
    
    override fun m(destination: ByteArray, destinationOffset: Int, length: Int) {
        var remaining = length
        var offset = destinationOffset
        // read can return fewer bytes than asked, so the loop repeats. Example: length 8 read as 5
        // then 3 ends with offset advanced by 8.
        while (remaining > 0) {
            val read = buffer.read(destination, offset, remaining)
            if (read == -1) {
                throw IndexOutOfBoundsException("EOF trying to read $remaining bytes")
            } else {
                remaining -= read
                offset += read
            }
        }
    }
    
    override fun o(): Int {
        return try {
            // Masking with 255 keeps the result in 0 to 255, so a byte of -1 gives 255.
            buffer.j().toInt() and 255
        } catch (e: EOFException) {
            throw IndexOutOfBoundsException(e.message)
        }
    }
    
    override fun p(): Int {
        // buffer.j is narrowed to Int with toInt().
        return buffer.j.toInt()
    }
    
    override fun t(byteCount: Int) {
        try {
            buffer.u(byteCount.toLong())
        } catch (e: EOFException) {
            throw IndexOutOfBoundsException(e.message)
        }
    }
}
