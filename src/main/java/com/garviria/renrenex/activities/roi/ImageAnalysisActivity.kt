/*
 * Shows an image thumbnail with face rectangles from a RoiTweakViewModel, lets four seekbars tune
 * the view model's detection settings, and lists palette swatches taken from the loaded bitmap. In
 * onCreate the thumbnail is loaded through ElroDor, drawn into roiImage, then turned into a Bitmap
 * for extractPalette, which ranks swatches with pickSwatchPair before filling the adapter. Each
 * seekbar writes to the view model only on user drags, while the view model's flows write values
 * back to the seekbars and labels. The next button goes through the view model, whose
 * nextClickEvents opens the editor with the same image.
 */
package com.garviria.renrenex.activities.roi

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.palette.graphics.Palette
import androidx.recyclerview.widget.LinearLayoutManager
import app.binding.ActivityImageAnalysisBinding
import app.extras.ActivityParcelableExtra
import collage.EditorFlow
import color.HSVColor
import com.garviria.renrenex.editor.protocol.EditorProtocol
import com.garviria.renrenex.image.elrodor.DisplaySize
import com.garviria.renrenex.image.elrodor.ElroDor
import com.garviria.renrenex.model.ImageInfo
import com.garviria.renrenex.util.setCBImage
import com.garviria.renrenex.util.toBitmap
import com.garviria.util.android.ext.setOnProgressListener
import com.garviria.util.rxutil.subscribeIoObserveMainSingle
import ui.color.colorOf
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlin.math.abs

class ImageAnalysisActivity : AppCompatActivity() {

    private lateinit var binding: ActivityImageAnalysisBinding
    /**
     * Read from the launch intent under the key that newIntent writes, with a fallback ImageInfo
     * when the extra is absent.
     */
    private val image by ActivityParcelableExtra<ImageInfo>(EXTRA_IMAGE_URL, ImageInfo("", 0, 0))
    private val editorProtocol by inject<EditorProtocol>()
    /**
     * Resolved lazily on first use in onCreate, so the image extra is already available when
     * thumbUrl is passed as the view model parameter.
     */
    private val viewModel: RoiTweakViewModel by viewModel {
        parametersOf(image!!.thumbUrl)
    }
    private val adapter by lazy { SwatchListAdapter() }

    /**
     * Returns RGB ints: the swatch that is darkest after grayscale conversion, and a partner whose
     * HSV value differs enough from it and whose hue is closest. The list must be non-empty,
     * because minBy throws on an empty list.
     */
    private fun pickSwatchPair(swatchColors: List<Int>): Pair<Int, Int> {
        // 1. 找出灰階後最暗的顏色（R 值最小）
        val grayInt = swatchColors.map { color ->
            color.colorOf().grayscale()
        }
        // The grayscale red channel stands in for brightness, and ties go to the earliest swatch.
        val darkest = grayInt.withIndex().minBy {
            it.value.red
        }

        val referenceInt = swatchColors[darkest.index]
        val swatches = swatchColors.map { HSVColor.fromColor(it) }
        val deep = swatches[darkest.index]

        // Step 1: value 差距 > 20% 優先
        var valueDiffThreshold = 0.2f
        // Starting at 0.2, an empty result lowers the threshold by 0.05 per pass while it is still
        // at least 0.05, so later passes admit swatches whose value is closer to the reference.
        var filtered = swatches.filter { abs(it.v - deep.v) > valueDiffThreshold }

        // Step 1.1: 每次放寬 5%，直到找到為止
        while (filtered.isEmpty() && valueDiffThreshold >= 0.05f) {
            valueDiffThreshold -= 0.05f
            filtered = swatches.filter { abs(it.v - deep.v) > valueDiffThreshold }
        }
        // 最終還是空，就用全部
        val finalFiltered = filtered.ifEmpty { swatches }

        // Step 2: 取 hue 距離最小者
        var bestColor = swatches[0]
        var bestDistance = Float.MAX_VALUE
        // Strict less-than keeps the earliest candidate when two hue distances are equal.
        for (candidate in finalFiltered) {
            val distance = HSVColor.absDifference(deep.h, candidate.h)
            if (distance < bestDistance) {
                bestColor = candidate
                bestDistance = distance
            }
        }

        // Maps the chosen HSVColor back to its source RGB int through its index in the converted
        // list.
        val bestInt = swatchColors[swatches.indexOf(bestColor)]

        return referenceInt to bestInt
    }

    private fun extractPalette(bitmap: Bitmap) {
        // Palette generation runs asynchronously, and a null palette leaves the list unchanged.
        Palette.from(bitmap).generate { palette ->

            if (palette == null) return@generate

            // The adapter is updated on the main thread.
            runOnUiThread {

                // Holds the six named swatches in a fixed order, and the picked entries are
                // inserted ahead of them later.
                val swatches = mutableListOf<SwatchUIModel?>()

                swatches.add(SwatchUIModel.create("Vibrant", swatch = palette.vibrantSwatch))

                swatches.add(SwatchUIModel.create("LightVibrant", swatch = palette.lightVibrantSwatch,))

                swatches.add(SwatchUIModel.create("DarkVibrant", swatch = palette.darkVibrantSwatch,))

                swatches.add(SwatchUIModel.create("Muted", swatch = palette.mutedSwatch,))

                swatches.add(SwatchUIModel.create("LightMuted", swatch = palette.lightMutedSwatch,))

                swatches.add(SwatchUIModel.create("DarkMuted", swatch = palette.darkMutedSwatch,))

                // This list must not be empty for pickSwatchPair, so without a named swatch the
                // picks are skipped.
                val swatchColors = swatches.mapNotNull { it?.swatch?.rgb }
                if (swatchColors.isEmpty()) {
                    adapter.submitList(swatches.filterNotNull())
                    return@runOnUiThread
                }

                // The returned ints are matched back to the first swatch model with the same RGB.
                val (firstColor, secondColorMor) = pickSwatchPair(swatchColors)

                val firstSwatch = swatches.find { it?.swatch?.rgb == firstColor }

                val secondSwatchMor = swatches.find { it?.swatch?.rgb == secondColorMor }

                // Inserts at indices 0, 1 and 2, so the list reads: 1st color, 2nd (Mor), 2nd
                // (Nat), then the six named swatches.
                swatches.add(0, SwatchUIModel.create("1st color", firstSwatch?.swatch))

                swatches.add(1, SwatchUIModel.create("2nd (Mor)", secondSwatchMor?.swatch))

                // The Nat choice is simply the vibrant swatch, independent of pickSwatchPair.
                val secondColorNat = palette.vibrantSwatch

                swatches.add(2, SwatchUIModel.create("2nd (Nat)", secondColorNat))

                adapter.submitList(swatches.filterNotNull())
            }
        }
    }

    private fun openEditorWith(image: ImageInfo) {
        startActivity(
            editorProtocol.createIntent(
                context = this,
                images = listOf(image),
                flow = EditorFlow.FAST_MODE.label
            )
        )
    }

    /**
     * These lazy view lookups are only valid after binding is assigned in onCreate.
     */
    private val roiImage by lazy { binding.imageOriginal }
    private val mergeOverlapText by lazy { binding.textMerge }
    private val faceRatioText by lazy { binding.textFilter }
    private val clearnessText by lazy { binding.textBlur }
    private val facingFrontText by lazy { binding.textFront }
    private val seekbarOverlap by lazy { binding.seekbarMerge }
    private val seekbarRatio by lazy { binding.seekbarFilter }
    private val seekBlur by lazy { binding.seekbarBlur }
    private val seekbarFront by lazy { binding.seekbarFront }
    private val actionButton by lazy { binding.btnNext }
    private val recyclerView by lazy { binding.colorPalette }

    private fun setupRecyclerView() {
        recyclerView.layoutManager = LinearLayoutManager(
            recyclerView.context,
            LinearLayoutManager.VERTICAL,
            false
        )
        recyclerView.adapter = adapter
    }


    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityImageAnalysisBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setupRecyclerView()

        // Takes the first emitted image, loads it on IO and handles it on the main thread; a load
        // error or a null bitmap leaves the palette list unfilled.
        ElroDor.forActivity(this)
            .load(image!!.thumbUrl, DisplaySize.LARGE)
            .single()
            .subscribeIoObserveMainSingle()
            .subscribe({ imageUrl ->
                roiImage.setCBImage(imageUrl)
                extractPalette(imageUrl.toBitmap() ?: return@subscribe)
            }, { })

        // The fromUser check stops the programmatic updates from the view model flows below from
        // being written back into the view model.
        seekbarOverlap.setOnProgressListener { progress, fromUser ->
            if (!fromUser) return@setOnProgressListener
            // Progress is inverted, so 30 becomes a scale factor of 0.7, which the label shows as
            // 70%.
            viewModel.setScaleFactor(1 - progress / 100f)
        }
        seekbarRatio.setOnProgressListener { progress, fromUser ->
            if (!fromUser) return@setOnProgressListener
            // Progress 50 maps to 50 / 10000 * 2 = 0.01, which the label shows as 1.00%.
            viewModel.setMinFaceSize((progress / 10000f) * 2)
        }
        seekBlur.setOnProgressListener { progress, fromUser ->
            if (!fromUser) return@setOnProgressListener
            // Progress is passed through unchanged as the cell count.
            viewModel.setCellCount(progress)
        }
        seekbarFront.setOnProgressListener { progress, fromUser ->
            if (!fromUser) return@setOnProgressListener
            // Progress 40 maps to an offset ratio of 0.4.
            viewModel.setOffsetRatio(progress / 100f)
        }

        actionButton.setOnClickListener {
            viewModel.onNextClicked()
        }

        // Each event from the view model opens the editor in FAST_MODE with this screen's image.
        viewModel.nextClickEvents
            .onEach { openEditorWith(image!!) }
            .launchIn(lifecycleScope)

        viewModel.normalizedFaceRects
            .onEach {
                // The whole rectangle list is replaced, and postInvalidate schedules a redraw with
                // it.
                roiImage.faceRects.clear()
                roiImage.faceRects.addAll(it)
                roiImage.postInvalidate()
            }.launchIn(lifecycleScope)

        viewModel.scaleFactor
            .onEach {
                // Inverse of the seekbar mapping; toInt truncates, so a value between steps lands
                // on the lower step.
                seekbarOverlap.progress = ((1 - it) * 100).toInt()
                mergeOverlapText.text = "Merge Overlap Ratio: ${(it * 100).toInt()}%"
            }
            .launchIn(lifecycleScope)

        viewModel.minFaceSize
            .onEach {
                // Inverse of the face-size mapping: 0.01 / 2 * 10000 gives progress 50.
                seekbarRatio.progress = ((it / 2) * 10000).toInt()
                faceRatioText.text = "Face Ratio: ${"%.2f".format(it * 100)}%"
            }
            .launchIn(lifecycleScope)

        viewModel.cellCount
            .onEach {
                // The flow value is truncated to an integer for both the seekbar and the label.
                seekBlur.progress = it.toInt()
                clearnessText.text = "Clearness: ${it.toInt()}"
            }
            .launchIn(lifecycleScope)

        viewModel.offsetRatio
            .onEach {
                // An offset ratio of 0.4 sets progress 40, and the label shows 40.
                seekbarFront.progress = (it * 100).toInt()
                facingFrontText.text = "Facing Front Prob: ${(it * 100).toInt()}"
            }
            .launchIn(lifecycleScope)
    }

    companion object Launcher {
        private const val EXTRA_IMAGE_URL = "extra_image_url"

        /**
         * Builds the launch intent, storing the ImageInfo under the key that the image delegate
         * reads.
         */
        fun newIntent(context: Context, imageInfo: ImageInfo) =
            Intent(context, ImageAnalysisActivity::class.java).apply {
                putExtra(EXTRA_IMAGE_URL, imageInfo)
            }
    }
}
