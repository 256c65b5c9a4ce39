/*
 * A picker entry whose createView builds its controls and whose state reads them back.
 */
package k8

import android.content.Context
import android.view.View
import app.layoutpicker.DecoratorUiModel
import app.layoutpicker.GeneratorUiModel
import he.ItemState

interface LayoutItem {
    val state: ItemState<GeneratorUiModel, DecoratorUiModel>
    fun createView(context: Context): View
}
