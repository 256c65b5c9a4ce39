/*
 * Declares operations to attach a DrasaLorWidget and ResourcerManager, start a re-edit at an
 * index, reset, and destroy.
 */
package qa

import com.garviria.renrenex.editor.widget.DrasaLorWidget
import com.garviria.renrenex.image.elrodor.ResourcerManager

interface ReEditHandler {
    fun startReEdit(reEditIndex: Int)
    fun reset()
    fun attach(drasaLorWidget: DrasaLorWidget, resourcerManager: ResourcerManager)
    fun onDestroy()
}
