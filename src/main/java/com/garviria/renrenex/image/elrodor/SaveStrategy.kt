/*
 * A two-way choice, passed into each CBImageRequest, of whether to save a backup.
 */
package com.garviria.renrenex.image.elrodor

enum class SaveStrategy {
    SaveBackup,
    DoNotSave
}
