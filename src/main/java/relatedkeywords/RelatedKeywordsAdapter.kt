/*
 * Shows an array of keyword strings as RecyclerView rows, inflating one item_search_item view per
 * keyword. Each click calls the callback with that row's position and text.
 */
package relatedkeywords

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.garviria.renrenex.google_beta.R

/**
 * The row of related keywords above the web search results; a tap reports the row's position and
 * keyword.
 */
class RelatedKeywordsAdapter(
    context: Context?,
    private val onKeywordClick: (Int, String) -> Unit
) : RecyclerView.Adapter<RelatedKeywordsAdapter.KeywordHolder>() {

    private val inflater = LayoutInflater.from(context)
    /**
     * Starts empty, so no rows show until setKeywords runs.
     */
    private var keywords = emptyArray<String>()

    fun setKeywords(keywords: Array<String>) {
        // Keeps the given array as it is. notifyDataSetChanged rebinds every row, since no
        // per-item diff is computed.
        this.keywords = keywords
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = keywords.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): KeywordHolder =
        KeywordHolder(inflater.inflate(R.layout.item_search_item, parent, false))

    override fun onBindViewHolder(holder: KeywordHolder, position: Int) {
        val keyword = keywords[position]
        holder.text.text = keyword
        // Position and keyword are captured when the row is bound. A rebind after setKeywords
        // installs a fresh listener with the new values.
        holder.itemView.setOnClickListener { onKeywordClick(position, keyword) }
    }

    class KeywordHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val text: TextView = itemView.findViewById(R.id.search_term)
    }
}
