// Stand-in for the FFmpeg library's conversion callback (not served): what FFmpegCmd reports to.
package listener;

public interface ConversionListener {
    void onSuccess();

    void onProgress(float progress);

    void onFailure();
}
