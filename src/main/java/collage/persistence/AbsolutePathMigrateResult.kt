/*
 * Holds the counts from migrating absolute image paths across collages, plus per-collage results.
 * toReport() renders them as text: the summary block first, then every line each per-collage
 * result reports.
 */
package collage.persistence

data class AbsolutePathMigrateResult(
    val totalNumberOfCollages: Int,
    val numSuccessfulMigratedCollages: Int,
    val numFailedMigratedCollages: Int,
    val numTotalAbsolutePath: Int,
    val numSuccessfullyMigratedPath: Int,
    private val singleCollageMigrationResult: List<CollageMigrationResult>,
) {
    fun toReport(): String {
        // The summary's trailing blank template line survives trimIndent as a final line break, so
        // the first per-collage line starts on its own line.
        return summary() + singleCollageMigrationResult.flatMap { it.reportLines() }.joinToString("\n")
    }

    fun summary(): String {
        return """
            Total collages: $totalNumberOfCollages
            Migrated collages: $numSuccessfulMigratedCollages
            Failed collages: $numFailedMigratedCollages
            --
            Total images to migrate: $numTotalAbsolutePath
            Migrated images: $numSuccessfullyMigratedPath
            --
            
        """.trimIndent()
    }

    companion object {
        /**
         * Every count is zero and the list is empty, so toReport() returns only the summary.
         */
        fun newEmpty() = AbsolutePathMigrateResult(0, 0, 0, 0, 0, emptyList())
    }
}
