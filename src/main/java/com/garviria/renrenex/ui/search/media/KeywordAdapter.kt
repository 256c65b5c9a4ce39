/*
 * Shows keyword strings in a RecyclerView, one inflated row per string, and passes the string of a
 * tapped row to an optional listener. addKeywords and clear change the list without notifying the
 * adapter, so callers must call a notify method afterwards for the rows to update.
 */
package com.garviria.renrenex.ui.search.media

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.garviria.renrenex.google_beta.R

class KeywordAdapter(private val listener: OnKeywordListener?) :
    RecyclerView.Adapter<KeywordAdapter.KeywordViewHolder>() {

    private var keywords = ArrayList<String>()

    fun addKeywords(items: Collection<String>) {
        keywords.addAll(items)
    }

    fun clear() {
        keywords.clear()
    }

    override fun onBindViewHolder(holder: KeywordViewHolder, position: Int) {
        val keyword = keywords[position]
        holder.textView?.text = keyword
        // The click listener is set again on every bind, so a recycled row reports the keyword it
        // now shows and not its previous one.
        holder.itemView.setOnClickListener {
            handleKeywordClick(keyword)
        }
    }

    override fun getItemCount(): Int {
        return keywords.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): KeywordViewHolder {
        val root = LayoutInflater.from(parent.context).inflate(R.layout.item_search_item, parent, false)
        return KeywordViewHolder(root!!)
    }

    private fun handleKeywordClick(keyword: String) {
        // With a null listener a tap does nothing.
        listener?.onKeywordSelected(keyword)
    }

    interface OnKeywordListener {
        fun onKeywordSelected(keyword: String)
    }

    class KeywordViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val textView: TextView? = itemView.findViewById<TextView>(R.id.search_term)
    }

}
