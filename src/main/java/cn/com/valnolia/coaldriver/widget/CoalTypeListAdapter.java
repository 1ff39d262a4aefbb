/*
 * Reuses the coal info adapter unchanged: the constructor only forwards context and list, so rows
 * and behaviour come from the parent class.
 */
package cn.com.valnolia.coaldriver.widget;

import android.content.Context;

import cn.com.valnolia.coaldriver.model.CoalModel;

import java.util.List;

/**
 * 煤炭种类列表：与煤炭信息列表相同的行（图片、种类、大卡、现价），点击进入发热量列表
 */
public class CoalTypeListAdapter extends CoalInfoListAdapter {

	public CoalTypeListAdapter(Context context, List<CoalModel> mList) {
		super(context, mList);
	}
}
