/*
 * Decodes a drawable resource in two passes on a background thread: it reads only the bounds, then
 * decodes at a power-of-two sample size taken from the requested height and width. The view and
 * its task find each other through an AsyncDrawable set in the view, and each holds the other only
 * weakly. onPostExecute checks that link again, so only the task the view still points at sets its
 * bitmap.
 */
package com.app.iqube.catholicdevotion.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

/**
 * Decodes a drawable resource off the main thread, sampled down to the requested size, and sets it
 * on the ImageView unless a newer load for that view has replaced it.
 */
public class BitmapWorkerTask extends AsyncTask<Integer, Void, Bitmap> {
    private final WeakReference<ImageView> imageViewReference;
    private final Context context;
    private final int height;
    private final int width;
    /**
     * Volatile because doInBackground writes it on the worker thread while cancelCurrentTask reads
     * it on the caller's thread; it stays 0 until doInBackground runs.
     */
    private volatile int resId = 0;

    public BitmapWorkerTask(Context context, ImageView imageView, int height, int width) {
        this.context = context.getApplicationContext();
        this.imageViewReference = new WeakReference<ImageView>(imageView);
        this.height = height;
        this.width = width;
    }

    @Override
    protected Bitmap doInBackground(Integer... params) {
        resId = params[0];
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This bounds-only pass fills outHeight and outWidth without allocating pixels, so
        // sampleSize can be chosen before the real decode.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(context.getResources(), resId, options);
        options.inSampleSize = sampleSize(options.outHeight, options.outWidth);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(context.getResources(), resId, options);
    }

    /**
     * The largest power of two that keeps both sides at or above the requested size.
     */
    private int sampleSize(int rawHeight, int rawWidth) {
        int inSampleSize = 1;
        // A zero or negative requested size leaves the sample at 1. For 1000 by 800 pixels and a
        // 200 by 200 request it doubles to 2, then to 4 (250 and 200 still fit), and stops before
        // 8 (125 is too small).
        while (height > 0 && width > 0 && (rawHeight / (inSampleSize * 2)) >= height
                && (rawWidth / (inSampleSize * 2)) >= width) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        ImageView imageView = imageViewReference.get();
        // The drawable lookup drops results from a task that the view has since replaced or lost.
        if (!isCancelled() && bitmap != null && imageView != null
                && getBitmapWorkerTask(imageView) == this) {
            imageView.setImageBitmap(bitmap);
        }
    }

    /**
     * True when the view has no task or one for another resource, which is then cancelled; false
     * when a task for this resource is already running on the view.
     */
    public static boolean cancelCurrentTask(int resId, ImageView imageView) {
        BitmapWorkerTask task = getBitmapWorkerTask(imageView);
        if (task != null) {
            if (task.resId == resId) {
                return false;
            }
            // cancel(true) may interrupt the running decode, and the isCancelled check keeps its
            // result out of the view.
            task.cancel(true);
        }
        return true;
    }

    private static BitmapWorkerTask getBitmapWorkerTask(ImageView imageView) {
        Drawable drawable = imageView == null ? null : imageView.getDrawable();
        if (drawable instanceof AsyncDrawable) {
            return ((AsyncDrawable) drawable).getBitmapWorkerTask();
        }
        return null;
    }

    /**
     * Stands in the ImageView while its task runs, so the view knows which task it waits for.
     */
    public static class AsyncDrawable extends BitmapDrawable {
        private final WeakReference<BitmapWorkerTask> taskReference;

        public AsyncDrawable(Resources res, Bitmap bitmap, BitmapWorkerTask task) {
            super(res, bitmap);
            taskReference = new WeakReference<BitmapWorkerTask>(task);
        }

        public BitmapWorkerTask getBitmapWorkerTask() {
            return taskReference.get();
        }
    }
}
