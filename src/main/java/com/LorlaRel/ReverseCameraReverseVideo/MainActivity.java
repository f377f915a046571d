package com.LorlaRel.ReverseCameraReverseVideo;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.LorlaRel.ReverseCameraReverseVideo.adapter.MyVideoAdapter;
import com.LorlaRel.ReverseCameraReverseVideo.ui.SubActivity;
import com.LorlaRel.ReverseCameraReverseVideo.ui.VideoTrimFrag;
import com.LorlaRel.ReverseCameraReverseVideo.util.FileManager;
import com.LorlaRel.ReverseCameraReverseVideo.utils.VideoActionListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Home screen: one button per task, each after the user picks a video (or records one with the
 * camera), and the list of files the app made.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener, VideoActionListener {

    /**
     * Display size in pixels, set in onCreate; Trimonly reads them.
     */
    public static int screenWidth;
    public static int screenHeight;

    private static final int REQUEST_PICK_VIDEO = 201;
    private static final int REQUEST_RECORD_VIDEO = 202;
    private static final int REQUEST_TASK = 203;
    private static final int REQUEST_CAMERA_PERMISSION = 102;

    /**
     * Id of the button whose task waits for the picked video.
     */
    private int pendingTask;
    /**
     * The file the camera app records into.
     */
    private String recordedPath;

    private TextView tvSelected;
    private RecyclerView rvMyVideos;
    private MyVideoAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;

        // Survives the activity being re-created while the picker or the camera is in front.
        if (savedInstanceState != null) {
            pendingTask = savedInstanceState.getInt("pendingTask");
            recordedPath = savedInstanceState.getString("recordedPath");
        }

        int[] buttonIds = {R.id.btnReverse, R.id.btnCompress, R.id.btnVideoToAudio, R.id.btnEdit,
                R.id.btnCamera, R.id.btnTrimOnly, R.id.btnCompressOnly, R.id.btnExtractMusic};
        for (int id : buttonIds) {
            findViewById(id).setOnClickListener(this);
        }

        tvSelected = (TextView) findViewById(R.id.tvSelected);
        rvMyVideos = (RecyclerView) findViewById(R.id.rvMyVideos);
        rvMyVideos.setLayoutManager(new GridLayoutManager(this, 2));
        adapter = new MyVideoAdapter(this, new ArrayList<File>(), this);
        rvMyVideos.setAdapter(adapter);

        // One request at a time: the wake-lock request follows the storage result when storage
        // has to be asked for.
        if (PermissionHelper.getInstance().requestStoragePermission(this)) {
            PermissionHelper.getInstance().requestWakeLockPermission(this);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("pendingTask", pendingTask);
        outState.putString("recordedPath", recordedPath);
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshVideos();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btnCamera) {
            // The camera permission is in the manifest, so the capture intent needs it granted.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                startCamera();
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
            }
            return;
        }
        pendingTask = view.getId();
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("video/*");
        try {
            startActivityForResult(intent, REQUEST_PICK_VIDEO);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, R.string.pickVideo, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Asks the camera app to record into a new file in the video folder.
     */
    private void startCamera() {
        File file = FileManager.getInstance().newOutputFile();
        recordedPath = file.getPath();
        Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".myfileprovider", file);
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            startActivityForResult(intent, REQUEST_RECORD_VIDEO);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "No camera app found", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PICK_VIDEO) {
            if (resultCode != RESULT_OK || data == null || data.getData() == null) return;
            String path = getPathFromUri(data.getData());
            if (path == null) {
                Toast.makeText(this, R.string.pickVideo, Toast.LENGTH_SHORT).show();
                return;
            }
            openTask(pendingTask, path);
        } else if (requestCode == REQUEST_RECORD_VIDEO) {
            if (recordedPath == null) return;
            if (resultCode == RESULT_OK) {
                // The recording is only a source: it is deleted after trimming.
                startSubActivity(recordedPath, true, VideoTrimFrag.TaskType.REVERSE);
            } else {
                // A cancelled recording may leave an empty file behind.
                FileManager.getInstance().deleteFile(recordedPath);
            }
        }
    }

    /**
     * A file: Uri gives its path, a content: Uri the path the media store holds for it.
     */
    private String getPathFromUri(Uri uri) {
        if ("content".equals(uri.getScheme())) {
            String path = null;
            Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.Video.Media.DATA}, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                }
                cursor.close();
            }
            return path;
        }
        return uri.getPath();
    }

    private void openTask(int task, String path) {
        if (task == R.id.btnReverse) {
            startSubActivity(path, false, VideoTrimFrag.TaskType.REVERSE);
        } else if (task == R.id.btnCompress) {
            startSubActivity(path, false, VideoTrimFrag.TaskType.COMPRESS);
        } else if (task == R.id.btnVideoToAudio) {
            startSubActivity(path, false, VideoTrimFrag.TaskType.AUDIO);
        } else if (task == R.id.btnEdit) {
            startSubActivity(path, false, VideoTrimFrag.TaskType.TRIM);
        } else if (task == R.id.btnTrimOnly) {
            startActivity(new Intent(this, Trimonly.class).putExtra("path", path));
        } else if (task == R.id.btnCompressOnly) {
            startActivity(new Intent(this, CompressVideo.class).putExtra("path", path));
        } else if (task == R.id.btnExtractMusic) {
            startActivity(new Intent(this, Extractmusic.class).putExtra("path", path));
        }
    }

    private void startSubActivity(String path, boolean deleteVideo, VideoTrimFrag.TaskType taskType) {
        Intent intent = new Intent(this, SubActivity.class);
        intent.putExtras(VideoTrimFrag.newArguments(path, deleteVideo, taskType.ordinal()));
        startActivityForResult(intent, REQUEST_TASK);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        if (requestCode == 101) {
            // The folders can be read and made now.
            if (granted) refreshVideos();
            PermissionHelper.getInstance().requestWakeLockPermission(this);
        } else if (requestCode == REQUEST_CAMERA_PERMISSION) {
            if (granted) startCamera();
        }
    }

    /**
     * Lists the files of the video and audio folders, newest first. A selected file that is gone
     * leaves the selection.
     */
    private void refreshVideos() {
        ArrayList<File> files = new ArrayList<>();
        addFiles(files, FileManager.getInstance().getVideoDir());
        addFiles(files, FileManager.getInstance().getAudioDir());
        Collections.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        adapter.files.clear();
        adapter.files.addAll(files);
        adapter.selectedFiles.retainAll(files);
        adapter.notifyDataSetChanged();
        updateSelectedText();
    }

    private void addFiles(ArrayList<File> files, File dir) {
        File[] list = dir.listFiles();
        if (list == null) return;
        for (File file : list) {
            if (file.isFile()) files.add(file);
        }
    }

    private void updateSelectedText() {
        int count = adapter.selectedFiles.size();
        if (count > 0) {
            tvSelected.setText(getString(R.string.selectedCount, count));
            tvSelected.setVisibility(View.VISIBLE);
        } else {
            tvSelected.setVisibility(View.GONE);
        }
    }

    @Override
    public void onVideoClick(Object file) {
        Intent intent = new Intent(this, VideoPlayer.class);
        intent.putExtra("filenew", ((File) file).getPath());
        intent.putExtra("value", 1);
        startActivity(intent);
    }

    @Override
    public void onShareClick(Object file) {
        File shared = (File) file;
        Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".myfileprovider", shared);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(shared.getName().toLowerCase().endsWith(".mp3") ? "audio/*" : "video/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(intent, "Share"));
    }

    /**
     * With a selection active, every selected file goes; otherwise the one tapped.
     */
    @Override
    public void onDeleteClick(Object file) {
        if (!adapter.selectedFiles.isEmpty()) {
            for (File selected : adapter.selectedFiles) {
                FileManager.getInstance().deleteFile(selected.getPath());
            }
            adapter.selectedFiles.clear();
        } else {
            FileManager.getInstance().deleteFile(((File) file).getPath());
        }
        refreshVideos();
    }

    @Override
    public void onSelectionChanged(Object file) {
        updateSelectedText();
    }
}
