/*
 * Picker view that shows a scrap widget through Jetpack Compose inside a ConstraintLayout.
 * Inflating the layout attaches it to this view and yields the ComposeView. Each setWidget call
 * replaces the Compose content with that widget wrapped in the app theme. pixelSize emits one
 * fixed dimension and then completes.
 */
package com.garviria.renrenex.view.picker.slot

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.compose.ui.platform.ComposeView
import androidx.constraintlayout.widget.ConstraintLayout
import io.reactivex.Observable
import picker.WidgetPickerView
import scrap.ScrapWidget
import scrappicker.ScrapWrapper
import com.garviria.renrenex.theme.AppTheme
import widget.Widget

class SlotScrapPickerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr),
    WidgetPickerView {
    override val pixelSize: Observable<Int> =
        Observable.just(resources.getDimensionPixelSize(2131166168))

    private val composeView: ComposeView = View
        .inflate(context, 2131558890, this)
        .findViewById(R.id.compose_view)

    override fun setWidget(widget: Widget) {
        // Throws IllegalArgumentException for any Widget that is not a ScrapWidget, before any
        // content is set.
        require(widget is ScrapWidget)
        composeView.setContent {
            AppTheme {
                ScrapWrapper(widget = widget)
            }
        }
    }

    /**
     * Showing and hiding need no extra work here.
     */
    override fun onShow() {}
    override fun onHide() {}
}
