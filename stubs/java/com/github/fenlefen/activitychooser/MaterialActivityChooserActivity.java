package com.github.fenlefen.activitychooser;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Stand-in for the activity of the material-activity-chooser library
 * (com.github.zawadz88:material-activity-chooser, not served by the registry): the chooser
 * screen that offers the activities resolving a target intent. Only what the app calls: the
 * target intent kept in the private field mIntent (read by reflection) and onActivityClicked,
 * which starts the picked activity with that intent. It shows no list of its own.
 */
public class MaterialActivityChooserActivity extends AppCompatActivity {

    /** The extra that carries the target intent. */
    public static final String EXTRA_INTENT = "activitychooser.intent";

    private Intent mIntent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mIntent = getIntent().getParcelableExtra(EXTRA_INTENT);
    }

    public void onActivityClicked(ResolveInfo activity) {
        if (mIntent != null) {
            Intent chosen = new Intent(mIntent);
            chosen.setComponent(new ComponentName(activity.activityInfo.packageName, activity.activityInfo.name));
            startActivity(chosen);
        }
        finish();
    }
}
