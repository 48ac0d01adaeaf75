/*
 * Maps one value to another using the conversion that id selects. Even ids from 0 to 8 unpack a
 * Long into an n_2 of two floats, and the next odd id packs it back. Ids 10 and 11 copy four
 * fields between x0.c_2 and p_2, and 12 unwraps m_2. Ids 13 to 16 and 18 check the type or act,
 * then return Unit. Id 17 reads values from a scope, and any other id wraps an Int in K0_2. A
 * value of the wrong type throws ClassCastException.
 */
package app.animation.convert

import android.content.Context
import app.animation.convert.m_2
import app.animation.convert.n_2
import app.animation.convert.p_2
import z.K0_2

// Packed two-component values keep the first component in the high 32 bits
// and the second component in the low 32 bits.
class VectorConverter(private val id: Int) : (Any?) -> Any? {
    override fun invoke(value: Any?): Any? {
        when (id) {
            0 -> {
                // Decodes each half as raw float bits, so packed 0x3F80000040000000 yields 1.0f
                // and 2.0f; cases 2 and 4 do the same.
                val packed = (value as n1.g_2).a
                return n_2(
                    Float.fromBits((packed shr 32).toInt()),
                    Float.fromBits((packed and 0xffffffffL).toInt())
                )
            }

            1 -> {
                val vector = value as n_2
                // The mask stops sign extension: a negative second float has its top bit set, and
                // without the mask its toLong would fill the high 32 bits and overwrite the first
                // component.
                val packed = (vector.a.toRawBits().toLong() shl 32) or
                        (vector.b.toRawBits().toLong() and 0xffffffffL)
                return n1.g_2(packed)
            }

            2 -> {
                val packed = (value as x0.e_2).a
                return n_2(
                    Float.fromBits((packed shr 32).toInt()),
                    Float.fromBits((packed and 0xffffffffL).toInt())
                )
            }

            3 -> {
                val vector = value as n_2
                val packed = (vector.a.toRawBits().toLong() shl 32) or
                        (vector.b.toRawBits().toLong() and 0xffffffffL)
                return x0.e_2(packed)
            }

            4 -> {
                val packed = (value as x0.b_2).a
                return n_2(
                    Float.fromBits((packed shr 32).toInt()),
                    Float.fromBits((packed and 0xffffffffL).toInt())
                )
            }

            5 -> {
                val vector = value as n_2
                val packed = (vector.a.toRawBits().toLong() shl 32) or
                        (vector.b.toRawBits().toLong() and 0xffffffffL)
                return x0.b_2(packed)
            }

            6 -> {
                val packed = (value as n1.j_2).a
                // Here each half is a signed Int converted to Float rather than raw bits, so a low
                // half of 0xFFFFFFFF gives -1.0f.
                return n_2((packed shr 32).toInt().toFloat(), (packed and 0xffffffffL).toInt().toFloat())
            }

            7 -> {
                val vector = value as n_2
                // Math.round rounds half up, so 2.5f gives 3 and -2.5f gives -2; the mask again
                // keeps a negative second value out of the high half.
                val packed = (Math.round(vector.a).toLong() shl 32) or
                        (Math.round(vector.b).toLong() and 0xffffffffL)
                return n1.j_2(packed)
            }

            8 -> {
                val packed = (value as n1.l).a
                return n_2((packed shr 32).toInt().toFloat(), (packed and 0xffffffffL).toInt().toFloat())
            }

            9 -> {
                // Both components are rounded and clamped to be non-negative.
                val vector = value as n_2
                val roundedFirst = Math.round(vector.a)
                val first = if (roundedFirst < 0) 0 else roundedFirst
                val roundedSecond = Math.round(vector.b)
                val second = if (roundedSecond >= 0) roundedSecond else 0
                // For example, (-3.2, 4.6) becomes first 0 and second 5 before packing.
                return n1.l((second.toLong() and 0xffffffffL) or (first.toLong() shl 32))
            }

            10 -> {
                val rect = value as x0.c_2
                return p_2(rect.a, rect.b, rect.c, rect.d)
            }

            11 -> {
                val vector = value as p_2
                return x0.c_2(vector.a, vector.b, vector.c, vector.d)
            }

            12 -> {
                return (value as m_2).a
            }

            13 -> {
                value as Y0.z_2
                return Unit
            }

            14 -> {
                (value as R0.I_2).b()
                return Unit
            }

            15 -> {
                value as P0.b0_2
                return Unit
            }

            16 -> {
                value as Long
                return Unit
            }

            17 -> {
                val scope = value as b0.r0_2
                // Reads context, density and an optional configuration through the scope; without
                // a configuration the result is null and no z.v_2 is built.
                val context = b0.s_2.v(scope, S0.L_2.b) as Context
                val density = b0.s_2.v(scope, S0.k0_2.h) as n1.c_2
                val configuration = b0.s_2.v(scope, z.C0_2.a) as z.B0_2?
                return if (configuration == null) {
                    null
                } else {
                    z.v_2(context, density, configuration.a, configuration.b)
                }
            }

            18 -> {
                val receiver = value as Y0.z_2
                // Calls b on the receiver with two fixed constants, only for its effect.
                receiver.b(Y0.v_2.c, Y0.h_2.c)
                return Unit
            }

            else -> return K0_2(value as Int)
        }
    }
}
