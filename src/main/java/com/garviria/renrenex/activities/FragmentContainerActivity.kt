package com.garviria.renrenex.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import app.extras.ActivityBundleExtra
import app.extras.ActivityIntExtra
import app.extras.StringExtraDelegate
import com.garviria.renrenex.google_beta.R
import com.garviria.renrenex.google_beta.R.id as ViewIds
import com.garviria.util.debug.DebugException
import com.garviria.util.debug.Logger
import com.garviria.util.debug.logException
import com.garviria.widget.view.CustomFontToolbar

/**
 * Manages an activity that hosts a single [Fragment].
 *
 * @constructor Default constructor, required by Android framework.
 *
 * @see BaseActivity
 *
 * @property fragmentClassName The name of the fragment class to be loaded, from the intent extras.
 * @property title Represents the title of the activity, obtained from the intent extras.
 * @property argumentsForFragment Arguments bundle for the Fragment, obtained from the intent extras.
 */
class FragmentContainerActivity : BaseActivity() {
    //region <DELEGATED PROPERTIES>
    /** The name of the fragment class to be loaded, from the intent extras. */
    private val fragmentClassName: String by StringExtraDelegate(
        KEY_FRAGMENT_CLASS,
        ""
    )

    /** Represents the title of the activity, obtained from the intent extras. */
    private val title: String by StringExtraDelegate(
        KEY_ACTIVITY_TITLE,
        ""
    )

    /** Arguments bundle for the Fragment, obtained from the intent extras. */
    private val argumentsForFragment: Bundle? by ActivityBundleExtra(
        KEY_FRAGMENT_ARGUMENTS
    )

    /** The resource ID of the back button for the toolbar, obtained from the intent extras. */
    private val backButtonResId: Int by ActivityIntExtra(
        KEY_BACK_BUTTON_RES,
        0
    )

    //endregion

    //region <PRIVATE FUNCTIONS>
    private fun setupToolbar() {
        // setup tool bar
        val toolbar = findViewById<CustomFontToolbar>(ViewIds.tool_bar)
        // The title is empty when the extra is absent.
        toolbar.setTitle(title)
        // use the close icon unless a back button resource was given
        val navIconResId = if (backButtonResId == 0) R.drawable.icon_nav_close_n else backButtonResId
        toolbar.setNavigationIcon(navIconResId)
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
    }

    private fun initViews() {
        setupToolbar()
    }

    private fun loadFragment() {
        try {
            // This needs a fragment class with a public no-argument constructor. An empty or
            // unknown name throws ClassNotFoundException, and a non-Fragment class throws
            // ClassCastException. Both are handled below.
            val fragment = Class.forName(fragmentClassName).newInstance() as Fragment
            // A missing arguments extra leaves the fragment with null arguments.
            fragment.arguments = argumentsForFragment
            supportFragmentManager.beginTransaction()
                .replace(ViewIds.content_frame, fragment)
                .commit()
        } catch (e: Exception) {
            // Any load failure is logged, shown in a toast and ends the activity, so the container
            // is never left empty.
            showError(e.message ?: e.toString())
        }
    }

    private fun showError(errorMessage: String) {
        logException(DebugException(errorMessage), Logger.Level.ERROR, null)
        Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show()
        finish()
    }

    //endregion

    //region <LIFECYCLE>
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_simple_white_toolbar)
        initViews()
        // This runs only on first creation. After recreation the fragment manager restores the
        // existing fragment, and loading again would add a second instance.
        if (savedInstanceState == null) {
            loadFragment()
        }
    }
    //endregion

    companion object {
        //region <CONSTANTS>
        /** Constants for keys used in intent extras. */
        const val KEY_FRAGMENT_CLASS = "arg_fragment_class"
        private const val KEY_ACTIVITY_TITLE = "arg_activity_title"
        private const val KEY_FRAGMENT_ARGUMENTS = "arg_fragment_args"
        private const val KEY_BACK_BUTTON_RES = "arg_back_button_res"
        //endregion

        /**
         * Creates an [Intent] to start the [FragmentContainerActivity].
         *
         * [clazz] Fragment class to be loaded in this activity.
         * [titleResId] String resource ID for the title of the activity.
         * [argsForFragment] Optional arguments bundle for the fragment.
         * [backButtonResId] Drawable resource ID for the back button icon, or 0 if not set (default is a close X icon).
         *
         * @return An intent configured with the necessary extras.
         */
        fun createIntent(
            context: Context,
            clazz: Class<out Fragment>,
            @StringRes titleResId: Int,
            argsForFragment: Bundle?,
            @DrawableRes backButtonResId: Int
        ): Intent {
            return Intent(context, FragmentContainerActivity::class.java).apply {
                putExtra(KEY_FRAGMENT_CLASS, clazz.name)
                // The title is resolved here with the caller's context and stored as a string, so
                // the activity never resolves the resource id itself.
                putExtra(KEY_ACTIVITY_TITLE, context.getString(titleResId))
                putExtra(KEY_FRAGMENT_ARGUMENTS, argsForFragment)
                // A value of 0 makes setupToolbar use the close icon.
                putExtra(KEY_BACK_BUTTON_RES, backButtonResId)
            }
        }
    }
}
