package com.LorlaRel.ReverseCameraReverseVideo.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Singleton for the app's folders on external storage (ReverseVideo for videos,
 * ReverseVideo_Music for audio) and for writing and deleting files.
 */
public class FileManager {
    private static FileManager instance;

    private FileManager() {
    }

    public static FileManager getInstance() {
        if (instance == null) {
            instance = new FileManager();
        }
        return instance;
    }

    private File getDir(String name) {
        File dir = new File(Environment.getExternalStorageDirectory(), name);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * The video folder, created if missing.
     */
    public File getVideoDir() {
        return getDir("ReverseVideo");
    }

    /**
     * The audio folder, created if missing.
     */
    public File getAudioDir() {
        return getDir("ReverseVideo_Music");
    }

    /**
     * A path for a new mp4 in the video folder, named "Video" plus day of month and 12-hour time,
     * e.g. Video05-03-07-09-PM.mp4. A name already taken gets a number, Video05-03-07-09-PM-1.mp4.
     * The file itself is not created.
     */
    public File newOutputFile() {
        String name = "Video" + new SimpleDateFormat("dd-hh-mm-ss-a").format(new Date());
        File dir = getVideoDir();
        File file = new File(dir, name + ".mp4");
        int count = 1;
        while (file.exists()) {
            file = new File(dir, name + "-" + count + ".mp4");
            count++;
        }
        return file;
    }

    /**
     * Draws view at its laid-out size into a new ARGB bitmap.
     */
    public Bitmap viewToBitmap(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }

    /**
     * Writes bitmap to path as PNG.
     */
    public void saveBitmap(Bitmap bitmap, String path) throws IOException {
        FileOutputStream out = new FileOutputStream(path);
        try {
            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                throw new IOException("Could not write " + path);
            }
        } finally {
            out.close();
        }
    }

    /**
     * True when the file at path was deleted.
     */
    public boolean deleteFile(String path) {
        return new File(path).delete();
    }
}
