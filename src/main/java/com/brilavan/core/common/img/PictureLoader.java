/*
 * Loads bitmaps by URL. The first request downloads the image with OkHttp and decodes it with an
 * optional sample size. It then writes the image as a PNG to an app-private directory and records
 * the URL-to-path mapping in an in-memory LruCache. Later requests for a URL still in that map
 * decode the stored file through a TaskManager worker instead of the network. Downloads and
 * network failures reach the PictureBitmapListener through HandlerUtil's handler, while failures
 * met while reading a stored file are reported on the thread that runs the worker.
 */
package com.brilavan.core.common.img;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

import com.brilavan.core.common.pattern.SingletonParent;
import com.brilavan.core.common.task.TaskManager;
import com.brilavan.core.common.task.Worker;
import com.brilavan.core.common.utils.HandlerUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class PictureLoader extends SingletonParent {
    /**
     * Maps a URL key to the absolute path of its saved PNG; saveBitmapToDisk is the only method
     * here that puts values in it.
     */
    public LruCache<String, String> cache;
    /**
     * Maximum heap in megabytes, filled lazily by chooseCacheSize while it is still 0; a nonzero
     * value set beforehand is used as is.
     */
    public float maxMemoryMb = 0;
    /**
     * Tier thresholds in MB, tested in ascending order by chooseCacheSize, so they must stay
     * ascending for the chain to pick the smallest tier that fits.
     */
    public int smallSize = 128;
    public int mediumSize = 256;
    public int largeSize = 512;
    public int xlargeSize = 1024;
    public int xxlargeSize = 2048;

    /**
     * Static, so it is shared by every instance and never reset. It is incremented before each
     * save and forms the file name (abc1, abc2, ...). Its reaching 1 marks the first save of the
     * process.
     */
    public static int fileIndex = 0;//文件名索引

    //加载结果监听
    public interface PictureBitmapListener {
        /**
         * Receives the requested URL and a message text; which thread calls it depends on the
         * path, as described for the worker and the callback.
         */
        void onLoadFail(String url, String message);

        void onLoadSuccess(String url, Bitmap bitmap);
    }

    /**
     * Casts whatever SingletonParent.getInstance returns for PictureLoader.class, so that lookup
     * must yield a PictureLoader.
     */
    public static PictureLoader getInstance() {
        return (PictureLoader) SingletonParent.getInstance(PictureLoader.class);
    }

    public PictureLoader() {
        // Without a sizeOf override LruCache counts each entry as 1, so up to 500 URL mappings are
        // kept before the least recently used one is evicted.
        cache = new LruCache(500);
    }

    /**
     * 根据虚拟机最大可用内存(MB)选择所在的内存档位
     *
     * @return 内存档位(MB)
     */
    public final int chooseCacheSize() {
        int cacheSize = 1;
        if (maxMemoryMb == 0) {
            // Computed once per instance at 1048576 bytes per MB, so a 201326592-byte heap gives
            // 192.0.
            maxMemoryMb = (float) (Runtime.getRuntime().maxMemory() / 1048576.0D);
        }
        // Worked example: 192 MB is above 128 but not above 256, so it returns 256; 100 MB returns
        // 128, and anything above 1024 returns 2048.
        if (maxMemoryMb <= this.smallSize) {
            cacheSize = this.smallSize;
        } else if (maxMemoryMb <= this.mediumSize) {
            cacheSize = this.mediumSize;
        } else if (maxMemoryMb <= this.largeSize) {
            cacheSize = this.largeSize;
        } else if (maxMemoryMb <= this.xlargeSize) {
            cacheSize = this.xlargeSize;
        } else {
            cacheSize = this.xxlargeSize;
        }
        return cacheSize;
    }

    //从缓存中读取图片
    public final void loadFromCache(String url, PictureBitmapListener listener) {
        // An unknown URL fails immediately on the caller's thread. A known one is handed to a
        // worker, which looks the path up again when it runs.
        if (cache != null && cache.get(url) != null) {
            TaskManager.getInstance().run(new FileLoadWorker(url, listener));
        } else {
            listener.onLoadFail(url, "查无缓存");
        }
    }

    //检查是否在缓存
    public final boolean isCached(String url) {
        // LruCache.get also marks a found entry as recently used, so checking a URL refreshes its
        // place in eviction order.
        return cache.get(url) != null;
    }

    /**
     * 获取所给url的图片
     *
     * @param context  上下文对象
     * @param url      图片url
     * @param listener 下载监听
     */
    public void getPictureBitmap(Context context, String url, PictureBitmapListener listener) {
        // A sample size of 2 decodes at half width and half height, a quarter of the pixels.
        getPictureBitmap(context, url, 2, listener);
    }

    public void getPictureBitmap(Context context, String url, int sampleSize, PictureBitmapListener listener) {
        // A mapped URL skips the network entirely. Otherwise a new OkHttpClient is built for this
        // call and the request is enqueued, so the method returns before the image arrives.
        if (isCached(url)) {
            loadFromCache(url, listener);
        } else {
            try {
                OkHttpClient httpClient = new OkHttpClient();
                Request request = (new Request.Builder()).get().url(url).build();
                Call call = httpClient.newCall(request);
                call.enqueue(new BitmapCallback(listener, url, sampleSize, context));
            } catch (Exception e) {
                e.printStackTrace();
                listener.onLoadFail(url, "Get bitmap exception2:=" + e.getMessage());
            }
        }
    }

    /**
     * Called from SuccessRunnable before the listener is told of success, so the mapping exists by
     * the time the caller sees the bitmap.
     */
    public final void saveBitmapToDisk(Context context, String key, Bitmap bitmap) {
        fileIndex = fileIndex + 1;
        // getDir creates the directory when absent, so normally the else branch runs. On the first
        // save of the process it deletes every file left there. The in-memory map starts empty in
        // each process, so those files are not referenced by it.
        File pictureDir = context.getDir("VigameBitmaps", Context.MODE_PRIVATE);
        if (!pictureDir.exists()) {
            pictureDir.mkdirs();
        } else if (fileIndex == 1) {
            File[] files = pictureDir.listFiles();
            if (files != null) {
                if (files.length > 0) {
                    for (int i = 0; i < files.length; ++i) {
                        File f = files[i];
                        f.delete();
                    }
                }
            }
        }
        try {
            // With fileIndex 3 this names the file abc3 inside the directory.
            String filePath = "abc" + fileIndex;
            File file = new File(pictureDir.getAbsolutePath(), filePath);
            FileOutputStream outputStream = new FileOutputStream(file);
            // PNG is lossless, so the quality argument 90 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, outputStream);
            outputStream.flush();
            outputStream.close();
            // The mapping is recorded only after the file is written and closed. An IOException
            // leaves the URL unmapped, so the next request downloads it again.
            cache.put(key, file.getAbsolutePath());
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Receives OkHttp's result on OkHttp's callback thread and hands the outcome to HandlerUtil's
     * handler as a FailureRunnable or SuccessRunnable. It carries the request's listener, URL,
     * sample size and context.
     */
    public class BitmapCallback implements Callback {
        public final PictureLoader.PictureBitmapListener listener;
        public final String url;
        public final int sampleSize;
        public final Context context;

        public BitmapCallback(PictureLoader.PictureBitmapListener listener, String url, int sampleSize, Context context) {
            super();
            this.listener = listener;
            this.url = url;
            this.sampleSize = sampleSize;
            this.context = context;
        }

        @Override
        public void onFailure(Call call, IOException e) {
            HandlerUtil.getHandler().post(new BitmapCallback.FailureRunnable(this, e));
        }

        @Override
        public void onResponse(Call call, final Response response) {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // A sample size of 0 or less leaves inSampleSize at its default, so the image decodes
            // at full size.
            if (this.sampleSize > 0) {
                opts.inSampleSize = this.sampleSize;
            }
            // Only the smallest memory tier, a heap of at most 128 MB, switches to RGB_565. That
            // format uses 2 bytes per pixel instead of the 4 of the default ARGB_8888 and drops
            // alpha.
            int cacheSize = chooseCacheSize();
            if (cacheSize == smallSize) {
                opts.inPreferredConfig = Bitmap.Config.RGB_565;
            }
            // The status code is not checked: a body that is not an image decodes to null, which
            // SuccessRunnable then reports as a failure.
            final Bitmap pictureBitmap = BitmapFactory.decodeStream(response.body().byteStream(), null, opts);
            // Closing after decoding releases the connection; the decoded bitmap does not depend
            // on the stream.
            response.close();
            HandlerUtil.getHandler().post(new BitmapCallback.SuccessRunnable(this, pictureBitmap));
        }

        public class SuccessRunnable implements Runnable {
            public final Bitmap bitmap;
            public final PictureLoader.BitmapCallback callback;

            public SuccessRunnable(BitmapCallback callback, Bitmap bitmap) {
                super();
                this.callback = callback;
                this.bitmap = bitmap;
            }

            @Override
            public void run() {
                // Saves before notifying, so when the write succeeds the URL is already mapped by
                // the time onLoadSuccess runs. The saved copy has the sampled size, so later cache
                // hits return the same reduced bitmap.
                if (this.bitmap != null) {
                    saveBitmapToDisk(callback.context, callback.url, this.bitmap);
                    callback.listener.onLoadSuccess(callback.url, this.bitmap);
                } else {
                    callback.listener.onLoadFail(callback.url, "Bitmap is null");
                }
            }
        }

        public class FailureRunnable implements Runnable {
            public final IOException e;
            public final PictureLoader.BitmapCallback callback;

            public FailureRunnable(BitmapCallback callback, IOException e) {
                super();
                this.callback = callback;
                this.e = e;
            }

            @Override
            public void run() {
                callback.listener.onLoadFail(callback.url, "Get PictureBitmap exception1:=" + this.e.getMessage());
            }
        }
    }

    /**
     * Decodes a previously saved file for a mapped URL. It re-reads the path from the cache when
     * work starts, not when it is scheduled.
     */
    public class FileLoadWorker extends Worker {
        public final PictureLoader.PictureBitmapListener listener;
        public final String url;

        public FileLoadWorker(String url, PictureLoader.PictureBitmapListener listener) {
            super();
            this.url = url;
            this.listener = listener;
        }

        @Override
        public void work() {
            File file = new File(cache.get(this.url));
            // A mapped path whose file no longer exists is reported as a failure directly on this
            // worker's thread.
            if (file.exists()) {
                try {
                    FileInputStream inputStream = new FileInputStream(file);
                    final Bitmap bmp = BitmapFactory.decodeStream(inputStream);
                    inputStream.close();
                    // Only a decoded result goes through HandlerUtil's handler; the failure
                    // branches call the listener directly from the worker's thread.
                    HandlerUtil.getHandler().post(new FileLoadWorker.DeliverRunnable(this, bmp));
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    this.listener.onLoadFail(this.url, "没有找到缓存的图片");
                } catch (IOException e) {
                    this.listener.onLoadFail(this.url, "图片读写异常");
                    e.printStackTrace();
                }
            } else {
                this.listener.onLoadFail(this.url, "图片不存在");
            }
        }

        public class DeliverRunnable implements Runnable {
            public final Bitmap bitmap;
            public final PictureLoader.FileLoadWorker worker;

            public DeliverRunnable(FileLoadWorker worker, Bitmap bitmap) {
                super();
                this.worker = worker;
                this.bitmap = bitmap;
            }

            @Override
            public void run() {
                worker.listener.onLoadSuccess(worker.url, this.bitmap);
            }
        }
    }
}
