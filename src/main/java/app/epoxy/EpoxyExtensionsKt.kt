package app.epoxy

import com.airbnb.epoxy.h0_2

/**
 * Returns the receiver so calls can be chained.
 */
fun h0_2.applyDefaults(): h0_2 {
    x(m())

    return this
}
