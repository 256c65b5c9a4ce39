/*
 * Stores and reads collages through the collage content provider and keeps two thumbnail feeds in
 * LiveData. Saves go through saveCollage, which inserts a new row or updates an existing one
 * depending on the collage id. Reads go through queryCollage, which turns the first cursor row
 * into a Collage and refreshes the CollageCache entry for it. The full thumbnail list is built by
 * queryThumbnails the first time getCollageThumbnailLiveData is called. After that, the content
 * observer re-runs the same query on each provider change and also posts newly appeared thumbnails
 * to addedThumbnailLiveData.
 */
package com.garviria.android.renrenex.repository;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.lifecycle.MutableLiveData;

import com.garviria.android.renrenex.media.VideoUrlChecker;
import com.garviria.android.renrenex.media.cache.CacheSource;
import com.garviria.android.renrenex.model.Collage;
import com.garviria.android.renrenex.model.CollageContentProvider;
import com.garviria.android.renrenex.model.PictureFiles;
import com.garviria.android.renrenex.model.db.CollageDatabaseHelper;
import com.garviria.android.renrenex.translator.CollageDeserializer;
import com.renrenex.util.rxutil.Optional;
import com.renrenex.util.rxutil.RxBindings;
import com.renrenex.util.rxutil.RxSchedulers;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.functions.Function;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.Callable;

import k.a0.l_2;
import k.x;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.io.CloseableKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

import lib.common.util.CursorUtils;
import lib.common.util.HashUtils;
import lib.common.util.ImageFiles;
import lib.common.util.ImageUtils;
import com.garviria.util.ServiceLocator;
import lib.common.util.logging.ErrorLogger;
import lib.core.safe.SafeCall;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A {@link BaseRepository} for saving and loading collages.
 * This implementation reads {@link Collage} from a {@link Cursor}.
 * <p>
 * The repository handles the database I/O of collages.
 */

public final class CollageRepository
        extends BaseRepository<Collage>
        implements PhotoRepository {

    /**
     * Tag handed to BaseRepository.createHandler when the content observer's handler is built.
     */
    private static String storeTag = "CollageStore";
    /**
     * Fallback thumbnail size of 640 by 480, used when neither the image file nor the struct JSON
     * gives usable bounds.
     */
    private static int thumbWidth = 640;
    private static int thumbHeight = 480;
    private final CollageCache collageCache;

    private final Scheduler workerScheduler;
    private final CollageDeserializer sqliteTranslator;
    private final Context context;
    /**
     * Receives only thumbnails that were not in the previous full list, and only when a provider
     * change makes that list grow.
     */
    private final MutableLiveData<List<CollageThumbnail>> addedThumbnailLiveData;
    /**
     * Holds the full, newest-first thumbnail list; the LiveData and its first query are created on
     * first access through getCollageThumbnailLiveData.
     */
    private final Lazy thumbnailLiveDataLazy;

    public CollageRepository(Context context, ContentResolver contentResolver,
                             CollageDeserializer sqliteTranslator, Scheduler workerScheduler) {
        super(contentResolver);

        this.context = context;
        this.sqliteTranslator = sqliteTranslator;
        this.workerScheduler = workerScheduler;
        this.addedThumbnailLiveData = new MutableLiveData<>();

        // The lazy block returns the empty LiveData at once, and the first query result is posted
        // to it later from the Rx callable.
        thumbnailLiveDataLazy = LazyKt.lazy(new Function0<MutableLiveData<List<CollageThumbnail>>>() {
            @Override
            public final MutableLiveData<List<CollageThumbnail>> invoke() {
                final MutableLiveData<List<CollageThumbnail>> liveData = new MutableLiveData<>();
                RxSchedulers.fromIo(Single.fromCallable(new Callable<Unit>() {
                    public final void block() {
                        List<CollageThumbnail> thumbnails = (List<CollageThumbnail>) SafeCall.runOrNull(false, null, new Function0<List<? extends CollageThumbnail>>() {
                            @Override
                            public final List<CollageThumbnail> invoke() {
                                return queryThumbnails();
                            }
                        }, 3, null);
                        final List<CollageThumbnail> latest = thumbnails != null ? thumbnails : l_2.f();
                        liveData.postValue(latest);
                    }

                    @Override
                    public Unit call() {
                        block();
                        return Unit.INSTANCE;
                    }
                })).subscribe();
                return liveData;
            }
        });
        // The cache is built after the lazy field, but the lazy block reads only contentResolver
        // and context, so the order does not matter to it.
        CacheSource cacheSource = new CacheSource(context, null, 2, null);
        this.collageCache = new CollageCache(cacheSource);
    }

    /**
     * Writes an existing collage back by id and returns that id. It throws if the row is missing
     * or if the update changes no rows.
     */
    private final long updateCollage(Collage collage) {
        final ContentValues values = sqliteTranslator.toContentValues(collage);

        // Despite its name, this holds the new struct_json produced by the translator, not the
        // stored one.
        Object oldStructJson = values.get("struct_json");

        long id = collage.getId();
        Cursor cursor = contentResolver.query(
                CollageContentProvider.getCollageUri(),
                new String[]{"struct_json"},
                "_id = " + id,
                null,
                null
        );
        try {
            if (cursor == null || !cursor.moveToFirst()) {
                throw new RuntimeException("Cannot find existing collage with id: " + collage.getId());
            }
            // Intrinsics.areEqual is a null-tolerant equals. When the structure is unchanged,
            // modified_time is dropped from the update, so the stored timestamp stays and the
            // thumbnail order based on it does not move.
            if (Intrinsics.areEqual(oldStructJson, CursorUtils.getString(cursor, "struct_json"))) {
                values.remove("modified_time");
            }
        } catch (Throwable e) {
            // The cursor is closed on both the error path and the normal path. The exception is
            // then rethrown, so the update below never runs when the row is missing.
            CloseableKt.closeFinally(cursor, e);
            throw e;
        }
        CloseableKt.closeFinally(cursor, null);

        int numInserted = contentResolver.update(
                CollageContentProvider.getCollageUri(id),
                values,
                null,
                null
        );
        // A count of 0 means the row vanished between the check and the update; saveCollage turns
        // the resulting throw into a logged -1.
        if (numInserted != 0) {
            return id;
        } else {
            throw new RuntimeException("CollageRepository#putCollage: cannot update the collage");
        }
    }

    /**
     * Reads only the first row of the supplied cursor. An empty or null cursor leaves collage
     * null, and requireNonNull then makes the Observable fail with a NullPointerException instead
     * of emitting.
     */
    private final Observable<Collage> queryCollage(final Function0<? extends Cursor> cursorProvider) {
        Observable<Collage> observable = Observable.fromCallable(new Callable<Collage>() {
            @Override
            public final Collage call() {
                Cursor cursor = (Cursor) cursorProvider.invoke();

                Collage collage = null;
                try {
                    if (cursor != null && cursor.moveToFirst()) {
                        collage = sqliteTranslator.fromCursor(cursor);
                    }
                } finally {
                    if (cursor != null) cursor.close();
                }
                Objects.requireNonNull(collage, "Collage is null");

                // restore is called before put, so the cache is updated with the collage after
                // restore has worked on it.
                collageCache.restore(collage);
                collageCache.put(collage);

                return collage;
            }
        });
        Intrinsics.checkExpressionValueIsNotNull(observable, "Observable.fromCallable …        collage\n        }");
        return observable;
    }

    private final Observable<Collage> queryCollageById(final long collageId) {
        Function0<Cursor> cursorGetter = new Function0<Cursor>() {
            @Override
            public final Cursor invoke() {
                return contentResolver.query(
                        CollageContentProvider.getCollageUri(),
                        new String[]{},
                        "_id = " + collageId,
                        null,
                        null
                );
            }
        };
        return queryCollage(cursorGetter);
    }

    /**
     * Returns the feed of newly added thumbnails, not the full list.
     */
    public final MutableLiveData<List<CollageThumbnail>> getThumbnailLiveData() {
        return addedThumbnailLiveData;
    }

    /**
     * Runs synchronously on the caller's thread. Rows come back newest first, because the query
     * sorts by modified_time descending.
     */
    private final List<CollageThumbnail> queryThumbnails() {
        Cursor cursor = contentResolver.query(
                CollageContentProvider.getCollageUri(),
                new String[]{"_id",
                        "modified_time",
                        "thumb_path",
                        "struct_json"},
                null,
                null,
                "modified_time DESC"
        );
        List<CollageThumbnail> thumbnails = new ArrayList();
        try {
        if (cursor != null && cursor.moveToFirst()) {
            // This check runs only when at least one row exists, so an empty table returns an
            // empty list even if PictureFiles has not been set up.
            if (!PictureFiles.isInitialized()) {
                throw new x("RenreNex PictureFiles has not initialized yet. RenreNex requires external storage to use.");
            }
            do {
                long collageId = cursor.getLong(cursor.getColumnIndex("_id"));
                long modifiedTime = cursor.getLong(cursor.getColumnIndex("modified_time"));
                // The stored thumb_path is passed through PictureFiles.resolvePath before use.
                String thumbnailPath = PictureFiles.resolvePath(cursor.getString(cursor.getColumnIndex("thumb_path")));
                String structJson = cursor.getString(cursor.getColumnIndex("struct_json"));

                Intrinsics.checkExpressionValueIsNotNull(thumbnailPath, "thumbPath");
                CollageThumbnail t = createThumbnail(collageId, modifiedTime, thumbnailPath, structJson);
                if (t != null) {
                    thumbnails.add(t);
                }
            } while (cursor.moveToNext());
        }
        } finally {
            if (cursor != null) cursor.close();
        }
        return thumbnails;
    }

    /**
     * Picks width, height and the animated flag for one row. With no struct JSON, the bounds are
     * read from the image file itself. Otherwise they come from collage.json.width and height, and
     * animated comes from the scraps. For example,
     * {"collage":{"json":{"width":1080,"height":1920,"scraps":[]}}} gives a 1080 by 1920 thumbnail
     * that is not animated.
     */
    private final CollageThumbnail createThumbnail(long collageId, long modifiedTime, String thumbnailPath, String structJson) {
        if (TextUtils.isEmpty(structJson)) {
            ImageUtils thumbnailUtil = ImageUtils.INSTANCE;
            Context ctx = this.context;
            Uri uri = Uri.fromFile(new File(thumbnailPath));
            Intrinsics.checkExpressionValueIsNotNull(uri, "Uri.fromFile(File(thumbPath))");
            Rect rect = thumbnailUtil.getImageBounds(ctx, uri);
            // getImageBounds may return null, for example when the file cannot be read; the
            // thumbnail then falls back to 640 by 480.
            if (rect == null) {
                rect = new Rect(0, 0, thumbWidth, thumbHeight);
            }
            return new CollageThumbnail(collageId, modifiedTime, rect.width(), rect.height(), thumbnailPath, false);
        }

        try {
            JSONObject collage = new JSONObject(structJson).getJSONObject("collage");
            JSONObject jsonCollage = collage.getJSONObject("json");
            JSONArray jsonScraps = jsonCollage.getJSONArray("scraps");

            int width = jsonCollage.getInt("width");
            int height = jsonCollage.getInt("height");
            return new CollageThumbnail(collageId, modifiedTime, width, height, thumbnailPath, hasGifOrVideoScrap(jsonScraps));
        } catch (Throwable e) {
            return new CollageThumbnail(collageId, modifiedTime, thumbWidth, thumbHeight, thumbnailPath, false);
        }
    }

    /**
     * Returns true at the first scrap whose image source_url passes the ".gif" test or whose video
     * source_url VideoUrlChecker accepts. The remaining scraps are then not checked.
     */
    private final boolean hasGifOrVideoScrap(final JSONArray scraps) {
        Boolean result = (Boolean) SafeCall.runOrNull(false, null, new Function0<Boolean>() {
            public final boolean check() {
                try {
                    int len = scraps.length();
                    for (int i = 0; i < len; ++i) {
                        JSONObject jsonScrap = scraps.getJSONObject(i);
                        if (jsonScrap.has("image")) {
                            JSONObject jsonImage = jsonScrap.getJSONObject("image");
                            if (jsonImage.has("source_url")) {
                                String scrapUrl = jsonImage.getString("source_url");
                                Intrinsics.checkExpressionValueIsNotNull(scrapUrl, "scrapUrl");
                                if (k.m0.j_2.j(scrapUrl, ".gif", true)) {
                                    return true;
                                }
                            }
                        }

                        if (jsonScrap.has("video")) {
                            JSONObject jsonVideo = jsonScrap.getJSONObject("video");
                            if (jsonVideo.has("source_url")) {
                                String videoUrl = jsonVideo.getString("source_url");
                                VideoUrlChecker.Companion checker = VideoUrlChecker.Companion;
                                Context context = CollageRepository.this.context;
                                Intrinsics.checkExpressionValueIsNotNull(videoUrl, "videoUrl");
                                if (checker.isSupportedVideo(context, videoUrl)) {
                                    return true;
                                }
                            }
                        }
                    }
                    return false;
                } catch (Throwable e) {
                    // JSON exceptions are checked exceptions, and invoke cannot declare them, so
                    // they are rethrown unchanged and reach runOrNull.
                    throw CollageRepository.<RuntimeException>sneakyThrow(e);
                }
            }

            @Override
            public Boolean invoke() {
                return check();
            }
        }, 3, null);
        // A null from runOrNull, such as after a thrown JSON error, counts as not animated.
        return result != null ? result : false;
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original throwable propagates as is. The
        // declared return type lets callers write throw sneakyThrow(e).
        throw (T) thrown;
    }

    /**
     * Inserts a new row and copies the id the provider assigned back into the collage. This id
     * must be set before collageCache.save, because save is given the new id.
     */
    private final long insertCollage(Collage collage) throws FileNotFoundException {
        Uri uri = contentResolver.insert(
                CollageContentProvider.getCollageUri(),
                sqliteTranslator.toContentValues(collage)
        );
        if (uri == null) throw new RuntimeException("CollageRepository#putCollage: cannot insert the collage");
        long collageId = ContentUris.parseId(uri);
        collage.setId(collageId);

        collageCache.save(collageId, collage);

        return collageId;
    }

    // region PhotoRepository
    @Override
    public Observable<Collage> getCollageByUri(final Uri uri) {
        // Declares the repository's own Observable; it applies no scheduler, so the query runs on
        // whatever thread subscribes.
        Intrinsics.checkParameterIsNotNull(uri, "uri");

        Function0<Cursor> cursorGetter = new Function0<Cursor>() {
            @Override
            public final Cursor invoke() {
                return contentResolver.query(uri, new String[]{}, null, null, null);
            }
        };
        return queryCollage(cursorGetter);
    }

    @Override
    public Single<Optional<String>> getLastExportPath(long collageId, boolean checkFile) {
        Single<Optional<String>> single = Single.fromCallable(new Callable<Optional<String>>() {
            @Override
            public final Optional<String> call() {
                UnsupportedEntryLookup lookup = UnsupportedEntryLookup.INSTANCE;
                // get exported file path
                Cursor cursor = contentResolver.query(
                        CollageContentProvider.getCollageUri(),
                        new String[]{"last_export_path", "modified_time"},
                        "_id = " + collageId,
                        null,
                        null
                );
                if (cursor == null) lookup.fail();
                Intrinsics.checkExpressionValueIsNotNull(cursor, "mContentResolver.query(\n\u2026 ?: throwCannotGetEntry()");

                Optional result;
                try {
                    if (cursor.moveToFirst()) {
                        String path = CursorUtils.getString(cursor, "last_export_path");
                        if (path != null) {
                            if (checkFile) {
                                File file = new File(path);
                                if (!file.exists()) {
                                    result = new Optional(null, 1, null);
                                } else {
                                    long modifiedTime = CursorUtils.getLong(cursor, "modified_time");
                                    // A file modified strictly earlier than the collage is treated
                                    // as outdated; equal times still count as current.
                                    if (file.lastModified() < modifiedTime) {
                                        result = new Optional(null, 1, null);
                                    } else {
                                        result = new Optional(path);
                                    }
                                }
                            } else {
                                result = new Optional(path);
                            }
                        } else {
                            result = new Optional(null, 1, null);
                        }
                    } else {
                        lookup.fail();
                        throw null;
                    }
                } catch (Throwable e) {
                    CloseableKt.closeFinally(cursor, e);
                    throw e;
                }
                CloseableKt.closeFinally(cursor, null);
                return result;
            }
        });
        Intrinsics.checkExpressionValueIsNotNull(single, "Single.fromCallable {\n  \u2026t(result)\n        }\n    }");
        return single;
    }

    @Override
    public Completable setLastExportPath(long collageId, String lastExportPath) {
        Intrinsics.checkParameterIsNotNull(lastExportPath, "lastExportPath");

        Completable completable = Completable.fromCallable(new Callable<Object>() {
            public final void write() {
                final File file = new File(lastExportPath);
                // The file is checked before the database is touched, so a missing file leaves the
                // row unchanged.
                if (!file.exists()) {
                    throw new IllegalArgumentException("cannot find the exported file".toString());
                }

                final ContentValues values = new ContentValues();
                values.put("last_export_path", lastExportPath);
                final int numUpdated = contentResolver.update(
                        CollageContentProvider.getCollageUri(collageId),
                        values,
                        null,
                        null
                );
                if (numUpdated != 1) {
                    throw new RuntimeException(numUpdated + " rows updated, but it should be 1");
                }
            }

            @Override
            public Object call() {
                write();
                return Unit.INSTANCE;
            }
        });
        Intrinsics.checkExpressionValueIsNotNull(completable, "Completable.fromCallable…     }\n        Unit\n    }");
        return completable;
    }
    // endregion

    // region DAO methods
    public final Observable<Long> duplicateCollage(final long collageId) {
        Observable<Long> observable = queryCollageById(collageId).map(new Function<Collage, Long>() {
            public final long duplicate(Collage collage) throws Exception {
                Intrinsics.checkParameterIsNotNull(collage, "collage");
                Uri uri = contentResolver.insert(
                        CollageContentProvider.getCollageUri(),
                        sqliteTranslator.toContentValues(collage)
                );
                long newCollageId = ContentUris.parseId(uri);
                collage.setId(newCollageId);

                // save image
                File file = new File(PictureFiles.imageDir, HashUtils.INSTANCE.hash(String.valueOf(newCollageId)) + ".jpg");
                ImageFiles.write(collage.getThumbnail(), file);

                collageCache.copy(collageId, newCollageId, collage);
                // This second write stores the content values built after setId and the cache
                // copy, which the earlier insert did not yet have.
                contentResolver.update(uri, sqliteTranslator.toContentValues(collage), null, null);
                return newCollageId;
            }

            @Override
            public Long apply(Collage collage) throws Exception {
                return duplicate(collage);
            }
        }).subscribeOn(workerScheduler);
        Intrinsics.checkExpressionValueIsNotNull(observable, "getCollageById(collageId…cribeOn(mWorkerScheduler)");
        return observable;
    }

    @Override
    public Observable<Long> saveCollage(final Collage collage) {
        Intrinsics.checkParameterIsNotNull(collage, "collage");

        Observable<Long> observable = Observable.fromCallable(new Callable<Long>() {
            public final long save() {
                try {
                    return collage.getId() == -1L ? insertCollage(collage) : updateCollage(collage);
                } catch (Throwable e) {
                    ((ErrorLogger) ServiceLocator.get(ErrorLogger.class)).logException(new RuntimeException(e));
                    return -1L;
                }
            }

            @Override
            public Long call() {
                return save();
            }
        }).subscribeOn(workerScheduler);
        Intrinsics.checkExpressionValueIsNotNull(observable, "Observable\n            .…cribeOn(mWorkerScheduler)");
        return observable;
    }

    /**
     * Deletes one collage through CollageDatabaseHelper on workerScheduler and emits the same id
     * it was given.
     */
    public final Single<Long> deleteCollage(final long collageId) {
        Single<Long> single = Single.fromCallable(new Callable<Long>() {
            public final long delete() {
                CollageDatabaseHelper.deleteCollage(contentResolver, collageId);
                return collageId;
            }

            @Override
            public Long call() {
                return delete();
            }
        }).subscribeOn(workerScheduler);
        Intrinsics.checkExpressionValueIsNotNull(single, "Single.fromCallable {\n  …cribeOn(mWorkerScheduler)");
        return single;
    }

    /**
     * Deletes the ids in the given order. If one deletion throws, the earlier ones stay deleted
     * and the Observable errors instead of emitting the list.
     */
    public final Observable<List<Long>> deleteCollages(final List<Long> ids) {
        Intrinsics.checkParameterIsNotNull(ids, "ids");

        Observable<List<Long>> observable = Observable.fromCallable(new Callable<List<Long>>() {
            @Override
            public final List<Long> call() {
                List<Long> deletedIds = new ArrayList();

                for (long id : ids) {
                    CollageDatabaseHelper.deleteCollage(contentResolver, id);
                    deletedIds.add(id);
                }
                return l_2.e0(deletedIds);
            }
        }).subscribeOn(workerScheduler);
        Intrinsics.checkExpressionValueIsNotNull(observable, "Observable\n            .…cribeOn(mWorkerScheduler)");
        return observable;
    }
    // endregion

    // region ContentObserver
    /**
     * Create a {@link ContentObserver} to observe the {@link CollageContentProvider} content.
     */
    @Override
    protected ContentObserver createContentObserver() {
        // Callbacks run on a handler created from storeTag, not on the main thread, which is why
        // the results are posted rather than set.
        return new ContentObserver(BaseRepository.createHandler(storeTag)) {

            @Override
            public void onChange(boolean selfChange, Uri uri) {
                Intrinsics.checkParameterIsNotNull(uri, "uri");
                super.onChange(selfChange, uri);
                // parseId returns -1 when the URI has no last path segment, as with the table URI
                // itself; such changes do not trigger a refresh.
                long modifiedCollageId = ContentUris.parseId(uri);
                if (modifiedCollageId == -1) {
                    return;
                }

                // get updated collage thumbnails
                List<?> oldThumbnails = (List) getCollageThumbnailLiveData().getValue();
                if (oldThumbnails == null) {
                    oldThumbnails = l_2.f();
                }

                Intrinsics.checkExpressionValueIsNotNull(oldThumbnails, "collageThumbnailLiveData.value ?: listOf()");
                final List queried = (List) SafeCall.runOrNull(false, null, new Function0<List<? extends CollageThumbnail>>() {
                    @Override
                    public final List<CollageThumbnail> invoke() {
                        return queryThumbnails();
                    }
                }, 3, null);
                final List nonNullList;
                List<CollageThumbnail> latest;
                if (queried == null) {
                    nonNullList = l_2.f();
                } else {
                    nonNullList = queried;
                }
                latest = nonNullList;
                // New thumbnails are posted only when the list grows. For example, 3 old and 4 new
                // entries post the one entry not equal to any old one. An edit that keeps the
                // count the same posts nothing here, even though its modifiedTime changed.
                if (latest.size() > oldThumbnails.size()) {
                    // post only the thumbnails that were not there before
                    CollageRepository.this.getThumbnailLiveData()
                            .postValue(
                                    RxBindings.filterNot(latest,
                                            new ThumbnailContainsFilter(oldThumbnails)
                                    )
                            );
                }
                // The full list is posted on every change with an id, whether or not it grew.
                CollageRepository.this.getCollageThumbnailLiveData().postValue(latest);
            }
        };
    }


    @Override
    protected Uri getCollageUri() {
        Uri uri = CollageContentProvider.getCollageUri();
        Intrinsics.checkExpressionValueIsNotNull(uri, "CollageContentProvider.getCollageUri()");
        return uri;
    }

    /**
     * The first call creates the LiveData and starts its initial query. Later calls return the
     * same instance.
     */
    public final MutableLiveData<List<CollageThumbnail>> getCollageThumbnailLiveData() {
        Lazy lazy = this.thumbnailLiveDataLazy;
        KProperty property = $$delegatedProperties[0];
        return (MutableLiveData) lazy.getValue();
    }
    // endregion

    // region Companion
    static final KProperty[] $$delegatedProperties;

    public static final class Companion {
    }
    // endregion

    // region Inner Class
    public static final class CollageThumbnail implements Parcelable {
        private final long collageId;
        private final long modifiedTime;
        private final int width;
        private final int height;
        private String thumbnailPath;
        private final boolean animated;

        public final boolean isAnimated() {
            return animated;
        }

        public final long getCollageId() {
            return collageId;
        }

        public final String getThumbnailPath() {
            return thumbnailPath;
        }

        /**
         * Compares id, modifiedTime, width, height and path but not animated. Two thumbnails that
         * differ only in the animated flag are therefore equal.
         */
        @Override
        public boolean equals(Object other) {
            if (this == other) return true;
            if (other != null && Intrinsics.areEqual(CollageThumbnail.class, other.getClass())) {
                CollageThumbnail that = (CollageThumbnail) other;
                if (collageId != that.collageId) {
                    return false;
                } else if (modifiedTime != that.modifiedTime) {
                    return false;
                } else if (width != that.width) {
                    return false;
                } else if (height != that.height) {
                    return false;
                } else {
                    String thisPath = thumbnailPath;
                    String otherPath = that.thumbnailPath;
                    if (thisPath != null) {
                        return Intrinsics.areEqual(thisPath, otherPath);
                    } else {
                        return otherPath == null;
                    }
                }
            } else {
                return false;
            }
        }

        public final int getHeight() {
            return height;
        }

        public final int getWidth() {
            return width;
        }

        /**
         * Combines the same five fields as equals with the factor 31, so equal thumbnails hash
         * equally. A null path adds 0.
         */
        @Override
        public int hashCode() {
            int result1 = (int) (collageId ^ (collageId >>> 32));
            result1 = result1 * 31 + (int) (modifiedTime ^ (modifiedTime >>> 32));
            result1 = result1 * 31 + width;
            result1 = result1 * 31 + height;
            int pathHash = 0;
            if (thumbnailPath != null) {
                String thumbnailPath = this.thumbnailPath;
                if (thumbnailPath == null) {
                    Intrinsics.throwNpe();
                    throw null;
                }
                pathHash = thumbnailPath.hashCode();
            }
            result1 = result1 * 31 + pathHash;
            return result1;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Fields are written in the same order the Parcel constructor reads them, and animated is
         * stored as one byte. Changing one side without the other corrupts every field read after
         * the change.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            Intrinsics.checkParameterIsNotNull(dest, "dest");
            dest.writeLong(this.collageId);
            dest.writeLong(this.modifiedTime);
            dest.writeInt(this.width);
            dest.writeInt(this.height);
            dest.writeString(this.thumbnailPath);
            dest.writeByte((byte) (this.animated ? 1 : 0));
        }

        // region Constructor
        public CollageThumbnail(long collageId, long modifiedTime, int width, int height, String thumbnailPath, boolean animated) {
            Intrinsics.checkParameterIsNotNull(thumbnailPath, "thumbnailPath");
            this.collageId = collageId;
            this.modifiedTime = modifiedTime;
            this.width = width;
            this.height = height;
            this.thumbnailPath = thumbnailPath;
            this.animated = animated;
        }

        private CollageThumbnail(Parcel source) {
            this.collageId = source.readLong();
            this.modifiedTime = source.readLong();
            this.width = source.readInt();
            this.height = source.readInt();
            this.thumbnailPath = source.readString();
            this.animated = source.readByte() != 0;
        }
        // endregion

        // region Parcelable.Creator
        public static final CollageRepository.CollageThumbnail.ThumbnailCreator CREATOR = new CollageRepository.CollageThumbnail.ThumbnailCreator();

        public static final class ThumbnailCreator implements Parcelable.Creator<CollageRepository.CollageThumbnail> {
            @Override
            public CollageRepository.CollageThumbnail createFromParcel(Parcel source) {
                Intrinsics.checkParameterIsNotNull(source, "source");
                return new CollageRepository.CollageThumbnail(source);
            }

            @Override
            public CollageRepository.CollageThumbnail[] newArray(int size) {
                return new CollageRepository.CollageThumbnail[size];
            }
        }
        // endregion
    }

    static {
        // Registers the property reference for collageThumbnailLiveData in $$delegatedProperties,
        // which getCollageThumbnailLiveData reads alongside the lazy holder.
        PropertyReference1Impl reference = new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(CollageRepository.class), "collageThumbnailLiveData", "getCollageThumbnailLiveData()Landroidx/lifecycle/MutableLiveData;");
        Reflection.property1(reference);
        KProperty[] properties = new KProperty[]{reference};
        $$delegatedProperties = properties;
        new CollageRepository.Companion();
        storeTag = "CollageStore";
        thumbWidth = 640;
        thumbHeight = 480;
    }
    // endregion
}
