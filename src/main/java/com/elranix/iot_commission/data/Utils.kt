/*
 * Helper extensions for text fields, hashing, Base64 decoding and fixed-layout binary packing.
 * Writers append at the ByteBuffer's current position and return the buffer so calls can chain.
 * Readers take an absolute index and leave the position alone. Multi-byte values follow the
 * buffer's own order(), so the code that writes data and the code that reads it back must set the
 * same order.
 */
package com.elranix.iot_commission.data

import android.text.Editable
import android.util.Base64

import java.math.BigInteger
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.security.MessageDigest

class Utils {
    companion object {
        fun String.toEditable(): Editable {
            return Editable.Factory.getInstance().newEditable(this)
        }

        /**
         * Returns the MD5 of the string's UTF-8 bytes as lowercase hex. BigInteger drops leading
         * zero bits, so a digest starting with 0x0A prints as 31 digits, and the loop pads it back
         * to 32.
         */
        fun md5(input: String): String {
            val md = MessageDigest.getInstance("MD5")
            val bytes = input.toByteArray()
            val digest = md.digest(bytes)
            val bigInt = BigInteger(1, digest)
            var hex = bigInt.toString(16)
            while (hex.length < 32) {
                hex = "0$hex"
            }

            return hex
        }

        fun String.decodeBase64ToString(): String {
            val data = Base64.decode(this, Base64.DEFAULT)
            return String(data)
        }

        fun String.decodeBase64ToByteArray(): ByteArray {
            val data = Base64.decode(this, Base64.DEFAULT)
            return data
        }

        fun String.decodeBase64ToByteList(): List<Byte> {
            val data = Base64.decode(this, Base64.DEFAULT).toMutableList()
            return data
        }

        /**
         * Writes at most size of the string's UTF-8 bytes, then zero bytes until size bytes have
         * been written in total.
         */
        fun ByteBuffer.put(string: String, size: Int): ByteBuffer {
            val stringBytes = string.toByteArray()
            // When the string is longer than size, padding is negative and no zeros follow, e.g.
            // "abcdef" with size 4 writes only "abcd" with no terminator.
            val padding = size - stringBytes.size

            this.put(stringBytes, 0, minOf(stringBytes.size, size))
            for (i in 0 until padding) {
                this.put(0)
            }

            return this
        }

        /**
         * Only the low 16 bits are written; 0x1234 goes out as 34 12 in little-endian order and as
         * 12 34 in big-endian order.
         */
        fun ByteBuffer.putUInt16(uInt16: UInt): ByteBuffer {
            if (this.order() == ByteOrder.LITTLE_ENDIAN) {
                this.put((uInt16 and 0xFFu).toByte())
                this.put(((uInt16 shr 8) and 0xFFu).toByte())
            } else {
                this.put(((uInt16 shr 8) and 0xFFu).toByte())
                this.put((uInt16 and 0xFFu).toByte())
            }

            return this
        }

        /**
         * Writes all four bytes, e.g. 0x01020304 as 04 03 02 01 in little-endian order or 01 02 03
         * 04 in big-endian order.
         */
        fun ByteBuffer.put(uInt: UInt): ByteBuffer {
            if (this.order() == ByteOrder.LITTLE_ENDIAN) {
                this.put((uInt and 0xFFu).toByte())
                this.put(((uInt shr 8) and 0xFFu).toByte())
                this.put(((uInt shr 16) and 0xFFu).toByte())
                this.put(((uInt shr 24) and 0xFFu).toByte())
            } else {
                this.put(((uInt shr 24) and 0xFFu).toByte())
                this.put(((uInt shr 16) and 0xFFu).toByte())
                this.put(((uInt shr 8) and 0xFFu).toByte())
                this.put((uInt and 0xFFu).toByte())
            }

            return this
        }

        /**
         * Reads four bytes at index without moving the position; the infix calls and and shl run
         * left to right, so each byte is masked to 8 bits before it is shifted.
         */
        fun ByteBuffer.getUInt(index: Int): UInt {
            return if (this.order() == ByteOrder.LITTLE_ENDIAN) {
                ( this[index + 3].toUInt() and 0xFFu shl 24) or
                        ( this[index + 2].toUInt() and 0xFFu shl 16) or
                        ( this[index + 1].toUInt() and 0xFFu shl 8) or
                        ( this[index + 0].toUInt() and 0xFFu)
            } else {
                ( this[index + 0].toUInt() and 0xFFu shl 24) or
                        ( this[index + 1].toUInt() and 0xFFu shl 16) or
                        ( this[index + 2].toUInt() and 0xFFu shl 8) or
                        ( this[index + 3].toUInt() and 0xFFu)
            }
        }

        // Reads the low 16 bits of the 32-bit value stored at index.
        fun ByteBuffer.getUInt16(index: Int): UInt {
            return if (this.order() == ByteOrder.LITTLE_ENDIAN) {
                ( this[index + 1].toUInt() and 0xFFu shl 8) or
                        ( this[index + 0].toUInt() and 0xFFu)
            } else {
                ( this[index + 2].toUInt() and 0xFFu shl 8) or
                        ( this[index + 3].toUInt() and 0xFFu)
            }
        }

        /**
         * A single byte has no byte order, so the buffer's order is ignored.
         */
        fun ByteBuffer.getUInt8(index: Int): UByte {
            return (this[index + 0].toUInt() and 0xFFu).toUByte()

        }

        /**
         * Copies length bytes starting at index; reading past the limit throws.
         */
        fun ByteBuffer.getByteList(index: Int, length: Int): List<Byte> {
            val list: MutableList<Byte> = mutableListOf()

            for (i in 0 until length) {
                list.add(this[index + i])
            }

            return list.toList()
        }

        /**
         * Counts bytes up to the first zero or maxLength, then decodes that many bytes from the
         * backing array as UTF-8; e.g. 'a','b',0 with maxLength 8 gives "ab". Needs an
         * array-backed buffer, since array() is read.
         */
        fun ByteBuffer.getCStringAtIndex(index: Int, maxLength: Int): String {
            var length = 0

            for (i in 0 until maxLength) {
                if (this[index + i].toInt() == 0) {
                    break;
                }

                length += 1
            }

            return ByteBuffer.allocate(length).put(this.array(), index, length).array().decodeToString()
        }

        /**
         * Builds a hex dump that starts a new line every 8 bytes, labelled with the index plus
         * offset; 10 bytes at offset 16 give rows "0x10:" and "0x18:".
         */
        fun ByteArray.toFormattedString(offset: Int = 0): String {
            val buffer = StringBuilder()
            for ((i, b) in this.withIndex()) {
                if (i % 8 == 0)
                    buffer.append(String.format("\n0x%02X: ", i + offset))
                buffer.append(String.format(" %02X", b))
            }
            return buffer.toString()
        }
    }
}
