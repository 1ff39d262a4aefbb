/*
 * Provides the last guide page. Its start text opens the main menu when the stored disclaimer flag
 * is "1", and otherwise opens the disclaimer screen. Either way the host activity is then closed
 * with an animation.
 */
package cn.com.valnolia.coaldriver.widget.guide;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.com.valnolia.coaldriver.R;
import cn.com.valnolia.coaldriver.activity.DisclaimerActivity;
import cn.com.valnolia.coaldriver.activity.MainMenuActivity;
import cn.com.valnolia.coaldriver.utils.AgentUtils;

/**
 * 引导页布局代码-4
 *
 */
public class Guide4 extends Fragment {
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.view_guide_4, container, false);
		view.findViewById(R.id.view_guide_4_txt_start).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 检查是否已免责
				if ("1".equals(AgentUtils.getDisclaimer(getActivity()))) {
					// 跳转到主界面
					Intent intent = new Intent(getActivity(), MainMenuActivity.class);
					// CLEAR_TOP with SINGLE_TOP reuses an existing MainMenuActivity instead of
					// stacking another.
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(intent);
				} else {
					// 展现免责界面
					Intent intent = new Intent(getActivity(), DisclaimerActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(intent);
				}
				// Runs after either branch, so the guide activity is always left once the start
				// text is tapped.
				AnimationUtil.finishActivityAnimation(getActivity());
			}
		});
		return view;
    }
	
}
