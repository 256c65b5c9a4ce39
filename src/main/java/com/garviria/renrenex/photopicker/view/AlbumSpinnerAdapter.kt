/*
 * Uses the platform's stock spinner layouts and then overwrites each row's text with the album
 * title, so Album's own toString never shows.
 */
package com.garviria.renrenex.photopicker.view

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import com.garviria.renrenex.model.Album

/**
 * The device albums in the gallery tab's spinner, each shown by its title. setAlbums replaces the
 * whole list.
 */
class AlbumSpinnerAdapter(
    context: Context,
    albums: ArrayList<Album>
) : ArrayAdapter<Album>(context, android.R.layout.simple_spinner_item, albums) {

    init {
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
    }

    fun setAlbums(albums: ArrayList<Album>) {
        // By default, ArrayAdapter notifies the spinner after clear and again after addAll.
        clear()
        addAll(albums)
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View =
        showTitle(super.getView(position, convertView, parent), position)

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View =
        showTitle(super.getDropDownView(position, convertView, parent), position)

    private fun showTitle(view: View, position: Int): View {
        (view as TextView).text = getItem(position)?.title
        return view
    }
}
