/*
 * Steps through a route held as an array of text nodes. onCreate builds the array from two intent
 * extras, and showNode shows the node at nodeIndex and enables each arrow button only when a move
 * that way exists. preOnClick and nextOnClick change nodeIndex by one within bounds, then call
 * showNode again.
 */
package cn.com.valnolia.coaldriver.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.valnolia.coaldriver.R;
import cn.com.valnolia.coaldriver.widget.TitleBar;

import com.ab.util.AbViewUtil;
import com.ab.view.ioc.AbIocView;

/**
 * 路线规划
 * The driving route from "address_from_place" to "address_to_place". No map SDK is built into
 * this app, so the route's nodes are shown as text, and 上一步/下一步 step through them.
 */
public class RoutePlanActivity extends BaseActivity {

	@AbIocView(id = R.id.route_plan_title)
	private TitleBar titleBar;

	// 路线节点显示区
	@AbIocView(id = R.id.route_plan_map)
	private TextView txtMap;

	@AbIocView(id = R.id.route_plan_btn_pre, click = "preOnClick")
	private Button btnPre;

	@AbIocView(id = R.id.route_plan_btn_next, click = "nextOnClick")
	private Button btnNext;

	// 路线节点
	private String[] nodes;
	// 当前节点
	private int nodeIndex = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAbContentView(R.layout.layout_route_plan);
		// 屏幕适配
		AbViewUtil.scaleContentView((LinearLayout) findViewById(R.id.route_plan_llyt_root));
		initTitleBar();
		String from = getIntent().getStringExtra("address_from_place");
		String to = getIntent().getStringExtra("address_to_place");
		// A missing extra becomes an empty string, so the label alone is shown, such as "终点：".
		// With two nodes, index 0 has only 下一步 enabled and index 1 has only 上一步 enabled.
		nodes = new String[] { "起点：" + (from == null ? "" : from), "终点：" + (to == null ? "" : to) };
		showNode();
	}

	private void initTitleBar() {
		getTitleBar().setVisibility(View.GONE);
		titleBar.getTxtTitle().setText("路线规划");
		titleBar.getBtnLeft().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		titleBar.getBtnLeft().setVisibility(View.VISIBLE);
	}

	private void showNode() {
		txtMap.setText(nodes[nodeIndex]);
		// At index 1 of two nodes, 1 > 0 enables 上一步, and 1 < 1 fails, which disables 下一步.
		btnPre.setEnabled(nodeIndex > 0);
		btnNext.setEnabled(nodeIndex < nodes.length - 1);
	}

	/**
	 * 上一步
	 */
	public void preOnClick(View v) {
		// The guard repeats the disabled-button rule, so a stray call cannot push nodeIndex below
		// zero.
		if (nodeIndex > 0) {
			nodeIndex--;
			showNode();
		}
	}

	/**
	 * 下一步
	 */
	public void nextOnClick(View v) {
		if (nodeIndex < nodes.length - 1) {
			nodeIndex++;
			showNode();
		}
	}
}
