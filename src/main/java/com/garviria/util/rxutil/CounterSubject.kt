package com.garviria.util.rxutil

/**
 * A thread-safe value subject where the value is an integer
 * whenever updating values, the thread will pause until that
 * transaction is complete.
 *
 * This will be useful in case there are multiple threads attempting to
 * increment / decrement this value.
 */
class CounterSubject(defaultValue: Int = 0) : ValueSubject<Int>(defaultValue) {
    /**
     * Makes the read-modify-write in decrement and incrementIf atomic with each other. Plain
     * setValue and update bypass this lock.
     */
    private val lock = Any()

    fun decrement() {
        synchronized(lock) {
            // Nothing stops the count going below zero.
            setValue(value - 1)
        }
    }

    fun incrementIf(condition: () -> Boolean) {
        synchronized(lock) {
            // The condition runs under the lock, so the check and the increment cannot interleave.
            if (condition()) {
                setValue(value + 1)
            }
        }
    }
}
