/*
 * Pages through a Facebook album's photos with the Graph API and publishes each page to observers
 * as a Resource. loadMore starts a lifecycle-bound coroutine that runs fetchPhotos on the default
 * dispatcher. Each fetch requests up to 25 images after the stored cursor, maps them to ImageInfo
 * and posts them together with the next cursor. Graph errors become thrown exceptions, which
 * ErrorHandler catches to clear the cursor and post Resource.Error. The next loadMore after that
 * restarts from the first page.
 */
package com.garviria.renrenex.ui.photopicker.facebook.photos

import android.os.Bundle
import android.text.TextUtils
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.util.ErrorPolicy
import app.util.launchInLifecycle
import com.garviria.renrenex.model.ImageInfo
import com.garviria.renrenex.util.FbJsonParser
import com.facebook.AccessToken
import com.facebook.FacebookRequestError
import com.facebook.GraphRequest
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

@Suppress("MoveVariableDeclarationIntoWhen")
class FBPhotoListViewModel constructor(
    albumId: String,
    private val defaultDispatcher: CoroutineDispatcher = Dispatchers.Default,
) : ViewModel() {
    private val photosPath = "$albumId/photos"

    // Paging cursor for the next page; empty means start from the first page
    private var afterCursor = ""

    /**
     * Each Success carries the page's images and the cursor for the next page. An empty list with
     * an empty cursor means no photos came back.
     */
    private val mutablePhotos = MutableLiveData<Resource<Pair<List<ImageInfo>, String>>>()
    val photos: LiveData<Resource<Pair<List<ImageInfo>, String>>>
        get() = mutablePhotos

    private val exceptionHandler = ErrorHandler(model = this)

    class FacebookReauthorizeException : Exception()

    sealed class Resource<out T> {
        data class Success<T>(val data: T) : Resource<T>()
        data class Error(val throwable: Throwable) : Resource<Nothing>()
    }

    fun loadMore() {
        launchInLifecycle(
            errorPolicy = ErrorPolicy.HandleWith(exceptionHandler),
            dispatcher = this.defaultDispatcher,
        ) {
            fetchPhotos()
        }
    }

    /**
     * withContext keeps the blocking executeAndWait call on the default dispatcher even if this is
     * called from another context.
     */
    private suspend fun fetchPhotos() : Unit = withContext(defaultDispatcher) {
        val parameters = Bundle()
        parameters.putString("fields", "images")
        parameters.putString("limit", "25")

        // With no cursor, the request starts at the first page.
        if (!TextUtils.isEmpty(afterCursor)) {
            parameters.putString("after", afterCursor)
        }

        val req = GraphRequest.newGraphPathRequest(
            AccessToken.getCurrentAccessToken(),
            photosPath,
            null
        )
        req.parameters = parameters

        val res = parseResponse(req)

        res?.let { json ->
            val photos = FbJsonParser.parse(json)

            // An empty page resets the cursor, so a further loadMore starts over from the first
            // page.
            if (photos.isEmpty()) {
                afterCursor = ""
                mutablePhotos.postValue(Resource.Success(Pair(listOf(), afterCursor)))
            } else {
                val model = photos.map {
                    ImageInfo.fromFbPhoto(it)
                }
                // Reads paging.cursors.after from the raw JSON. If any of those keys is missing,
                // the JSONException propagates to ErrorHandler.
                val paging = JSONObject(json).getJSONObject("paging")
                val cursors = paging.getJSONObject("cursors")
                afterCursor = cursors.getString("after")
                mutablePhotos.postValue(Resource.Success(Pair(model, afterCursor)))
            }
        }
    }

    /**
     * Blocks until the request finishes, then returns the raw body. handleGraphError always
     * throws, so any Graph error leaves this method as an exception.
     */
    private fun parseResponse(request: GraphRequest): String? {
        val response = request.executeAndWait()
        val error = response.error

        if (error != null) {
            handleGraphError(error)
            return null
        }

        // A missing raw body is treated as a failure, not as an empty page.
        return response.rawResponse ?: throw Exception("Empty response")
    }

    private fun handleGraphError(error: FacebookRequestError) {
        when (error.category) {
            // Login-recoverable errors become FacebookReauthorizeException. Any other category
            // throws the SDK's exception, or a generic one when the SDK gives none.
            FacebookRequestError.Category.LOGIN_RECOVERABLE -> throw FacebookReauthorizeException()
            else -> throw error.exception ?: throw Exception("Unknown error")
        }
    }

    // Resets paging and publishes the failure
    private class ErrorHandler(
        private val model: FBPhotoListViewModel,
    ) : AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {

        /**
         * Clearing the cursor means the next loadMore after a failure fetches from the first page
         * again.
         */
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            model.afterCursor = ""
            model.mutablePhotos.postValue(Resource.Error(exception))
        }
    }
}
