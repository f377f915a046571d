// Stand-in for the native FFmpeg library's media probe (not served): asks Debian's ffprobe.
package Jni;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class FFmpegArgs {

    /**
     * Length of the media file at path in milliseconds, 0 when unknown.
     */
    public static long getDuration(String path) {
        if (path == null) return 0;
        try {
            Process process = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "format=duration",
                    "-of", "default=nw=1:nk=1", path).redirectErrorStream(true).start();
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line = reader.readLine();
            while (reader.readLine() != null) {
                // drain
            }
            if (process.waitFor() != 0 || line == null) return 0;
            return (long) (Double.parseDouble(line.trim()) * 1000);
        } catch (IOException e) {
            return 0;
        } catch (InterruptedException e) {
            return 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
