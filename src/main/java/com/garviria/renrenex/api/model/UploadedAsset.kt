/*
 * Gson-mapped record of an uploaded asset, with id, key, name and url taken from the JSON keys of
 * the same names.
 */
package com.garviria.renrenex.api.model

import com.google.gson.annotations.SerializedName

data class UploadedAsset(
  @SerializedName("id")
  var id: String,
  @SerializedName("key")
  var key: String,
  @SerializedName("name")
  var name: String,
  @SerializedName("url")
  var url: String
)
