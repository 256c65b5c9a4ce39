/*
 * Shows the camera tile of the media picker grid and turns a tap on it into a click event. The
 * adapter builds it through create, which inflates a square image layout without attaching it to
 * the parent. bind checks that the item is the camera item and sets a click listener on the root
 * view. Each tap then pushes an event carrying that item into the subject that the adapter shares
 * with its other holders.
 */
package com.garviria.renrenex.photopicker.view

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.ui.binding.SquareImageBinding
import com.garviria.util.debug.logInfo
import io.reactivex.subjects.PublishSubject

class CameraViewHolder(
    private val binding: SquareImageBinding,
    private val itemClickSubject: PublishSubject<MediaPickerItemClickEvent>
) : MediaPickerAdapter.ItemViewHolder(binding.root) {

    override fun unbind() {
        // do nothing
    }

    override fun bind(item: MediaPickerItem?) {
        val cameraItem = item as? MediaPickerItem.CameraItem
        // Any other item, including null, is logged and bind returns before a listener is set.
        if (cameraItem == null) {
            logInfo("MediaPickerItem should be Camera (viewTypeId = ${item?.viewType})", tag = TAG)
            return
        }

        setClickListener(cameraItem)
    }

    private fun setClickListener(item: MediaPickerItem.CameraItem) {
        binding.root.setOnClickListener {
            onItemClicked(
                item = item,
                holder = this,
                view = it
            )
        }
    }

    companion object {
        private val TAG = CameraViewHolder::class.simpleName

        fun create(
            parent: ViewGroup,
            itemClickSubject: PublishSubject<MediaPickerItemClickEvent>,
        ): CameraViewHolder {
            return CameraViewHolder(
                binding = SquareImageBinding.inflate(
                    LayoutInflater.from(parent.context), parent, false
                ),
                itemClickSubject = itemClickSubject
            )
        }

        private fun onItemClicked(
            item: MediaPickerItem.CameraItem,
            holder: CameraViewHolder,
            view: View
        ) {
            val clickEvent = MediaPickerItemClickEvent(item = item)
            holder.itemClickSubject.onNext(clickEvent)
        }
    }
}
