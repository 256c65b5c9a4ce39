/*
 * Exposes the editor's current messages as an observable set.
 */
package com.garviria.renrenex.editor.protocol

import com.garviria.util.rxutil.ObservableSet

interface StateProvider {
    val state: ObservableSet<EditorMessage>
}
