/*
 * Contract for rebuilding a CollageCommand from keyed properties via PropertyReader.
 */
package com.garviria.renrenex.editor.protocol

interface CommandDeserializer {
    fun deserialize(reader: PropertyReader): CollageCommand
}
