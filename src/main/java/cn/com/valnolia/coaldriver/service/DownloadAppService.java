/*
 * Downloads the APK URL carried in the VersionModel intent extra while holding a partial wake
 * lock. It then checks that the file has the installed app's package name and the same signatures.
 * A matching file is renamed to the version-based name DownloadAppReceiver looks for, and a
 * mismatching one is deleted. Each success, failure or null-intent path calls stopSelf, and
 * onDestroy releases the lock and clears the file download directory.
 */
package cn.com.valnolia.coaldriver.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.PowerManager;

import cn.com.valnolia.coaldriver.model.VersionModel;
import cn.com.valnolia.coaldriver.utils.DataCleanManager;

import com.ab.http.AbFileHttpResponseListener;
import com.ab.http.AbHttpUtil;
import com.ab.util.AbFileUtil;

import java.io.File;
import java.util.Arrays;

/**
 * 描述：静默下载 app 的服务
 */
public class DownloadAppService extends Service {
    private AbHttpUtil mAbHttpUtil = null;
    /**
     * Null whenever no lock is held, so acquireWakeLock creates one only once per run and
     * releaseWakeLock resets it.
     */
    private PowerManager.WakeLock wakeLock = null;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mAbHttpUtil = AbHttpUtil.getInstance(getApplicationContext());
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        // A sticky restart delivers a null intent that carries no version, so that start is simply
        // ended.
        if (intent == null) {
            stopSelf(startId);
            return;
        }
        //保持CPU不休眠
        acquireWakeLock();
        // A missing "transfer_key" extra makes the calls below throw.
        final VersionModel versionModel = (VersionModel) intent.getSerializableExtra("transfer_key");
        AbFileHttpResponseListener fileHttpResponseListener = new AbFileHttpResponseListener(
                versionModel.getAppUrl()){
            @Override
            public void onStart() {
            }
            // 下载成功
            @Override
            public void onSuccess(int statusCode, File file) {
                if (!isSignedAsThisApp(file)) {
                    file.delete();
                    DownloadAppService.this.stopSelf();
                    return;
                }
                // This name must equal the path the receiver builds, for example "2.4.1" gives
                // "2_4_1_coaldriver.apk", or every later check will download the same version
                // again.
                File newFile = new File(AbFileUtil.getDownloadRootDir(DownloadAppService.this.getApplicationContext())
                        + File.separator+versionModel.getNewVer().replace(".", "_") + "_coaldriver.apk");
                file.renameTo(newFile);
                DownloadAppService.this.stopSelf();
            }
            // 失败，调用
            @Override
            public void onFailure(int statusCode, String content,
                                  Throwable error) {
                DownloadAppService.this.stopSelf();
            }
            // 下载进度
            @Override
            public void onProgress(int bytesWritten, int totalSize) {
            }
            @Override
            public void onFinish() {
            }
        };
        mAbHttpUtil.get(versionModel.getAppUrl(), fileHttpResponseListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        releaseWakeLock();
        DataCleanManager.cleanCustomCache(AbFileUtil.getFileDownloadDir(getApplicationContext()));
    }

    private void acquireWakeLock() {
        if (wakeLock == null) {
            PowerManager pm = (PowerManager)getSystemService(Context.POWER_SERVICE);
            // A partial lock keeps the CPU running with the screen off so the download is not
            // suspended. The class name serves as the lock tag.
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, getClass()
                    .getCanonicalName());
            if (wakeLock != null) {
                wakeLock.acquire();
            }
        }
    }

    /**
     * Returns false if the archive cannot be parsed, names another package, has no signatures, or
     * if any lookup throws. Arrays.equals requires the same count and order of signatures as the
     * installed app.
     */
    private boolean isSignedAsThisApp(File file) {
        try {
            PackageManager pm = getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(file.getPath(), PackageManager.GET_SIGNATURES);
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            return archive != null && getPackageName().equals(archive.packageName)
                    && archive.signatures != null && archive.signatures.length > 0
                    && Arrays.equals(archive.signatures, installed.signatures);
        } catch (Exception e) {
            return false;
        }
    }

    private void releaseWakeLock() {
        // The isHeld check avoids releasing a lock that is not held, and clearing the field lets
        // the next start acquire a fresh one.
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
            wakeLock = null;
        }
    }
}
