/*
 * Lists mine status rows showing mine name, traffic flow per hour, car supply level, queue length,
 * and a timestamp split into date and time. Row backgrounds alternate by position. The traffic and
 * supply cells are recolored by value and restored to their layout backgrounds otherwise. These
 * original backgrounds are captured once per inflated row in the view holder so recycled rows can
 * be reset.
 */
package cn.com.valnolia.coaldriver.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.valnolia.coaldriver.R;
import cn.com.valnolia.coaldriver.model.WeatherCollieryTrafficModel;

import com.ab.util.AbViewUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class CollieryAdapter extends BaseAdapter {

	private Context mContext;
	//矿点集合
	private List<WeatherCollieryTrafficModel> mList;

	/**
	 * The list is kept by reference; a null list shows as zero rows.
	 */
	public CollieryAdapter(Context context,
			List<WeatherCollieryTrafficModel> mList) {
		mContext = context;
		this.mList = mList;
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_colliey_list, null);
			holder = new ViewHolder();
			holder.txtCoalName = (TextView) convertView.findViewById(R.id.colliery_list_txt_coal_name);
			holder.txtTrafficFlow = (TextView) convertView.findViewById(R.id.colliery_list_txt_traffic_flow);
			holder.txtCarResource = (TextView) convertView.findViewById(R.id.colliery_list_txt_car_resource);
			holder.txtCarNum = (TextView) convertView.findViewById(R.id.colliery_list_txt_car_num);
			holder.txtTimeDate = (TextView) convertView.findViewById(R.id.colliery_list_txt_time_date);
			holder.txtTimeHour = (TextView) convertView.findViewById(R.id.colliery_list_txt_time_hour);
			holder.llytColliery = (LinearLayout) convertView.findViewById(R.id.colliery_list_llyt_colliery);
			// The layout's original backgrounds are saved once at inflation; without them, a red
			// or orange cell from one row would stick to a recycled view showing a normal row.
			holder.trafficFlowBg = holder.txtTrafficFlow.getBackground();
			holder.carResourceBg = holder.txtCarResource.getBackground();
			LinearLayout rootView = (LinearLayout) convertView.findViewById(R.id.colliery_list_root);
			AbViewUtil.scaleContentView(rootView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Parity decides the row background: positions 0, 2, 4… get the grey drawable, and
		// positions 1, 3, 5… get the leftBtnClick color.
		WeatherCollieryTrafficModel weatherModel = mList.get(position);
		//设置单双行背景
		if (position % 2 == 0) {
			//单数行背景
			holder.llytColliery.setBackgroundResource(R.drawable.list_dark_grey_background);
		} else {
			//双数行背景
			holder.llytColliery.setBackgroundResource(R.color.leftBtnClick);
		}
		//如果车流量为0，深红色背景
		if (Integer.valueOf(weatherModel.getTrafficFlow()) == 0) {
			// The traffic flow string is parsed as an integer. "0" turns the cell dark red; any
			// other number, such as "12", restores the saved background.
			holder.txtTrafficFlow.setBackgroundResource(R.color.dark_red);
		} else {
			holder.txtTrafficFlow.setBackgroundDrawable(holder.trafficFlowBg);
		}
		//存储状态为1，橙色背景
		if ("1".equals(weatherModel.getStore())) {
			// Store codes are compared as strings: "1" gives 稀少 on orange, "2" gives 紧缺 on dark
			// red, and "0" gives 丰富 with the saved background.
			holder.txtCarResource.setText("稀少");
			holder.txtCarResource.setBackgroundResource(R.color.orange);
		}
		//存储状态为2，红色背景
		if ("2".equals(weatherModel.getStore())) {
			holder.txtCarResource.setText("紧缺");
			holder.txtCarResource.setBackgroundResource(R.color.dark_red);
		}
		//存储状态为0，设置文字并恢复默认背景
		if ("0".equals(weatherModel.getStore())) {
			holder.txtCarResource.setText("丰富");
			// The saved drawable is used, not a resource, so the cell returns to exactly what the
			// layout defined.
			holder.txtCarResource.setBackgroundDrawable(holder.carResourceBg);
		}
		holder.txtCoalName.setText(weatherModel.getMine());
		// Units are appended as text: a flow of 30 shows "30辆/时" and a queue of 8 shows "8辆".
		holder.txtTrafficFlow.setText(weatherModel.getTrafficFlow() + "辆/时");
		holder.txtCarNum.setText(weatherModel.getQueue() + "辆");
		//格式化时间
		String date = weatherModel.getDateline();
		// The full timestamp pattern must match the dateline exactly; the two output patterns
		// split it into an MM/dd date cell and an HH:mm time cell.
		String pathOne = "yyyy-MM-dd HH:mm:ss";
		String pathDate = "MM/dd";
		String pathHour = "HH:mm";
		// The formatters are new locals on each bind, so no SimpleDateFormat instance is shared
		// between calls.
		SimpleDateFormat sdf = new SimpleDateFormat(pathOne);
		SimpleDateFormat sdfDate = new SimpleDateFormat(pathDate);
		SimpleDateFormat sdfHour = new SimpleDateFormat(pathHour);
		Date d = null;
		try {
			// A dateline that does not fit yyyy-MM-dd HH:mm:ss throws ParseException, which is
			// caught, leaving d null.
			d = sdf.parse(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// On a parse failure both cells are cleared so a recycled row does not keep the previous
		// row's time.
		if (d != null) {
			holder.txtTimeDate.setText(sdfDate.format(d));
			holder.txtTimeHour.setText(sdfHour.format(d));
		} else {
			holder.txtTimeDate.setText("");
			holder.txtTimeHour.setText("");
		}
		return convertView;
	}

	/**
	 * Holds the row views plus the two original backgrounds captured at inflation.
	 */
	class ViewHolder {
		TextView txtCoalName;
		TextView txtTrafficFlow;
		TextView txtCarResource; //车源
		TextView txtCarNum; //排车数
		
		TextView txtTimeDate; //时间（日期）
		TextView txtTimeHour; //时间（小时）
		
		LinearLayout llytColliery;

		/**
		 * Captured from the layout before any recoloring; getView restores these for normal
		 * states.
		 */
		Drawable trafficFlowBg;
		Drawable carResourceBg;
	}
}
