/*
 * Runs Main2Activity under Robolectric over a temporary storage folder seeded in open(). It then
 * checks the models, the row texts, and thumbnail decoding and caching through the adapter that
 * the activity set. Helpers find a row by file name, fetch it with a null convertView, and wait on
 * StartApp.finishTasks so background results are applied. The cache is read with the row position
 * as a string key, e.g. "3".
 */
package com.velvatra.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.anjumantalbaislami.ati_pak.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;

/** Main2Activity over a storage folder of the test's own, and the MyAdapter that it sets on its list. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * Each test gets a fresh folder, deleted afterwards, so files rewritten in one test don't
     * reach another.
     */
    @Rule
    public TemporaryFolder storage = new TemporaryFolder();

    Main2Activity activity;
    ListView list;
    MyAdapter adapter;

    @Before
    public void open() throws IOException {
        storage.newFolder("Music");
        storage.newFile("Music/a.mp3");
        storage.newFile("Music/b.mp3");
        storage.newFolder("Empty");
        // 1536 zero bytes is exactly 1.5 KB, the size the text and readable-size checks expect.
        Files.write(storage.newFile("notes.txt").toPath(), new byte[1536]);
        image("wide.png", 200, 100);
        image("Tall.PNG", 100, 200);
        // The name makes toModel treat it as an image, but the empty file can't be decoded.
        storage.newFile(".png");
        // An empty video has no metadata until feedVideo registers it with the shadow retriever.
        storage.newFile("clip.mp4");
        // This must come before building the activity, because onCreate lists the folder only
        // once.
        ShadowEnvironment.setExternalStorageDirectory(storage.getRoot().toPath());
        activity = Robolectric.buildActivity(Main2Activity.class).setup().get();
        list = activity.findViewById(R.id.listView);
        adapter = (MyAdapter) list.getAdapter();
    }

    void image(String name, int width, int height) throws IOException {
        FileOutputStream out = new FileOutputStream(new File(storage.getRoot(), name));
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        // Closing here means any descriptor heldOpen later finds belongs to the code under test.
        out.close();
    }

    /** Whether this process still holds the named file open, as Linux lists it in /proc/self/fd. */
    boolean heldOpen(String name) throws IOException {
        String path = new File(storage.getRoot(), name).getCanonicalPath();
        // Each /proc/self/fd entry is a link to an open file, and getCanonicalPath resolves it to
        // compare with the target.
        for (File fd : new File("/proc/self/fd").listFiles()) {
            if (fd.getCanonicalPath().equals(path)) return true;
        }
        return false;
    }

    int position(String name) {
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i).file.getName().equals(name)) return i;
        }
        // Throwing with the name fails the test clearly instead of returning a bad index.
        throw new AssertionError(name);
    }

    /** A row as the list asks for it, once the thumbnail tasks that this started are done. */
    View row(String name) throws InterruptedException {
        View row = adapter.getView(position(name), null, list);
        // Waits for queued tasks and runs their main-thread results, so the row shows its final
        // image.
        StartApp.finishTasks();
        return row;
    }

    Bitmap cached(String name) {
        return adapter.getBitmapFromMemCache(String.valueOf(position(name)));
    }

    Bitmap shown(String name) throws InterruptedException {
        BitmapDrawable drawable = (BitmapDrawable) ((ImageView) row(name).findViewById(R.id.icon)).getDrawable();
        return drawable == null ? null : drawable.getBitmap();
    }

    void assertModel(String name, int mode, int icon, int numOfFiles) {
        Model model = adapter.getItem(position(name));
        assertEquals(name, mode, model.mode);
        assertEquals(name, icon, model.icon);
        assertEquals(name, numOfFiles, model.numOfFiles);
    }

    @Test
    public void listsOneRowPerStorageEntryByItsKind() {
        // Seven top-level entries; the two mp3 files sit inside Music, so they add no rows.
        assertEquals(7, adapter.getCount());
        assertModel("Music", 1, R.drawable.folder, 2);
        assertModel("Empty", 1, R.drawable.folder, 0);
        assertModel("notes.txt", 1, R.drawable.file, 0);
        assertModel("Tall.PNG", 2, 0, 0);
        assertModel("clip.mp4", 0, 0, 0);
        assertEquals(1536, adapter.getItem(position("notes.txt")).size);
    }

    @Test
    public void rowTextGivesNameAndSizeOrItemCount() throws Exception {
        View file = row("notes.txt");
        assertEquals("notes.txt", StartApp.text(file, R.id.title));
        // File rows leave the count text empty and folder rows leave the size text empty.
        assertEquals("", StartApp.text(file, R.id.textView3));
        assertEquals("1.5 KB", StartApp.text(file, R.id.textView4));
        assertEquals("2 items", StartApp.text(row("Music"), R.id.textView3));
        assertEquals("", StartApp.text(row("Music"), R.id.textView4));
        // An empty folder shows nothing rather than "0 items".
        assertEquals("", StartApp.text(row("Empty"), R.id.textView3));

        ArrayList<Model> models = new ArrayList<Model>();
        // A model with a null file must hide all four views of its row.
        models.add(new Model(null, false, 0, 0, 0, 1));
        View none = new MyAdapter(activity, models, new LruCache<String, Bitmap>(1)).getView(0, null, list);
        for (int id : new int[]{R.id.icon, R.id.title, R.id.textView3, R.id.textView4}) {
            assertEquals(View.INVISIBLE, none.findViewById(id).getVisibility());
        }
    }

    @Test
    public void imageThumbnailsFitTheirShapeAndAreLoadedOnce() throws Exception {
        row("wide.png");
        assertFalse(heldOpen("wide.png"));
        // The landscape 200x100 image is cached as 64x40, and the portrait one below as 40x64.
        assertEquals(64, cached("wide.png").getWidth());
        assertEquals(40, cached("wide.png").getHeight());
        // The row shows the very bitmap object held in the cache.
        assertSame(cached("wide.png"), shown("wide.png"));
        row("Tall.PNG");
        assertEquals(40, cached("Tall.PNG").getWidth());
        assertEquals(64, cached("Tall.PNG").getHeight());

        // After the cache is cleared, a new row doesn't decode again, so each position is loaded
        // at most once.
        activity.mMemoryCache.evictAll();
        row("wide.png");
        assertNull(cached("wide.png"));
    }

    @Test
    public void fileNamedAsImageThatIsNoneGetsNoThumbnailAndIsNotTriedAgain() throws Exception {
        assertNull(shown(".png"));
        assertNull(cached(".png"));
        // The file is now a valid PNG, yet the next row doesn't retry and the cache stays empty.
        image(".png", 10, 10);
        row(".png");
        assertNull(cached(".png"));
    }

    @Test
    public void videoFrameIsCachedAndShownOrTriedAgainAtTheNextRow() throws Exception {
        row("clip.mp4");
        assertNull(cached("clip.mp4"));
        StartApp.feedVideo(new File(storage.getRoot(), "clip.mp4").getPath());
        row("clip.mp4");
        // The video frame is cached at its full 320 width, not scaled like the images.
        assertEquals(StartApp.VIDEO_WIDTH, cached("clip.mp4").getWidth());
        assertSame(cached("clip.mp4"), shown("clip.mp4"));
    }

    @Test
    public void readableSizeAndCacheKeepTheirRules() {
        assertEquals("0", MyAdapter.getReadableSize(0));
        assertEquals("1.5 KB", MyAdapter.getReadableSize(1536));

        Bitmap first = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        adapter.addBitmapToMemoryCache("k", first);
        // A second add under the same key is ignored and the first bitmap stays.
        adapter.addBitmapToMemoryCache("k", Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888));
        assertSame(first, adapter.getBitmapFromMemCache("k"));
    }
}
