/*
 * Hosts one content category screen: onCreate inflates the layout, hides the loading indicator,
 * wires the back button and puts a StickerBundleCategoryFragment for the category key into the
 * fragment container. The hosted fragment sets the title through showTitle, and both back paths
 * finish with RESULT_CANCELED.
 */
package com.garviria.renrenex.content.store.view.contentcategory

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.fragment.app.FragmentActivity
import com.garviria.renrenex.content.store.R
import databinding.ContentCategoryBinding
import app.extras.StringExtraDelegate

class ContentCategoryActivity : FragmentActivity(), CategoryTitleListener {

    /**
     * Read from the launching intent under ARG_CATEGORY_KEY; without that extra the key falls back
     * to "popular".
     */
    private val categoryKey: String by StringExtraDelegate(
        key = ARG_CATEGORY_KEY,
        default = "popular"
    )

    private lateinit var binding: ContentCategoryBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ContentCategoryBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.loadingProgress.visibility = View.GONE
        binding.backButton.setOnClickListener { v -> handleBackClick(v) }
        showCategoryFragment()
    }

    private fun handleBackClick(view: View) {
        onBackPressed()
    }

    override fun onBackPressed() {
        // RESULT_CANCELED is the only result this activity sets.
        setResult(RESULT_CANCELED)
        finish()
    }

    private fun showCategoryFragment() {
        val fragment = StickerBundleCategoryFragment.newInstance(categoryKey)
        supportFragmentManager.beginTransaction()
            .replace(R.id.fragmentContainer, fragment).commit()
    }

    override fun showTitle(title: String) {
        binding.titleView.text = title
    }

    companion object {

        const val ARG_CATEGORY_KEY = "arg_category_key"

        fun newIntent(context: Context, categoryKey: String): Intent {
            return Intent(context, ContentCategoryActivity::class.java).apply {
                putExtra(ARG_CATEGORY_KEY, categoryKey)
            }
        }
    }
}
