/*
 * Groups the share-menu view, collage group, activity-result helper, purchase repository, source
 * string, watermark width and a set of RxJava subjects into one immutable value, so the same
 * subjects reach every holder of this object.
 */
package com.garviria.renrenex.sharemenu.viewmodel

import share.ActivityResultHelper
import com.garviria.renrenex.model.collage.CollageGroup
import com.garviria.renrenex.purchase.repository.PurchaseRepository
import com.garviria.renrenex.sharemenu.ShareMenuView
import com.garviria.renrenex.sharemenu.ShareMessage
import io.reactivex.SingleEmitter
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject

/**
 * The quota subject is a BehaviorSubject, so a late subscriber still gets the latest count; the
 * ad-layout subject sends a SingleEmitter that the receiver completes with a Boolean.
 */
data class BuildSharerStateData(
    val shareMenuPreviewView: ShareMenuView,
    val collageProject: CollageGroup,
    val activityResultHelper: ActivityResultHelper,
    val userIapRepository: PurchaseRepository,
    val from: String,
    val watermarkWidthPercentage: Float,
    val onInterstitialQuotaUpdatedSubject: BehaviorSubject<Int>,
    val displayADLayoutSubject: PublishSubject<SingleEmitter<Boolean>>,
    val hideIndicatorSubject: PublishSubject<Unit>,
    val saveProgressSubject: PublishSubject<Int>,
    val toastSubject: PublishSubject<ShareMessage>,
    val dismissShareSubject: PublishSubject<Unit>,
    val sharerDialogDataSubject: PublishSubject<SharerDialogData>
)
