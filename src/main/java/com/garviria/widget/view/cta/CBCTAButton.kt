/*
 * Builds a clickable button from XML attributes as a ConstraintLayout that holds an image, a text
 * or both. The init block reads the styled attributes once and picks one of three layouts. It then
 * creates the child views, gives them fresh ids and adds them before constraining them with a
 * ConstraintSet cloned from the current children, so ids and addView must come before each clone.
 * Once the constraints are applied, sizes are written into the children's layout params. The
 * outline background is a ripple over a rounded stroke and takes its width from strokeWidth, which
 * is shared by init, setOutlineBackground and the shadow wrapper.
 */
package com.garviria.widget.view.cta

import android.content.Context
import android.content.res.ColorStateList
import android.content.res.TypedArray
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.RippleDrawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.constraintlayout.widget.ConstraintSet.END
import androidx.constraintlayout.widget.ConstraintSet.MATCH_CONSTRAINT
import androidx.constraintlayout.widget.ConstraintSet.PARENT_ID
import androidx.constraintlayout.widget.ConstraintSet.START
import androidx.core.content.ContextCompat
import androidx.core.view.updateLayoutParams

import com.garviria.util.android.ext.dpToPx
import com.garviria.util.android.ext.setTextColorRes

import cta.style.Alignment
import cta.style.IconPosition
import cta.style.ImageTextData
import cta.style.TextData

import res.DimenRes
import res.SlidingLayoutStyleable

/**
 * A CTA button that displays text along with an optional and flexible image.
 */
class CBCTAButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {


    /**
     * Each view is created only on first access, so a layout path that never touches one leaves it
     * uncreated and never adds it.
     */
    val imageView: ImageView by lazy { ImageView(context) }
    val textView: TextView by lazy { TextView(context) }

    /**
     * Set only in the image-and-text path, so it stays null for image-only, text-only and empty
     * buttons.
     */
    var imageTextData: ImageTextData? = null

    /**
     * Stroke width in pixels, kept after init for later backgrounds. It holds the reduced value
     * when an outline colour was given in XML.
     */
    var strokeWidth = 0

    init {
        isClickable = true
        // The constructor's defStyleAttr is not used for this lookup.
        context.obtainStyledAttributes(
            attrs,
            SlidingLayoutStyleable.ctaButton,
            0,
            0 // defStyleRes
        ).apply {
            // recycle runs in finally, so the TypedArray is released even when setup throws, for
            // example on an enum index past the last entry.
            try {
                setupStyledAttributes(this)
            } finally {
                recycle()
            }
        }
    }

    private fun setupStyledAttributes(typedArray: TypedArray) = with(typedArray) {

        // Get the button text if it is not null
        val buttonText = getString(SlidingLayoutStyleable.text)

        // Get the image icon ID
        val imageDrawableResId = getResourceId(SlidingLayoutStyleable.imageSrc, 0)
        // This is a colour resource id that is resolved later with ContextCompat.getColor, and 0
        // means no tint.
        val imageTintColor = getResourceId(SlidingLayoutStyleable.iconTint, 0)
        // Only one branch runs, and an image takes priority, with text added only when it is
        // non-empty. Empty text with no image still takes the text-only branch, and when neither
        // is set no child view is added. The enum attributes index entries directly, so a value
        // past the last entry throws.
        when {
            // If both the image and text are set, arrange them accordingly
            imageDrawableResId != 0 && !buttonText.isNullOrEmpty() ->
                setupImageAndText(
                    ImageTextData(
                        imageResId = imageDrawableResId,
                        imageWidth = getDimensionPixelSize(
                            SlidingLayoutStyleable.iconWidth,
                            24.dpToPx()
                        ),
                        imageTint = imageTintColor,
                        imagePosition = IconPosition.entries[getInt(SlidingLayoutStyleable.iconPosition, 0)],
                        textData = readTextButtonData(this, buttonText),
                        spacing = getDimensionPixelSize(SlidingLayoutStyleable.iconSpacing, 8.dpToPx()),
                        packedPosition = Alignment.entries[getInt(SlidingLayoutStyleable.packedPosition, 0)]
                    ).also { imageTextData = it })

            // If only the image is set, configure for image-only display
            imageDrawableResId != 0 -> setupImageOnly(
                imageRes = imageDrawableResId,
                imageWidth = getDimensionPixelSize(
                    SlidingLayoutStyleable.iconWidth,
                    24.dpToPx()
                ),
                imageTint = imageTintColor
            )

            // If only the text is set, configure for text-only display
            buttonText != null -> setupTextOnly(readTextButtonData(this, buttonText))
        }

        // Defaults to 1dp in pixels and is read even when no outline colour is set, so a later
        // setOutlineBackground has a width.
        strokeWidth =
            getDimensionPixelSize(SlidingLayoutStyleable.strokeWidth, 1.dpToPx()) // Default stroke width
        val backgroundColor = getResourceId(SlidingLayoutStyleable.outlineColor, 0)
        if (backgroundColor != 0) {
            // Widths of 2px or more lose one pixel, so 3px becomes 2px, while 1px is kept as is.
            if (strokeWidth >= 2) {
                strokeWidth -= 1
            }
            background =
                createOutlineBackground(
                    color = backgroundColor,
                    strokeWidthInPx = strokeWidth
                )
        }
    }

    /**
     * Returns a RippleDrawable whose content is a stroked rounded rectangle and whose mask is a
     * rounded rectangle of the same radius, so the ripple stays inside the corners. Here color is
     * a colour resource id, not a colour value.
     */
    fun createOutlineBackground(
        color: Int,
        strokeWidthInPx: Int
    ): RippleDrawable {
        val backgroundCornerRadius: Int = context.resources.getDimensionPixelSize(DimenRes.cornerRadius)

        // Resolves the theme's colorControlHighlight with references followed and uses its raw
        // data as the ripple colour.
        val rippleColor = TypedValue().also {
            context.theme.resolveAttribute(
                android.R.attr.colorControlHighlight,
                it,
                true
            )
        }.data

        val strokeColor = ContextCompat.getColor(context, color)

        val outlineDrawable = GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            cornerRadius = backgroundCornerRadius.toFloat()
            setStroke(strokeWidthInPx, strokeColor)
        }

        val rippleDrawable = GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            // Only the mask's shape and alpha matter, so any opaque colour works here.
            setColor(Color.WHITE) // Ripple mask
            cornerRadius = backgroundCornerRadius.toFloat()
        }

        return RippleDrawable(ColorStateList.valueOf(rippleColor), outlineDrawable, rippleDrawable)
    }

    /**
     * Reuses the stored strokeWidth, so a width reduced in init stays reduced here.
     */
    fun setOutlineBackground(color: Int) {
        background = createOutlineBackground(
            color = color,
            strokeWidthInPx = strokeWidth
        )
    }

    /**
     * Sets up the button to display an image without text.
     *
     * @param imageRes The drawable resource ID of the image.
     * @param imageWidth The width of the image in pixels.
     * @param imageTint The tint color to apply to the image. If 0, no tint is applied.
     */
    private fun setupImageOnly(
        @DrawableRes imageRes: Int,
        imageWidth: Int,
        @ColorRes imageTint: Int
    ) {
        // The id must exist before clone so that the ConstraintSet records this child.
        imageView.id = View.generateViewId()
        addView(imageView)

        ConstraintSet().apply {
            clone(this@CBCTAButton)
            // Chaining from parent to parent on both axes centres the single image.
            addToVerticalChain(imageView.id, PARENT_ID, PARENT_ID)
            addToHorizontalChain(imageView.id, PARENT_ID, PARENT_ID)
            applyTo(this@CBCTAButton)
        }

        // Width and height both take imageWidth, so the image is a square of that many pixels.
        imageView.updateLayoutParams {
            width = imageWidth
            height = imageWidth
        }
        imageView.setImageResource(imageRes)
        // A value of 0 means the attribute was unset, and any other id is resolved to a colour and
        // applied as a colour filter.
        if (imageTint != 0) {
            imageView.setColorFilter(ContextCompat.getColor(context, imageTint))
        }
    }

    /**
     * Sets up the button to display an image and text, arranged horizontally with specified alignment.
     *
     * @param imageTextData The data containing image and text properties.
     */
    private fun setupImageAndText(imageTextData: ImageTextData) {
        // Configure ImageView
        imageView.id = View.generateViewId()
        addView(imageView)

        // Configure TextView
        configureTextView(imageTextData.textData)
        // configureTextView has already given textView the id that both layout functions connect
        // to.
        addView(textView)

        // IconPosition.START puts the image before the text, and every other position puts it
        // after.
        if (imageTextData.imagePosition == IconPosition.START) {
            layoutImageLeading(imageTextData.spacing, imageTextData.packedPosition)
        } else {
            layoutImageTrailing(imageTextData.spacing, imageTextData.packedPosition)
        }

        imageView.updateLayoutParams {
            width = imageTextData.imageWidth
            height = imageTextData.imageWidth
        }
        imageView.setImageResource(imageTextData.imageResId)
        if (imageTextData.imageTint != 0) {
            imageView.setColorFilter(ContextCompat.getColor(context, imageTextData.imageTint))
        }

        // Text sizing comes last, after the constraint set has been applied.
        setTextViewLayout(imageTextData.textData)
    }

    /**
     * Sets up the button to display text without an image.
     */
    private fun setupTextOnly(textData: TextData) {
        configureTextView(textData)
        addView(textView)

        ConstraintSet().apply {
            clone(this@CBCTAButton)
            // This centres the text on both axes, as in the image-only case.
            addToVerticalChain(textView.id, PARENT_ID, PARENT_ID)
            addToHorizontalChain(textView.id, PARENT_ID, PARENT_ID)
            applyTo(this@CBCTAButton)
        }

        setTextViewLayout(textData)
    }

    /**
     * Centres both views vertically and marks both as packed chain members. The horizontal links
     * that make up the chain are supplied by the caller.
     */
    private fun constrainImageAndText(constraintSet: ConstraintSet, imageId: Int, textViewId: Int) {
        constraintSet.addToVerticalChain(imageId, PARENT_ID, PARENT_ID)
        constraintSet.addToVerticalChain(textViewId, PARENT_ID, PARENT_ID)

        // Packing only has an effect when the two views are linked both ways, which the callers do
        // only for Alignment.CENTER.
        constraintSet.setHorizontalChainStyle(textViewId, ConstraintSet.CHAIN_PACKED)
        constraintSet.setHorizontalChainStyle(imageId, ConstraintSet.CHAIN_PACKED)

    }

    /**
     * Pins the image to the parent's end and runs the text from the parent's start to the image,
     * with spacing as its margin. With CENTER the image also links back to the text, which closes
     * a two-way chain so the pair packs in the middle. For any other alignment the text simply
     * sits between the parent's start and the image.
     */
    private fun layoutImageTrailing(spacing: Int, packedPosition: Alignment) {
        ConstraintSet().apply {
            clone(this@CBCTAButton)
            constrainImageAndText(this, imageView.id, textView.id)

            connect(imageView.id, END, PARENT_ID, END)

            connect(textView.id, START, PARENT_ID, START)
            connect(textView.id, END, imageView.id, START, spacing)

            if (packedPosition == Alignment.CENTER) {
                connect(imageView.id, START, textView.id, END)
            }

            applyTo(this@CBCTAButton)
        }
    }

    /**
     * Mirrors layoutImageTrailing: the image is pinned to the parent's start and the text runs
     * from the image, after spacing, to the parent's end. With CENTER the back link makes the pair
     * pack in the middle.
     */
    private fun layoutImageLeading(spacing: Int, packedPosition: Alignment) {
        ConstraintSet().apply {
            clone(this@CBCTAButton)

            constrainImageAndText(this, imageView.id, textView.id)

            connect(imageView.id, START, PARENT_ID, START)

            connect(textView.id, START, imageView.id, END, spacing)
            connect(textView.id, END, PARENT_ID, END)

            if (packedPosition == Alignment.CENTER) {
                connect(imageView.id, END, textView.id, START)
            }

            applyTo(this@CBCTAButton)
        }
    }

    private fun configureTextView(textData: TextData) {
        textView.text = textData.text
        textView.id = View.generateViewId()
        // The appearance is applied before the colour so that an explicit textColor overrides the
        // appearance's colour.
        if (textData.textStyle != 0) {
            textView.setTextAppearance(textData.textStyle)
        }

        if (textData.textColor != 0) {
            textView.setTextColorRes(textData.textColor)
        }

        textView.gravity = textData.textGravity
        textView.maxLines = textData.maxLines

        // Auto-size starts 8sp below the maximum but never below 2sp. The default maximum of 12
        // gives a range of 4 to 12sp, and a maximum of 8 gives 2 to 8sp.
        val autoSizeMinTextSize = (textData.autoSizeMaxTextSize - 8).coerceAtLeast(2)
        textView.setAutoSizeTextTypeUniformWithConfiguration(
            /* autoSizeMinTextSize = */ autoSizeMinTextSize,
            /* autoSizeMaxTextSize = */ textData.autoSizeMaxTextSize,
            /* autoSizeStepGranularity = */ 1,
            /* unit = */ TypedValue.COMPLEX_UNIT_SP
        )
    }

    /**
     * MATCH_CONSTRAINT lets the text fill the space between its constraints, and the other case
     * wraps its content.
     */
    private fun toLayoutSize(isMatchParent: Boolean) =
        if (isMatchParent) MATCH_CONSTRAINT else WRAP_CONTENT

    private fun setTextViewLayout(textData: TextData) {
        textView.updateLayoutParams {
            width = toLayoutSize(textData.adjustParentWidthToText)
            height = toLayoutSize(textData.adjustParentHeightToText)
        }
    }

    // Reads the text attributes from the TypedArray into a TextData for configuring textView.
    private fun readTextButtonData(typedArray: TypedArray, buttonText: String): TextData =
        with(typedArray) {
            // The defaults are centred gravity, one line, a 12sp auto-size maximum and wrapping on
            // both axes.
            TextData(
                text = buttonText,
                textStyle = getResourceId(SlidingLayoutStyleable.textAppearance, 0),
                textColor = getResourceId(SlidingLayoutStyleable.textColor, 0),
                textGravity = getInt(
                    SlidingLayoutStyleable.textGravity,
                    Gravity.CENTER
                ),
                maxLines = getInt(SlidingLayoutStyleable.maxLines, 1),
                autoSizeMaxTextSize = getInt(
                    SlidingLayoutStyleable.autoSizeMaxTextSize,
                    12
                ),
                adjustParentHeightToText = getBoolean(SlidingLayoutStyleable.adjustParentHeightToText, false),
                adjustParentWidthToText = getBoolean(SlidingLayoutStyleable.adjustParentWidthToText, false)
            )

        }


}
