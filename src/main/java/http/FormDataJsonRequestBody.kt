package http

import com.google.gson.Gson
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * A multipart/form-data body whose one part, "data", is [fields] written as JSON by [gson].
 */
fun createFormDataJsonRequestBody(fields: Map<String, Any>, gson: Gson): RequestBody =
    MultipartBody.Builder()
        .setType(MultipartBody.FORM)
        .addFormDataPart("data", null, gson.toJson(fields).toRequestBody("application/json".toMediaType()))
        .build()
