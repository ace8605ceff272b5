/*
 * Sets up process-wide singletons when the app starts and exposes them through static fields and
 * accessors. onCreate builds the database helper, loads a custom font from assets, installs an
 * OkHttp client with 10-second timeouts, then stores the application context and the window
 * service. It then configures the shared image loader and starts CopyFiles on a background thread.
 * CopyFiles points the StringConfig storage paths at external storage when it can, and copies web
 * assets and the font there if they are not already present. Static helpers such as displayImage
 * and getWindowManager only return useful values after onCreate has run.
 */
package com.sytevio.sony_dpj_android;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.view.WindowManager;
import android.widget.ImageView;

import com.sytevio.sony_dpj_android.config.StringConfig;
import com.sytevio.sony_dpj_android.db.MyDataBase;
import com.sytevio.sony_dpj_android.utils.FileUtil;
import com.sytevio.sony_dpj_android.utils.LogUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class MyApplication extends Application {
/**
 * Null until onCreate assigns it, so getContext and every static read built on it depend on
 * onCreate having run first.
 */
private static Context context;
    private static DisplayImageOptions options;
    private static WindowManager wm;
    /**
     * Static, so any Activity added here stays referenced for the life of the process until it is
     * removed.
     */
    public static List<Activity> exitList = new ArrayList<>();

    public static ImageLoader imageLoader ;
    /**
     * Stays null when the font asset fails to load, so callers must handle a null typeface.
     */
    public static Typeface TEXT_TYPE;
    /**
     * Opened in onCreate and closed in onTerminate. Android calls onTerminate only on emulated
     * processes, not on real devices.
     */
    public MyDataBase db;

    @Override
    public void onTerminate() {
        super.onTerminate();
        db.close();
    }

    /**
     * Order matters: context must be set before anything touches StringConfig, whose
     * static fields read getContext() when the class loads.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        db = new MyDataBase(this);
        try {
            // The catch lets startup continue without the font, and the null set below is the
            // fallback.
            TEXT_TYPE = Typeface.createFromAsset(this.getAssets(), "fonts/SL-Simplified-Regular.ttf");
        }catch (Exception e){
            Log.i("ContextUtil","加载第三方字体失败。");
            TEXT_TYPE = null;
        }
        // Runs before any OkHttpUtils request, so every later request uses the client built here.
        initOkHttpUtil();
        context = getApplicationContext();
        // Read through getContext(), so this must run after context is set or getSystemService is called
        // on null.
        wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        imageLoader = ImageLoader.getInstance();
        // Must run before displayImage is used. createDefault reads the context assigned above.
        imageLoader.init(ImageLoaderConfiguration.createDefault(context));
        // The loading stub, an empty URI and a failed load all show the same drawable. Memory and
        // disk caching are both on.
        options = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.image_headimage)
                .showImageForEmptyUri(R.drawable.image_headimage)
                .showImageOnFail(R.drawable.image_headimage)
                .cacheInMemory(true).cacheInMemory(true).cacheOnDisc(true).build();

        // Started last because CopyFiles reads getContext and makes StringConfig load.
        // StringConfig first evaluates its cache-dir defaults, then the task overwrites them.
        new CopyFiles().execute();
    }

    /**
     * Uses both imageLoader and options, which are null before onCreate.
     */
    public static void displayImage(String url, ImageView imageView){
        imageLoader.displayImage(url,imageView,options);
    }

    /***
     * OKHttp设置超时时间
     */
    private void initOkHttpUtil() {
        // 10000 ms is 10 seconds each for connecting and reading. The write timeout keeps OkHttp's
        // default.
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(10000L, TimeUnit.MILLISECONDS)
                .readTimeout(10000L, TimeUnit.MILLISECONDS)
                .build();
        OkHttpUtils.initClient(okHttpClient);
    }


    public static Context getContext() {
        return context;
    }

    /**
     * Returns null before onCreate.
     */
    public static WindowManager getWindowManager() {
        if (wm != null) {
            return wm;
        }
        return null;
    }

    /**
     * Until doInBackground assigns the paths, StringConfig keeps its cache-dir defaults, so code
     * that reads them early sees the cache directory.
     */
    class  CopyFiles extends AsyncTask<Void,Void,Void> {
        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Below API 19 the paths live under the shared external storage root and need
                // mkdirs. From API 19 on, app-specific external dirs are used instead, while external
                // storage is available (else the cache-dir defaults stay).
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                    //4.4以前
                    String path = Environment.getExternalStorageDirectory()+"/sony_dpj/detail";
                    File fs =new File(path);
                    // The result of mkdirs is ignored, and directories that already exist are left
                    // unchanged.
                    fs.mkdirs();

                    String path1 = Environment.getExternalStorageDirectory()+"/sony_dpj/books";
                    File fs1 =new File(path1);
                    fs1.mkdirs();

                    StringConfig.extraFiles = Environment.getExternalStorageDirectory()+"/sony_dpj/detail/";
                    StringConfig.filesCachePath = "file://"+ StringConfig.extraFiles;
                    // Has no trailing slash, unlike extraFiles.
                    StringConfig.downLoadBook = Environment.getExternalStorageDirectory().getAbsolutePath()+"/sony_dpj/books";
                }else if (MyApplication.getContext().getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS) != null) {
                    //4.4以后
                    StringConfig.extraFiles = MyApplication.getContext().getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS)+"/";
                    StringConfig.filesCachePath = "file://"+ MyApplication.getContext().getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS)+"/";
                    // If this returns null, the NullPointerException is caught below and the asset
                    // checks are skipped.
                    StringConfig.downLoadBook = MyApplication.getContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
                }
                // Logs the external storage root whichever branch was taken.
                LogUtil.d("===MyApp===","=========path:"+Environment.getExternalStorageDirectory()+"/");

                // 如果没有 复制 css js 到 extraFiles 目录下
                if(!FileUtil.isFileExist(StringConfig.extraFiles+"swiper.min.js")){
                    FileUtil.getStringFromFile("swiper.min.js");
                }
                if(!FileUtil.isFileExist(StringConfig.extraFiles+"jquery-1.9.0.min.js")){
                    FileUtil.getStringFromFile("jquery-1.9.0.min.js");
                }
                if(!FileUtil.isFileExist(StringConfig.extraFiles+"swiper.min.css")){
                    FileUtil.getStringFromFile("swiper.min.css");
                }
                // 如果没有 复制字体 到 extraFiles 目录下
                if(!FileUtil.isFileExist(StringConfig.extraFiles+"SL-Simplified-Regular.ttf")){
                    // The font goes through a different FileUtil helper than the three text
                    // assets.
                    FileUtil.copyBigDataToSD("SL-Simplified-Regular.ttf");
                }

            } catch (Exception e) {
                // Any exception from path setup or copying ends here, and the remaining copies are
                // skipped.
                LogUtil.d("===MyApp===","写入字体失败");
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Logged whenever doInBackground returns, including after the catch above.
            LogUtil.d("===MyApp===","写入字体,css,...成功");
        }
    }
}
