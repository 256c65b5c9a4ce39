/*
 * Binds single MyCollageItems through TelveRenFeedAdapter and checks which views each backup state
 * shows. Each bind moves a shared LifecycleOwner to RESUMED, builds a new adapter, submits one
 * CollageItem, and then creates and binds the view holder at position 0 by hand. Views are found
 * by resource name. The second test checks how MyCollageItem.create turns a CloudCollageInfo into
 * a CollageDetail: no info gives DeviceOnly, while the local revision compared with the cloud's
 * 100 s revision gives Updated or Outdated.
 */
package com.garviria.renrenex.telveren.view

import android.app.Application
import android.view.View
import android.widget.FrameLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.MutableLiveData
import app.cloud.Revision
import app.stopsignal.NeverStopSignal
import collage3.CloudCollageInfo
import collage3.MyCollageItem
import collage3.MyCollageItem.CollageDetail
import collage3.MyCollageItem.CollageStatus
import com.bumptech.glide.Glide
import com.garviria.common.CBSize
import com.garviria.renrenex.image.elrodor.ResourcerManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/**
 * My collages: the device list shows each saved collage with its backup state, and the cloud copy
 * of a collage decides what the list says about it.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MyCollagesFeedTest {

    private val context = RuntimeEnvironment.getApplication()

    /**
     * The registry is exposed so that bind can move it to RESUMED before the adapter observes
     * anything.
     */
    private val owner = object : LifecycleOwner {
        val registry = LifecycleRegistry(this)
        override val lifecycle: Lifecycle get() = registry
    }

    /**
     * Only Updating items get a progress LiveData, at 0.5. Every item is built as DeviceOnly in
     * detail, so the status, page count and edit mode are the only things that vary.
     */
    private fun item(id: Long, status: CollageStatus, pages: Int = 1, editMode: Boolean = false) =
        MyCollageItem(
            id = id, name = "-1", thumbnailPath = "/tmp/collage_$id.png", aspectRatio = 1f,
            isChecked = false, isInEditMode = editMode, hasVideo = false, pageCount = pages,
            progress = if (status == CollageStatus.Updating) MutableLiveData(0.5f) else null,
            collageStatus = status, collageDetail = CollageDetail.DeviceOnly,
            actions = emptyList(), modTime = 0L
        )

    /**
     * A new adapter is built on each call, so nothing bound earlier carries over to the next item.
     */
    private fun bind(item: MyCollageItem): View {
        owner.registry.currentState = Lifecycle.State.RESUMED
        val adapter = TelveRenFeedAdapter(
            owner, Glide.with(context), ResourcerManager(requestLifecycle = NeverStopSignal())
        )
        // With one item, position 0 is the collage, and its view type selects the holder.
        adapter.submitList(listOf(BannerItem.CollageItem(item)))
        val parent = FrameLayout(context)
        val holder = adapter.onCreateViewHolder(parent, adapter.getItemViewType(0))
        adapter.onBindViewHolder(holder, 0)
        return holder.itemView
    }

    /**
     * The id is resolved by name at runtime, and only VISIBLE counts: INVISIBLE and GONE both read
     * as false.
     */
    private fun View.visible(name: String) =
        findViewById<View>(resources.getIdentifier(name, "id", context.packageName)).visibility == View.VISIBLE

    @Test
    fun savedCollagesShowTheirPagesAndBackupState() {
        // An Updating collage shows its progress and the cancel icon instead of the action icon,
        // and a count of three pages shows the subtitle.
        val uploading = bind(item(1, CollageStatus.Updating, pages = 3))
        assertTrue(uploading.visible("loadingProgress"))
        assertTrue("an upload can be cancelled", uploading.visible("secondIconId"))
        assertFalse(uploading.visible("firstIconId"))
        assertTrue("three pages are counted", uploading.visible("subtitleText"))

        // A DeviceOnly collage shows no progress but does show the action icon, and a single page
        // leaves the subtitle hidden.
        val onDevice = bind(item(2, CollageStatus.DeviceOnly))
        assertFalse(onDevice.visible("loadingProgress"))
        assertTrue("a device collage offers its actions", onDevice.visible("firstIconId"))
        assertFalse("one page is not counted", onDevice.visible("subtitleText"))

        // In edit mode both icons are hidden whatever the status.
        val picking = bind(item(3, CollageStatus.DeviceOnly, editMode = true))
        assertFalse("no actions while collages are picked", picking.visible("firstIconId"))
        assertFalse(picking.visible("secondIconId"))
    }

    @Test
    fun cloudCopyDecidesTheCollageDetail() {
        // Only the local revision varies between cases; the cloud revision is fixed at 100 s.
        fun info(local: Revision?) = CloudCollageInfo.create(
            7L, local, "42", Revision.fromSeconds(100), "https://cloud/42.png", CBSize(10, 10)
        )
        assertEquals(CollageDetail.DeviceOnly, MyCollageItem.create(null))
        // Local 100 s equals cloud 100 s, which gives Updated.
        assertEquals(CollageDetail.Updated, MyCollageItem.create(info(Revision.fromSeconds(100))))
        // Local 90 s is older than cloud 100 s, which gives Outdated.
        assertEquals(CollageDetail.Outdated, MyCollageItem.create(info(Revision.fromSeconds(90))))
        // The label is the string used when an outdated copy is sent.
        assertEquals("an outdated copy is sent as such", "outdated", CollageDetail.Outdated.label)
    }
}
