/*
 * Contract for saving Photo entities, fetching albums, and observing one album or all entities
 * through LoadMoreLiveData.
 */
package app.sync

import com.garviria.util.android.livedata.LoadMoreLiveData
import googlephotos.model.GooglePhotoAlbum
import io.reactivex.Completable
import io.reactivex.Single
import photos.Photo

interface PhotoDataSource {

    fun saveEntities(googlePhotoEntities: List<Photo>): Completable

    fun fetchAlbums(): Single<List<GooglePhotoAlbum>>

    fun observeAlbum(albumId: String): LoadMoreLiveData<Photo>

    fun observeEntities(): LoadMoreLiveData<Photo>
}
