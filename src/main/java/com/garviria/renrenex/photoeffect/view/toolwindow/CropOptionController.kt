/*
 * Holds a CropAdapter bound to the click callback and a horizontal, non-reversed
 * LinearLayoutManager, so that one instance can back a RecyclerView across recompositions.
 */
package com.garviria.renrenex.photoeffect.view.toolwindow

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import com.garviria.renrenex.photoeffect.view.CropAdapter

internal class CropOptionController(
    private val context: Context,
    onOptionClicked: (Int) -> Unit
) {
    val adapter: CropAdapter = CropAdapter(onOptionClicked)
    val layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
}
