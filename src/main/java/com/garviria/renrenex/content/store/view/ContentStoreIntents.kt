/*
 * Declares builders for Intents that carry a sticker selection, a background given by a nullable
 * bundle id and URL, or a template project. The project Intent comes as an RxJava Single, so it is
 * produced asynchronously and may fail.
 */
package com.garviria.renrenex.content.store.view

import android.content.Context
import android.content.Intent
import com.garviria.renrenex.bundle.model.BundleItem
import com.garviria.renrenex.model.TemplateProject
import io.reactivex.Single
import java.util.ArrayList

interface ContentStoreIntents {
    fun createStickersIntent(context: Context, stickers: ArrayList<BundleItem>): Intent

    fun createBackgroundIntent(
        context: Context,
        bundleId: String?,
        url: String?
    ): Intent

    fun createProjectIntent(context: Context, project: TemplateProject): Single<Intent>
}
