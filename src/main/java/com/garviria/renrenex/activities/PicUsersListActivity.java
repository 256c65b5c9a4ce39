/*
 * Shows FriendListFragment under a white toolbar with a left-arrow navigation icon, giving it the
 * launch intent's extras as its arguments. Opening slides the screen in from the right. Back,
 * including the toolbar's home button, sets RESULT_CANCELED and slides the screen out to the
 * right. The fragment is added only on first creation; on recreation the fragment manager restores
 * it.
 */
package com.garviria.renrenex.activities;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.garviria.renrenex.google_beta.R;
import com.garviria.widget.view.CustomFontToolbar;

import editor.launcher.FriendListFragment;

public class PicUsersListActivity extends BaseActivity {

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Back sets RESULT_CANCELED for the caller and plays the exit animation that mirrors the
        // one set in onCreate.
        setResult(RESULT_CANCELED);
        overridePendingTransition(R.anim.fade_in, R.anim.slide_out_right);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_simple_white_toolbar);
        // Pairs with the slide_out_right transition played in onBackPressed.
        overridePendingTransition(R.anim.slide_in_right, R.anim.fade_out);

        com.garviria.widget.view.CustomFontToolbar toolbar = findViewById(R.id.tool_bar);
        toolbar.setTitle(R.string.title_facebook_friend_list);
        toolbar.setNavigationIcon(R.drawable.icon_nav_arrow_left_n);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Skipped on recreation so the restored fragment is not replaced by a duplicate.
        if (savedInstanceState == null) {
            Fragment fragment = new FriendListFragment();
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
                // Home goes through onBackPressed, so it gets the same result code and exit
                // animation as the system back button.
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
