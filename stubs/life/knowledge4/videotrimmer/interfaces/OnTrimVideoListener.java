// Stand-in for the K4L video trimmer library's callback (not served).
package life.knowledge4.videotrimmer.interfaces;

import android.net.Uri;

public interface OnTrimVideoListener {
    /** Trimming has started. */
    void onTrimStarted();

    /** Trimming was cancelled. */
    void cancelAction();

    void getResult(Uri uri);

    void onError(String message);
}
