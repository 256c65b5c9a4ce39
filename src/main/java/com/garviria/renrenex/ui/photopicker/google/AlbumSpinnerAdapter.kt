/*
 * Feeds a spinner of Google Photos albums and draws both the closed selection and the dropdown
 * rows through one shared method that differs only in layout. Each row shows the album title and a
 * cover, where the id "fake_album_all_photos" gets a bundled icon and any other album has its
 * cover URL loaded with Glide. setAlbums swaps the whole list through ArrayAdapter's own storage.
 */
package com.garviria.renrenex.ui.photopicker.google

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.garviria.renrenex.google_beta.R
import com.garviria.renrenex.google_beta.R.id as ViewIds
import googlephotos.model.GooglePhotoAlbum

class AlbumSpinnerAdapter constructor(
    context: Context,
    albums: List<GooglePhotoAlbum>
) : ArrayAdapter<GooglePhotoAlbum?>(context, R.layout.spinner_album_item, ViewIds.textview_album_title, albums) {
    private val inflater: LayoutInflater = LayoutInflater.from(context)

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        return getAlbumView(position, convertView, parent, R.layout.spinner_dropdown_album_item)
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        return getAlbumView(position, convertView, parent, R.layout.spinner_album_item)
    }

    private fun getAlbumView(position: Int, convertView: View?, parent: ViewGroup, layoutId: Int): View {
        var convertView = convertView
        // A recycled row is reused as it is; layoutId only matters when a new view has to be
        // inflated.
        if (convertView == null) {
            convertView = inflater.inflate(layoutId, parent, false)
        }
        val imageView = convertView?.findViewById(ViewIds.imageview_album_cover) as ImageView
        val album: GooglePhotoAlbum? = getItem(position)
        // A null item leaves a recycled row's previous cover and title in place.
        album?.let {
            when {
                album.albumId.equals("fake_album_all_photos") -> {
                    imageView.setImageResource(R.drawable.icon_google_photo)
                }
                else -> {
                    Glide
                            .with(context)
                            .load(album.coverPhotoBaseUrl)
                            .into(imageView)
                }
            }
            val textView = convertView?.findViewById(ViewIds.textview_album_title) as TextView
            textView.text = album.title
        }
        return convertView!!
    }

    /**
     * Inside apply, clear and addAll resolve to this ArrayAdapter because Context declares
     * neither; by default ArrayAdapter notifies its observers after each call.
     */
    fun setAlbums(albums: List<GooglePhotoAlbum>) {
        // Replace the current albums with the given ones
        context
                .apply { clear() }
                .apply { addAll(albums) }
    }
}
