package share

/**
 * Answer of the post dialog of a share target: the caption the user confirmed, or a cancel.
 */
interface OnPostClickListener {

    fun onCancel()

    fun onResult(caption: String)
}
