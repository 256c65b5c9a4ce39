/*
 * Keeps the current crop option list in a BehaviorRelay, which is filled once from an
 * OptionsSource when the store is built. Its one method can replace that list with copies whose
 * invertible ratios are swapped.
 */
package crop

import com.garviria.common.CBSize
import com.jakewharton.rxrelay2.BehaviorRelay

class CropOptionsStore(source: OptionsSource) {
    val options = BehaviorRelay.create<List<CropOption>>()

    init {
        // Subscribes at once. A load error is only printed, and the relay then stays empty.
        source.load()
            .subscribe({ options.accept(it) }, { it.printStackTrace() })
    }

    fun invertPortraitRatios() {
        // Does nothing until a first list has arrived.
        val currentOptions = options.value ?: return
        options.accept(currentOptions.map { op ->
            if (op.invertible) {
                // Swaps width and height and renames the option to match, so 3:4 becomes 4:3 named
                // "4:3"; a second call restores the ratios.
                val newRatio = CBSize(op.ratio.height, op.ratio.width)
                val newName = "${newRatio.width}:${newRatio.height}"
                op.copy(ratio = newRatio, name = newName)
            } else op
        })
    }
}
