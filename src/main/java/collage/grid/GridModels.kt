/*
 * Turns photo sizes and a bounding rectangle into collage grid models. GridModelBuilder gathers
 * the inputs and checks in build that a non-empty bound and some photo sizes are set. It then maps
 * its GridAlgorithm and GridSlotNumberPolicy values onto generator types and passes them to
 * GridGenerator2, which converts each generated Grid into a model. Finally it can put the shared
 * free model first and drops grids named in svgNames.
 */
package collage.grid

import com.garviria.common.CBRectF
import com.garviria.common.CBSizeF
import com.garviria.renrenex.common.model.ImageInfo
import com.garviria.renrenex.grid.RenreNexGridGenerator
import com.garviria.renrenex.grid.model.Grid
import com.garviria.renrenex.grid.model.SizeF
import com.garviria.renrenex.grid.model.SlotNumberPolicy
import com.garviria.renrenex.grid.model.SvgSlot
import com.garviria.renrenex.model.collage.CollageGridModel
import com.garviria.renrenex.model.collage.CollageSlot

object GridModels {
    /**
     * A single shared model with no slots, named "free"; build puts this same instance first in
     * its result when includeFree is set.
     */
    val freeGridModel: CollageGridModel = CollageGridModel(
        ArrayList(), 0f, 0f, 0f, "free"
    )
    /**
     * Grid names that build removes from its output by exact match; the free model's name is not
     * among them, so it is kept.
     */
    private val SVG_NAMES = listOf("svg: 2-15")
    val svgNames: List<String> get() = SVG_NAMES

    /**
     * Wrapper class for creating CollageGridModel.
     * The default settings for:
     *   - bound: none, must be set
     *   - sizes: none, photos or photo sizes must be set
     *   - algorithms: GridAlgorithm.nonSeasonal()
     *   - policy: [false, false]
     *   - includeFree: false
     *
     */
    class GridModelBuilder {
        private var bound: CBRectF? = null
        private var photos: List<ImageInfo>? = null
        /**
         * Read only when photos is null, since build prefers photos as the size source.
         */
        private var photoSizes: List<CBSizeF>? = null
        private var algorithms: Set<GridAlgorithm> = GridAlgorithm.PRESETS.nonSeasonal()
        private var policy: GridSlotNumberPolicy = GridSlotNumberPolicy()
        private var includeFree = false

        fun setAlgorithms(algorithms: Set<GridAlgorithm>) = apply { this.algorithms = algorithms }

        fun setBound(bound: CBRectF?) = apply { this.bound = bound }

        /**
         * Builds the grid models, leaving out the grids named in [svgNames].
         *
         */
        fun build(): List<CollageGridModel> {
            // A null bound makes the comparison null != false, which is true, so a missing bound
            // throws just like an empty one.
            if (bound?.isEmpty() != false) {
                throw IllegalStateException("Bound should not be null or empty")
            }
            // Either source is enough; if both are set, photos wins and photoSizes is ignored.
            if (photos == null && photoSizes == null) {
                throw IllegalStateException("Size for photos should not be null")
            }
            val options = ArrayList<CollageGridModel>()
            if (includeFree) {
                options += freeGridModel
            }

            // ImageInfo dimensions are converted with toFloat, while CBSizeF dimensions are passed
            // as they are.
            val sizes = photos?.map { SizeF(it.width.toFloat(), it.height.toFloat()) }
                ?: photoSizes?.map { SizeF(it.width, it.height) }
            val pgPolicy = policy.toSlotNumberPolicy()
            val pgAlgorithms = algorithms.map { it.toAlgorithm() }.toSet()

            // The two checks above ensure sizes and bound are non-null here; an empty photo list
            // still passes and reaches the generator.
            options += GridGenerator2.generate(sizes!!, bound!!, pgAlgorithms, pgPolicy)

            return options.filterNot { it.gridName in svgNames }
        }

        fun setIncludeFree(includeFree: Boolean): GridModelBuilder = apply { this.includeFree = includeFree }

        fun setPhotos(photos: List<ImageInfo>): GridModelBuilder = apply { this.photos = photos }

        fun setPolicy(policy: GridSlotNumberPolicy): GridModelBuilder = apply { this.policy = policy }

        fun setPhotoSizes(photoSizes: List<CBSizeF>): GridModelBuilder = apply { this.photoSizes = photoSizes }

        companion object GridGenerator2 {
            fun generate(
                photoSizes: List<SizeF>,
                bound: CBRectF,
                algorithms: Set<RenreNexGridGenerator.Algorithm>,
                policy: SlotNumberPolicy
            ): List<CollageGridModel> {
                // A new generator is made on each call, and only the bound's width and height are
                // passed, so the bound's position has no effect on the slots.
                return RenreNexGridGenerator().generate(
                    algorithms, policy, SizeF(bound.width, bound.height), photoSizes
                )
                    .toModels()
            }

            /**
             * Each Grid yields one model with one slot per grid slot, in the same order; a grid
             * with a null name is labelled "grid factory".
             */
            private fun List<Grid>.toModels(): List<CollageGridModel> {
                return this.map { grid ->
                    grid.slots.map { slot ->
                        val nb = slot.normalizedBounds
                        when (slot) {
                            is SvgSlot -> {
                                // An SvgSlot keeps its path and fills the slot when fillMode is
                                // true, otherwise it fits inside; every other slot type becomes a
                                // plain rectangular slot.
                                val scaleType = if (slot.fillMode) {
                                    CollageSlot.ScaleType.SCALE_TO_FILL
                                } else {
                                    CollageSlot.ScaleType.SCALE_TO_FIT
                                }
                                CollageSlot.createWithPath(
                                    nb.x, nb.y, nb.width, nb.height, slot.path, scaleType
                                )
                            }
                            else ->
                                CollageSlot.create(nb.x, nb.y, nb.width, nb.height)
                        }

                    }.toList().let { slots ->
                        CollageGridModel(slots.toMutableList(), gridName = grid.name ?: "grid factory")
                    }
                }.toList()
            }
        }
    }

    /**
     * Grid algorithms that map onto RenreNexGridGenerator.Algorithm;
     * seasonal ones are left out of the non-seasonal preset.
     */
    enum class GridAlgorithm(val isSeasonal: Boolean = false) {
        EmptyPhoto,
        Designer,
        PicWall,
        EqualGrid,
        BigCenterGrid,
        BigTopGrid,
        BigLeftTopGrid,
        Svg,
        XmasSvg(true);


        /**
         * Maps each constant to the generator algorithm of the same name; the when is exhaustive,
         * so adding a constant needs a branch here.
         */
        fun toAlgorithm() = when (this) {
            EmptyPhoto -> RenreNexGridGenerator.Algorithm.EmptyPhoto
            Designer -> RenreNexGridGenerator.Algorithm.Designer
            PicWall -> RenreNexGridGenerator.Algorithm.PicWall
            EqualGrid -> RenreNexGridGenerator.Algorithm.EqualGrid
            BigCenterGrid -> RenreNexGridGenerator.Algorithm.BigCenterGrid
            BigTopGrid -> RenreNexGridGenerator.Algorithm.BigTopGrid
            BigLeftTopGrid -> RenreNexGridGenerator.Algorithm.BigLeftTopGrid
            Svg -> RenreNexGridGenerator.Algorithm.Svg
            XmasSvg -> RenreNexGridGenerator.Algorithm.XmasSvg
        }

        companion object PRESETS {
            /**
             * Returns the eight non-seasonal constants in declaration order, as a mutable set
             * exposed through a read-only type.
             */
            fun nonSeasonal(): Set<GridAlgorithm> = GridAlgorithm.values().filterNot { it.isSeasonal }.toMutableSet()

            fun defaultSet() = setOf(
                Designer,
                PicWall,
                EqualGrid,
                BigCenterGrid,
                BigTopGrid,
                BigLeftTopGrid
            )
        }
    }

    data class GridSlotNumberPolicy(
        val allowLessThanPhoto: Boolean = false,
        val allowMoreThanPhoto: Boolean = false
    ) {
        fun toSlotNumberPolicy() = SlotNumberPolicy(allowLessThanPhoto, allowMoreThanPhoto)
    }
}
