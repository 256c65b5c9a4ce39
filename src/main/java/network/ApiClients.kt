package network

import org.koin.core.qualifier.StringQualifier
import org.koin.core.qualifier.named

/**
 * Each value is created once, when ApiClients is first loaded. Its string argument equals the
 * property name, and Java sees them as static members of ApiClients.
 */
object ApiClients {
    @JvmStatic
    val generalClient: StringQualifier = named("generalClient")
    @JvmStatic
    val uploadClient: StringQualifier = named("uploadClient")
    @JvmStatic
    val mlApiClient: StringQualifier = named("mlApiClient")

    @JvmStatic
    val pcApi: StringQualifier = named("pcApi")
    @JvmStatic
    val pcRetrofit: StringQualifier = named("pcRetrofit")
    @JvmStatic
    val retrofitScheduler: StringQualifier = named("retrofitScheduler")
    @JvmStatic
    val contentRetrofit: StringQualifier = named("contentRetrofit")
    @JvmStatic
    val webhostRetrofit: StringQualifier = named("webhostRetrofit")

    @JvmStatic
    val loggingInterceptor: StringQualifier = named("loggingInterceptor")
    @JvmStatic
    val debugNetworkInterceptor: StringQualifier = named("debugNetworkInterceptor")
    @JvmStatic
    val okhttpCache: StringQualifier = named("okhttpCache")

    @JvmStatic
    val editorSessionStateBundle: StringQualifier = named("editorSessionStateBundle")

    @JvmStatic
    val localProcessor: StringQualifier = named("localProcessor")
    @JvmStatic
    val remoteProcessor: StringQualifier = named("remoteProcessor")
    @JvmStatic
    val imageLabelingProxy: StringQualifier = named("imageLabelingProxy")
    @JvmStatic
    val imageLabelingFirebase: StringQualifier = named("imageLabelingFirebase")

    private val cutoutShapeProvider: StringQualifier = named("cutoutShapeProvider")
}

/**
 * The pc Retrofit qualifier for the callers that import it on its own.
 */
val pcRetrofit: StringQualifier
    get() = ApiClients.pcRetrofit
