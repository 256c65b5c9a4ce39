/*
 * Deals captions from CollageMessages. The first round comes in declared order, and each later
 * round is reshuffled once the list runs out, so none repeats within a round.
 */
package com.garviria.renrenex.editor.layoutpicker.fastmode.analyzer

import com.garviria.renrenex.common.model.ImageInfo

class RandomMessagePicker {
    private val remainingMessages =
        CollageMessages.messages.toMutableList()

    fun pick(photos: List<ImageInfo>): String {
        if (remainingMessages.isEmpty()) {
            remainingMessages.addAll(CollageMessages.messages)
            remainingMessages.shuffle()
        }
        return remainingMessages.removeAt(0)
    }
}
