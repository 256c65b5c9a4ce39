package com.garviria.renrenex

import concurrency.ExecutorProvider
import java.util.concurrent.Executor

/** Holds the app's executors for the main thread, disk IO, network IO and undo/redo work. */
class AppExecutors(
    mMainThread: Executor,
    mDiskIO: Executor,
    mNetworkIO: Executor,
    mUndoRedoIO: Executor
) : ExecutorProvider {

    private val mainThread: Executor = mMainThread
    private val diskIO: Executor = mDiskIO
    private val networkIO: Executor = mNetworkIO
    private val undoRedoIO: Executor = mUndoRedoIO
}
