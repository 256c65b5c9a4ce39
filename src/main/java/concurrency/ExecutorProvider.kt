package concurrency

/**
 * A holder of the app's executors (main thread, disk IO, network IO, undo/redo work).
 */
interface ExecutorProvider
