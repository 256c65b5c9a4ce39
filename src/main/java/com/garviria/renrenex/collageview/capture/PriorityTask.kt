/*
 * Orders payloads queued in PrioritizedRequestQueue. A lower priority number sorts first, and
 * within equal priority the earlier-created task sorts first. Equality and hashing use all four
 * fields, so tasks with equal payload and id but different createTime are distinct.
 */
package com.garviria.renrenex.collageview.capture

/**
 * For prioritize task that modeled in [PrioritizedRequestQueue]
 *
 * Ordered by priority, then by creation time.
 */
class PriorityTask<T>(
    val payload: T,
    val priority: Int,
    val id: String,
    private val createTime: Long = System.currentTimeMillis(),
) : Comparable<PriorityTask<T>> {

    /**
     * Example: priorities 1 and 3 give -2, so 1 sorts first. Equal priorities created at 5 ms and
     * 8 ms give -3, so the older one sorts first.
     */
    override fun compareTo(other: PriorityTask<T>): Int =
        when (priority) {
            other.priority -> (createTime - other.createTime).toInt()
            else -> priority - other.priority
        }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other !is PriorityTask<*>) return false

        val otherTask = other

        if (payload != otherTask.payload) {
            return false
        }

        if (priority != otherTask.priority) {
            return false
        }

        if (id != otherTask.id) {
            return false
        }

        if (createTime != otherTask.createTime) {
            return false
        }

        return true
    }

    override fun hashCode(): Int {
        // A null payload contributes 0, and each later field is folded in with the usual 31
        // multiplier.
        var result = payload?.hashCode() ?: 0
        result = 31 * result + priority.hashCode()
        result = 31 * result + id.hashCode()
        result = 31 * result + createTime.hashCode()
        return result
    }

    override fun toString(): String {
        return "PriorityTask(payload=$payload, priority=$priority, id=$id, createTime=$createTime)"
    }
}
