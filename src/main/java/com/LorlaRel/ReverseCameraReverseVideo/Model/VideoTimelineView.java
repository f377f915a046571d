package com.LorlaRel.ReverseCameraReverseVideo.Model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.MediaMetadataRetriever;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * Range bar over a video: a strip of the video's frames with a left and a right handle. The
 * handles' places are progress values in 0..1 over the view's width, left never past right.
 */
public class VideoTimelineView extends View {

    /**
     * Frames taken from the video, spread evenly over its length.
     */
    private static final int FRAME_COUNT = 8;

    private float leftProgress = 0f;
    private float rightProgress = 1f;
    private boolean leftPressed;
    private boolean rightPressed;
    private VideoTimelineViewDelegate delegate;
    private final ArrayList<Bitmap> frames = new ArrayList<>();
    // Raised by each setVideoPath, so frames of an earlier path that arrive late are dropped.
    private int pathGeneration;

    private final Paint framePaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint stripPaint = new Paint();
    private final Paint shadePaint = new Paint();
    private final Paint handlePaint = new Paint();
    private final Paint borderPaint = new Paint();
    private final float handleWidth;
    private final float touchRadius;
    private final Rect srcRect = new Rect();
    private final RectF dstRect = new RectF();

    public interface VideoTimelineViewDelegate {
        void onLeftProgressChanged(float progress);

        void onRightProgressChanged(float progress);
    }

    public VideoTimelineView(Context context) {
        this(context, null);
    }

    public VideoTimelineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        handleWidth = 12 * density;
        touchRadius = 24 * density;
        stripPaint.setColor(Color.DKGRAY);
        shadePaint.setColor(0x99000000);
        handlePaint.setColor(Color.WHITE);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2 * density);
    }

    public void setDelegate(VideoTimelineViewDelegate delegate) {
        this.delegate = delegate;
    }

    public float getLeftProgress() {
        return leftProgress;
    }

    public float getRightProgress() {
        return rightProgress;
    }

    /**
     * Takes FRAME_COUNT frames of the video off the main thread and draws them as they arrive. A
     * frame the retriever can't give is left out.
     */
    public void setVideoPath(final String path) {
        pathGeneration++;
        final int generation = pathGeneration;
        frames.clear();
        invalidate();
        if (path == null) return;

        new Thread(new Runnable() {
            @Override
            public void run() {
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                try {
                    retriever.setDataSource(path);
                    String durationText = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                    long durationMs = durationText == null ? 0 : Long.parseLong(durationText);
                    for (int i = 0; i < FRAME_COUNT; i++) {
                        // Middle of each of the FRAME_COUNT equal parts, in microseconds.
                        long timeUs = durationMs * 1000 * (2 * i + 1) / (2 * FRAME_COUNT);
                        Bitmap frame = retriever.getFrameAtTime(timeUs, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                        if (frame != null) {
                            addFrame(generation, scaleFrame(frame));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        retriever.release();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    // Keeps a frame small: at most 160 px wide.
    private Bitmap scaleFrame(Bitmap frame) {
        int maxWidth = 160;
        if (frame.getWidth() <= maxWidth) return frame;
        int height = Math.max(1, frame.getHeight() * maxWidth / frame.getWidth());
        Bitmap scaled = Bitmap.createScaledBitmap(frame, maxWidth, height, true);
        if (scaled != frame) frame.recycle();
        return scaled;
    }

    private void addFrame(final int generation, final Bitmap frame) {
        post(new Runnable() {
            @Override
            public void run() {
                if (generation != pathGeneration) return;
                frames.add(frame);
                invalidate();
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        if (width == 0 || height == 0) return;

        canvas.drawRect(0, 0, width, height, stripPaint);

        // Each frame fills an equal slot, cropped about its centre to the slot's shape.
        float slotWidth = (float) width / FRAME_COUNT;
        for (int i = 0; i < frames.size(); i++) {
            Bitmap frame = frames.get(i);
            float slotRatio = slotWidth / height;
            float frameRatio = (float) frame.getWidth() / frame.getHeight();
            if (frameRatio > slotRatio) {
                int srcWidth = (int) (frame.getHeight() * slotRatio);
                int left = (frame.getWidth() - srcWidth) / 2;
                srcRect.set(left, 0, left + srcWidth, frame.getHeight());
            } else {
                int srcHeight = (int) (frame.getWidth() / slotRatio);
                int top = (frame.getHeight() - srcHeight) / 2;
                srcRect.set(0, top, frame.getWidth(), top + srcHeight);
            }
            dstRect.set(i * slotWidth, 0, (i + 1) * slotWidth, height);
            canvas.drawBitmap(frame, srcRect, dstRect, framePaint);
        }

        float leftX = leftProgress * width;
        float rightX = rightProgress * width;

        // Outside the chosen range is shaded.
        canvas.drawRect(0, 0, leftX, height, shadePaint);
        canvas.drawRect(rightX, 0, width, height, shadePaint);

        // The range's top and bottom edges, then the handles: the left one grows right from its
        // place, the right one grows left, so both stay inside the view.
        canvas.drawLine(leftX, 0, rightX, 0, borderPaint);
        canvas.drawLine(leftX, height, rightX, height, borderPaint);
        canvas.drawRect(leftX, 0, leftX + handleWidth, height, handlePaint);
        canvas.drawRect(rightX - handleWidth, 0, rightX, height, handlePaint);
    }

    /**
     * A press within touchRadius of a handle picks it (the nearer one; on a tie the one on the
     * side of the press); moving then sets its progress from x and tells the delegate.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int width = getWidth();
        if (width == 0) return false;
        float x = event.getX();

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float leftX = leftProgress * width;
                float rightX = rightProgress * width;
                float leftDistance = Math.abs(x - leftX);
                float rightDistance = Math.abs(x - rightX);
                if (Math.min(leftDistance, rightDistance) > touchRadius) {
                    return false;
                }
                if (leftDistance < rightDistance || (leftDistance == rightDistance && x <= leftX)) {
                    leftPressed = true;
                } else {
                    rightPressed = true;
                }
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                invalidate();
                return true;

            case MotionEvent.ACTION_MOVE:
                float progress = Math.max(0f, Math.min(1f, x / width));
                if (leftPressed) {
                    leftProgress = Math.min(progress, rightProgress);
                    invalidate();
                    if (delegate != null) {
                        delegate.onLeftProgressChanged(leftProgress);
                    }
                    return true;
                } else if (rightPressed) {
                    rightProgress = Math.max(progress, leftProgress);
                    invalidate();
                    if (delegate != null) {
                        delegate.onRightProgressChanged(rightProgress);
                    }
                    return true;
                }
                return false;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean wasPressed = leftPressed || rightPressed;
                leftPressed = false;
                rightPressed = false;
                return wasPressed;
        }
        return false;
    }
}
