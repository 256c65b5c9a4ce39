package com.garviria.util.rxutil

/**
 * A ValueSubject that only emits when a value is different from its current value
 */
class DistinctValueSubject<T>(defaultValue: T? = null) :
    ValueSubject<T>(defaultValue) {

    override fun setValue(value: T) {
        // Needs a current value: this.value throws if none was set, so give a default.
        if (value == this.value) {
            return
        }
        super.setValue(value)
    }
}
