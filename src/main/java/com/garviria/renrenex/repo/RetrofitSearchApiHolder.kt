/*
 * Creates a Retrofit proxy for SearchApi and keeps it private.
 */
package com.garviria.renrenex.repo

import retrofit2.Retrofit

class RetrofitSearchApiHolder(retrofit: Retrofit) : SearchApiHolder {

    private val service = retrofit.create(SearchApi::class.java)
}
