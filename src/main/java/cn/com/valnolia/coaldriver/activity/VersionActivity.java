/*
 * Shows the installed and newest app versions passed in by the caller, and offers three ways to
 * update. It can open the full download address in a browser, or install an APK already sitting in
 * the download folder. It can also download a patch, merge it with the installed APK on a
 * background thread, and install the result only when the signatures match. initData decides which
 * containers and buttons are visible. isSmartUpdate and the version type decide whether the
 * title-bar back button and the back key may close the screen. downloadPatch stores patchName
 * before PatchApkTask reads it.
 */
package cn.com.valnolia.coaldriver.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.valnolia.coaldriver.R;
import cn.com.valnolia.coaldriver.model.VersionModel;
import cn.com.valnolia.coaldriver.utils.DialogUtils;
import cn.com.valnolia.coaldriver.utils.smartappupdates.ApkUtils;
import cn.com.valnolia.coaldriver.utils.smartappupdates.Constants;
import cn.com.valnolia.coaldriver.utils.smartappupdates.SignUtils;
import cn.com.valnolia.coaldriver.widget.TitleBar;

import com.ab.http.AbFileHttpResponseListener;
import com.ab.http.AbHttpUtil;
import com.ab.util.AbFileUtil;
import com.ab.util.AbToastUtil;
import com.ab.util.AbViewUtil;
import com.ab.view.ioc.AbIocView;
import com.cundong.utils.PatchUtils;
import com.google.gson.Gson;

import java.io.File;

/**
 * <p>
 * Description: 系统版本
 * </p>
 */
public class VersionActivity extends BaseActivity {
    /**
     * Each view field is filled by AbIocView from the layout id given. Where a click value is set,
     * it matches the name of a public method below that takes a View, so renaming one side means
     * renaming the other.
     */
    @AbIocView(id = R.id.version_title)
    private TitleBar titleBar;                      // 功能标题栏
    @AbIocView(id = R.id.version_txt_new_ver)
    private TextView txtNewVer;                     // 最新版本号
    @AbIocView(id = R.id.version_txt_now_ver)
    private TextView txtNowVer;                     // 当前版本号
    @AbIocView(id = R.id.version_txt_update_content)
    private TextView txtUpdateContent;              // 本次更新内容
    @AbIocView(id = R.id.version_llyt_button)
    private LinearLayout llytButton;                // 按钮容器
    @AbIocView(click = "updateAppOnClick", id = R.id.version_btn_update_app)
    private Button btnUpdateApp;                    // 系统更新按钮
    @AbIocView(click = "updatePatchOnClick", id = R.id.version_btn_update_patch)
    private Button btnUpdatePatch;                  // 补丁更新按钮
    @AbIocView(id = R.id.version_llyt_update_loading)
    private LinearLayout llytUpdateLoading;         // 升级中容器
    @AbIocView(id = R.id.version_pbr_loading)
    private ProgressBar pbrLoading;                 // 升级进度
    @AbIocView(id = R.id.version_txt_progress)
    private TextView txtProgress;                   // 升级进度对应值
    @AbIocView(id = R.id.version_llyt_install)
    private LinearLayout llytInstall;               // 安装容器
    @AbIocView(click = "installAppOnClick", id = R.id.version_btn_install)
    private Button btnInstallApp;                   // 安装

    /**
     * Obtained in onCreate from the activity context and used only by downloadPatch.
     */
    private AbHttpUtil mAbHttpUtil = null;          // 网络请求组建
    private Gson gson = new Gson();                 // Google解析工具
    /**
     * Set once in onCreate from the intent. Every later method reads it without a null check,
     * which is why onCreate finishes early when it is missing.
     */
    private VersionModel versionModel;              // 版本号信息
    /**
     * Assigned only in initData's update branch. installAppOnClick reads it, and its button
     * container is only made visible in that same branch, so it is set whenever that button is
     * reachable.
     */
    private String newFilePath;                     // 新文件路径
    /**
     * Read by both back handlers: while true, neither the title-bar button nor the back key closes
     * the screen.
     */
    private boolean isSmartUpdate = false;          // 智能更新标志
    /**
     * Only the file name of the downloaded patch is kept; doInBackground prefixes it with
     * Constants.PATH to build the patch path.
     */
    private String patchName;                       // 补丁文件名
    private int max = 0;                            // 进度条最大值
    private int progress = 0;                       // 进度条当前值

    /**
     * Result codes returned by PatchApkTask.doInBackground and dispatched in onPostExecute; the
     * three negative codes each open a dialog suggesting a full download.
     */
    private static final int WHAT_FAIL_SING = -1;       // 更新失败：签名不一致
    private static final int WHAT_FAIL_ERROR = -2;      // 更新失败：合成错误
    private static final int WHAT_FAIL_GET_SOURCE = -3; // 更新失败：获取源APK错误
    private static final int WHAT_SUCCESS = 1;          // 更新成功

    // 加载库
    static {
        // Runs once when the class is first initialized, so the native library is loaded before
        // onCreate and before any patch merge.
        System.loadLibrary("ApkPatchLibrary");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setAbContentView(R.layout.layout_version);
        AbViewUtil.scaleContentView((LinearLayout) findViewById(R.id.version_llyt_root));
        initTitleBar();

        mAbHttpUtil = AbHttpUtil.getInstance(this);
        // The sender must put a serializable VersionModel under this exact key.
        versionModel = (VersionModel) getIntent().getSerializableExtra("transfer_key");// 获取版本号信息
        if (versionModel == null) {
            AbToastUtil.showToast(this, "获取版本信息失败,请稍后再试");
            // finish only schedules closing and does not return from onCreate, so the else branch
            // is what keeps initData from running with a null model.
            finish();
        } else {
            initData();                             // 初始化数据
        }
    }

    /**
     * 获取显示数据
     */
    private void initData(){
        // Type 0, or no new version name, means no newer version: both version labels show the
        // current version and no buttons appear. Any other type offers an update, and type 2 also
        // blocks leaving the screen.
        if (versionModel.getType() == 0 || versionModel.getNewVer() == null) {
            txtNewVer.setText(versionModel.getNowVer());             // 刷新最新版本号显示
            txtNowVer.setText(versionModel.getNowVer());             // 刷新当前版本号显示
            txtUpdateContent.setText("当前已是最新版本,无需更新~"); // 刷新本次更新内容显示
            llytButton.setVisibility(View.GONE);                     // 隐藏按钮容器
            llytUpdateLoading.setVisibility(View.GONE);              // 隐藏升级中容器
        } else {
            txtNewVer.setText(versionModel.getNewVer());             // 刷新最新版本号显示
            txtNowVer.setText(versionModel.getNowVer());             // 刷新当前版本号显示
            txtUpdateContent.setText(versionModel.getUpdateContent());// 刷新本次更新内容显示

            // 构造新文件路径
            newFilePath = AbFileUtil.getDownloadRootDir(this) + File.separator +
                    versionModel.getNewVer().replace(".", "_") + "_coaldriver.apk";
            File newFile = new File(newFilePath);
            // When that file already exists, only the install container is shown. This branch does
            // not touch the button container or the back button.
            if (newFile.exists()) {//文件存在
                llytInstall.setVisibility(View.VISIBLE);       // 显示安装容器
            } else{
                llytButton.setVisibility(View.VISIBLE);        // 显示按钮容器
                llytUpdateLoading.setVisibility(View.GONE);    // 隐藏升级中容器
                // 当前版本与补丁版本不一致时不显示智能更新
                if (! versionModel.getNowVer().equals(versionModel.getPatchVer()))
                {
                    btnUpdatePatch.setVisibility(View.GONE);// 隐藏智能更新按钮
                } else {
                    btnUpdatePatch.setVisibility(View.VISIBLE);// 显示智能更新按钮
                }
                // 强制更新,则不提供返回键
                if (2 == versionModel.getType())//强制更新
                {
                    titleBar.getBtnLeft().setVisibility(View.GONE);// 隐藏返回按钮
                }
            }
        }
    }

    /**
     * 应用更新
     *
     * @param v view
     */
    public void updateAppOnClick(View v){
        // 利用系统浏览器打开应用下载地址
        Intent intent = new Intent();
        // This string is the value of Intent.ACTION_VIEW; with an http URL, the system chooses an
        // app that can open it, usually a browser.
        intent.setAction("android.intent.action.VIEW");
        Uri content_url = Uri.parse(versionModel.getAppUrl());
        intent.setData(content_url);
        startActivity(intent);
    }


    /**
     * 应用安装
     *
     * @param v view
     */
    public void installAppOnClick(View v){
        // 调用系统安装程序
        ApkUtils.installApk(this, newFilePath);
    }

    /**
     * 智能更新升级
     *
     * @param v view
     */
    public void updatePatchOnClick(View v){
        // These UI changes happen before the download starts, so the progress area is visible when
        // onStart writes its first text.
        llytButton.setVisibility(View.GONE);            // 隐藏按钮容器
        llytUpdateLoading.setVisibility(View.VISIBLE);  // 显示升级中容器
        // This flag, together with the hidden back button, keeps the user on the screen until
        // onPostExecute or a failed download clears it.
        isSmartUpdate = true;                           // 进入智能更新状态
        titleBar.getBtnLeft().setVisibility(View.GONE); // 隐藏返回按钮
        downloadPatch();                                // 开始下载最新补丁文件，合成新安装包
    }

    /**
     * 下载文件
     */
    private void downloadPatch(){
        // The patch URL is used both as the request address and as the listener's constructor
        // argument.
        mAbHttpUtil.get(versionModel.getPatchUrl(), new AbFileHttpResponseListener(
                versionModel.getPatchUrl()) {
            @Override
            public void onSuccess(int statusCode, File file) {
                //判断是否安装 cn.com.valnolia.coaldriver 安装了之后才能合成
                if(!ApkUtils.isInstalled(VersionActivity.this, "cn.com.valnolia.coaldriver")){
                    Toast.makeText(VersionActivity.this, "还未安装程序", Toast.LENGTH_LONG).show();
                }else{
                    if (!file.exists()) {
                        Toast.makeText(VersionActivity.this, "补丁文件不存在",
                                Toast.LENGTH_LONG).show();
                    } else {
                        // The merge runs only after this assignment, because doInBackground builds
                        // the patch path from patchName.
                        patchName = file.getName();

                        // 开启异步任务进行合成apk文件
                        PatchApkTask task = new PatchApkTask();
                        // The merge runs off the main thread. The text below is set right away,
                        // and onPostExecute later resets the screen.
                        task.execute();
                        txtProgress.setText("正在合成...");
                    }
                }
            }

            @Override
            public void onStart() {
                // Clears any text left from a previous attempt before the first progress callback.
                txtProgress.setText("0K/0K");
            }

            @Override
            public void onFinish() {

            }

            // A failed download shows a message and resets the screen the same way onPostExecute
            // does, so the user can retry or exit.
            @Override
            public void onFailure(int statusCode, String content,
                                  Throwable error) {
                AbToastUtil.showToast(VersionActivity.this, "补丁下载失败,请稍后再试");
                llytButton.setVisibility(View.VISIBLE);             // 显示按钮容器
                llytUpdateLoading.setVisibility(View.GONE);         // 隐藏升级中容器
                isSmartUpdate = false;                              // 退出智能更新状态
                titleBar.getBtnLeft().setVisibility(View.VISIBLE);  // 显示返回按钮
            }

            @Override
            public void onProgress(int bytesWritten, int totalSize) {
                // Integer division truncates to whole kilobytes: 51200 of 204800 bytes shows
                // "50K/200K", and 1500 bytes shows "1K".
                txtProgress.setText(bytesWritten / 1024 + "K/" + totalSize / 1024 + "K");
            }

        });
    }

    /**
     * 异步任务执行补丁合成
     */
    private class PatchApkTask extends AsyncTask<String, Void, Integer> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Runs on a worker thread and touches no views. It checks three steps in order and returns
         * the code of the first one that fails, or WHAT_SUCCESS.
         */
        @Override
        protected Integer doInBackground(String... params) {

            /**
             * 1. 获取原包cn.com.valnolia.coaldriver安装路径
             */
            String sourceApkPath = ApkUtils.getSourceApkPath(VersionActivity.this, "cn.com.valnolia.coaldriver");
            // TextUtils.isEmpty is true for both null and "", so a missing source path stops the
            // merge before the native call.
            if (TextUtils.isEmpty(sourceApkPath)) {
                return WHAT_FAIL_GET_SOURCE;
            }else{
                /**
                 * 2. 经源文件(cn.com.valnolia.coaldriver)与补丁文件(patch)合成新的apk
                 */
                int newApkResult = PatchUtils.patch(sourceApkPath, Constants.NEW_APK_PATH, Constants.PATH + patchName);

                // Any nonzero result from PatchUtils.patch counts as a merge error, whatever its
                // value.
                if (newApkResult != 0) {
                    return WHAT_FAIL_ERROR;
                }else{
                    /**
                     * 3. 比较签名，看签名是否一致
                     */
                    String pathUnInstallSignature = SignUtils.getUnInstalledApkSignature(Constants.NEW_APK_PATH);
                    String packageNameSignature = SignUtils.getInstalledApkSignature(VersionActivity.this, "cn.com.valnolia.coaldriver");
                    // An empty signature on either side counts as a mismatch, so WHAT_SUCCESS
                    // needs two non-empty, equal signatures.
                    if (!TextUtils.isEmpty(pathUnInstallSignature)
                            && !TextUtils.isEmpty(packageNameSignature)
                            && pathUnInstallSignature.equals(packageNameSignature)) {
                        return WHAT_SUCCESS;
                    }else{
                        return  WHAT_FAIL_SING;
                    }
                }
            }
        }

        @Override
        protected void onPostExecute(Integer sucess) {
            // Runs on the main thread, so it may update views directly.
            super.onPostExecute(sucess);

            // doInBackground returns only these four codes, so every outcome shows exactly one
            // message before the reset below.
            switch (sucess){
                case WHAT_SUCCESS:
                    // 合成成功
                    String infoSuccess = "新apk已合成成功：" + Constants.NEW_APK_PATH+",请安装更新！";
                    AbToastUtil.showToast(VersionActivity.this, infoSuccess);                    // 提示成功信息
                    // Installs the merged file at Constants.NEW_APK_PATH, not newFilePath, which
                    // belongs to the full-download path.
                    ApkUtils.installApk(VersionActivity.this, Constants.NEW_APK_PATH);          // 开始安装更新apk
                    break;
                case WHAT_FAIL_GET_SOURCE:
                    // 获取源apk失败，提示获取安装包，完整更新
                    String infoGetSource = "无法获取packageName为cn.com.valnolia.coaldriver的源apk文件，请下载最新版APP更新！";
                    DialogUtils.getInstance(VersionActivity.this).createDialog(infoGetSource, "我知道了", null);
                    break;
                case WHAT_FAIL_SING:
                    // 合成失败，提示获取安装包，完整更新
                    String infoFailSign = "新apk已合成失败，签名不一致,请下载最新版APP更新！";
                    DialogUtils.getInstance(VersionActivity.this).createDialog(infoFailSign, "我知道了", null);
                    break;
                case WHAT_FAIL_ERROR:
                    // 合成出错，提示获取安装包，完整更新
                    String infoFailError = "新apk合成失败,请下载最新版APP更新！";
                    DialogUtils.getInstance(VersionActivity.this).createDialog(infoFailError, "我知道了", null);
                    break;
            }

            // 重置界面显示
            llytButton.setVisibility(View.VISIBLE);             // 显示按钮容器
            // The reset runs after every outcome, including success, so the user can retry,
            // download in full, or leave.
            llytUpdateLoading.setVisibility(View.GONE);         // 隐藏升级中容器
            isSmartUpdate = false;                              // 退出智能更新状态
            titleBar.getBtnLeft().setVisibility(View.VISIBLE);  // 显示返回按钮
        }
    }

    /**
     * 初始化标题
     */
    private void initTitleBar()
    {
        // Hides the base activity's title bar so that only the layout's own TitleBar is shown.
        getTitleBar().setVisibility(View.GONE);
        titleBar.getTxtTitle().setText("软件版本");
        // 返回按钮
        titleBar.getBtnLeft().setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                // 若非强制更新状态,点击返回有效;
                if (2 != versionModel.getType() && !isSmartUpdate)
                {
                    // Reached only when the type is not 2 and no patch update is running;
                    // otherwise the tap does nothing.
                    finish();
                }
            }
        });
    }

    /**
     * On a back key-down the screen closes only under the same rule as the title-bar button. The
     * event is never passed to super, so default back handling cannot bypass the rule. Key-up
     * events and all other keys go to super unchanged.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        boolean ret = true;
        if (event.getAction() == KeyEvent.ACTION_DOWN)
        {
            switch (event.getKeyCode())
            {
                case KeyEvent.KEYCODE_BACK:
                    // 若非强制更新状态,点击返回有效;
                    if (2 != versionModel.getType() && !isSmartUpdate)
                    {
                        finish();
                    }
                    ret = false;
                    break;
                default:
                    ret = super.dispatchKeyEvent(event);
                    break;
            }
        }
        else
        {
            ret = super.dispatchKeyEvent(event);
        }

        return ret;
    }

}
