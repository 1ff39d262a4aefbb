/*
 * Drives the gesture-password screen. The LockPatternView reports each finished drawing as a digit
 * string. onCreate routes that string to setPattern or checkPattern by the mode read from the
 * launching intent; setting is the default when the extra is absent. Setting keeps the first
 * drawing in firstPattern until a second drawing confirms it, then stores it under GESTURE_KEY
 * through AgentUtils. Checking compares the drawing against that stored value.
 */
package cn.com.valnolia.coaldriver.utils.gesture;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.valnolia.coaldriver.R;
import cn.com.valnolia.coaldriver.activity.BaseActivity;
import cn.com.valnolia.coaldriver.utils.AgentUtils;
import cn.com.valnolia.coaldriver.widget.TitleBar;

import com.ab.util.AbToastUtil;
import com.ab.util.AbViewUtil;
import com.ab.view.ioc.AbIocView;

/**
 * 手势密码
 * Extra "mode": MODE_SET (1) sets the gesture password, drawn twice alike; any other mode checks
 * a drawing against the saved one and finishes with RESULT_OK when it matches.
 */
public class GestureActivity extends BaseActivity {
	public static final int MODE_SET = 1;
	// 手势密码的本地存储键
	private static final String GESTURE_KEY = "gesture_password";
	// 至少连接的点数
	private static final int MIN_POINTS = 4;

	@AbIocView(id = R.id.gesture_title)
	private TitleBar titleBar;
	@AbIocView(id = R.id.tv_tip_gesture)
	private TextView txtTip;
	@AbIocView(id = R.id.gesture_lock_pattern)
	private LockPatternView lockPatternView;

	private int mode;
	// 设置时第一次绘制的图案
	private String firstPattern;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAbContentView(R.layout.layout_gesture);
		AbViewUtil.scaleContentView((LinearLayout) findViewById(R.id.gesture_llyt_root));
		mode = getIntent().getIntExtra("mode", MODE_SET);
		initTitleBar();
		txtTip.setText(MODE_SET == mode ? "请绘制手势密码" : "请验证手势密码");
		lockPatternView.setOnPatternListener(new LockPatternView.OnPatternListener() {
			@Override
			public void onPatternDetected(String pattern) {
				if (MODE_SET == mode) {
					setPattern(pattern);
				} else {
					checkPattern(pattern);
				}
			}
		});
	}

	private void initTitleBar() {
		// The base activity's title bar is hidden; the TitleBar inside this layout is used
		// instead.
		getTitleBar().setVisibility(View.GONE);
		titleBar.getTxtTitle().setText(MODE_SET == mode ? "设置手势密码" : "验证手势密码");
		titleBar.getBtnLeft().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		titleBar.getBtnLeft().setVisibility(View.VISIBLE);
	}

	private void setPattern(String pattern) {
		// Length equals the number of distinct points, one digit per point: "012" has 3 and is
		// refused, "0124" has 4 and is accepted.
		if (pattern.length() < MIN_POINTS) {
			lockPatternView.setDisplayWrong(true);
			txtTip.setText("至少连接" + MIN_POINTS + "个点，请重新绘制");
			return;
		}
		// null means this is the first drawing of a setting round.
		if (firstPattern == null) {
			firstPattern = pattern;
			// Clears the grid, including the red state, so the confirming drawing starts blank.
			lockPatternView.clearPattern();
			txtTip.setText("请再次绘制手势密码");
		} else if (firstPattern.equals(pattern)) {
			AgentUtils.saveKeyValue(this, GESTURE_KEY, pattern);
			AbToastUtil.showToast(this, "手势密码设置成功");
			finish();
		} else {
			// 两次不一致时从第一次重新开始
			firstPattern = null;
			lockPatternView.setDisplayWrong(true);
			txtTip.setText("与上次绘制不一致，请重新绘制");
		}
	}

	private void checkPattern(String pattern) {
		// equals is called on the drawn pattern, which is never null, so a null stored value
		// simply fails to match.
		if (pattern.equals(AgentUtils.getKeyValue(this, GESTURE_KEY))) {
			// RESULT_OK is set only on a match; leaving by the back button gives the caller the
			// default cancelled result.
			setResult(RESULT_OK);
			finish();
		} else {
			lockPatternView.setDisplayWrong(true);
			txtTip.setText("手势密码错误，请重新绘制");
		}
	}
}
