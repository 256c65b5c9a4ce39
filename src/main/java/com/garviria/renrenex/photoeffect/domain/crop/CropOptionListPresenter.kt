package com.garviria.renrenex.photoeffect.domain.crop

import crop.CropOption
import crop.CropOptionsStore
import crop.ImageEditor
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import presenter.Presenter
import com.jakewharton.rxrelay2.BehaviorRelay

/**
 * Emits the current CropOption list to the view and the chosen index; choosing the same invertible
 * option twice inverts the portrait ratios instead.
 */
class CropOptionListPresenter(
    private val cropOptionRepo: CropOptionsStore,
    private val image: ImageEditor
) : Presenter {

    // region Output

    val options = BehaviorRelay.create<List<CropOption>>()

    val selectedIndex = BehaviorRelay.create<Int>()

    /**
     * Selected option index
     */
    val selection = BehaviorRelay.create<Int>()
    // endregion

    // region Subscriptions
    private val disposables = CompositeDisposable()
    //endregion

    private fun isOptionSelectedAt(index: Int): Boolean {
        val optionList = options.value!!
        // An index outside the list counts as not invertible.
        if (index < 0 || optionList.size <= index) return false
        val selectedOption = optionList[index]
        return selectedOption.invertible
    }

    /**
     * first() takes one list only, so the starting selection is set once per start(); later list
     * changes keep the current index.
     */
    override fun start() {
        // find the selected index from crop option and accept it
        cropOptionRepo.options
            .map { options ->
                if (image.getCropOption() != null) {
                    // If the selected option isn't in the options, we return -1 to avoid selecting any options.
                    options.indexOfFirst { option -> option.optionId == image.getCropOption()!!.optionId }
                } else {
                    defaultIndex
                }
            }
            // if last time user not select any option, we select the first option
            .first(defaultIndex)
            .subscribe { selection.accept(it) }
            .addTo(disposables)

        // from repository to output
        cropOptionRepo.options
            .subscribe { options.accept(it) }
            .addTo(disposables)

        // do invert the portrait ratios when user select the same option again
        selection
            .scan(-1) { lastIndex, newIndex ->
                if (lastIndex == newIndex && isOptionSelectedAt(newIndex)) {
                    cropOptionRepo.invertPortraitRatios()
                } else {
                    // A repeated tap on an invertible option never reaches selectedIndex, so
                    // downstream sees no new option.
                    selectedIndex.accept(newIndex)
                }
                // Becomes lastIndex for the next comparison.
                newIndex
            }
            .subscribe()
            .addTo(disposables)
    }

    override fun stop() {
        // clear() rather than dispose(), so start() can run again after stop().
        disposables.clear()
    }

    companion object {
        private val defaultIndex = 0
    }
}
