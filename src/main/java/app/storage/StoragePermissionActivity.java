/*
 * Base activity that, when a subclass returns true from needsStoragePermission, asks for storage
 * permission and checks that file storage is usable, closing itself if it is not. The check runs
 * in onCreate and again in each onResume; the permission request is made at most once per
 * instance, but the storage check repeats each time. A denial starts the screen from
 * PermissionActivityProvider for a result, and any non-OK result from it finishes the activity.
 * Pending storage checks are held in disposables and disposed in onDestroy.
 */
package app.storage;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.garviria.util.ServiceLocator;
import com.garviria.util.android.ext.ActivityUtils;
import com.garviria.util.debug.DebugKtKt;
import com.garviria.util.file.FileStore;

import logging.EventLogger;

import permission.PermissionHelper;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.Callable;

import resources.StringResIds;

public class StoragePermissionActivity extends AppCompatActivity {

    private static final int REQUEST_CODE = 200;

    private static final int REQUEST_CODE_OPEN_SETTING = 700;

    /**
     * Never reset, so after the first request this instance does not ask again, even if permission
     * is still missing.
     */
    private boolean permissionRequested = false;

    /**
     * True between onResume and onPause; the storage result is acted on only while it is set.
     */
    protected boolean resumed = false;


    /**
     * Resolved from ServiceLocator when the instance is constructed, before onCreate runs.
     */
    final FileStore fileManager = ServiceLocator.get(FileStore.class);
    private CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Defaults to false, so this activity does no permission or storage work unless a subclass
     * overrides it.
     */
    protected boolean needsStoragePermission() {
        return false;
    }

    private void checkStoragePermission() {
        PermissionHelper permissionHelper = PermissionHelper.INSTANCE;
        if (!permissionHelper.isGranted(this) && !permissionRequested) {

            //Have not obtain permission
            // ask for permission
            ActivityCompat.requestPermissions(this, permissionHelper.getPermissions(true),
                                              REQUEST_CODE);
            permissionRequested = true;

        }

        // isReady runs on the io scheduler and its result is delivered on the main thread, so the
        // toast and finish run on the UI thread.
        Disposable disposable = Single.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return fileManager.isReady();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean exists) throws Exception {
                // Acts only while still resumed and alive, so a result that arrives after onPause
                // or destruction is ignored.
                if (resumed && ActivityUtils.isActivityAlive(StoragePermissionActivity.this) && !exists) {
                    ActivityUtils.showLongToast(StoragePermissionActivity.this, StringResIds.storageUnavailable);
                    DebugKtKt.recordException(new IllegalStateException("Cannot access device storage"));
                    finish();
                }
            }
        });
        // Tracked so that onDestroy can cancel an unfinished check; once the CompositeDisposable
        // is disposed, any item added to it is disposed at once.
        disposables.add(disposable);

    }


    @Override
    protected void onPause() {
        // Cleared before super.onPause, so a storage result delivered from here on is ignored.
        resumed = false;
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        if (needsStoragePermission()) {
            checkStoragePermission();

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On first start both onCreate and onResume call this, so two storage checks run.
        if (needsStoragePermission()) {
            checkStoragePermission();

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE: {
                // An empty grantResults array counts as a denial.
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {

                    // permission was granted
                    checkStoragePermission();
                } else {
                    // cancelled
                    startActivityForResult(PermissionActivityProvider.createIntent(this), REQUEST_CODE_OPEN_SETTING);
                }
                return;
            }
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CODE_OPEN_SETTING: {
                // RESULT_OK rechecks; any other result, including the user backing out, ends the
                // activity.
                if (resultCode == RESULT_OK) {
                    checkStoragePermission();
                } else {
                    // no permission!
                    finish();
                }
            }
            // The break stops fall-through into default, so this request code never reaches super.
            break;
            default: {
                super.onActivityResult(requestCode, resultCode, data);
            }

        }

    }

    /**
     * Initialized at construction, like fileManager; it receives each new intent delivered to this
     * activity.
     */
    private EventLogger intentHandler = ServiceLocator.get(EventLogger.class);

    @Override
    protected void onDestroy() {
        super.onDestroy();
        disposables.dispose();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        intentHandler.handleIntent(intent);
    }


    @Override
    @Deprecated
    public void startManagingCursor(Cursor c) {
        // A null cursor is logged, with a stack trace, through a thrown and caught exception, and
        // is still passed to super afterwards.
        if (c == null) {
            try {
                throw new NullPointerException("Managing null cursor");
            } catch (NullPointerException e) {
                ServiceLocator.get(EventLogger.class).logException(e);
            }
        }
        super.startManagingCursor(c);
    }
}
