package com.garviria.renrenex.editor.protocol

/**
 * Callback that scribes the given object, if any, into the writer.
 */
val callback: (writer: PropertyWriter, obj: Scribable?) -> Unit =
    { writer, obj -> obj?.scribe(writer) }
