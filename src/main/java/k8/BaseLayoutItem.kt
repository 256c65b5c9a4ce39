/*
 * Three picker entries that each inflate their own control layout, wrap it in a view holder, and
 * on every read of state turn the current control values into a new decorator placed into a copy
 * of the input DecoratorUiModel. createView must run before state is read, because the view holder
 * is lateinit and reading it earlier throws UninitializedPropertyAccessException. The sealed base
 * lets ItemViewFactoryResolver pick the entry class from the decorator type.
 */
package k8

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import app.anchor.ImageFitMode
import app.layoutpicker.DecoratorUiModel
import app.layoutpicker.GeneratorUiModel
import com.garviria.renrenex.editor.layoutpicker.R
import com.garviria.renrenex.editor.layoutpicker.fastmode.decorator.AlignedDecorator
import com.garviria.renrenex.editor.layoutpicker.fastmode.decorator.CenterType
import com.garviria.renrenex.editor.layoutpicker.fastmode.decorator.AlignmentDecorator
import com.garviria.renrenex.editor.layoutpicker.fastmode.decorator.RandomRotationDecorator
import he.ItemState

sealed class BaseLayoutItem : LayoutItem {

    class ScaleItem(private val inputModel: DecoratorUiModel) : BaseLayoutItem() {

        /**
         * Set only in createView; a second createView call replaces it, so state follows the most
         * recent view.
         */
        private lateinit var viewHolder: AlignmentViewHolder
        override val state: ItemState<GeneratorUiModel, DecoratorUiModel>
            get() {
                // Progress divided by 180, e.g. progress 90 gives an extension of 0.5.
                val factor = viewHolder.seekBar.progress / 180f
                val alignment = viewHolder.alignment

                return ItemState.Decorator(
                    inputModel.copy(
                        decorator = AlignmentDecorator(
                            extendSide = alignment,
                            extensionPercentage = factor
                        )
                    )
                )
            }

        override fun createView(context: Context): View {
            // Inflated with no parent, so the caller decides where the returned view is attached.
            val view = LayoutInflater.from(context).inflate(R.layout.scaling_view, null)
            viewHolder = AlignmentViewHolder(view)
            return view
        }
    }

    class AlignItem(private val inputModel: DecoratorUiModel) : BaseLayoutItem() {

        private lateinit var viewHolder: FitAlignmentViewHolder

        override val state: ItemState<GeneratorUiModel, DecoratorUiModel>
            get() {
                // Divided by 200 here, unlike the other items: progress 100 gives a border of 0.5.
                val factor = viewHolder.seekBar.progress / 200f
                val fit = viewHolder.fit
                val alignment = viewHolder.alignment

                return ItemState.Decorator(
                    inputModel.copy(
                        decorator = if (alignment != null) {
                            AlignedDecorator.createForAlignment(
                                alignment = alignment,
                                scaleType = fit,
                                customBorder = factor
                            )
                        } else {
                            AlignedDecorator.createCentered(
                                scaleType = fit,
                                centerType = CenterType.Default,
                                customBorder = factor
                            )
                        }
                    )
                )
            }

        override fun createView(context: Context): View {
            val view = LayoutInflater.from(context).inflate(R.layout.alignment_view, null)
            viewHolder = FitAlignmentViewHolder(view)
            return view
        }
    }

    class GroupItem(private val inputModel: DecoratorUiModel) : BaseLayoutItem() {

        private lateinit var viewHolder: GroupModeViewHolder

        override val state: ItemState<GeneratorUiModel, DecoratorUiModel>
            get() {
                // Progress over 180 becomes the normalized rotation threshold, e.g. 45 gives 0.25.
                val factor = viewHolder.seekBar.progress / 180f
                val mode = viewHolder.mode

                // The canvas strategy is fixed to Fit; only the rotation mode and threshold come
                // from the controls.
                return ItemState.Decorator(
                    inputModel.copy(
                        decorator = RandomRotationDecorator(
                            canvasStrategy = ImageFitMode.Fit,
                            strategy = mode,
                            normalizedRotationThreshold = factor
                        )
                    )
                )
            }

        override fun createView(context: Context): View {
            val view = LayoutInflater.from(context).inflate(R.layout.group_mode_view, null)
            viewHolder = GroupModeViewHolder(view)
            return view
        }
    }
}
