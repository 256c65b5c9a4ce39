/*
 * Attaches event logging to clicks on views and adapter items, as described by an EventMapping.
 * The factories build listeners that capture the view's current handler and hold the root and host
 * views weakly. On each click, a listener calls the captured handler first and then trackEvent.
 * trackEvent builds a Bundle with MenuMarker, adjusts it in addParameters and hands sendEvent to
 * d0_2.u().execute. Most entry points return early when FensaTix ignores them and pass throwables
 * to FensaTix.reportThrowable.
 */
package codeless.tracking

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import app.fensatix.FensaTix
import codeless.EventMapping
import codeless.ViewHierarchy
import com.facebook.appevents.internal.g_2
import com.facebook.appevents.o_2
import com.facebook.d0_2
import java.lang.ref.WeakReference

/**
 * Wraps a view's existing click listener so the previous handler runs first, then the mapped event
 * is logged. Entry points check FensaTix and report throwables instead of letting them escape.
 */
internal object CodelessEventTracker {

    /**
     * The listener is only built here, and installing it on hostView is left to the caller.
     * hostView's handler is read once in the constructor, so it must already be set before this
     * call.
     */
    @JvmStatic
    fun createClickListener(
        mapping: EventMapping,
        rootView: View,
        hostView: View
    ): ViewClickListener? {
        // Returns null instead of a listener when FensaTix ignores this class, or when
        // construction throws.
        if (FensaTix.isIgnored(CodelessEventTracker::class.java)) {
            return null
        }
        try {
            return ViewClickListener(mapping, rootView, hostView)
        } catch (e: Throwable) {
            FensaTix.reportThrowable(e, CodelessEventTracker::class.java)
        }
        return null
    }

    @JvmStatic
    fun createItemClickListener(
        mapping: EventMapping,
        rootView: View,
        hostView: AdapterView<*>
    ): AdapterItemClickListener? {
        if (FensaTix.isIgnored(CodelessEventTracker::class.java)) {
            return null
        }
        try {
            // A tracking listener already on the adapter view would be captured as the original,
            // so calling this twice for one view logs each item click twice.
            return AdapterItemClickListener(mapping, rootView, hostView)
        } catch (e: Throwable) {
            FensaTix.reportThrowable(e, CodelessEventTracker::class.java)
        }
        return null
    }

    internal class AdapterItemClickListener(
        private var mapping: EventMapping,
        rootView: View,
        hostView: AdapterView<*>
    ) : AdapterView.OnItemClickListener {
        /**
         * These are weak references, so the listener does not keep the views alive. Once either
         * view is collected, clicks still reach the original listener but no event is tracked.
         */
        private var hostViewRef: WeakReference<AdapterView<*>>
        private var rootViewRef: WeakReference<View>
        private var originalListener: AdapterView.OnItemClickListener?
        private var attached: Boolean

        fun isAttached(): Boolean {
            return attached
        }

        override fun onItemClick(
            adapterView: AdapterView<*>?,
            view: View,
            position: Int,
            id: Long
        ) {
            // The original handler runs even when tracking is skipped.
            originalListener?.onItemClick(adapterView, view, position, id)
            val rootView = rootViewRef.get()
            val hostView = hostViewRef.get()
            if (rootView != null && hostView != null) {
                trackEvent(mapping, rootView, hostView)
            }
        }

        init {
            hostViewRef = WeakReference(hostView)
            rootViewRef = WeakReference(rootView)
            // Captured once at construction, so a handler set on hostView afterwards is not seen
            // by this wrapper.
            originalListener = hostView.onItemClickListener
            attached = true
        }
    }

    internal class ViewClickListener(
        private var mapping: EventMapping,
        rootView: View,
        hostView: View
    ) : View.OnClickListener {
        private var hostViewRef: WeakReference<View> = WeakReference(hostView)
        private var rootViewRef: WeakReference<View> = WeakReference(rootView)
        private var originalListener: View.OnClickListener?
        private var attached: Boolean

        fun isAttached(): Boolean {
            return attached
        }

        override fun onClick(view: View) {
            if (FensaTix.isIgnored(this)) {
                return
            }
            // A throwable from the original handler is also reported here, and tracking is skipped
            // for that click.
            try {
                if (FensaTix.isIgnored(this)) {
                    return
                }
                originalListener?.onClick(view)
                val rootView = rootViewRef.get()
                val hostView = hostViewRef.get()
                if (rootView != null && hostView != null) {
                    trackEvent(mapping, rootView, hostView)
                }
            } catch (e: Throwable) {
                FensaTix.reportThrowable(e, this)
            }
        }

        init {
            // ViewHierarchy.getOnClickListener may return null, which only means there is no
            // handler to delegate to.
            originalListener = ViewHierarchy.getOnClickListener(hostView)
            attached = true
        }
    }

    /**
     * If any step throws, the throwable is reported, and the event is not passed to execute when
     * the failure comes before that call.
     */
    @JvmStatic
    fun trackEvent(mapping: EventMapping, rootView: View, hostView: View) {
        if (FensaTix.isIgnored(CodelessEventTracker::class.java)) {
            return
        }
        try {
            val eventName = mapping.eventName
            val parameters: Bundle = MenuMarker.getParameters(mapping, rootView, hostView)
            addParameters(parameters)
            d0_2.u().execute { sendEvent(eventName, parameters) }
        } catch (e: Throwable) {
            FensaTix.reportThrowable(e, CodelessEventTracker::class.java)
        }
    }

    private fun sendEvent(eventName: String?, parameters: Bundle) {
        if (FensaTix.isIgnored(CodelessEventTracker::class.java)) {
            return
        }
        try {
            val context: Context? = d0_2.l()
            val logger = o_2.b.f(context)
            logger.c(eventName, parameters)
        } catch (e: Throwable) {
            FensaTix.reportThrowable(e, CodelessEventTracker::class.java)
        }
    }

    /**
     * Changes parameters in place. A "_valueToSum" string is replaced by the Double that g_2.g
     * returns for it, and "_is_fb_codeless" is set to "1". If g_2.g throws, that marker is not
     * added.
     */
    fun addParameters(parameters: Bundle) {
        if (FensaTix.isIgnored(this)) {
            return
        }
        try {
            val valueToSum = parameters.getString("_valueToSum")
            if (valueToSum != null) {
                parameters.putDouble(
                    "_valueToSum",
                    g_2.g(valueToSum)
                )
            }
            parameters.putString("_is_fb_codeless", "1")
        } catch (e: Throwable) {
            FensaTix.reportThrowable(e, this)
        }
    }
}
