/*
 * Glide model loader that treats any String as a URL and fetches it through the registered
 * GlideUrl-to-InputStream loader, sending a rewritten User-Agent header. The Factory wires it into
 * Glide's registry by building that inner loader from the multi-factory.
 */
package imagedecode

import com.bumptech.glide.load.Options
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.Headers
import com.bumptech.glide.load.model.LazyHeaders
import com.bumptech.glide.load.model.ModelLoader
import com.bumptech.glide.load.model.ModelLoaderFactory
import com.bumptech.glide.load.model.MultiModelLoaderFactory
import com.bumptech.glide.load.model.stream.BaseGlideUrlLoader
import java.io.InputStream

class UserAgentStringLoader private constructor(concreteLoader: ModelLoader<GlideUrl, InputStream>) :
    BaseGlideUrlLoader<String>(concreteLoader) {

    /**
     * Replaces the first token of the default User-Agent with "Mozilla/5.0 ".
     */
    override fun getHeaders(
        model: String,
        width: Int,
        height: Int,
        options: Options
    ): Headers {
        // The pattern matches the leading run of non-space characters plus one space, so
        // "Agent/1.0 (Linux)" becomes "Mozilla/5.0 (Linux)"; a value with no whitespace is left as
        // is.
        val wikiUserAgentRegex = """^[^\s]+\s""".toRegex()
        val userAgent =
            wikiUserAgentRegex.replace(
                headers.headers.get(USER_AGENT)!!,
                "Mozilla/5.0 "
            )

        // Headers are rebuilt on every request from a fresh builder carrying the rewritten value.
        return LazyHeaders.Builder().addHeader(USER_AGENT, userAgent).build()
    }

    /**
     * The model string is used unchanged as the URL.
     */
    override fun getUrl(
        s: String,
        width: Int,
        height: Int,
        options: Options
    ): String = s

    /**
     * Accepts every String, so this loader is offered all String models it is registered for.
     */
    override fun handles(s: String): Boolean = true

    class Factory : ModelLoaderFactory<String, InputStream> {
        override fun teardown() {}

        override fun build(multiFactory: MultiModelLoaderFactory): ModelLoader<String, InputStream> {
            return UserAgentStringLoader(
                multiFactory.build<GlideUrl, InputStream>(GlideUrl::class.java, InputStream::class.java)
            )
        }
    }

    companion object {
        /**
         * An empty builder still carries Glide's default User-Agent, which getHeaders reads;
         * the !! there throws if it is absent.
         */
        private val headers = LazyHeaders.Builder().build()
        private val USER_AGENT = "User-Agent"
    }
}
