// Stands in for FlyBanner (com.recker.flybanner). Working replacement: a view for layouts that,
// given image URLs, loads them over HTTP on a worker thread and shows them one after another,
// moving on every few seconds. Empty or null URLs and images that fail to load are skipped.
package com.recker.flybanner;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class FlyBanner extends FrameLayout {
    private static final long INTERVAL = 3000;
    private final ImageView imageView;
    private final List<Bitmap> images = new ArrayList<>();
    private int shown;
    private int generation;
    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            if (images.size() > 1) {
                shown = (shown + 1) % images.size();
                imageView.setImageBitmap(images.get(shown));
                postDelayed(this, INTERVAL);
            }
        }
    };

    public FlyBanner(Context context) {
        this(context, null);
    }

    public FlyBanner(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FlyBanner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setImagesUrl(List<String> urls) {
        final int current = ++generation;
        removeCallbacks(next);
        images.clear();
        shown = 0;
        imageView.setImageDrawable(null);
        final List<String> valid = new ArrayList<>();
        for (String url : urls) {
            if (url != null && !url.isEmpty()) {
                valid.add(url);
            }
        }
        new Thread(() -> {
            for (String url : valid) {
                final Bitmap bitmap = load(url);
                if (bitmap != null) {
                    post(() -> add(current, bitmap));
                }
            }
        }, "flybanner").start();
    }

    private void add(int loadGeneration, Bitmap bitmap) {
        if (loadGeneration != generation) {
            return;
        }
        images.add(bitmap);
        if (images.size() == 1) {
            imageView.setImageBitmap(bitmap);
        } else if (images.size() == 2) {
            postDelayed(next, INTERVAL);
        }
    }

    private static Bitmap load(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            try (InputStream in = connection.getInputStream()) {
                return BitmapFactory.decodeStream(in);
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            Log.w("FlyBanner", "load " + url, e);
            return null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(next);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        removeCallbacks(next);
        if (images.size() > 1) {
            postDelayed(next, INTERVAL);
        }
    }
}
