/*
 * Shows an image in a card that can act as a checkable item, with a check image and two indicators
 * whose visibility follows the state. The constructor inflates the layout, reads the styled
 * attributes and sets the starting visibility. After that, setChecked keeps the three marks in
 * step, but only while checkable is true. onMeasure can force an exact size from aspectRatio, with
 * measureMode choosing which side drives the other. setOverlayVisible adds or removes a foreground
 * on the image, and setCheckable(false) clears that foreground and hides all marks.
 */
package com.garviria.widget.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.Checkable
import android.widget.ImageView
import androidx.cardview.widget.CardView
import androidx.core.content.res.ResourcesCompat
import res.ColorRes
import res.DefaultResourceIds
import res.DimenRes
import res.LayoutResources
import res.ResourceIds
import res.SlidingLayoutStyleable

/**
 * A checkable [CardView] that inflates a custom layout containing an image view,
 * a check image and checked/unchecked indicators.
 * The check image and indicators are shown depending on the checked state.
 *
 * Implemented [Checkable] interface and override toggle/setChecked/isChecked.
 *
 * @param context the context to use.
 * @param attrs attributes to be read from the xml layout.
 */
class CheckableImageCardViewRoundCheck(context: Context, attrs: AttributeSet?) : CardView(context, attrs), Checkable {

    private val borderWidth = resources.getDimension(DimenRes.checkableBorder)
    val imageView: ImageView
    private val checkImage: ImageView
    private val checkedIndicator: View
    private val uncheckedIndicator: View

    /**
     * Gates setChecked and toggle: while false, the checked state cannot change after
     * construction.
     */
    private var checkable: Boolean = false
    private var checked: Boolean = false

    /**
     * 0 derives height from width, 1 derives width from height, and 2 or more turns ratio sizing
     * off.
     */
    private val measureMode: Int

    /**
     * Width divided by height; 0 leaves measuring to CardView, and each change requests a new
     * layout.
     */
    var aspectRatio: Float = 0f
        set(value) {
            field = value
            requestLayout()
        }

    private var overlayVisible = false

    init {

        // Inflating with this card as root attaches the layout, so the lookups below search the
        // card's own children.
        val rootView = View.inflate(context, LayoutResources.checkableCard, this)
        imageView = rootView.findViewById(ResourceIds.imageView)
        checkImage = rootView.findViewById(ResourceIds.checkImage)
        checkedIndicator = rootView.findViewById(ResourceIds.checkedIndicator)
        uncheckedIndicator = rootView.findViewById(ResourceIds.uncheckedIndicator)

        //Get our styled attributes for this view
        val a = context.obtainStyledAttributes(
                attrs,
                SlidingLayoutStyleable.CheckableImageCardView,
                0, 0
        )
        //Set defaults
        checked = a.getBoolean(SlidingLayoutStyleable.checked, false)
        // Runs after the views are found because it touches them; the visibility lines below then
        // overwrite what it set, so the indicators follow the checked attribute even when
        // checkable is false.
        setCheckable(a.getBoolean(SlidingLayoutStyleable.checkable, false))
        aspectRatio = a.getFloat(SlidingLayoutStyleable.aspectRatio, 0f)
        measureMode = a.getInt(SlidingLayoutStyleable.measureMode, 0)
        // Falls back to the placeholder drawable when the attribute is absent.
        val checkResource =
                a.getResourceId(SlidingLayoutStyleable.checkImage, DefaultResourceIds.placeholder)

        // Must come after every read from the typed array.
        a.recycle()

        // At start the check image follows checkable, whereas setChecked later ties it to checked.
        checkImage.visibility = if (checkable) {
            VISIBLE
        } else {
            INVISIBLE
        }
        checkImage.setImageResource(checkResource)

        checkedIndicator.visibility = if (checked) {
            VISIBLE
        } else {
            INVISIBLE
        }
        uncheckedIndicator.visibility = if (checked) {
            INVISIBLE
        } else {
            VISIBLE
        }
    }

    override fun isChecked(): Boolean = checked

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {

        // Example with ratio 1.5, mode 0 and 300x400 available: height 300/1.5 = 200, width scale
        // 1, height scale 2, min 1, giving 300x200. With 300x100 available the height scale is
        // 0.5, giving 150x100.
        if (aspectRatio != 0f && measureMode < 2) {

            //Grab the available width and height from the
            // measure specs, this will allow us to compare against our expected values
            val availableWidth = View.MeasureSpec.getSize(widthMeasureSpec)
            val availableHeight = View.MeasureSpec.getSize(heightMeasureSpec)
            var measurableWidth = availableWidth
            var measurableHeight = availableHeight

            when (measureMode) {
                0 -> measurableHeight = (measurableWidth.toFloat() / aspectRatio).toInt()
                1 -> measurableWidth = (measurableHeight.toFloat() * aspectRatio).toInt()
            }

            // Initialise our scaling factor to 1
            var widthScaleNeeded = 1f
            var heightScaleNeeded = 1f

            // A zero size keeps that scale at 1, so it neither divides zero nor shrinks the result
            // to nothing.
            if (availableWidth != 0) {
                widthScaleNeeded = availableWidth.toFloat() / (measurableWidth).toFloat()
            }

            if (availableHeight != 0) {
                heightScaleNeeded = availableHeight.toFloat() / (measurableHeight).toFloat()
            }

            // Taking the smaller scale keeps both sides within the space offered while keeping the
            // ratio.
            val scaleNeded = minOf(widthScaleNeeded, heightScaleNeeded)

            // Finish up and set our width and height based on our scale factor and the computed dimensions
            val postWidth = (measurableWidth * scaleNeded).toInt()
            val postHeight = (measurableHeight * scaleNeded).toInt()
            // EXACTLY specs make CardView and its children use the computed size as it is.
            super.onMeasure(
                    MeasureSpec.makeMeasureSpec(postWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(postHeight, MeasureSpec.EXACTLY)
            )
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        }
    }

    fun setCheckable(checkable: Boolean) {
        this.checkable = checkable

        // Only disabling changes the views; enabling restores neither the overlay nor the marks.
        if (!this.checkable) {
            //Remove the overlay foreground
            imageView.foreground = null
            checkImage.visibility = INVISIBLE
            checkedIndicator.visibility = INVISIBLE
            uncheckedIndicator.visibility = INVISIBLE
        }
    }

    override fun setChecked(checked: Boolean) {
        // A call made while not checkable is dropped without notice.
        if (!checkable)
            return

        this.checked = checked

        checkImage.visibility = if (this.checked) {
            VISIBLE
        } else {
            INVISIBLE
        }

        checkedIndicator.visibility = if (this.checked) {
            VISIBLE
        } else {
            INVISIBLE
        }

        uncheckedIndicator.visibility = if (this.checked) {
            INVISIBLE
        } else {
            VISIBLE
        }
    }

    fun setOverlayVisible(overlayVisible: Boolean) {
        this.overlayVisible = overlayVisible
        if (overlayVisible) {
            imageView.foreground = ResourcesCompat.getDrawable(resources, ColorRes.overlay, null)

        } else {
            imageView.foreground = null
        }

    }

    /**
     * Goes through setChecked, so it also does nothing while not checkable.
     */
    override fun toggle() {
        setChecked(!checked)
    }
}
