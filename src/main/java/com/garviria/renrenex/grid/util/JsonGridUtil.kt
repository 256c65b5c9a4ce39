/*
 * Loads grid layouts from JSON: readFile returns the text of one resource file, and parse decodes
 * an array of JsonGrid and maps each entry to a Grid.
 */
package com.garviria.renrenex.grid.util

import com.garviria.renrenex.grid.model.Grid
import kotlinx.io.buffered
import kotlinx.io.files.Path
import kotlinx.io.files.SystemFileSystem
import kotlinx.io.readString
import kotlinx.serialization.json.Json

object JsonGridUtil{
    fun parse(jsonString:String): List<Grid>{
        val grids = Json.decodeFromString<Array<JsonGrid>>(jsonString)
        return grids.map { it.toGrid() }
    }

    fun readFile(): String {
        // A relative path resolves against the working directory, so the file is found only from
        // the project root.
        val path: Path = Path("src/commonMain/resources/addition_svg.json")
        val source = SystemFileSystem.source(path).buffered()
        try {
            return source.readString()
        } finally {
            source.close()
        }

    }

}
