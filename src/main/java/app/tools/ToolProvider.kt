/*
 * Exposes the list of canvas sizes offered as tools.
 */
package app.tools

import com.garviria.renrenex.model.CanvasSize

interface ToolProvider {
    val tools: List<CanvasSize>
}
