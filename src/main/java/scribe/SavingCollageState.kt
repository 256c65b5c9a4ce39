package scribe

import java.io.File

/**
 * Progress of one collage export: progress runs 0..100 and file is set once the export is done.
 */
data class SavingCollageState(
    val progress: Int,
    val file: File?
) {
    companion object {
        fun initial() = SavingCollageState(0, null)

        fun progress(progress: Int) = SavingCollageState(progress, null)

        fun done(file: File) = SavingCollageState(100, file)
    }
}
