/*
 * Turns byte-count progress events from an S3 download into percentage values pushed to an RxJava
 * emitter. The running total lives in a shared mutable long holder.
 */
package com.garviria.lib.cutout.data;

import com.amazonaws.event.ProgressEvent;
import com.amazonaws.event.ProgressListener;

import io.reactivex.ObservableEmitter;

import k.g0.d.LongRef;

final class ProgressListenerAdapter implements ProgressListener {
    final LongRef bytesTransferred;
    final ObservableEmitter emitter;
    final long contentLength;

    @Override
    public final void progressChanged(ProgressEvent progressEvent){
        this.bytesTransferred.element += progressEvent.getBytesTransferred();
        // Multiplying by 100 before dividing keeps integer precision: for example, 4000 of 8000
        // bytes gives 400000 / 8000 = 50.
        this.emitter.onNext((int)(this.bytesTransferred.element * (long)100 / this.contentLength));
    }

    ProgressListenerAdapter(LongRef bytesTransferred, ObservableEmitter emitter, long contentLength){
        this.bytesTransferred = bytesTransferred;
        this.emitter = emitter;
        this.contentLength = contentLength;
    }
}
