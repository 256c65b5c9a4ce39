package com.garviria.renrenex.editor.widget

import com.garviria.util.rxutil.Opt

/**
 * A value that may be absent, as the editor's relays carry it.
 */
typealias OptionalValue<T> = Opt<T>
