package com.garviria.renrenex.util

import com.garviria.renrenex.model.gson.FbAlbum
import com.garviria.renrenex.model.gson.FbPhoto
import org.json.JSONObject

/**
 * Reads the items of one page of a Facebook Graph API list (its "data" array).
 */
object FbJsonParser {

    /**
     * An album's photos, asked with fields=images: the Graph lists each photo's images largest
     * first, so the first is the source (and gives the size) and the last the thumbnail.
     */
    fun parse(json: String): List<FbPhoto> = items(json).map { photo ->
        val images = photo.getJSONArray("images")
        val largest = images.getJSONObject(0)
        val smallest = images.getJSONObject(images.length() - 1)
        FbPhoto(largest.getString("source"), smallest.getString("source"), largest.getInt("width"), largest.getInt("height"))
    }

    /**
     * A user's albums, asked with fields=id,name,count,picture.
     */
    fun parseAlbums(json: String): List<FbAlbum> = items(json).map { album ->
        val cover = album.optJSONObject("picture")?.optJSONObject("data")?.optString("url")
        FbAlbum(album.getString("id"), album.optString("name"), album.optInt("count"), cover)
    }

    private fun items(json: String): List<JSONObject> {
        val data = JSONObject(json).optJSONArray("data") ?: return emptyList()
        return (0 until data.length()).map { data.getJSONObject(it) }
    }
}
