/*
 * Shows traffic reports as list rows with area, road, section and a coloured status label. getView
 * reuses rows through a ViewHolder, stripes the rows by position parity, and maps the state code
 * to a label and background colour. The list is held by reference, and a null list shows no rows.
 */
package cn.com.valnolia.coaldriver.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.valnolia.coaldriver.R;
import cn.com.valnolia.coaldriver.model.WeatherCollieryTrafficModel;

import com.ab.util.AbViewUtil;

import java.util.List;

public class TrafficAdapter extends BaseAdapter {

    private Context mContext;// 上下文
    private List<WeatherCollieryTrafficModel> mList; // 绑定list

    public TrafficAdapter(Context context,
                          List<WeatherCollieryTrafficModel> list) {
        mContext = context;
        this.mList = list;
    }

    @Override
    public int getCount() {
        if (mList == null) {
            return 0;
        }
        return mList.size();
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
        ViewHolder v;
        if (convertView == null) {
            // With a null parent, the root's XML layout params are not applied.
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.item_traffic_list, null);
            v = new ViewHolder();
            v.txtRegion = (TextView) convertView
                    .findViewById(R.id.traffic_list_txt_region);
            v.txtRoadName = (TextView) convertView
                    .findViewById(R.id.traffic_list_txt_road_name);
            v.txtRoadSection = (TextView) convertView
                    .findViewById(R.id.traffic_list_txt_road_section);
            v.txtSituation = (TextView) convertView
                    .findViewById(R.id.traffic_list_txt_situation);
            v.llytTraffic = (LinearLayout) convertView
                    .findViewById(R.id.traffic_list_llyt_traffic);
            LinearLayout linearLayout = (LinearLayout) convertView.findViewById(R.id.traffic_list_root);
            // Scaled once on first inflation; recycled rows keep their sizes.
            AbViewUtil.scaleContentView(linearLayout);
            convertView.setTag(v);
        } else {
            v = (ViewHolder) convertView.getTag();
        }
        WeatherCollieryTrafficModel weatherModel = mList.get(position);
        // Set on every bind so a recycled row takes the stripe of its new position. Position 3
        // gives 3 % 2 = 1 and the leftBtnClick colour, while position 4 gets the dark grey
        // drawable.
        if (position % 2 == 0) {
            v.llytTraffic.setBackgroundResource(R.drawable.list_dark_grey_background);
        } else {
            v.llytTraffic.setBackgroundResource(R.color.leftBtnClick);
        }
        // state 0、畅通，1、缓行，2、拥挤
        if ("0".equals(weatherModel.getState())) {
            v.txtSituation.setText("畅通");
            v.txtSituation.setBackgroundResource(R.color.rownum);
        }
        if ("1".equals(weatherModel.getState())) {
            v.txtSituation.setText("缓行");
            v.txtSituation.setBackgroundResource(R.color.orange);
        }
        if ("2".equals(weatherModel.getState())) {
            v.txtSituation.setText("拥挤");
            v.txtSituation.setBackgroundResource(R.color.dark_red);
        }
        // The three text fields are always overwritten, unlike the status label above.
        v.txtRegion.setText(weatherModel.getArea());
        v.txtRoadName.setText(weatherModel.getRoad());
        v.txtRoadSection.setText(weatherModel.getSection());
        return convertView;
    }


    class ViewHolder {
        TextView txtRegion;
        TextView txtRoadName;
        TextView txtRoadSection;
        TextView txtSituation;
        LinearLayout llytTraffic;

    }

}
