/*
 * Shows a fixed list of template image components. Each row is a TemplateViewHolder built with the
 * adapter's card id, VIP flag, Glide RequestManager and listener, and bound to the component at
 * its position.
 */
package com.garviria.renrenex.startfeed.view

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.RequestManager
import com.garviria.renrenex.startfeed.StartFeedLayouts
import app.feed.FeedComponent

class TemplateAdapter(
    private val requestManager: RequestManager,
    private val templates: List<FeedComponent.ImageComponent>,
    private val cardId: String,
    private val isVipUser: Boolean,
    private var listener: HomeFeedEpoxyController.FeedEventListener?,
) : RecyclerView.Adapter<TemplateViewHolder>() {
    override fun onBindViewHolder(holder: TemplateViewHolder, position: Int) {
        holder.bind(templates[position])
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int,
    ): TemplateViewHolder {
        val view =
            LayoutInflater.from(parent.context)
                .inflate(StartFeedLayouts.templateItem, parent, false)
        return TemplateViewHolder(view, cardId, isVipUser, requestManager, listener)
    }

    override fun onViewRecycled(holder: TemplateViewHolder) {
        // Clears the holder's Glide request, so a recycled row doesn't later receive an image
        // meant for its old position.
        holder.unbind()
    }

    override fun getItemCount(): Int = templates.size
}
