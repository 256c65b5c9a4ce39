package com.garviria.renrenex.content.template.view.page

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.map
import app.store.CtaStatus
import com.garviria.renrenex.content.template.domain.emptyPlaceholder
import com.garviria.renrenex.purchase.repository.PurchaseRepository

/**
 * The call to action of a previewed template: free for a template outside the subscription; for a
 * subscription template, installed for a VIP user and VIP only otherwise.
 */
class TemplatePagePreviewViewModel(
    private val uiData: TemplatePagePreviewActivity.UIDataModel?,
    purchaseRepository: PurchaseRepository,
) : ViewModel() {

    val uiState: LiveData<CtaStatus> = purchaseRepository.isVip.map { isVip ->
        when {
            uiData?.getBySubscription != true -> CtaStatus.Free
            isVip == true -> CtaStatus.Installed
            else -> CtaStatus.VipOnly(emptyPlaceholder)
        }
    }
}
