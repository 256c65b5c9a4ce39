package dialog

import android.app.Dialog
import android.graphics.BitmapFactory
import android.os.Bundle
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import share.OnPostClickListener

/**
 * The post dialog of a share target: the exported thumbnail and the caption, which the user
 * edits and posts or cancels. The texts live in the arguments; the listener is held by this
 * instance only, so the host hands a dialog restored with its activity the listener again.
 */
class SharerDialog : DialogFragment() {

    var listener: OnPostClickListener? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val args = requireArguments()
        val context = requireContext()
        val thumbnail = ImageView(context).apply {
            adjustViewBounds = true
            setImageBitmap(BitmapFactory.decodeFile(args.getString(ARG_THUMBNAIL)))
        }
        val caption = EditText(context).apply { setText(args.getString(ARG_CAPTION)) }
        val content = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            addView(thumbnail)
            addView(caption)
        }
        return AlertDialog.Builder(context)
            .setTitle(args.getString(ARG_TITLE))
            .setView(content)
            .setPositiveButton(android.R.string.ok) { _, _ -> listener?.onResult(caption.text.toString()) }
            .setNegativeButton(android.R.string.cancel) { _, _ -> listener?.onCancel() }
            .create()
    }

    class Builder {
        private val args = Bundle()
        private var listener: OnPostClickListener? = null

        fun setTitle(title: String) = apply { args.putString(ARG_TITLE, title) }

        fun setCaption(caption: String?) = apply { args.putString(ARG_CAPTION, caption) }

        fun setThumbnailFilePath(path: String) = apply { args.putString(ARG_THUMBNAIL, path) }

        fun setListener(listener: OnPostClickListener?) = apply { this.listener = listener }

        fun build(): SharerDialog = SharerDialog().also {
            it.arguments = args
            it.listener = listener
        }
    }

    private companion object {
        const val ARG_TITLE = "arg_title"
        const val ARG_CAPTION = "arg_caption"
        const val ARG_THUMBNAIL = "arg_thumbnail"
    }
}
