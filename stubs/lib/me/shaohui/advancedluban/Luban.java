// Stand-in for Advanced Luban's compressor (me.shaohui.advancedluban, not served): scales each
// picture down and writes it again as a JPEG in the cache folder, on a worker thread; the
// listener is called on the main thread, onStart first.
package me.shaohui.advancedluban;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Each launch starts a new thread. The single-file listener compresses only the first file in the
 * list. In the several-file launch, one failing file ends the whole run with onError, and no
 * partial list is passed on. The gear only sets the longest side kept; the JPEG quality stays
 * fixed.
 */
public class Luban {
    public static final int FIRST_GEAR = 1;
    public static final int THIRD_GEAR = 3;
    public static final int CUSTOM_GEAR = 4;

    private final File cacheDir;
    private final List<File> files;
    private int gear = THIRD_GEAR;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private Luban(Context context, List<File> files) {
        this.cacheDir = new File(context.getCacheDir(), "luban");
        this.files = files;
    }

    public static Luban compress(Context context, File file) {
        return new Luban(context, Collections.singletonList(file));
    }

    public static Luban compress(Context context, List<File> files) {
        return new Luban(context, new ArrayList<>(files));
    }

    public Luban putGear(int gear) {
        this.gear = gear;
        return this;
    }

    public void launch(final OnCompressListener listener) {
        listener.onStart();
        new Thread(() -> {
            try {
                File out = compressOne(files.get(0));
                mainHandler.post(() -> listener.onSuccess(out));
            } catch (Throwable e) {
                mainHandler.post(() -> listener.onError(e));
            }
        }).start();
    }

    public void launch(final OnMultiCompressListener listener) {
        listener.onStart();
        new Thread(() -> {
            try {
                List<File> out = new ArrayList<>();
                for (File file : files) out.add(compressOne(file));
                mainHandler.post(() -> listener.onSuccess(out));
            } catch (Throwable e) {
                mainHandler.post(() -> listener.onError(e));
            }
        }).start();
    }

    /** Longest side allowed for a gear: first gear is the smallest, the custom gear the largest. */
    private int maxSide() {
        switch (gear) {
            case FIRST_GEAR:
                return 720;
            case CUSTOM_GEAR:
                return 1920;
            default:
                return 1280;
        }
    }

    private File compressOne(File source) throws IOException {
        if (source == null || !source.isFile()) throw new IOException("no picture at " + source);
        // Decodes the whole picture, then scales it exactly to the allowed side.
        Bitmap bitmap = BitmapFactory.decodeFile(source.getAbsolutePath());
        if (bitmap == null) throw new IOException("cannot decode " + source);
        int side = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (side > maxSide()) {
            float scale = maxSide() / (float) side;
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                    Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
            if (scaled != bitmap) bitmap.recycle();
            bitmap = scaled;
        }
        if (!cacheDir.isDirectory() && !cacheDir.mkdirs()) throw new IOException("cannot create " + cacheDir);
        File out = new File(cacheDir, System.nanoTime() + ".jpg");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 60, stream)) throw new IOException("cannot write " + out);
        } finally {
            bitmap.recycle();
        }
        return out;
    }
}
