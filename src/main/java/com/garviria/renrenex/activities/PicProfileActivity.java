/*
 * Shows a single StickerBundleRepository fragment under a white toolbar titled with the profile
 * string, giving it the launch intent's extras as its arguments. The fragment is added only on
 * first creation. On recreation the fragment manager restores it. The toolbar's home button acts
 * as back, and setToolbarTitle lets other code replace the title afterwards.
 */
package com.garviria.renrenex.activities;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.garviria.renrenex.google_beta.R;
import com.garviria.widget.view.CustomFontToolbar;

public class PicProfileActivity extends BaseActivity {

    /**
     * Kept as a field so setToolbarTitle can reach it; it stays null until onCreate has run.
     */
    private com.garviria.widget.view.CustomFontToolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_simple_white_toolbar);

        toolbar = findViewById(R.id.tool_bar);
        toolbar.setTitle(R.string.profile);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Skipped on recreation so the restored fragment is not replaced by a duplicate.
        if (savedInstanceState == null) {
            Fragment fragment = new StickerBundleRepository();
            fragment.setArguments(getIntent().getExtras());

            FragmentManager fragmentManager = getSupportFragmentManager();
            fragmentManager.beginTransaction()
                    .replace(R.id.content_frame, fragment)
                    .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Overrides the profile title set in onCreate.
     */
    public void setToolbarTitle(String title) {
        toolbar.setTitle(title);
    }
}
