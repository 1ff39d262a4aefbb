/*
 * On each connectivity-change broadcast, checks whether Wi-Fi is connected or connecting. If it is
 * and DownloadAppService is not running, it reads the installed version name and posts a
 * "common.getNewVersion" request to the server. When the reply has a nonzero ret, it builds a
 * VersionModel from the returned list and starts the service with it, unless an APK named for the
 * new version is already in the download directory. When Wi-Fi is off, it stops a running
 * download. This class and the service rely on the same file-name rule and the same "transfer_key"
 * extra.
 */
package cn.com.valnolia.coaldriver.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cn.com.valnolia.coaldriver.model.ResultModelForString;
import cn.com.valnolia.coaldriver.model.VersionModel;
import cn.com.valnolia.coaldriver.service.DownloadAppService;
import cn.com.valnolia.coaldriver.utils.AgentUtils;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbFileUtil;
import com.google.gson.Gson;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 描述：下载 APP 静默更新的广播监听器
 */
public class DownloadAppReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Only connectivity broadcasts are acted on; any other action leaves the method without
        // doing anything.
        if(action.equals(ConnectivityManager.CONNECTIVITY_ACTION)){
            ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(context.CONNECTIVITY_SERVICE);
            // Only the Wi-Fi network is checked, so a phone on mobile data takes the else branch
            // and any running download is stopped.
            NetworkInfo wifiInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

            if(wifiInfo != null && wifiInfo.isConnectedOrConnecting()){ // 连接了 wifi
                //判断服务是否在运行
                if(!AgentUtils.isServiceRunning(context, DownloadAppService.class.getName())){
                    String versionName;
                    try {
                        PackageInfo pi=context.getPackageManager().getPackageInfo("cn.com.valnolia.coaldriver", 0);
                        versionName = pi.versionName;
                    } catch (Exception e) {
                        // If the installed package info cannot be read, no request is sent,
                        // because there is no local version to report.
                        return;
                    }

                    AbHttpUtil mAbHttpUtil = AbHttpUtil.getInstance(context);
                    AbRequestParams abRequestParams = new AbRequestParams();
                    abRequestParams.put("fun","common.getNewVersion");
                    abRequestParams.put("ver","2_4");
                    Map<String,String> map = new HashMap<>();
                    map.put("user_id", AgentUtils.getUserId(context));
                    map.put("user_type", "2");
                    map.put("uuid","");
                    map.put("origin_type","3");
                    map.put("local_ver",versionName);
                    // The server reads its arguments from the nested "dat" map, while "fun" and
                    // "ver" pick the call.
                    abRequestParams.put("dat", map);
                    mAbHttpUtil.post(
                            AgentUtils.getServerUrl(context),
                            abRequestParams,
                            new AbStringHttpResponseListener() {
                                // 获取数据成功会调用这里
                                @Override
                                public void onSuccess(int statusCode, String content) {
                                    ResultModelForString result = new Gson().fromJson(content, ResultModelForString.class);
                                    // A null parse result or a ret of 0 ends the check without
                                    // starting a download.
                                    if (result != null && result.getRet() != 0) {
                                        VersionModel versionModel = new VersionModel();
                                        List<Map<String,String>> datList = result.getDat();
                                        if (datList == null) {
                                            return;
                                        }
                                        // Every entry writes into the same model, so with several
                                        // maps only the last one's values survive. An empty list
                                        // leaves newVer null, and the check stops at the null test
                                        // below.
                                        for (Map<String, String> stringStringMap : datList) {
                                            Map<String, String> stringVersionModelMap = stringStringMap;
                                            versionModel.setType(AgentUtils.objectToInt(stringVersionModelMap.get("ret")));
                                            versionModel.setUpdateContent(stringVersionModelMap.get("msg"));
                                            versionModel.setAppUrl(stringVersionModelMap.get("url"));
                                            versionModel.setNewVer(stringVersionModelMap.get("new_version_name"));
                                            versionModel.setPatchUrl(stringVersionModelMap.get("patch_url"));
                                            versionModel.setPatchVer(stringVersionModelMap.get("patch_version"));
                                        }
                                        // nowVer is filled from the locally read version after the
                                        // loop, so no server entry can overwrite it.
                                        versionModel.setNowVer(versionName);
                                        if (versionModel.getNewVer() == null) {
                                            return;
                                        }

                                        // The file name comes from the new version with dots
                                        // turned into underscores, e.g. "2.4.1" gives
                                        // "2_4_1_coaldriver.apk"; it has to match the name
                                        // DownloadAppService renames to, or each check downloads
                                        // again. A missing new_version_name ends the check above.
                                        String path = AbFileUtil.getDownloadRootDir(context)
                                                + File.separator+versionModel.getNewVer().replace(".", "_") + "_coaldriver.apk";
                                        File apkFile = new File(path);
                                        // The download starts only when no APK for this version
                                        // exists yet. The model travels as a serializable extra
                                        // under "transfer_key", the key the service reads back.
                                        if(!apkFile.exists()){
                                            Intent intent = new Intent(context, DownloadAppService.class);
                                            intent.putExtra("transfer_key", versionModel);
                                            context.startService(intent);
                                        }
                                    }
                                }

                                @Override
                                public void onStart() {
                                }

                                // A failed request is dropped silently; the check runs again on
                                // the next connectivity broadcast.
                                @Override
                                public void onFailure(int statusCode, String content, Throwable error) {
                                }

                                @Override
                                public void onFinish() {
                                }
                            }
                    );
                }

            } else { //未连接 wifi
                // Stopping the service runs its onDestroy, which releases the wake lock and clears
                // the file download directory.
                if(AgentUtils.isServiceRunning(context, DownloadAppService.class.getName())){
                    Intent serviceIntent = new Intent(context, DownloadAppService.class);
                    context.stopService(serviceIntent);
                }
            }
        }
    }
}
