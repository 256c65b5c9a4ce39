package com.garviria.renrenex.api.model

import ij.c_2

data class UploadedAsset(
  @c_2("id")
  var id: String,
  @c_2("key")
  var key: String,
  @c_2("name")
  var name: String,
  @c_2("url")
  var url: String
)
