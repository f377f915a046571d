// Stand-in for the native FFmpeg library (not served): hands the command on to Debian's ffmpeg binary.
package Jni;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import listener.ConversionListener;

public class FFmpegCmd {

    /**
     * Runs cmd (cmd[0] is "ffmpeg") on a background thread. duration is the input's length in
     * milliseconds (0 = unknown); progress is reported as a fraction of it. Callbacks come on that
     * background thread.
     */
    public static void exec(final String[] cmd, final long duration, final ConversionListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<String> args = new ArrayList<String>();
                args.add(cmd[0]);
                // ffmpeg's own progress as key=value lines on stdout; stderr is merged into it.
                args.add("-nostdin");
                args.add("-progress");
                args.add("pipe:1");
                args.add("-nostats");
                args.addAll(Arrays.asList(cmd).subList(1, cmd.length));
                int exitCode;
                try {
                    Process process = new ProcessBuilder(args).redirectErrorStream(true).start();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                    String line;
                    while ((line = reader.readLine()) != null) {
                        // out_time_ms is in microseconds, despite its name.
                        if (duration > 0 && line.startsWith("out_time_ms=")) {
                            try {
                                long outTimeMs = Long.parseLong(line.substring("out_time_ms=".length()).trim()) / 1000;
                                listener.onProgress((float) outTimeMs / duration);
                            } catch (NumberFormatException e) {
                                // "N/A" before the first frame
                            }
                        }
                    }
                    exitCode = process.waitFor();
                } catch (IOException e) {
                    e.printStackTrace();
                    listener.onFailure();
                    return;
                } catch (InterruptedException e) {
                    listener.onFailure();
                    return;
                }
                if (exitCode == 0) {
                    listener.onSuccess();
                } else {
                    listener.onFailure();
                }
            }
        }).start();
    }
}
