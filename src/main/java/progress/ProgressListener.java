/*
 * Progress callbacks in which only onStart is not marked deprecated.
 */
package progress;

public interface ProgressListener {

    void onStart();


    @Deprecated
    void onProgress(float percentages);

    @Deprecated
    void onEnd();

}
