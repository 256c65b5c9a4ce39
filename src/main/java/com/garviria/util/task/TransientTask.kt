package com.garviria.util.task

/**
 * A Task2 that runs every time.
 */
abstract class TransientTask : Task2() {

    /**
     * Nothing is persisted, so shouldRun stays true and every run() executes again.
     */
    override fun markDone() {
        // no-op
    }

    override fun shouldRun(): Boolean = true
}
