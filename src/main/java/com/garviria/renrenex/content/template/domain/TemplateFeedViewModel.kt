package com.garviria.renrenex.content.template.domain

import android.graphics.Bitmap
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import blur.FastBlur
import com.garviria.renrenex.api.repo.template.TemplateRepository
import com.garviria.renrenex.model.TemplateProject
import com.garviria.renrenex.purchase.repository.PurchaseRepository
import com.garviria.util.rxutil.subscribeIoObserveMainSingle
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.subjects.PublishSubject

/**
 * Opens a template picked from a feed (home, start page, template search, page preview): a VIP
 * template asks a user without VIP for the paywall; any other template is loaded from the back end
 * and handed on for the editor, or for the page preview with a blurred capture of the screen.
 */
class TemplateFeedViewModel(
    private val templateRepository: TemplateRepository,
    private val purchaseRepository: PurchaseRepository,
) : ViewModel() {

    private val disposables = CompositeDisposable()
    private val loading = MutableLiveData(false)
    private val openTemplateSubject = PublishSubject.create<TemplateProject>()
    private val openPreviewSubject = PublishSubject.create<Pair<TemplateProject, Bitmap>>()
    private val vipPageSubject = PublishSubject.create<String>()
    private val errorSubject = PublishSubject.create<Throwable>()

    /** The event source that the opened template is tracked with. */
    private var source = FEATURED_SOURCE

    fun isVipUser(): Boolean = purchaseRepository.isVip.value == true

    fun featuredSource(): String = source

    fun setSource(source: String) {
        this.source = source
    }

    fun loadingState(): LiveData<Boolean> = loading

    fun observeOpenTemplate(): Observable<TemplateProject> = openTemplateSubject.hide()

    fun observeOpenTemplatePreview(): Observable<Pair<TemplateProject, Bitmap>> = openPreviewSubject.hide()

    /** Emits the id of a VIP template that a user without VIP tried to open. */
    fun observeOpenVipPage(): Observable<String> = vipPageSubject.hide()

    fun observeError(): Observable<Throwable> = errorSubject.hide()

    /**
     * A VIP template stays locked for a user without VIP: the paywall is asked for instead.
     */
    fun loadTemplate(id: String, isVip: Boolean, assetId: String) {
        if (isVip && !isVipUser()) {
            vipPageSubject.onNext(id)
            return
        }
        fetchProject(id).subscribe(openTemplateSubject::onNext, errorSubject::onNext).addTo(disposables)
    }

    fun onTemplateSelected(templateId: String, isVipTemplate: Boolean, categoryName: String) {
        source = categoryName
        loadTemplate(templateId, isVipTemplate, "")
    }

    /**
     * Loads the template for the page preview, which shows it over a blurred [baseView].
     */
    fun previewTemplate(baseView: Bitmap, id: String, assetId: String) {
        fetchProject(id)
            .subscribe(
                { project ->
                    val blurred = FastBlur.blur(baseView, BLUR_RADIUS, false) ?: baseView
                    openPreviewSubject.onNext(project to blurred)
                },
                errorSubject::onNext
            )
            .addTo(disposables)
    }

    private fun fetchProject(id: String) =
        templateRepository.getTemplateCollageProjectById(id, true)
            .subscribeIoObserveMainSingle()
            .doOnSubscribe { loading.value = true }
            .doFinally { loading.value = false }

    override fun onCleared() {
        disposables.clear()
    }

    private companion object {
        const val FEATURED_SOURCE = "featured"
        const val BLUR_RADIUS = 25
    }
}
