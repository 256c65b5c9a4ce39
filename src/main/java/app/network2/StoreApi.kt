/*
 * Declares Retrofit endpoints for the content store: sticker, background and font bundles, tags,
 * sticker search and a GraphQL query. The listing endpoints page with limit and offset and return
 * a Call that the caller must execute or enqueue, while the search returns an RxJava Single.
 * Listings scoped to a tag use the category list response type instead of the list with a total
 * count.
 */
package app.network2

import com.garviria.renrenex.api.model.dto.RestfulCategoryListResponse
import com.garviria.renrenex.api.model.dto.RestfulContentBundleResponse
import com.garviria.renrenex.api.model.dto.RestfulFontBundleResponse
import com.garviria.renrenex.api.model.dto.RestfulListResponseWithTotalCount
import com.garviria.renrenex.api.model.dto.RestfulSearchResponse
import com.garviria.renrenex.api.model.dto.RestfulTagResponse
import io.reactivex.Single
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface StoreApi {

    @GET("v2/sticker_bundles")
    fun getStickerBundles(
        @Query("country_code") countryCode: String,
        @Query("limit") limit: Int,
        @Query("offset") offset: Long
    ): Call<RestfulListResponseWithTotalCount<RestfulContentBundleResponse>>

    /**
     * The tag id fills the path segment; country, limit and offset are paged as in the unscoped
     * listing.
     */
    @GET("v2/tags/{id}/sticker_bundles")
    fun getTagStickerBundles(
        @Path("id") tagId: String,
        @Query("country_code") countryCode: String,
        @Query("limit") limit: Int,
        @Query("offset") offset: Long
    ): Call<RestfulCategoryListResponse<RestfulContentBundleResponse>>

    /**
     * limit caps how many stickers come back; unlike the listings, there is no offset.
     */
    @GET("v2/stickers")
    fun searchStickers(
        @Query("query") searchTerm: String,
        @Query("limit") querySize: Int
    ): Single<RestfulSearchResponse>

    @GET("v2/background_bundles")
    fun getBackgroundBundles(
        @Query("country_code") countryCode: String,
        @Query("limit") limit: Int,
        @Query("offset") offset: Long
    ): Call<RestfulListResponseWithTotalCount<RestfulContentBundleResponse>>

    @GET("v2/tags/{id}/background_bundles")
    fun getTagBackgroundBundles(
        @Path("id") tagId: String,
        @Query("country_code") countryCode: String,
        @Query("limit") limit: Int,
        @Query("offset") offset: Long
    ): Call<RestfulCategoryListResponse<RestfulContentBundleResponse>>

    /**
     * The single path segment takes either a bundle id or a font name, and Retrofit URL-encodes
     * it.
     */
    @GET("v2/font_bundles/{id_or_font_name}")
    fun getFontBundle(
        @Path("id_or_font_name") idOrFontName: String
    ): Call<RestfulFontBundleResponse>

    /**
     * taggable_type selects which kind of content the returned tags apply to.
     */
    @GET("v2/tags")
    fun getTags(
        @Query("taggable_type") taggableType: String,
        @Query("limit") limit: Int,
        @Query("offset") offset: Long
    ): Call<RestfulListResponseWithTotalCount<RestfulTagResponse>>

    /**
     * Retrofit leaves out a null query parameter, so passing null for tagId sends only limit and
     * offset.
     */
    @GET("v2/font_bundles")
    fun getFontBundles(
        @Query("limit") limit: Int,
        @Query("offset") offset: Long,
        @Query("tag_id") tagId: Long?
    ): Call<RestfulListResponseWithTotalCount<RestfulFontBundleResponse>>

    /**
     * The query travels as a URL query parameter of a POST, so Retrofit URL-encodes it;
     * executeGraphql runs this call synchronously.
     */
    @POST("graphql")
    fun postGraphql(@Query("query") query: String): Call<String>

}
