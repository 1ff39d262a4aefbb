/*
 * Lets the user edit a coal mine name and a lock type filter, starting from the values in the
 * launching intent, and returns them to the caller. Views and click handlers are bound by the
 * AbIocView annotations, whose click attributes name the handler methods below. commitOnClick
 * returns the name field's text and lockType under result code 300; deselectOnClick closes the
 * screen without setting a result. The window is resized to full screen height and 90% of the
 * screen width.
 */
package cn.com.valnolia.coaldriver.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.valnolia.coaldriver.R;

import com.ab.util.AbViewUtil;
import com.ab.view.ioc.AbIocView;

public class TransListChooseActivity extends BaseActivity{
	@AbIocView(id = R.id.trans_list_choose_edt_fromadd)
  	private EditText edtFromAddress;
  	@AbIocView(id = R.id.trans_list_choose_txt_lock_type)
  	private TextView txtLockType;
  	
  	@AbIocView(click = "fromAddOnClick", id = R.id.trans_list_choose_llyt_fromadd)
  	private LinearLayout llytFromAdd;
  	@AbIocView(click = "toAddOnClick", id = R.id.trans_list_choose_llyt_toadd)
  	private LinearLayout llytToAdd;
  	
  	
  	@AbIocView(click = "deselectOnClick", id = R.id.trans_list_choose_txt_deselect)
  	private TextView txtDeselect;
  	@AbIocView(click = "commitOnClick", id = R.id.trans_list_choose_txt_commit)
  	private TextView txtCommit;
  	@AbIocView(click = "cleanOnClick", id = R.id.trans_list_choose_btn_clean)
  	private Button btnClean;
  	
  	private ArrayAdapter<CharSequence> provinceAdapter;
  	private ArrayAdapter<CharSequence> cityAdapter;
  	private ArrayAdapter<CharSequence> countyAdapter;
  	private String provinceSelected;
	private String citySelected;
	private String countySelected;
  	private Integer provinceId = 0;
	private Integer cityId = 0;
	private Integer countyId = 0;
	private String fromAdd = "";
	/**
	 * Lock type codes: "0" means all, "1" waybills with a lock, "2" waybills without one, and ""
	 * no status chosen.
	 */
	private String lockType = "0";
	private AlertDialog myDialog;
  	
	@SuppressWarnings("deprecation")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setAbContentView(R.layout.layout_trans_list_choose);
		LinearLayout root = (LinearLayout)findViewById(R.id.trans_list_choose_root);
		AbViewUtil.scaleContentView(root);
	         
		
		Intent intent = getIntent(); 
		fromAdd = intent.getStringExtra("fromAdd") == null ? "" : intent.getStringExtra("fromAdd");
		// A missing extra becomes "" rather than the field's default "0", so the label then asks
		// the user to choose a status.
		lockType = intent.getStringExtra("lockType") == null ? "" : intent.getStringExtra("lockType");
		
		if("".equals(fromAdd)){
			edtFromAddress.setHint("请输入煤矿名称");
		}
		else{
			edtFromAddress.setText(fromAdd);
		}
		
		if("".equals(lockType)){
			txtLockType.setText("请选择状态");
		}else if("0".equals(lockType)){
			txtLockType.setText("全部");
		}else if("1".equals(lockType)){
			txtLockType.setText("有锁运单");
		}else if("2".equals(lockType)){
			txtLockType.setText("无锁运单");
		}
		
		
		//从右边划入动画
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
		
		WindowManager m = getWindowManager();
        Display d = m.getDefaultDisplay();  //为获取屏幕宽、高
        WindowManager.LayoutParams p = getWindow().getAttributes();  //获取对话框当前的参数值
        // The window is shifted 100 pixels along x; the width uses 0.90 of the screen, so a
        // 1080-pixel-wide display gives 972 pixels.
        p.x = 100;  //新位置X坐标
        p.height = (int) (d.getHeight()*1);  //高度设置为屏幕高度
        p.width = (int) (d.getWidth()*0.90);  //宽度设置为屏幕的0.9
        
        getWindow().setAttributes(p);     //设置生效
	}
	
	public void deselectOnClick(View v){
			finish();
	}
	/**
	 * 确认选择
	 */
	
	public void commitOnClick(View v){
		// Only the extras reach the caller, through setResult; the activity class named in the
		// intent is not started from here.
		Intent in = new Intent(TransListChooseActivity.this, TransListInfoActivity.class);
		in.putExtra("fromAdd", edtFromAddress.getText().toString());
		
		in.putExtra("lockType", lockType);
		// The caller has to check for result code 300 to read fromAdd and lockType.
		TransListChooseActivity.this.setResult(300, in); 
		finish();
	}
	/**
	 * 清空选择
	 * @param v
	 */
	public void cleanOnClick(View v){
		fromAdd = "";
		// After a clear, commit returns an empty lockType and whatever the name field then holds.
		lockType = "";
		edtFromAddress.setText("");
		edtFromAddress.setHint("请输入煤矿名称");
		txtLockType.setText("请选择状态");
	}
	
	public void toAddOnClick(View v){
		myDialog = new AlertDialog.Builder(this).create();
        myDialog.show();
        // The content is set after show, because the first show builds the dialog's standard
        // layout, which would replace content set earlier.
        myDialog.getWindow().setContentView(R.layout.item_trans_islock);
        LinearLayout root = (LinearLayout)myDialog.getWindow().findViewById(R.id.trans_islock_root);
		AbViewUtil.scaleContentView(root);
		
		// Each option closes the picker and then sets both the code and its label, keeping
		// lockType and txtLockType in step.
		myDialog.getWindow().findViewById(R.id.trans_islock_all).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				myDialog.dismiss();
				lockType = "0";
				txtLockType.setText("全部");
			}
		});
		
		myDialog.getWindow().findViewById(R.id.trans_islock_have).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				myDialog.dismiss();
				lockType = "1";
				txtLockType.setText("有锁运单");
			}
		});
		
		myDialog.getWindow().findViewById(R.id.trans_islock_no).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				myDialog.dismiss();
				lockType = "2";
				txtLockType.setText("无锁运单");
			}
		});
		
		
		// Cancelling the picker also wipes fromAdd and lockType and resets the label; the text
		// field keeps showing its old value.
		myDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				fromAdd = "";
				lockType = "";
				txtLockType.setText("请选择状态");
			}
		});
		
	}

}
