/*
 * DataHolder specialisation that wraps a raw byte array as its data.
 */
package com.garviria.renrenex.common.model

class ByteHolder(data: ByteArray): DataHolder<ByteArray>(data)
