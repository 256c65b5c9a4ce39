/*
 * Registers one Koin single for CloudStorageRepository, built lazily from the Context, the upload
 * OkHttpClient and pc Retrofit picked by ApiClients qualifiers, the Authorizer and the
 * ImageFileHelper, all resolved from the same Koin graph.
 */
package com.garviria.renrenex.cloud.di

import android.content.Context
import com.garviria.renrenex.cloud.repo.CloudRepoImpl
import com.garviria.renrenex.cloud.repo.CloudStorageRepository
import com.garviria.renrenex.image.elrodor.util.ImageFileHelper
import com.garviria.renrenex.util.model.Authorizer
import network.ApiClients
import okhttp3.OkHttpClient
import org.koin.dsl.module
import retrofit2.Retrofit

val cloudModule = module {
    single<CloudStorageRepository> {
        CloudRepoImpl(
            get<Context>(),
            get<OkHttpClient>(qualifier = ApiClients.uploadClient),
            get<Retrofit>(qualifier = ApiClients.pcRetrofit),
            get<Authorizer>(),
            get<ImageFileHelper>())
    }
}
