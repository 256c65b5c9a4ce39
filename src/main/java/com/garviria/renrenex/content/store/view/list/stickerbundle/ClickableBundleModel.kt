/*
 * Epoxy list item whose only behaviour is to forward taps on its click_area view to the
 * clickListener attribute; the holder looks that view up once in bindView, and bind and unbind
 * attach and detach the listener.
 */
package com.garviria.renrenex.content.store.view.list.stickerbundle

import android.view.View
import com.airbnb.epoxy.EpoxyAttribute
import com.airbnb.epoxy.EpoxyHolder
import com.airbnb.epoxy.EpoxyModelClass
import com.airbnb.epoxy.EpoxyModelWithHolder
import res.LayoutIds
import res.ViewIds

@EpoxyModelClass(layout = LayoutIds.item_clickable_bundle)
abstract class ClickableBundleModel: EpoxyModelWithHolder<ClickableBundleModel.ClickableBundleHolder>() {

  @EpoxyAttribute
  @JvmField
  var clickListener: View.OnClickListener? = null

  override fun bind(holder: ClickableBundleHolder) = with(holder) {
    view!!.setOnClickListener(clickListener)
  }

  override fun unbind(holder: ClickableBundleHolder) {
    // Detaching on unbind keeps a recycled view from firing the listener of the model it showed
    // before.
    holder.view!!.setOnClickListener(null)
  }

  override fun getDefaultLayout(): Int = LayoutIds.item_clickable_bundle

  class ClickableBundleHolder : EpoxyHolder() {
    var view: View? = null
      private set
    override fun bindView(itemView: View) {
      view = itemView.findViewById<View?>(ViewIds.click_area)
    }
  }
}
