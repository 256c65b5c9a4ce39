package app.epoxy

import com.airbnb.epoxy.SimpleEpoxyModel

/**
 * Returns the receiver so calls can be chained.
 */
fun SimpleEpoxyModel.applyDefaults(): SimpleEpoxyModel {
    // A controller refuses models without an id; the layout id serves as one.
    id(layout.toLong())

    return this
}
