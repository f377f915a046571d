// Stand-in for the FFmpeg library's video reverser (not served): builds the command for Jni.FFmpegCmd.
package converter;

import java.util.ArrayList;
import java.util.List;

import Jni.FFmpegArgs;
import Jni.FFmpegCmd;
import listener.ConversionListener;

public class VideoConverter {

    /**
     * Writes src reversed into dst. Audio is reversed when the source has it, else dropped.
     */
    public static void reverse(String src, String dst, boolean reverseVideo, boolean hasAudio, ConversionListener listener) {
        List<String> cmd = new ArrayList<String>();
        cmd.add("ffmpeg");
        cmd.add("-y");
        cmd.add("-i");
        cmd.add(src);
        if (reverseVideo) {
            cmd.add("-vf");
            cmd.add("reverse");
        }
        if (hasAudio) {
            cmd.add("-af");
            cmd.add("areverse");
        } else {
            cmd.add("-an");
        }
        cmd.add(dst);
        FFmpegCmd.exec(cmd.toArray(new String[0]), FFmpegArgs.getDuration(src), listener);
    }
}
