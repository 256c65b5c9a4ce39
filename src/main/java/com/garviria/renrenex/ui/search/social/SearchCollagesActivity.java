/*
 * Screen hosting collage search: it sets a layout with a custom toolbar titled for template search
 * and showing a back icon, installs that toolbar as the action bar, and on first creation places a
 * SearchCollagesFragment into the content container, giving it the intent's extras as arguments.
 */
package com.garviria.renrenex.ui.search.social;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import base.BaseActivity;

import com.garviria.renrenex.R;
import com.garviria.widget.view.CustomFontToolbar;

import search.SearchCollagesFragment;

public class SearchCollagesActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_search_template);

        CustomFontToolbar toolbar = (CustomFontToolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.search_template);
        toolbar.setNavigationIcon(R.drawable.ic_back);

        setSupportActionBar(toolbar);
        getSupportActionBar().u(true);

        // Only on first creation; after a restore the fragment manager brings back the existing
        // fragment, so adding one again would stack a second copy.
        if(savedInstanceState == null) {
            Fragment fragment = new SearchCollagesFragment();
            Bundle fragmentBundle = getIntent().getExtras();
            if(fragmentBundle != null) {
                fragment.setArguments(fragmentBundle);
            }

            getSupportFragmentManager().q()
                    .q(R.id.content_fragment, fragment)
                    .i();
        }
    }

}
