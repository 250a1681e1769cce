/*
 * Stand-in for the WireGuard library's Key (the library is not served here): a 32-byte Curve25519
 * key, read and written in base64 as WireGuard configs hold it.
 */
package com.wireguard.crypto

import java.math.BigInteger
import java.util.Base64

/**
 * Unlike the library's Key, byte access and key generation are internal here, and there is no hex
 * form.
 */
class Key private constructor(private val bytes: ByteArray) {
    fun toBase64(): String = Base64.getEncoder().encodeToString(bytes)

    internal fun bytes(): ByteArray = bytes.copyOf()

    override fun equals(other: Any?): Boolean = other is Key && other.bytes.contentEquals(bytes)

    override fun hashCode(): Int = bytes.contentHashCode()

    companion object {
        fun fromBase64(value: String): Key {
            val bytes = Base64.getDecoder().decode(value)
            // A wrong length, or text that is not base64, throws IllegalArgumentException here;
            // the WireGuard library throws its KeyFormatException instead.
            require(bytes.size == 32) { "A key is 32 bytes" }
            return Key(bytes)
        }

        internal fun of(bytes: ByteArray): Key = Key(bytes.copyOf())

        /** A new private key: 32 random bytes, clamped as X25519 requires. */
        internal fun generatePrivateKey(): Key {
            val bytes = ByteArray(32).also { java.security.SecureRandom().nextBytes(it) }
            bytes[0] = (bytes[0].toInt() and 248).toByte()
            bytes[31] = ((bytes[31].toInt() and 127) or 64).toByte()
            return Key(bytes)
        }

        /** The public key: X25519 of the private key with the base point u = 9 (RFC 7748). */
        internal fun generatePublicKey(privateKey: Key): Key = Key(x25519(privateKey.bytes, 9))

        private val P = BigInteger.ONE.shiftLeft(255).subtract(BigInteger.valueOf(19))
        private val A24 = BigInteger.valueOf(121665)

        private fun x25519(scalar: ByteArray, u: Int): ByteArray {
            val k = scalar.copyOf()
            k[0] = (k[0].toInt() and 248).toByte()
            k[31] = ((k[31].toInt() and 127) or 64).toByte()
            val x1 = BigInteger.valueOf(u.toLong())
            var x2 = BigInteger.ONE
            var z2 = BigInteger.ZERO
            var x3 = x1
            var z3 = BigInteger.ONE
            var swap = 0
            for (t in 254 downTo 0) {
                val bit = (k[t / 8].toInt() shr (t % 8)) and 1
                if ((swap xor bit) == 1) {
                    x2 = x3.also { x3 = x2 }
                    z2 = z3.also { z3 = z2 }
                }
                swap = bit
                val a = x2.add(z2).mod(P)
                val aa = a.multiply(a).mod(P)
                val b = x2.subtract(z2).mod(P)
                val bb = b.multiply(b).mod(P)
                val e = aa.subtract(bb).mod(P)
                val c = x3.add(z3).mod(P)
                val d = x3.subtract(z3).mod(P)
                val da = d.multiply(a).mod(P)
                val cb = c.multiply(b).mod(P)
                x3 = da.add(cb).pow(2).mod(P)
                z3 = x1.multiply(da.subtract(cb).pow(2)).mod(P)
                x2 = aa.multiply(bb).mod(P)
                z2 = e.multiply(aa.add(A24.multiply(e))).mod(P)
            }
            if (swap == 1) {
                x2 = x3
                z2 = z3
            }
            val result = x2.multiply(z2.modPow(P.subtract(BigInteger.TWO), P)).mod(P)
            val big = result.toByteArray().reversedArray()
            return ByteArray(32) { i -> if (i < big.size) big[i] else 0 }
        }
    }
}
