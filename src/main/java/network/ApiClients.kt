@file:JvmName("ApiClients")

package network

import org.koin.core.qualifier.StringQualifier
import org.koin.core.qualifier.named

/**
 * Each value is created once, when this file's class is first loaded. Its string argument equals
 * the property name, and Java sees them as static members of ApiClients.
 */
val generalClient: StringQualifier = named("generalClient")
val uploadClient: StringQualifier = named("uploadClient")
val mlApiClient: StringQualifier = named("mlApiClient")

val pcApi: StringQualifier = named("pcApi")
val pcRetrofit: StringQualifier = named("pcRetrofit")
val retrofitScheduler: StringQualifier = named("retrofitScheduler")
val contentRetrofit: StringQualifier = named("contentRetrofit")
val webhostRetrofit: StringQualifier = named("webhostRetrofit")

val loggingInterceptor: StringQualifier = named("loggingInterceptor")
val debugNetworkInterceptor: StringQualifier = named("debugNetworkInterceptor")
val okhttpCache: StringQualifier = named("okhttpCache")

val editorSessionStateBundle: StringQualifier = named("editorSessionStateBundle")

val localProcessor: StringQualifier = named("localProcessor")
val remoteProcessor: StringQualifier = named("remoteProcessor")
val imageLabelingProxy: StringQualifier = named("imageLabelingProxy")
val imageLabelingFirebase: StringQualifier = named("imageLabelingFirebase")

private val cutoutShapeProvider: StringQualifier = named("cutoutShapeProvider")
