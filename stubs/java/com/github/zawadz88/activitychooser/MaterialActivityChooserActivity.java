package com.github.zawadz88.activitychooser;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the activity of the material-activity-chooser library
 * (com.github.zawadz88:material-activity-chooser, not served by the registry): the chooser
 * screen that lists the activities resolving a target intent. Only what the app calls: the
 * target intent kept in the private field mIntent (read by reflection) and onActivityClicked,
 * which starts the picked activity with that intent. The list is a plain ListView of the
 * activities' labels.
 */
public class MaterialActivityChooserActivity extends AppCompatActivity {

    /** The extra that carries the target intent. */
    public static final String EXTRA_INTENT = "activitychooser.intent";

    private Intent mIntent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mIntent = getIntent().getParcelableExtra(EXTRA_INTENT);
        PackageManager pm = getPackageManager();
        final List<ResolveInfo> activities = pm.queryIntentActivities(mIntent, 0);
        List<CharSequence> labels = new ArrayList<>();
        for (ResolveInfo info : activities) {
            labels.add(info.loadLabel(pm));
        }
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, labels));
        list.setOnItemClickListener((parent, view, position, id) -> onActivityClicked(activities.get(position)));
        setContentView(list);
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
