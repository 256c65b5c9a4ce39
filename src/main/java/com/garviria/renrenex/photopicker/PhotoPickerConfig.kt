/*
 * Holds the options that configure the photo picker and packs them into an Android Parcel so they
 * can pass between components. PhotoPickerConfig nests a SelectionConstraint, which holds up to
 * three SelectionLimitation caps. Each level writes its own fields and delegates nested ones to
 * that type's writeToParcel, and each CREATOR reads them back in exactly the same order. Nullable
 * members are prefixed by an int flag, 0 for absent and 1 for present, and enums travel as their
 * name strings.
 */
package com.garviria.renrenex.photopicker

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import com.garviria.renrenex.util.AppEnvironment
import styleres.StyleIds
import java.util.Locale

/**
 * The defaults give a multi-select picker with the gallery album spinner and gallery permission
 * check on and the video tab extras off. The constraint comes from SelectionConstraint.create(),
 * which caps media at 30.
 */
data class PhotoPickerConfig(
        val noSelectionStrategy: NoSelectionStrategy = NoSelectionStrategy.ENABLE_SKIP,
        val isCameraInGalleryTabEnabled: Boolean = false,
        val isCameraInVideoTabEnabled: Boolean = false,
        val excludeGif: Boolean = false,
        val excludeWebp: Boolean = false,
        val excludeVideo: Boolean = false,
        val pathNext: PhotoPickerPath = PhotoPickerPath.EMPTY,
        val selectionConstraint: SelectionConstraint? = SelectionConstraint.create(),
        val selectionMode: SelectionMode = SelectionMode.Multiple,
        val isAlbumSpinnerInGalleryTabEnabled: Boolean = true,
        val isAlbumSpinnerInVideoTabEnabled: Boolean = false,
        val shouldCheckPermissionInGalleryTab: Boolean = true,
        val shouldCheckPermissionInVideoTab: Boolean = false,
        val editorSessionStrategy: EditorSessionStrategy = EditorSessionStrategy.NONE
) : Parcelable {

    enum class SelectionMode {
        Multiple,
        Single
    }

    enum class NoSelectionStrategy {
        ENABLE_SKIP,
        ENABLE_DONE_WITHOUT_SELECTION,
        DISABLE_DONE_WITHOUT_SELECTION,
        NONE
    }

    enum class EditorSessionStrategy {
        NONE,
        RESUME,
        NEW
    }

    /**
     * These are derived from editorSessionStrategy; hasEditorSession is true for both RESUME and
     * NEW.
     */
    val isNewSession get() = editorSessionStrategy == EditorSessionStrategy.NEW
    val isResumeSession get() = editorSessionStrategy == EditorSessionStrategy.RESUME
    val hasEditorSession get() = editorSessionStrategy != EditorSessionStrategy.NONE

    /**
     * The write order here is the wire format, and createFromParcel in CREATOR reads the same
     * sequence. Changing one side without the other shifts every later value. Booleans are written
     * as 1 or 0.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(noSelectionStrategy.name)
        dest.writeInt(if (isCameraInGalleryTabEnabled) 1 else 0)
        dest.writeInt(if (isCameraInVideoTabEnabled) 1 else 0)
        dest.writeInt(if (excludeGif) 1 else 0)
        dest.writeInt(if (excludeWebp) 1 else 0)
        dest.writeInt(if (excludeVideo) 1 else 0)
        // pathNext has no presence flag, so it is always written and always read back through
        // PhotoPickerPath.CREATOR.
        pathNext.writeToParcel(dest, flags)
        // A null constraint is written as a single 0; otherwise a 1 is followed by the
        // constraint's own fields.
        if (selectionConstraint == null) dest.writeInt(0) else
        dest.writeInt(1).also { selectionConstraint.writeToParcel(dest, flags) }
        dest.writeString(selectionMode.name)
        dest.writeInt(if (isAlbumSpinnerInGalleryTabEnabled) 1 else 0)
        dest.writeInt(if (isAlbumSpinnerInVideoTabEnabled) 1 else 0)
        dest.writeInt(if (shouldCheckPermissionInGalleryTab) 1 else 0)
        dest.writeInt(if (shouldCheckPermissionInVideoTab) 1 else 0)
        dest.writeString(editorSessionStrategy.name)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Any of the three caps may be null, and each one is parceled behind its own presence flag.
     */
    data class SelectionConstraint(
        val minMediaLimitation: SelectionLimitation?,
        val maxMediaLimitation: SelectionLimitation?,
        val maxVideoLimitation: SelectionLimitation?
    ) : Parcelable {

        override fun writeToParcel(dest: Parcel, flags: Int) {
            if (minMediaLimitation == null) dest.writeInt(0) else
            dest.writeInt(1).also { minMediaLimitation.writeToParcel(dest, flags) }
            if (maxMediaLimitation == null) dest.writeInt(0) else
            dest.writeInt(1).also { maxMediaLimitation.writeToParcel(dest, flags) }
            if (maxVideoLimitation == null) dest.writeInt(0) else
            dest.writeInt(1).also { maxVideoLimitation.writeToParcel(dest, flags) }
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object FACTORY {
            /**
             * With the defaults, this gives no minimum, a media cap of 30 whose message number is
             * also 30, and a video cap from AppEnvironment.ParallelismConfig.getParallelism().
             * That default is evaluated on each call.
             */
            @JvmStatic
            fun create(
                maxMediaSelection: Int = 30,
                maxVideoSelection: Int = AppEnvironment.ParallelismConfig.getParallelism(),
                isReachMaxMediaForCollage: Boolean = false
            ) = SelectionConstraint(
                null,
                SelectionLimitation.create(maxMediaSelection, isReachMaxMediaForCollage),
                SelectionLimitation.createForVideo(maxVideoSelection)
            )

            /** Only the media count is capped, at [maxMediaSelection]. */
            fun createDefault(maxMediaSelection: Int) = create(maxMediaSelection)

            /** No cap at all: every item stays selectable. */
            fun unlimited() = SelectionConstraint(null, null, null)

            /**
             * Caps media at one item through SelectionLimitation.create(1, false), so the message
             * number is 1. The minimum and video caps are left null.
             */
            fun createSingle() = SelectionConstraint(
                null,
                SelectionLimitation.create(1, false),
                null
            )

            @JvmField
            val CREATOR = object : Parcelable.Creator<SelectionConstraint> {
                // Each readInt reads a presence flag. On a nonzero flag, the nested CREATOR
                // consumes that limitation's fields before the next flag is read, which mirrors
                // writeToParcel.
                override fun createFromParcel(parcel: Parcel): SelectionConstraint {
                    return SelectionConstraint(
                        if (parcel.readInt() == 0) null else SelectionLimitation.CREATOR.createFromParcel(parcel),
                        if (parcel.readInt() == 0) null else SelectionLimitation.CREATOR.createFromParcel(parcel),
                        if (parcel.readInt() == 0) null else SelectionLimitation.CREATOR.createFromParcel(parcel)
                    )
                }

                override fun newArray(size: Int): Array<SelectionConstraint?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }

    /**
     * toastId is a string resource id that getMessage resolves. toastMessageNumber, when set,
     * replaces limit as the number formatted into that string.
     */
    data class SelectionLimitation(
        val limit: Int,
        val toastId: Int?,
        val toastMessageNumber: Int?
    ) :
            Parcelable {

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeInt(limit)
            if (toastId == null) dest.writeInt(0) else
                dest.writeInt(1).also { dest.writeInt(toastId) }
            if (toastMessageNumber == null) dest.writeInt(0) else
                dest.writeInt(1).also { dest.writeInt(toastMessageNumber) }
        }

        override fun describeContents(): Int {
            return 0
        }

        /**
         * Returns null when toastId is null. Otherwise the resource string is formatted with
         * Locale.ENGLISH, using toastMessageNumber or, if that is null, limit. For example, limit
         * 30 with toastMessageNumber null formats 30.
         */
        fun getMessage(context: Context): String? {
            return toastId?.let {
                String.format(
                    Locale.ENGLISH,
                    context.getString(it),
                    toastMessageNumber ?: limit
                )
            }
        }

        companion object {
            /**
             * When isReachMaxMediaForCollage is true, the toast id is StyleIds.styleDisabled and
             * the number is 50 regardless of the cap. Otherwise the id is StyleIds.styleDefault
             * and the number equals the cap, so create(30, false) gives limit 30 and number 30.
             */
            fun create(
                maxMediaSelection: Int = 30,
                isReachMaxMediaForCollage: Boolean = false
            ) = SelectionLimitation(
                    maxMediaSelection,
                    if (isReachMaxMediaForCollage) StyleIds.styleDisabled else StyleIds.styleDefault,
                    if (isReachMaxMediaForCollage) 50 else maxMediaSelection
            )

            /**
             * The limit is the argument, but the message number always comes from
             * getParallelism(), so the two differ whenever a caller passes another value.
             */
            fun createForVideo(maxVideoSelection: Int) = SelectionLimitation(
                maxVideoSelection,
                StyleIds.styleSelected,
                AppEnvironment.ParallelismConfig.getParallelism()
            )

            @JvmField
            val CREATOR = object : Parcelable.Creator<SelectionLimitation> {
                override fun createFromParcel(parcel: Parcel): SelectionLimitation {
                    return SelectionLimitation(
                        parcel.readInt(),
                        if (parcel.readInt() == 0) null else parcel.readInt(),
                        if (parcel.readInt() == 0) null else parcel.readInt()
                    )
                }

                override fun newArray(size: Int): Array<SelectionLimitation?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }

    companion object {

        @JvmField
        val CREATOR = object : Parcelable.Creator<PhotoPickerConfig> {
            // Fields are read in writeToParcel's order. valueOf throws IllegalArgumentException
            // for an unknown enum name, and !! throws if a string is missing, so a malformed
            // parcel fails here instead of producing a config.
            override fun createFromParcel(parcel: Parcel): PhotoPickerConfig {
                return PhotoPickerConfig(
                    NoSelectionStrategy.valueOf(parcel.readString()!!),
                    parcel.readInt() != 0,
                    parcel.readInt() != 0,
                    parcel.readInt() != 0,
                    parcel.readInt() != 0,
                    parcel.readInt() != 0,
                    PhotoPickerPath.CREATOR.createFromParcel(parcel),
                    if (parcel.readInt() != 0) SelectionConstraint.CREATOR.createFromParcel(parcel)
                    else null,
                    SelectionMode.valueOf(parcel.readString()!!),
                    parcel.readInt() != 0,
                    parcel.readInt() != 0,
                    parcel.readInt() != 0,
                    parcel.readInt() != 0,
                    EditorSessionStrategy.valueOf(parcel.readString()!!)
                )
            }

            override fun newArray(size: Int): Array<PhotoPickerConfig?> {
                return arrayOfNulls(size)
            }
        }
    }
}
