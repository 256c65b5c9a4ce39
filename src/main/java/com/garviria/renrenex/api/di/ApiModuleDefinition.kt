/*
 * Registers the network layer in Koin: one shared Gson, an HTTP disk cache, four OkHttp clients,
 * three Retrofit instances and the repositories built on them. Each definition is a private object
 * whose invoke builds one bean and pulls its dependencies with scope.get when the bean is first
 * resolved, so registration order does not matter. Requests flow from ApiEndpoints and the pcApi
 * client into the three Retrofit instances, which feed the GraphQL, fast-mode, template and MisaRo
 * repositories, while ReplicateApi uses the general OkHttp client directly. The logging
 * interceptor, disk cache and Gson are singles shared by every bean that asks for them.
 */
package com.garviria.renrenex.api.di

import android.content.Context
import android.graphics.PointF
import app.network.LocaleHeaderInterceptor
import app.network.QueryParamInterceptor
import graphql.GraphqlClient
import app.network2.RetrofitGraphqlClient
import app.misaro.MisaRoRepository
import app.misaro.MisaRoRepositoryImpl
import com.garviria.renrenex.api.model.CBCollagesResponse
import com.garviria.renrenex.api.model.TemplateModel
import com.garviria.renrenex.api.repo.ReplicateApi
import com.garviria.renrenex.api.repo.fastmode.FastModeRepository
import com.garviria.renrenex.api.repo.fastmode.RetrofitFastModeRepository
import com.garviria.renrenex.api.repo.ml.LocalMisaRoSource
import com.garviria.renrenex.api.repo.template.TemplateRepository
import com.garviria.renrenex.api.repo.template.TemplateRepositoryImpl
import com.garviria.renrenex.api.serialize.ParcelableSizeReaderWriter
import com.garviria.renrenex.common.model.Size2
import com.garviria.renrenex.model.collage.FittedCollage
import com.garviria.renrenex.model.gson.ColorModel
import com.garviria.renrenex.model.gson.PointFReaderWriter
import com.garviria.renrenex.model.placeholder.PlaceholderInstruction
import com.garviria.renrenex.model.recipe.RecipeInstruction
import com.garviria.renrenex.model.translator.ColorModelJsonReaderWriter
import com.garviria.renrenex.model.translator.PlaceholderInstructionTranslator
import com.garviria.renrenex.model.translator.RecipeInstructionTranslator
import com.garviria.renrenex.translator.TemplateCollageTranslator
import com.garviria.renrenex.util.model.Authorizer
import com.garviria.util.DebugFlags
import com.garviria.util.file.FileStore
import com.garviria.util.model.SerializableEnum
import com.garviria.util.rxutil.Opt
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import connectivity.NetworkState
import session.PicUserSession
import network.ApiClients
import org.koin.dsl.bind
import marker.ApiMarker
import http.ApiEndpoints
import http.ErrorInterceptor
import http.HttpMarker
import http.HttpsCheckInterceptor
import http.MenuMarker
import org.koin.android.ext.koin.androidContext
import okhttp3.Cache
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory
import url.ParamSource
import org.koin.core.module.Module
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import java.util.concurrent.TimeUnit

/**
 * Implements (Module) -> Unit so it can be passed straight to module(moduleDeclaration = ...);
 * invoking it adds every definition below to that module.
 */
internal object ApiModuleDefinition : (Module) -> Unit {
    /**
     * Several beans share a type (OkHttpClient, Retrofit, Interceptor), so callers must pass the
     * matching ApiClients qualifier; an unqualified get of those types does not match any of these
     * definitions.
     */
    override fun invoke(beanRegistry: Module)  {
        // Koin keeps the object returned by PicUserSession.getInstance() on first resolution and
        // hands it out as the Authorizer from then on.
        beanRegistry.single<Authorizer>(definition = AuthorizerFactory)

        beanRegistry.single<Gson>(definition = GsonFactory)

        // Kept under a qualifier so only the client factories that ask for it by that name pick it
        // up.
        beanRegistry.single<Interceptor>(
            qualifier = ApiClients.loggingInterceptor,
            definition = LoggingInterceptorFactory,
        )
        beanRegistry.single<Cache>(
            qualifier = ApiClients.okhttpCache,
            definition = HttpCacheFactory,
        )

        // factory, not single: each resolution builds a new OkHttpClient with its own connection
        // pool and dispatcher, unlike the three clients below.
        beanRegistry.factory<OkHttpClient>(
            qualifier = ApiClients.mlApiClient,
            definition = DefaultOkHttpClientFactory,
        )
        // The upload, general and pcApi clients are singles and all receive the same Cache
        // instance, so they share one 10 MiB cache directory.
        beanRegistry.single<OkHttpClient>(
            qualifier = ApiClients.uploadClient,
            definition = CacheBackedOkHttpClientFactory,
        )
        beanRegistry.single<OkHttpClient>(
            qualifier = ApiClients.generalClient,
            definition = CachedOkHttpClientFactory,
        )
        beanRegistry.single<OkHttpClient>(
            qualifier = ApiClients.pcApi,
            definition = AppOkHttpClientFactory,
        )

        beanRegistry.single<ApiEndpoints>(
            definition = ApiConfigFactory,
        )

        // The three Retrofit singles differ only in base URL; all use the pcApi client, the shared
        // Gson and the same call-adapter scheduler.
        beanRegistry.single<Retrofit>(
            qualifier = ApiClients.pcRetrofit,
            definition = PrimaryRetrofitFactory,
        )
        beanRegistry.single<Retrofit>(
            qualifier = ApiClients.contentRetrofit,
            definition = SecondaryRetrofitFactory,
        )
        beanRegistry.single<Retrofit>(
            qualifier = ApiClients.webhostRetrofit,
            definition = TertiaryRetrofitFactory,
        )

        // ParamSource requests are satisfied by a MenuMarker.
        beanRegistry.single<ParamSource>(definition = EmptyProviderFactory)

        // GraphQL, fast-mode and template repositories all go through pcRetrofit; MisaRo uses
        // contentRetrofit instead.
        beanRegistry.single<GraphqlClient>(definition = JsonServiceFactory)
        beanRegistry.single<FastModeRepository>(definition = FastModeApiFactory)
        beanRegistry.single<TemplateRepository>(definition = TemplateApiFactory)
        beanRegistry.single<ReplicateApi>(definition = ReplicateApiFactory)
        beanRegistry.single<MisaRoRepository>(definition = MisaRoApiFactory)
        beanRegistry.single<LocalMisaRoSource>(definition = LocalMisaRoSourceFactory)

        // bind adds ApiMarker as a second type for the same single, so get<HttpMarker>() and
        // get<ApiMarker>() return one object.
        beanRegistry.single<HttpMarker>(definition = HttpMarkerFactory) bind ApiMarker::class
    }

    /**
     * Declared as (Scope, ParametersHolder) -> T, which Kotlin accepts where Koin expects
     * Scope.(ParametersHolder) -> T; none of the factories here read the parameters.
     */
    private object AuthorizerFactory : (Scope, ParametersHolder) -> Authorizer {
        override fun invoke(scope: Scope, parameters: ParametersHolder): Authorizer =
            PicUserSession.getInstance()
    }

    private object GsonFactory : (Scope, ParametersHolder) -> Gson {
        /**
         * registerTypeAdapter matches only the exact class named, so subclasses are not covered;
         * SerializableEnum support is registered as a factory instead, which can decide per type.
         * setLenient makes the readers this Gson creates, including those GsonConverterFactory
         * uses, accept non-strict JSON.
         */
        override fun invoke(scope: Scope, parameters: ParametersHolder): Gson =
            GsonBuilder()
                .registerTypeAdapter(CBCollagesResponse::class.java, CBCollagesResponse.CBCollagesResponseDeserializer())
                .registerTypeAdapter(ColorModel::class.java, ColorModelJsonReaderWriter())
                .registerTypeAdapter(PointF::class.java, PointFReaderWriter())
                .registerTypeAdapter(Size2::class.java, ParcelableSizeReaderWriter())
                .registerTypeAdapter(TemplateModel::class.java, TemplateModel.TemplateModelDeserializer())
                .registerTypeAdapter(FittedCollage::class.java, TemplateCollageTranslator())
                .registerTypeAdapter(RecipeInstruction::class.java, RecipeInstructionTranslator())
                .registerTypeAdapter(PlaceholderInstruction::class.java, PlaceholderInstructionTranslator())
                .registerTypeAdapterFactory(SerializableEnum.getTypeAdapterFactory())
                .setLenient()
                .create()
    }

    private object LoggingInterceptorFactory : (Scope, ParametersHolder) -> Interceptor {
        override fun invoke(scope: Scope, parameters: ParametersHolder): Interceptor =
            HttpLoggingInterceptor().apply {
                // BASIC logs only the request and response lines with body size and timing, not
                // headers or bodies.
                level = HttpLoggingInterceptor.Level.BASIC
            }
    }

    private object HttpCacheFactory : (Scope, ParametersHolder) -> Cache {
        override fun invoke(scope: Scope, parameters: ParametersHolder): Cache {
            val context: Context = scope.androidContext()

            // 10 * 1024 * 1024 = 10,485,760 bytes; OkHttp evicts least recently used entries once
            // the cache grows past this.
            val cacheSize = 10L * 1024L * 1024L
            // Stored directly in the app cache directory, which Android may clear when storage
            // runs low.
            val baseDirectory = context.cacheDir

            return Cache(baseDirectory, cacheSize)
        }
    }

    /**
     * Used for mlApiClient: one-minute read and write timeouts replace OkHttp's 10-second
     * defaults, and no cache is set, so every call goes to the network.
     */
    private object DefaultOkHttpClientFactory : (Scope, ParametersHolder) -> OkHttpClient {
        override fun invoke(scope: Scope, parameters: ParametersHolder): OkHttpClient =
            OkHttpClient.Builder().apply {
                addInterceptor(LocaleHeaderInterceptor())
                writeTimeout(1, TimeUnit.MINUTES)
                readTimeout(1, TimeUnit.MINUTES)

                // Added after LocaleHeaderInterceptor, so the log shows the request after that
                // interceptor has run.
                if (DebugFlags.isEnabled()) {
                    addInterceptor(scope.get<Interceptor>(ApiClients.loggingInterceptor))
                }
                // The debug network interceptor comes wrapped in Opt and is handed to
                // addNetworkInterceptor through ifPresent; as a network interceptor it sees each
                // real network exchange, including redirects, and is not run for responses served
                // from the cache.
                scope.get<Opt<Interceptor>>(ApiClients.debugNetworkInterceptor)
                    .ifPresent(::addNetworkInterceptor)
            }.build()
    }

    /**
     * Upload client: two-minute read and write timeouts plus the shared disk cache.
     */
    private object CacheBackedOkHttpClientFactory : (Scope, ParametersHolder) -> OkHttpClient {
        override fun invoke(scope: Scope, parameters: ParametersHolder): OkHttpClient =
            OkHttpClient.Builder().apply {
                addInterceptor(LocaleHeaderInterceptor())
                writeTimeout(2, TimeUnit.MINUTES)
                readTimeout(2, TimeUnit.MINUTES)

                if (DebugFlags.isEnabled()) {
                    addInterceptor(scope.get<Interceptor>(ApiClients.loggingInterceptor))
                }
                scope.get<Opt<Interceptor>>(ApiClients.debugNetworkInterceptor).ifPresent(
                    ::addNetworkInterceptor
                )
                // The Cache type is inferred from the parameter; if no definition exists under
                // this qualifier, Koin throws at resolution.
                cache(scope.get(ApiClients.okhttpCache))
            }.build()
    }

    /**
     * General client: same interceptors and cache as the upload client, but with OkHttp's default
     * timeouts.
     */
    private object CachedOkHttpClientFactory : (Scope, ParametersHolder) -> OkHttpClient {
        override fun invoke(scope: Scope, parameters: ParametersHolder): OkHttpClient =
            OkHttpClient.Builder().apply {
                addInterceptor(LocaleHeaderInterceptor())

                if (DebugFlags.isEnabled()) {
                    addInterceptor(scope.get<Interceptor>(ApiClients.loggingInterceptor))
                }
                scope.get<Opt<Interceptor>>(ApiClients.debugNetworkInterceptor).ifPresent(
                    ::addNetworkInterceptor
                )
                cache(scope.get(ApiClients.okhttpCache))
            }.build()
    }

    private object AppOkHttpClientFactory : (Scope, ParametersHolder) -> OkHttpClient {
        override fun invoke(scope: Scope, parameters: ParametersHolder): OkHttpClient {
            return OkHttpClient.Builder()
                .apply {
                    // Application interceptors run in the order added: QueryParamInterceptor sees
                    // the request first, then LocaleHeaderInterceptor, ErrorInterceptor,
                    // HttpsCheckInterceptor and, in debug builds, logging. Responses pass back in
                    // reverse, so ErrorInterceptor sees a response only after
                    // HttpsCheckInterceptor and logging have.
                    addInterceptor(QueryParamInterceptor())
                    addInterceptor(LocaleHeaderInterceptor())
                    addInterceptor(ErrorInterceptor())
                    addInterceptor(HttpsCheckInterceptor())

                    if (DebugFlags.isEnabled()) {
                        addInterceptor(scope.get<Interceptor>(ApiClients.loggingInterceptor))
                    }
                    scope.get<Opt<Interceptor>>(ApiClients.debugNetworkInterceptor)
                        .ifPresent(::addNetworkInterceptor)
                    cache(scope.get(ApiClients.okhttpCache))
                }.build()
        }
    }

    private object ApiConfigFactory : (Scope, ParametersHolder) -> ApiEndpoints {
        override fun invoke(scope: Scope, parameters: ParametersHolder): ApiEndpoints {
            // androidContext() throws if Koin was started without an Android context.
            val context = scope.androidContext()
            return ApiEndpoints(context = context)
        }
    }

    private object PrimaryRetrofitFactory : (Scope, ParametersHolder) -> Retrofit {
        override fun invoke(scope: Scope, parameters: ParametersHolder): Retrofit =
            Retrofit.Builder()
                .baseUrl(scope.get<ApiEndpoints>().apiUrl)
                .client(scope.get(ApiClients.pcApi))
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(scope.get()))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(scope.get(ApiClients.retrofitScheduler)))
                .build()
    }

    /**
     * Same client, converters and scheduler as pcRetrofit; only the base URL, httpsApiUrl,
     * differs.
     */
    private object SecondaryRetrofitFactory : (Scope, ParametersHolder) -> Retrofit {
        override fun invoke(scope: Scope, parameters: ParametersHolder): Retrofit =
            Retrofit.Builder()
                .baseUrl(scope.get<ApiEndpoints>().httpsApiUrl)
                .client(scope.get(ApiClients.pcApi))
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(scope.get()))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(scope.get(ApiClients.retrofitScheduler)))
                .build()
    }

    /**
     * Same as pcRetrofit except that the base URL is rootUrl.
     */
    private object TertiaryRetrofitFactory : (Scope, ParametersHolder) -> Retrofit {
        override fun invoke(scope: Scope, parameters: ParametersHolder): Retrofit =
            Retrofit.Builder()
                .baseUrl(scope.get<ApiEndpoints>().rootUrl)
                .client(scope.get(ApiClients.pcApi))
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(scope.get()))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(scope.get(ApiClients.retrofitScheduler)))
                .build()
    }

    private object EmptyProviderFactory : (Scope, ParametersHolder) -> ParamSource {
        override fun invoke(scope: Scope, parameters: ParametersHolder): ParamSource =
            MenuMarker()
    }

    private object JsonServiceFactory : (Scope, ParametersHolder) -> GraphqlClient {
        override fun invoke(scope: Scope, parameters: ParametersHolder): GraphqlClient {
            // Gives RetrofitGraphqlClient the shared Gson together with pcRetrofit.
            val gson: Gson = scope.get()
            val retrofit: Retrofit = scope.get(ApiClients.pcRetrofit)

            return RetrofitGraphqlClient(gson, retrofit)
        }
    }

    private object FastModeApiFactory : (Scope, ParametersHolder) -> FastModeRepository {
        override fun invoke(scope: Scope, parameters: ParametersHolder): FastModeRepository {
            val retrofit: Retrofit = scope.get(ApiClients.pcRetrofit)

            return RetrofitFastModeRepository(retrofit)
        }
    }

    private object TemplateApiFactory : (Scope, ParametersHolder) -> TemplateRepository {
        override fun invoke(scope: Scope, parameters: ParametersHolder): TemplateRepository =
            TemplateRepositoryImpl(retrofit = scope.get(ApiClients.pcRetrofit))
    }

    /**
     * Skips Retrofit: ReplicateApi gets the general OkHttp client, which has the disk cache but
     * default timeouts, plus the shared Gson.
     */
    private object ReplicateApiFactory : (Scope, ParametersHolder) -> ReplicateApi {
        override fun invoke(scope: Scope, parameters: ParametersHolder): ReplicateApi {
            val client: OkHttpClient = scope.get(ApiClients.generalClient)
            val gson: Gson = scope.get()

            return ReplicateApi(client, gson)
        }
    }

    private object MisaRoApiFactory : (Scope, ParametersHolder) -> MisaRoRepository {
        override fun invoke(scope: Scope, parameters: ParametersHolder): MisaRoRepository {
            // contentRetrofit is the instance whose base URL is httpsApiUrl; FileStore and
            // NetworkState are resolved unqualified from the container, and LocalMisaRoSource is
            // the single defined below.
            val retrofit: Retrofit = scope.get(ApiClients.contentRetrofit)
            val fileStore: FileStore = scope.get()
            val networkState: NetworkState = scope.get()
            val localSource: LocalMisaRoSource = scope.get()

            return MisaRoRepositoryImpl(retrofit, fileStore, networkState, localSource)
        }
    }

    private object LocalMisaRoSourceFactory : (Scope, ParametersHolder) -> LocalMisaRoSource {
        override fun invoke(
            scope: Scope, parameters: ParametersHolder
        ): LocalMisaRoSource =
            LocalMisaRoSource(context = scope.androidContext(), gson = scope.get())
    }

    private object HttpMarkerFactory : (Scope, ParametersHolder) -> HttpMarker {
        /**
         * No dependencies; the one instance created here is served for both HttpMarker and
         * ApiMarker.
         */
        override fun invoke(scope: Scope, parameters: ParametersHolder): HttpMarker =
            HttpMarker()
    }
}
