/*
 * Sends the store's GraphQL queries, built by GraphqlQueries, through a plain OkHttpClient to a
 * BackendServer, and reads the JSON answers. Every request goes through graphql(), which puts the
 * query text in the URL's "query" parameter, posts an empty body and parses the whole response.
 * categoryBundles sends the bundle-list query and the author query together as one document, and
 * productIds reads product_id from each edge's node in the order the server gives them. The server
 * is started for each test instance and stopped after each test.
 */
package queries

import android.app.Application
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stubs.server.BackendServer

/**
 * The store's category queries, as CategoryRepository sends them, answered by the back end's
 * stand-in: the category list, a category's bundles of one kind, and paging by the end cursor.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class StoreCatalogueQueryTest {
    /**
     * JUnit makes a new instance for each test method, so each test talks to its own server.
     */
    private val server = BackendServer.start()
    private val client = OkHttpClient()

    @After
    fun tearDown() = server.stop()

    private fun graphql(query: String): JSONObject {
        // The URL is built by plain string joining, so the path is only right if baseUrl ends in a
        // slash.
        val url = (server.baseUrl() + "api/graphql").toHttpUrl().newBuilder()
            .addQueryParameter("query", query)
            .build()
        // The POST carries a zero-byte body, so the query reaches the server only through the URL.
        val request = Request.Builder().url(url).post(ByteArray(0).toRequestBody()).build()
        // use closes the response; a missing body throws at the !!, and a body that is not JSON
        // throws JSONException, and either one fails the test.
        client.newCall(request).execute().use { return JSONObject(it.body!!.string()) }
    }

    /**
     * A null size passes no page size, and an empty after asks for the first page. The
     * aPageEndsAtItsCursorAndTheNextStartsThere test passes the previous page's endCursor to get
     * the next one.
     */
    private fun categoryBundles(key: String, type: String, size: Int?, after: String): JSONObject =
        graphql(GraphqlQueries.getCategoryBundleListQuery(key, type, size, after) + "\n" + GraphqlQueries.getAuthorQuery())

    private fun productIds(category: JSONObject): List<String> {
        val edges = category.getJSONObject("bundles").getJSONArray("edges")
        return (0 until edges.length()).map { edges.getJSONObject(it).getJSONObject("node").getString("product_id") }
    }

    @Test
    fun theStoreListsTheBundlesOfACategory() {
        val categories = graphql(GraphqlQueries.getCategoryListQuery(10))
            .getJSONObject("data").getJSONObject("category_list").getJSONArray("edges")
        // The key of each listed category node, which is what categoryBundles takes as its first
        // argument.
        val keys = (0 until categories.length()).map { categories.getJSONObject(it).getJSONObject("node").getString("key") }
        assertTrue(keys.contains("popular"))

        val answer = categoryBundles("popular", "STICKERS", null, "")
        // The author fragment sent in the same body is no field of its own.
        assertFalse(answer.has("errors"))
        val category = answer.getJSONObject("data").getJSONObject("category")
        assertEquals("Popular", category.getString("name"))
        assertEquals(
            listOf("com.garviria.renrenex.sticker.hearts", "com.garviria.renrenex.sticker.sky"),
            productIds(category)
        )
        // The same category asked for BACKGROUNDS gives other bundles, so the type argument picks
        // which bundles come back.
        assertEquals(
            listOf("com.garviria.renrenex.background.pastel", "com.garviria.renrenex.background.patterns"),
            productIds(categoryBundles("popular", "BACKGROUNDS", null, "").getJSONObject("data").getJSONObject("category"))
        )
    }

    @Test
    fun aPageEndsAtItsCursorAndTheNextStartsThere() {
        // With a page size of 1, the first page holds only the first of the two stickers, and
        // hasNextPage is true because one remains.
        val first = categoryBundles("popular", "STICKERS", 1, "").getJSONObject("data").getJSONObject("category")
        val pageInfo = first.getJSONObject("bundles").getJSONObject("pageInfo")
        assertEquals(listOf("com.garviria.renrenex.sticker.hearts"), productIds(first))
        assertTrue(pageInfo.getBoolean("hasNextPage"))

        // The first page's endCursor, sent as after, starts the second page at the next sticker.
        // hasNextPage false there shows the category holds exactly two stickers.
        val second = categoryBundles("popular", "STICKERS", 1, pageInfo.getString("endCursor"))
            .getJSONObject("data").getJSONObject("category")
        assertEquals(listOf("com.garviria.renrenex.sticker.sky"), productIds(second))
        assertFalse(second.getJSONObject("bundles").getJSONObject("pageInfo").getBoolean("hasNextPage"))
    }

    @Test
    fun anUnknownCategoryAnswersNoCategory() {
        // An unknown key still answers with a data object, in which category is a JSON null.
        val data = categoryBundles("no-such-category", "STICKERS", null, "").getJSONObject("data")
        assertTrue(data.isNull("category"))
    }
}
