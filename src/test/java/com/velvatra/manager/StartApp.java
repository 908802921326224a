package com.velvatra.manager;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.anjumantalbaislami.ati_pak.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.util.concurrent.CountDownLatch;

/**
 * The start example, with Robolectric as the host. It does the host's part: the storage folder is
 * -Dfolder, each video there gets the size, length and frame that a device's decoder would give,
 * and splash starts as the launcher starts it. It prints the main screen's rows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    static final int VIDEO_WIDTH = 320, VIDEO_HEIGHT = 240, VIDEO_MS = 2000;

    @Test
    public void start() throws Exception {
        File folder = new File(System.getProperty("folder")).getAbsoluteFile();
        ShadowEnvironment.setExternalStorageDirectory(folder.toPath());
        for (File f : folder.listFiles()) {
            if (Main2Activity.toModel(f).mode == 0) {
                feedVideo(f.getPath());
            }
        }

        Activity launcher = Robolectric.buildActivity(splash.class).setup().get();
        Thread.sleep(700);
        shadowOf(getMainLooper()).idle();
        Intent next = shadowOf(launcher).getNextStartedActivity();
        Activity main = Robolectric.buildActivity(
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        System.out.println("started " + main.getClass().getName());

        // Each row as the list asks for it when scrolled to, once the thumbnail tasks are done.
        ListView list = main.findViewById(R.id.listView);
        ListAdapter adapter = list.getAdapter();
        View[] rows = new View[adapter.getCount()];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = adapter.getView(i, null, list);
        }
        finishTasks();
        for (int i = 0; i < rows.length; i++) {
            Model model = (Model) adapter.getItem(i);
            ImageView icon = rows[i].findViewById(R.id.icon);
            String shown = "none";
            if (model.mode == 1) {
                shown = "resource " + main.getResources().getResourceEntryName(model.icon);
            } else if (icon.getDrawable() instanceof BitmapDrawable) {
                Bitmap b = ((BitmapDrawable) icon.getDrawable()).getBitmap();
                shown = "thumbnail " + b.getWidth() + "x" + b.getHeight();
            }
            System.out.println(text(rows[i], R.id.title) + " | " + text(rows[i], R.id.textView3) + " | "
                    + text(rows[i], R.id.textView4) + " | " + shown);
        }
    }

    /** A device's decoder would give a video's size, length and a frame at its middle. */
    static void feedVideo(String path) {
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "" + VIDEO_WIDTH);
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "" + VIDEO_HEIGHT);
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "" + VIDEO_MS);
        Bitmap frame = Bitmap.createBitmap(VIDEO_WIDTH, VIDEO_HEIGHT, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.DKGRAY);
        ShadowMediaMetadataRetriever.addFrame(path, VIDEO_MS * 1000L / 2, frame);
    }

    /** Waits for the AsyncTasks started so far (run one at a time), then runs their results. */
    static void finishTasks() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        done.await();
        shadowOf(getMainLooper()).idle();
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
