/*
 * Builds one list row per Model, showing the file name, a readable size for files, an item count
 * and an icon. The icon source depends on the model's mode: a drawable resource, a scaled image
 * thumbnail or a video thumbnail. Thumbnails live in an LruCache handed in by the caller and keyed
 * by row position. On a cache miss, a BitmapLoaderTask decodes the file in the background, puts
 * the result in the cache and sets it on the row's ImageView if that view is still reachable.
 */
package com.velvatra.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.util.Log;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.anjumantalbaislami.ati_pak.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class MyAdapter extends ArrayAdapter<Model> {

    private final Context context;
    private final ArrayList<Model> modelsArrayList;
    /**
     * Owned by the caller, so its size limit and lifetime are set elsewhere; keys are row
     * positions as strings, e.g. "3".
     */
    private LruCache<String, Bitmap> mMemoryCache;

    public MyAdapter(Context context, ArrayList<Model> modelsArrayList, LruCache<String, Bitmap> memCache) {

        super(context, R.layout.custom_contacts, modelsArrayList);
        this.context = context;
        mMemoryCache = memCache;
        this.modelsArrayList = modelsArrayList;

    }

    /**
     * A fresh row is inflated on every call and convertView is not used, so every row's views are
     * set up from scratch.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // 1. Create inflater 
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // 2. Get rowView from inflater
        View rowView = inflater.inflate(R.layout.custom_contacts, parent, false);

        // 3. Get icon, title & counter views from the rowView
        ImageView imgView = rowView.findViewById(android.support.design.R.id.icon);
        TextView titleView = rowView.findViewById(android.support.design.R.id.title);
        TextView countView = rowView.findViewById(R.id.textView3);
        TextView sizeView = rowView.findViewById(R.id.textView4);

        // A null file marks a placeholder row: its views are hidden but the row is still returned,
        // so the list keeps its position count.
        if (modelsArrayList.get(position).file != null) {
            // Both texts are cleared first, so rows that fail the checks below show empty text.
            countView.setText("");
            sizeView.setText("");

            // gives text for files
            if (modelsArrayList.get(position).file.isDirectory() == false) {
                sizeView.setText(getReadableSize (modelsArrayList.get(position).size));
            }

            // gives text for directories
            if (modelsArrayList.get(position).numOfFiles > 0) {
                countView.setText(modelsArrayList.get(position).numOfFiles + " items");
            }

            // In mode 1, icon holds a drawable resource id rather than a file-based thumbnail.
            if(modelsArrayList.get(position).mode == 1) {
        		imgView.setImageResource(modelsArrayList.get(position).icon); // this loads images from the resource folder

            } else if(modelsArrayList.get(position).mode == 2) {
                // 4. Load image
                Bitmap bitmap = getBitmapFromMemCache(String.valueOf(position));
                if(bitmap != null) {
                    imgView.setImageBitmap(bitmap);
                } else if (modelsArrayList.get(position).check == false){
                    BitmapLoaderTask task = new BitmapLoaderTask(imgView, modelsArrayList.get(position).file, 2);
                    task.execute(position);
                    modelsArrayList.get(position).check = true; // to avoid multiple loads
                }
            } else {
                Bitmap bitmap = getBitmapFromMemCache(String.valueOf(position));
                if (bitmap != null) {
                    imgView.setImageBitmap(bitmap);
                } else {
                    // Any option other than 2 takes the video thumbnail path in the task; this
                    // branch has no check flag, so each cache miss starts a new task.
                    BitmapLoaderTask task = new BitmapLoaderTask(imgView, modelsArrayList.get(position).file, 0);
                    task.execute(position);
                }
            }

        /* Set the file name as the row title */
            titleView.setText(modelsArrayList.get(position).file.getName());
        } else {
            // if file is not present make views invisible
            imgView.setVisibility(View.INVISIBLE);
            titleView.setVisibility(View.INVISIBLE);
            countView.setVisibility(View.INVISIBLE);
            sizeView.setVisibility(View.INVISIBLE);
        }
        return rowView;
    }

    /**
     * The put happens only when the key is absent, so the first bitmap stored under a position
     * stays until the cache evicts it.
     */
    public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
        if (getBitmapFromMemCache(key) == null) {
            mMemoryCache.put(key, bitmap);
        }
    }
    public Bitmap getBitmapFromMemCache(String key) {
        return mMemoryCache.get(key);

    }

    // this stores an image in the given file
    private void storeImage(Bitmap image, File pictureFile) {
        if (pictureFile == null) {
            Log.d("","Error creating media file, check storage permissions: ");
            return;
        }
        try {
            FileOutputStream fos = new FileOutputStream(pictureFile);
            image.compress(Bitmap.CompressFormat.PNG, 90, fos);
            fos.close();
        } catch (FileNotFoundException e) {
            Log.d("", "File not found: " + e.getMessage());
        } catch (IOException e) {
            Log.d("", "Error accessing file: " + e.getMessage());
        }
    }

    // this converts the file size from bytes to given units
    public static String getReadableSize(long size) {
        String newSize = "0";
        if (size <= 0) return newSize;
        final String[] units = new String[]{"B", "KB", "MB", "GB", "TB"};
        int digitGroups = (int) (Math.log10(size)/Math.log10(1024));
        // The pattern adds grouping separators and keeps at most one decimal digit, e.g. 1,048,576
        // bytes gives "1 MB".
        newSize = new DecimalFormat("#,##0.#").format(size/Math.pow(1024, digitGroups)) + " " + units[digitGroups];
        return newSize;
    }


    /**
     * The single Integer parameter is the row position and serves as the cache key. The ImageView
     * is held weakly, so a pending task does not keep a discarded row reachable.
     */
    class BitmapLoaderTask extends AsyncTask<Integer, Void, Bitmap> {
        private String url;
        private File file;
        private final WeakReference<ImageView> imageViewReference;
        private int option;
        private Bitmap imgObject;

        public BitmapLoaderTask(ImageView imgView, File file, int option) {
            this.file = file;
            this.option = option;
            imageViewReference = new WeakReference<ImageView>(imgView);
        }

        @Override
        protected Bitmap doInBackground(Integer... params) {
            Bitmap mBitmap = null;

            // Option 2 decodes the full image before scaling it down to a thumbnail.
            if(option == 2) {
                FileInputStream fis = null;
                try {
                    fis = new FileInputStream(file);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                Bitmap imageBitmap = BitmapFactory.decodeStream(fis);
                try {
                    if (fis != null) fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // A null result means the file could not be decoded as an image; onPostExecute
                // then receives null and clears the view's image.
                if (imageBitmap == null) {
                    return null;
                }

                final int THUMBNAIL_WIDTH;
                final int THUMBNAIL_HEIGHT;

                // Portrait images get 40x64 and landscape or square ones 64x40, whatever their
                // exact ratio; filter false skips bilinear smoothing.
                if(imageBitmap.getHeight() > imageBitmap.getWidth()) {
                  THUMBNAIL_WIDTH = 40;
                  THUMBNAIL_HEIGHT = 64;
                } else {
                  THUMBNAIL_WIDTH = 64;
                  THUMBNAIL_HEIGHT = 40;
                }

                mBitmap = Bitmap.createScaledBitmap(imageBitmap, THUMBNAIL_WIDTH, THUMBNAIL_HEIGHT, false);
                if(mBitmap != null){
                    addBitmapToMemoryCache(String.valueOf(params[0]), mBitmap);
                }
            } else {
                // MINI_KIND asks for the smaller standard video thumbnail; the call returns null
                // when no frame can be extracted.
                mBitmap = ThumbnailUtils.createVideoThumbnail(file.getAbsolutePath(), MediaStore.Video.Thumbnails.MINI_KIND);
                if(mBitmap != null){
                    addBitmapToMemoryCache(String.valueOf(params[0]), mBitmap);
                }
            }

            return mBitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // The view is updated only if it has not been garbage collected by the time the task
            // finishes.
            if (imageViewReference != null) {
                ImageView imageView = imageViewReference.get();
                if (imageView != null) {
                    imageView.setImageBitmap(bitmap);
                }
            }
        }
    }
}
