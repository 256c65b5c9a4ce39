package com.garviria.renrenex.content.template.view.page

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.garviria.renrenex.google_beta.R
import com.garviria.renrenex.model.TemplateProject
import com.garviria.util.ScreenUtils

/**
 * The pages of a multi-page template, one card per page, each [itemScreenWidthPercentage] of the
 * screen wide. A tap on a page's image picks the template; a tap beside it closes the preview.
 */
class TemplatePageAdapter(
    private val listener: TemplatePageListener,
    private val itemScreenWidthPercentage: Float,
) : RecyclerView.Adapter<TemplatePageAdapter.PageHolder>() {

    interface TemplatePageListener {
        fun onItemClicked()
        fun onThumbnailClicked()
    }

    private var pages: List<TemplateProject.Page> = emptyList()

    fun setPages(pages: List<TemplateProject.Page>) {
        this.pages = pages
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = pages.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PageHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.grid_template_page_item, parent, false)
        view.layoutParams.width =
            (ScreenUtils.getScreenSize(parent.context).width * itemScreenWidthPercentage).toInt()
        return PageHolder(view)
    }

    override fun onBindViewHolder(holder: PageHolder, position: Int) {
        val page = pages[position]
        holder.itemView.setOnClickListener { listener.onItemClicked() }
        holder.image.setOnClickListener { listener.onThumbnailClicked() }
        // The animated thumbnail is shown where the page has one.
        Glide.with(holder.image)
            .load(page.animatedThumbnailUrl ?: page.imageMedium)
            .into(holder.image)
    }

    class PageHolder(view: View) : RecyclerView.ViewHolder(view) {
        val image: ImageView = view.findViewById(R.id.templatePageImage)
    }
}
