/*
 * Shows Facebook albums in a RecyclerView, each row with a cover image, name and photo count, and
 * reports a row tap to the listener as that album's id. Callers fill the list through addAlbums,
 * which appends and notifies only the new range. They can also use setAlbums, which replaces
 * everything and redraws all rows. Cover images load through Glide with a placeholder color and a
 * fallback drawable on error.
 */
package com.garviria.renrenex.ui.photopicker.facebook

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.garviria.renrenex.google_beta.R
import com.garviria.renrenex.model.gson.FbAlbum

class FbAlbumAdapter(
    private val context: Context,

    private val listener: FbAlbumClickListener
) : RecyclerView.Adapter<FbAlbumAdapter.AlbumViewHolder>() {
    interface FbAlbumClickListener {
        fun onAlbumClick(albumId: String)
    }

    /**
     * Backing list owned by the adapter. Both mutators copy into it, so later changes to a
     * caller's list do not reach the adapter.
     */
    private val albums = ArrayList<FbAlbum>()

    fun addAlbums(albums: List<FbAlbum>) {
        // The size is read before addAll so the notified range starts at the first new row. For
        // example, with 10 albums and 5 added, rows 10 through 14 are announced.
        val lastIndex = this.albums.size
        this.albums.addAll(albums)
        notifyItemRangeInserted(lastIndex, albums.size)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AlbumViewHolder {
        val v =
            LayoutInflater.from(parent.context).inflate(R.layout.album_item, parent, false)
        return AlbumViewHolder(v)
    }

    override fun onBindViewHolder(holder: AlbumViewHolder, position: Int) {
        val album = albums[position]
        // The count text is the number, a space, then the localized photos string, so a count of
        // 12 yields 12 followed by the resource text.
        val countText = "" + album.count + " " + context.getString(R.string.photos)
        holder.titleView.text = album.name
        holder.countView.setVisibility(View.VISIBLE)
        holder.countView.setText(countText)
        // The click listener is set on every bind because holders are reused, so each listener
        // must capture the album at this position.
        holder.itemView.setOnClickListener { v: View? ->
            handleAlbumClick(
                album,
                v
            )
        }
        val coverUrl = album.coverPhotoUrl
        // Loading into the recycled ImageView replaces any earlier Glide request for that view, so
        // a reused row does not show another album's cover.
        Glide.with(context)
            .load(coverUrl)
            .apply(
                RequestOptions.placeholderOf(R.color.mono_br90)
                    .error(R.drawable.ic_default_photo_small)
            )
            .into(holder.coverView)
    }

    override fun getItemCount(): Int {
        return albums.size
    }

    private fun handleAlbumClick(album: FbAlbum, view: View?) {
        listener.onAlbumClick(album.id)
    }

    inner class AlbumViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val coverView: ImageView
        val titleView: TextView
        val countView: TextView

        init {
            coverView = itemView.findViewById(R.id.imageview_cover)
            titleView = itemView.findViewById(R.id.textview_album_title)
            countView = itemView.findViewById(R.id.textview_album_count)
        }
    }

    /**
     * A full replacement, so every row is notified at once instead of computing which ones
     * changed.
     */
    @SuppressLint("NotifyDataSetChanged")
    fun setAlbums(albums: List<FbAlbum>) {
        this.albums.clear()
        this.albums.addAll(albums)
        notifyDataSetChanged()
    }
}
