/*
 * Extension helpers that prepare a CheckableItemBinding for one picker cell. They clear listeners
 * and the image, toggle the checked state, publish click and long-click events to PublishSubjects,
 * and show a duration badge for videos. The clear helpers undo what binding and image loading set,
 * so a reused cell can be bound again.
 */
package photopicker

import androidx.core.view.isGone
import androidx.core.view.isVisible
import com.bumptech.glide.Glide
import app.ui.binding.CheckableItemBinding
import com.garviria.renrenex.model.ImageInfo
import com.garviria.renrenex.model.Video
import com.garviria.renrenex.photopicker.view.MediaPickerItem
import com.garviria.renrenex.photopicker.view.MediaPickerItemClickEvent
import com.garviria.renrenex.photopicker.view.MediaPickerItemLongClickEvent
import com.garviria.util.android.AppHolder
import io.reactivex.subjects.PublishSubject

fun CheckableItemBinding.clearListeners() {
    checkableImage.setOnClickListener(null)
    checkableImage.setOnLongClickListener(null)
}

fun CheckableItemBinding.hideBadge() {
    includedBinding.root.isGone = true
}

fun CheckableItemBinding.clearImage() {
    // Clearing through Glide cancels any pending load into this view, so a late result cannot land
    // on a reused cell.
    Glide.with(AppHolder.appContext).clear(checkableImage)
    checkableImage.setImageDrawable(null)
}

var CheckableItemBinding.isSelected: Boolean
    get() = checkableImage.isChecked
    set(value) {
        checkableImage.isChecked = value
    }

fun CheckableItemBinding.bindClickListeners(
    item: MediaPickerItem,
    itemClickSubject: PublishSubject<MediaPickerItemClickEvent>,
    itemLongClickSubject: PublishSubject<MediaPickerItemLongClickEvent>
) {
    // The drawable is captured now, not at click time, so the event carries whatever image the
    // view holds when this is called, possibly null.
    val clickEvent = MediaPickerItemClickEvent(item, checkableImage.drawable)
    checkableImage.setOnClickListener {
        itemClickSubject.onNext(clickEvent)
    }

    val longClickEvent = MediaPickerItemLongClickEvent(item)
    checkableImage.setOnLongClickListener {
        itemLongClickSubject.onNext(longClickEvent)
        // Returning true marks the long click as handled, so no ordinary click follows it.
        true
    }
}

fun CheckableItemBinding.bindMedia(media: ImageInfo) {
    val videoInfo = includedBinding
    if (media is Video) {
        videoInfo.root.isVisible = true
        videoInfo.durationText.text = media.formattedDuration
    } else {
        // Non-video items hide the badge, so a reused cell that showed a duration does not keep
        // it.
        hideBadge()
    }
}
