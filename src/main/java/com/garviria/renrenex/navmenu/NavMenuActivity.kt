/*
 * Hosts a menu screen: on first creation it places the main menu fragment in a container, then
 * wires the toolbar, two view models and NavMenuController. Item and page events from
 * NavMenuViewModel reach the presenter through Rx subscriptions kept in one CompositeDisposable,
 * which onDestroy disposes while also stopping the controller that onCreate started. The toolbar
 * icon follows the fragment back stack depth, and the title follows selectedResIdData. A progress
 * bar appears only while the watermark flag is true.
 */
package com.garviria.renrenex.navmenu

import account.AccountStateCallback
import account.AccountStateController
import account.Drawables
import account.IdRes
import account.ValueIds
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.Observer
import org.koin.android.scope.AndroidScopeComponent
import app.binding.progress.ProgressBinding
import app.menu.NavMenuFragment
import com.garviria.renrenex.util.PlatformInfo
import com.garviria.util.DebugFlags
import com.garviria.util.rxutil.observeMainObservable
import com.garviria.widget.dialog.HorizontalProgressDialog
import com.garviria.widget.view.CustomFontToolbar
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import org.koin.android.ext.android.get
import org.koin.android.ext.android.inject
import org.koin.androidx.scope.activityScope
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.component.KoinComponent
import org.koin.core.parameter.parametersOf
import org.koin.core.scope.Scope
import settingsmenu.SectionId
import viewmodel.ExportViewModel

class NavMenuActivity :
    AppCompatActivity(),
    AndroidScopeComponent,
    KoinComponent {

    /**
     * Assigned in onCreate; any method that touches binding must run after that.
     */
    private lateinit var binding: ProgressBinding
    override val scope: Scope by activityScope()

    private val statusManager: AccountStateCallback by inject()

    private val navMenuViewModel: NavMenuViewModel by viewModel()

    /**
     * This activity is passed as the Koin parameter when the presenter is first accessed.
     */
    private val presenter: NavMenuController by inject {
        parametersOf(this@NavMenuActivity)
    }

    private val toolbarViewModel: ExportViewModel by viewModel()

    /**
     * Resolved when the activity object is constructed, unlike the lazy delegates above.
     */
    private val analytics: AccountStateController = get()

    /**
     * Holds the subscriptions from bindViewModel and observeProgress; onDestroy disposes them all
     * at once.
     */
    private val disposables = CompositeDisposable()

    private fun setupFragments() {
        val menuFragment = NavMenuFragment.newInstance(SectionId.MAIN)

        // The menu fragment is swapped in without addToBackStack, so a back stack count of zero
        // means the root menu is showing.
        supportFragmentManager
            .beginTransaction()
            .replace(IdRes.fragmentContainer, menuFragment)
            .commit()
    }

    private fun updateNavigationIcon() {
        // After one page is pushed the count is 1, so the back icon shows and the version text
        // hides; popping back to 0 restores the root icon and the text.
        if (supportFragmentManager.backStackEntryCount > 0) {
            binding.toolbar.navigationIcon =
                ResourcesCompat.getDrawable(resources, Drawables.backIcon, null)
            binding.titleText.visibility = View.GONE
        } else {
            binding.toolbar.navigationIcon =
                ResourcesCompat.getDrawable(resources, Drawables.rootIcon, null)
            binding.titleText.visibility = View.VISIBLE
        }
    }

    private fun openInitialPage() {
        // Only a matching extra opens settings; a different or absent extra leaves the main menu.
        if (intent.getStringExtra("initial_page") == SectionId.SETTINGS.eventValue) {
            presenter.showSettings()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The presenter gets every result, whatever the request code.
        presenter.onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ProgressBinding.inflate(LayoutInflater.from(this))

        setContentView(binding.root)

        // On recreation the fragment manager restores the current fragment, and running
        // setupFragments again would reset it to the main section.
        if (savedInstanceState == null) {
            setupFragments()
        }
        supportFragmentManager.addOnBackStackChangedListener { updateNavigationIcon() }

        // The presenter receives its drawer controller here, before openInitialPage may call
        // showSettings.
        bindViewModel()
        setupToolbar()
        showAppVersion()
        observeProgress()
        openInitialPage()
        analytics.start()
    }

    private fun observeProgress() {
        val uploadProgress = findViewById<HorizontalProgressDialog>(IdRes.progressDialog)
        toolbarViewModel.progress.observe(this, Observer { progress ->
            updateProgress(uploadProgress, progress)
        })
        toolbarViewModel.progressSubject.observeMainObservable()
            .subscribe { Toast.makeText(this, it, Toast.LENGTH_SHORT).show() }
            .addTo(disposables)
    }

    private fun updateProgress(progressDialog: HorizontalProgressDialog, progress: Int?) {
        // A null value is ignored and leaves the current visibility as it is.
        if (progress == null) {
            return
        }
        // An unset watermark flag counts as false, so the bar stays hidden even at progress 50.
        val islWatermarkEnabled = toolbarViewModel.watermarkEnabled.value ?: false
        if (islWatermarkEnabled) {
            progressDialog.visibility = View.VISIBLE
            progressDialog.setProgress(progress)
        } else {
            progressDialog.visibility = View.GONE
        }
    }

    private fun setupToolbar() {
        val toolbar = findViewById<View>(IdRes.toolbar) as CustomFontToolbar
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        navMenuViewModel.selectedResIdData.observe(this, Observer { resId ->
            updateToolbarTitle(toolbar, resId)
        })
    }

    private fun updateToolbarTitle(toolbar: CustomFontToolbar, resId: Int?) {
        // Throws if the view model emits a null resource id.
        toolbar.setTitle(resId!!)
    }

    private fun showAppVersion() {
        // For example, a label "App" and version "1.2" give "App 1.2".
        binding.titleText.text = StringBuilder()
            .append(applicationInfo.loadLabel(packageManager))
            .append(" ")
            .append(PlatformInfo.getAppVersion()).toString()
    }

    private fun bindViewModel() {
        navMenuViewModel.itemObservable
            .subscribe { presenter.onMenuItemSelected(it) }
            .addTo(disposables)

        navMenuViewModel.pageObservable
            .subscribe { presenter.handleAccountItem(it) }
            .addTo(disposables)

        presenter.setDrawerController(toolbarViewModel)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(ValueIds.idValue, menu)
        val item = menu.findItem(IdRes.menuAction)
        // One status check sets both visibility and enabled state and is copied into DebugFlags;
        // if the inflated menu lacks the item, nothing is set.
        val enabled = statusManager.isEnabled()
        item?.let {
            it.isVisible = enabled
            it.isEnabled = enabled
            DebugFlags.setMenuItemEnabled(applicationContext, enabled)
        }
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                // Up is handled as back, which pops the fragment back stack when it has entries.
                onBackPressed()
                true
            }
            IdRes.menuAction -> {
                statusManager.onStart(this)
                true
            }
            else -> {
                super.onOptionsItemSelected(item)
            }
        }
    }

    override fun onDestroy() {
        // Subscriptions end before super tears down the activity; stop pairs with the start call
        // in onCreate.
        disposables.dispose()
        analytics.stop()
        super.onDestroy()
    }

    companion object
}
