/*
 * Shows an About page. It hides the base title bar and sets a custom title whose back button
 * finishes the page. It then writes a fixed customer-service phone line and this app's
 * versionName, read from PackageManager.
 */
package cn.com.valnolia.coaldriver.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.valnolia.coaldriver.R;
import cn.com.valnolia.coaldriver.widget.TitleBar;

import com.ab.util.AbViewUtil;
import com.ab.view.ioc.AbIocView;

/**
 * 关于我们
 */
public class PersonalAboutActivity extends BaseActivity {
    
    // 标题栏中控件
    @AbIocView(id = R.id.personal_about_title)
    private TitleBar titleBar;
    
    @AbIocView(id = R.id.personal_about_txt_version)
    private TextView txtVersion;
    
    @AbIocView(id = R.id.personal_about_txt_phone)
    private TextView txtPhone;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 添加内容布局
        this.setAbContentView(R.layout.layout_personal_about);
        // 屏幕适配
        AbViewUtil.scaleContentView((LinearLayout)this.findViewById(R.id.personal_about_root));
        // 初始化标题
        initTitleBar();
        //客服电话
        txtPhone.setText("客服电话：400-000-0000");
        try {
            // Looks up this app's own package with flags 0. If the lookup throws
            // NameNotFoundException, the version text is left empty instead of the page failing.
            txtVersion.setText(getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            txtVersion.setText("");
        }
                
    }
    
    /**
     * 初始化标题
     */
    private void initTitleBar() {
        // 不用原有标题栏
        getTitleBar().setVisibility(View.GONE);
        // 标记标题栏样式
        titleBar.getTxtTitle().setText("关于我们");
        // 返回按钮
        titleBar.getBtnLeft().setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        // 返回按钮显示
        titleBar.getBtnLeft().setVisibility(View.VISIBLE);        
    }
	
   
}
