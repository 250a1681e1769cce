/*
 * Walks a protobuf byte array field by field. Each call to next decodes a tag, then returns the
 * field's varint or a copy of its bytes, skips fixed-width values, and returns null at the end.
 */
package io.belvalio.taknet.mesh

internal class ProtoReader(private val data: ByteArray) {
    private var position = 0

    fun next(): ProtoField? {
        if (position >= data.size) return null
        val key = readVarint().toInt()
        // The tag packs the field number above three wire-type bits, so tag 0x12 gives field 2
        // with wire type 2.
        val number = key ushr 3
        val wireType = key and 0x07
        require(number > 0) { "Invalid protobuf field tag" }
        return when (wireType) {
            0 -> ProtoField(number, wireType, varint = readVarint())
            1 -> ProtoField(number, wireType).also { skip(8) }
            2 -> {
                val size = readVarint().toInt()
                require(size >= 0 && position + size <= data.size) { "Invalid protobuf field length" }
                ProtoField(number, wireType, bytes = data.copyOfRange(position, position + size))
                    .also { position += size }
            }
            5 -> ProtoField(number, wireType).also { skip(4) }
            else -> error("Unsupported protobuf wire type $wireType")
        }
    }

    private fun readVarint(): Long {
        var value = 0L
        // Each byte carries seven payload bits, lowest group first; after ten bytes without an end
        // bit the value is rejected.
        for (shift in 0 until 64 step 7) {
            require(position < data.size) { "Truncated protobuf varint" }
            val byte = data[position++].toInt() and 0xFF
            value = value or ((byte and 0x7F).toLong() shl shift)
            if ((byte and 0x80) == 0) return value
        }
        error("Malformed protobuf varint")
    }

    private fun skip(count: Int) {
        require(position + count <= data.size) { "Truncated protobuf field" }
        position += count
    }
}
