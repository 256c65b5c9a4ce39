package com.garviria.renrenex.util

/**
 * Names of the background tasks that are counted while they run.
 */
enum class TaskTag {
    COLLAGE_SAVE,
    REFRESH_ACCOUNT_STATE,
}
