package com.garviria.util.task

/**
 * An AppStartTask that runs every time.
 */
abstract class TransientTask : AppStartTask() {

    /**
     * Nothing is persisted, so shouldRun stays true and every run() executes again.
     */
    override fun markDone() {
        // no-op
    }

    override fun shouldRun(): Boolean = true
}
