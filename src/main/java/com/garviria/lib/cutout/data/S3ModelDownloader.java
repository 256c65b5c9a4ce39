/*
 * Downloads a model object from an S3 bucket to a local file and reports progress as an Observable
 * of percentages. Credentials come from two native methods, backed by the "keys" library that the
 * static initializer loads. Each subscription builds its own S3 client, looks up the object size
 * and attaches a ProgressListenerAdapter that shares a fresh byte counter. It then streams the
 * object body into the file and emits 100 and completes, or logs and emits the error. The finally
 * block shuts the client down whether the download succeeds or throws.
 */
package com.garviria.lib.cutout.data;

import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.GetObjectRequest;
import com.amazonaws.services.s3.model.S3Object;
import com.amazonaws.services.s3.model.S3ObjectInputStream;

import io.reactivex.Observable;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import base.common.util.logging.Logger;

import k.f0.ByteStreamsKt;
import k.g0.d.DefaultConstructorMarker;
import k.g0.d.LongRef;

public final class S3ModelDownloader {
    private final Logger logger;

    public S3ModelDownloader(Logger logger) {
        this.logger = logger;
    }

    /**
     * Replaces any existing file at filePath. The try-with-resources closes the output stream even
     * if copying throws, while the caller closes the input stream.
     */
    private void copyStreamToFile(InputStream inputStream, String filePath)
            throws IOException {
        File targetFile = new File(filePath);
        try (FileOutputStream fileOutputStream = new FileOutputStream(targetFile)) {
            // Copies with the library's default buffer size
            ByteStreamsKt.copyTo$default(inputStream, fileOutputStream, 0, 2, null);
        }
    }

    @SuppressWarnings("all")
    public Observable<Integer> downloadModel(String filePath) {
        // Nothing runs until subscription, and every subscriber triggers its own separate
        // download.
        return Observable.create(emitter -> {
            emitter.onNext(0);//onStart from 0%
            AWSCredentials credentials;
            credentials = new AWSCredentials() {
                @Override
                public String getAWSAccessKeyId() {
                    return S3ModelDownloader.this.getAWSAccessKeyId();
                }

                @Override
                public String getAWSSecretKey() {
                    return S3ModelDownloader.this.getAWSSecretKey();
                }
            };

            AmazonS3Client s3Client = new AmazonS3Client(credentials, Region.getRegion(Regions.US_EAST_2));

            try {

                GetObjectRequest getObjectRequest =
                        new GetObjectRequest(MODEL_BUCKET, MODEL_BUCKET_OBJECT);

                // This fallback size feeds the percentage math when the metadata request fails.
                // That failure is only logged, so the download still goes ahead.
                long contentLength = MODEL_DEFAULT_CONTENT_LENGTH;

                try {
                    contentLength = s3Client.getObjectMetadata(MODEL_BUCKET, MODEL_BUCKET_OBJECT).getContentLength();
                } catch (Exception e) {
                    logger.error(e);
                }

                // The holder is created inside the lambda, so each subscription starts counting
                // from zero.
                final LongRef bytesTransferred = new LongRef();
                bytesTransferred.element = 0;
                getObjectRequest.setGeneralProgressListener(new ProgressListenerAdapter(
                        bytesTransferred,
                        emitter,
                        contentLength));
                S3Object s3Object = s3Client.getObject(getObjectRequest);
                try (S3ObjectInputStream inputStream = s3Object.getObjectContent()) {
                    copyStreamToFile(inputStream, filePath);
                }
                // The final value is set to 100 directly, because the listener's own figure
                // depends on contentLength matching the real object size.
                emitter.onNext(100);
                emitter.onComplete();
            } catch (Exception e) {
                logger.error(e);
                emitter.onError(e);
            } finally {
                s3Client.shutdown();
            }
        });
    }

    public final native String getAWSAccessKeyId();

    public final native String getAWSSecretKey();

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    private static final String MODEL_BUCKET = "project-ml-model";
    private static final String MODEL_BUCKET_OBJECT = "cutout/cutout.tflite";
    private static final long MODEL_DEFAULT_CONTENT_LENGTH = 8463380;

    static {
        new Companion(null);
        System.loadLibrary("keys");
    }
}
