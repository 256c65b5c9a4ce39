/*
 * Activity that receives shared images through SEND or SEND_MULTIPLE, collects up to 30 stream
 * URIs and, once the storage-permission result is true, builds a collage from them. Each URI is
 * loaded at original size through ElroDor, written to a new gif or png file from FileStorage and
 * described as a PhotoInfo on the io scheduler. The per-photo results are zipped by CollageZipper
 * into a Collage, which becomes an editor intent. That intent is opened on top of a HomeActivity
 * back stack. A failed single load becomes a placeholder that the zipper drops, while an error in
 * the whole chain goes to ExceptionLogger.
 */
package com.garviria.android.renrenex;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import androidx.core.app.TaskStackBuilder;

import com.garviria.android.renrenex.activities.BaseActivity;
import com.garviria.android.renrenex.activities.HomeActivity;
import com.garviria.android.renrenex.activities.PhotoProtoActivity;
import com.garviria.android.renrenex.elrodor.ElroDor;
import com.garviria.android.renrenex.elrodor.ImageSize;
import com.garviria.android.renrenex.elrodor.ResourceScheme;
import com.garviria.android.renrenex.elrodor.storage.FileStorage;
import com.garviria.android.renrenex.model.Collage;
import com.garviria.android.renrenex.model.CollageModel;
import com.garviria.android.renrenex.model.PhotoInfo;
import com.garviria.android.renrenex.model.PictureFiles;
import com.garviria.common.CBImage;
import com.garviria.common.GifImage;
import com.garviria.common.StaticImage;
import com.garviria.renrenex.google_beta.R;
import com.garviria.util.rxutil.RxUtils;

import io.reactivex.Single;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.io.CloseableKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.FunctionReference;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KDeclarationContainer;
import kotlin.reflect.KProperty;

import lib.core.analytics.EventLogger;
import lib.core.domain.editor.EditorOpenFrom;
import lib.core.domain.util.ToastUtils;
import com.garviria.util.ServiceLocator;
import lib.core.util.log.ExceptionLogger;

import pl.droidsonroids.gif.GifDrawable;

public final class ShareIntentHandler extends BaseActivity {
  /**
   * Kotlin property metadata for the elroDor delegate; getElroDor reads entry 0.
   */
  static final KProperty[] delegatedProperties = {
       Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(ShareIntentHandler.class),
            "elroDor",
            "getElroDor()Lcom/garviria/android/renrenex/elrodor/ElroDor;"))
  };
  /**
   * Created on first access through ElroDorInitializer. The SYNCHRONIZED mode yields a
   * single instance even if several threads reach it first.
   */
  private final Lazy elroDor = LazyKt.lazy(LazyThreadSafetyMode.SYNCHRONIZED,
      new ElroDorInitializer(this, DependencyQualifier.DEFAULT.getQualifier(), null));
  private final EventLogger analytics = ServiceLocator.get(EventLogger.class);
  private final ExceptionLogger exceptionLogger = ServiceLocator.get(ExceptionLogger.class);
  /**
   * Despite its name this is the CollageModel; loadPhotoInfo uses only its io() scheduler.
   */
  private final CollageModel scheduler = ServiceLocator.get(CollageModel.class);
  private final FileStorage fileStorage =
      ServiceLocator.get(FileStorage.class);

  @Override protected boolean shouldSkipHome() {
    return false;
  }

  @SuppressLint("CheckResult")
  private void createCollageFromUris(final List<? extends Uri> uris) {
    PictureFiles.initialize(this);
    // For a collection, collectionSizeOrDefault returns its size, so five URIs give a list sized
    // for five; 10 is used only for non-collection iterables.
    ArrayList photoSingles = new ArrayList(CollectionsKt.collectionSizeOrDefault(uris, 10));
    Iterator uriIterator = uris.iterator();
    while (uriIterator.hasNext()) {
      Uri uri = (Uri) uriIterator.next();
      photoSingles.add(loadPhotoInfo(uri));
    }
    // One Single per URI, in list order. zip waits for all of them, and because each has
    // onErrorReturn, a single failed load does not end the zip. The combined values go through
    // CollageZipper and are then mapped to an editor intent marked as opened from an intent.
    Single collageSingle =
        Single.zip(photoSingles, CollageZipper.INSTANCE).map(new Function<Collage, Intent>() {
          public final Intent apply(Collage collage) {
            Intrinsics.checkParameterIsNotNull(collage, "collage");
            return PhotoProtoActivity.createIntent(ShareIntentHandler.this, collage,
                EditorOpenFrom.INTENT.getConst());
          }
        });
    Intrinsics.checkExpressionValueIsNotNull(collageSingle, "Single.zip(cachePhotoSin\u2026m.INTENT.const)\n        }");
    Single preparedSingle = RxUtils.prepare(collageSingle);
    DrasaLorOpener editorOpener = new DrasaLorOpener(this);
    FunctionConsumer onSuccess = new FunctionConsumer(editorOpener);
    ExceptionReporter exceptionReporter = new ExceptionReporter(this.exceptionLogger);
    // On success the intent goes through DrasaLorOpener to openDrasaLor. On error the throwable
    // goes through ExceptionReporter to exceptionLogger, and this activity is left open. Each
    // callback is wrapped in a FunctionConsumer.
    preparedSingle.subscribe(onSuccess, new FunctionConsumer(exceptionReporter));
  }

  /**
   * Produces one PhotoInfo for a URI. The original-size image is saved to a local file, and its
   * file-scheme URL and pixel size are recorded. Any failure yields the empty placeholder instead
   * of an error.
   */
  private Single<PhotoInfo> loadPhotoInfo(Uri uri) {
    ElroDor elroDor = this.getElroDor();
    String url = uri.toString();
    String expression = "uri.toString()";
    Intrinsics.checkExpressionValueIsNotNull(url, expression);
    Single photoSingle = elroDor.loadImage(url, ImageSize.ORIGINAL).f0().map(new Function<CBImage, PhotoInfo>() {
      public final PhotoInfo apply(CBImage image) throws IOException {
        Intrinsics.checkParameterIsNotNull(image, "image");
        boolean isGif = image instanceof GifImage;
        String extension;
        File file;
        PhotoInfo info;
        // GIFs keep their own bytes and format; every other image type is stored as png.
        if (isGif) {
          extension = "gif";
        } else {
          extension = "png";
        }
        file = ShareIntentHandler.getFileStorage(ShareIntentHandler.this).createFile("new", extension);
        // The parent directory is created first so that the FileOutputStream below can open the
        // new file.
        File parentFile = file.getParentFile();
        if (parentFile != null){
          parentFile.mkdirs();
        }
        ResourceScheme scheme = ResourceScheme.FILE;
        String absolutePath = file.getAbsolutePath();
        Intrinsics.checkExpressionValueIsNotNull(absolutePath, "file.absolutePath");
        // This file-scheme URL is the source that CollageZipper later checks with UrlValidator.
        String sourceUrl = scheme.buildUri(absolutePath);
        if (isGif) {
          // The GIF bytes are decoded only to read the intrinsic width and height; recycle then
          // frees the drawable once the size is known.
          GifDrawable gifDrawable = new GifDrawable(((GifImage) image).getData());
          BufferedOutputStream outputStream = new BufferedOutputStream(new FileOutputStream(file));
          try {
            outputStream.write(((GifImage) image).getData());
            Unit unit = Unit.INSTANCE;
          } catch(Throwable throwable) {
            // Close the stream with the failure attached, then rethrow it.
            try {
              throw throwable;
            } finally {
              CloseableKt.closeFinally(outputStream, throwable);
            }
          }
          // On the success path the stream is closed with no cause to attach.
          CloseableKt.closeFinally(outputStream, null);
          int width = gifDrawable.getIntrinsicWidth();
          int height = gifDrawable.getIntrinsicHeight();
          gifDrawable.recycle();
          info = new PhotoInfo(sourceUrl, width, height);
        } else if (image instanceof StaticImage) {
          BufferedOutputStream outputStream = new BufferedOutputStream(new FileOutputStream(file));
          try {
            ((StaticImage) image).getData()
                .compress(Bitmap.CompressFormat.PNG, 90, outputStream);
          } catch(Throwable throwable) {
            try {
              throw throwable;
            } finally {
              CloseableKt.closeFinally(outputStream, throwable);
            }
          }
          CloseableKt.closeFinally(outputStream, null);
          StaticImage staticImage = (StaticImage) image;
          PhotoInfo photoInfo = new PhotoInfo(sourceUrl, staticImage.getData().getWidth(),
              staticImage.getData().getHeight());
          info = photoInfo;
        } else {
          // Neither a GifImage nor a StaticImage: the result is an empty 0x0 placeholder, which
          // the zipper drops.
          info = new PhotoInfo("", 0, 0);
        }
        return info;
      }
    });
    // onErrorReturn turns any load, decode or write failure into the placeholder. subscribeOn
    // moves the loading and file writing onto the io scheduler.
    Single result = photoSingle.onErrorReturn(EmptyPhotoOnError.INSTANCE)
        .subscribeOn(this.scheduler.io());
    Intrinsics.checkExpressionValueIsNotNull(result, "elroDor\n        .\u2026bscribeOn(scheduler.io())");
    return result;
  }

  /**
   * The first call creates the ElroDor; later calls return the same one.
   */
  private ElroDor getElroDor() {
    Lazy lazy = this.elroDor;
    KProperty property = delegatedProperties[0];
    return (ElroDor) lazy.getValue();
  }

  @SuppressLint("CheckResult")
  private void handleSendIntent(String action) {
    final List uris = new ArrayList();
    // Example: 45 shared items add indexes 0 to 29, then at i = 30 one toast is shown and the loop
    // stops. With exactly 30 items no toast appears.
    if (Intrinsics.areEqual("android.intent.action.SEND_MULTIPLE", action)) {
      ArrayList streamUris = getIntent().getParcelableArrayListExtra("android.intent.extra.STREAM");
      // A missing or empty stream list finishes the activity before any permission request.
      if (streamUris != null && !streamUris.isEmpty()) {
        int size = streamUris.size();
        // Only the first 30 shared photos are taken.
        for (int i = 0; i < size; i++) {
          if (i >= 30) {
            Integer maxCount = Integer.valueOf(30);
            ToastUtils.showToast(this, getString(R.string.the_maximum_number_of_photos, new Object[] { maxCount }), 0);
            break;
          }
          uris.add((Uri) streamUris.get(i));
        }
      } else {
        finish();
        return;
      }
    }
    if (Intrinsics.areEqual("android.intent.action.SEND", action)) {
      // SEND without a stream finishes at once.
      Uri streamUri = (Uri) getIntent().getParcelableExtra("android.intent.extra.STREAM");
      if (streamUri != null) {
        uris.add(streamUri);
      } else {
        finish();
        return;
      }
    }
    // The two storage permission names are passed in; the Consumer below receives the Boolean
    // result.
    new f.q.a.b(this).l("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE")
        .i1(new Consumer<Boolean>() {
      public final void accept(Boolean granted) {
        // A null result throws a NullPointerException rather than being treated as a denial.
        if (granted == null) {
          Intrinsics.throwNpe();
          throw null;
        }
        // On denial an error toast is shown and the activity finishes. On grant the collected URI
        // list goes to createCollageFromUris.
        if (!granted) {
          ShareIntentHandler handler = ShareIntentHandler.this;
          String message = ShareIntentHandler.this.getString(R.string.error_loading_images);
          Intrinsics.checkExpressionValueIsNotNull(message, "getString(string.error_loading_images)");
          ShareIntentHandler.forwardShowToast(handler, message);
          ShareIntentHandler.this.finish();
        } else {
          ShareIntentHandler.forwardPhotos(ShareIntentHandler.this, uris);
        }
      }
    });
  }

  /**
   * Logs the editor open, then starts HomeActivity's parent stack, HomeActivity and finally the
   * editor. Back from the editor therefore lands on HomeActivity, and finish removes this handler
   * from the task.
   */
  private void openDrasaLor(Intent intent) {
    this.analytics.logEditorOpen("intent", "freestyle", "");
    Intent homeIntent = new Intent(this, HomeActivity.class);
    TaskStackBuilder taskStackBuilder = TaskStackBuilder.create(this);
    taskStackBuilder.addParentStack(HomeActivity.class);
    taskStackBuilder.addNextIntent(homeIntent);
    taskStackBuilder.addNextIntent(intent);
    taskStackBuilder.startActivities();
    finish();
  }

  private void showToast(String message) {
    // A duration of 0 is Toast.LENGTH_SHORT.
    Toast toast = Toast.makeText(this, message, 0);
    toast.show();
  }

  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Intent intent = getIntent();
    Intrinsics.checkExpressionValueIsNotNull(intent, "intent");
    String action = intent.getAction();
    // A restored instance finishes instead of importing again, and so does any action other than
    // the two share actions.
    if (savedInstanceState == null && (Intrinsics.areEqual("android.intent.action.SEND", action) || Intrinsics.areEqual("android.intent.action.SEND_MULTIPLE", action))) {
      handleSendIntent(action);
    } else {
      finish();
    }
  }

  /**
   * Function reference that calls openDrasaLor on the handler passed as receiver. getName and
   * getSignature describe that target.
   */
  private static final class DrasaLorOpener extends FunctionReference implements Function1 {
    public final Object invoke(Object value) {
      // The argument is the Intent built in the zip's map step.
      openEditor((Intent) value);
      return Unit.INSTANCE;
    }

    public final void openEditor(Intent intent) {
      Intrinsics.checkParameterIsNotNull(intent, "p1");
      ((ShareIntentHandler) this.receiver).openDrasaLor(intent);
    }

    DrasaLorOpener(ShareIntentHandler handler) {
      super(1, handler);
    }

    public final String getName() {
      return "openDrasaLor";
    }

    public final KDeclarationContainer getOwner() {
      return Reflection.getOrCreateKotlinClass(ShareIntentHandler.class);
    }

    public final String getSignature() {
      return "openDrasaLor(Landroid/content/Intent;)V";
    }
  }

  // Static accessors used from the callbacks above.
  public static final void forwardPhotos(ShareIntentHandler handler, List uris) {
    handler.createCollageFromUris(uris);
  }

  /**
   * Gives the map function in loadPhotoInfo access to the private fileStorage field.
   */
  public static final FileStorage getFileStorage(ShareIntentHandler handler) {
    return handler.fileStorage;
  }

  public static final void forwardOpenDrasaLor(ShareIntentHandler handler, Intent intent) {
    handler.openDrasaLor(intent);
  }

  public static final void forwardShowToast(ShareIntentHandler handler, String message) {
    handler.showToast(message);
  }
}
