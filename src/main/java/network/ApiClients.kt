@file:JvmName("ApiClients")

package network

import ap.b_2
import ap.c_2

/**
 * Each value is created once, when this file's class is first loaded. Its string argument equals
 * the property name, and Java sees them as static members of ApiClients.
 */
val generalClient: c_2 = b_2.b("generalClient")
val uploadClient: c_2 = b_2.b("uploadClient")
val mlApiClient: c_2 = b_2.b("mlApiClient")

val pcApi: c_2 = b_2.b("pcApi")
val pcRetrofit: c_2 = b_2.b("pcRetrofit")
val retrofitScheduler: c_2 = b_2.b("retrofitScheduler")
val contentRetrofit: c_2 = b_2.b("contentRetrofit")
val webhostRetrofit: c_2 = b_2.b("webhostRetrofit")

val loggingInterceptor: c_2 = b_2.b("loggingInterceptor")
val debugNetworkInterceptor: c_2 = b_2.b("debugNetworkInterceptor")
val okhttpCache: c_2 = b_2.b("okhttpCache")

val editorSessionStateBundle: c_2 = b_2.b("editorSessionStateBundle")

val localProcessor: c_2 = b_2.b("localProcessor")
val remoteProcessor: c_2 = b_2.b("remoteProcessor")
val imageLabelingProxy: c_2 = b_2.b("imageLabelingProxy")
val imageLabelingFirebase: c_2 = b_2.b("imageLabelingFirebase")

private val cutoutShapeProvider: c_2 = b_2.b("cutoutShapeProvider")
