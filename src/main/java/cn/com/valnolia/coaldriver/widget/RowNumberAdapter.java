/*
 * Shows a driver's queue-number entry as a single list row, and can ask the server for the user's
 * current queue numbers. getView binds the first model of the shared list and styles the row by
 * its bay type. It also obtains the HTTP helper that buyNum later posts with, so buyNum expects
 * getView to have run at least once. buyNum's response decides which of the two caller views is
 * visible. An empty response also removes the entry from the list and refreshes the adapter; the
 * list is the caller's own object, so the caller sees that removal too.
 */
package cn.com.valnolia.coaldriver.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.valnolia.coaldriver.R;
import cn.com.valnolia.coaldriver.model.MyBuyNumModel;
import cn.com.valnolia.coaldriver.model.ResultModelForString;
import cn.com.valnolia.coaldriver.utils.AgentUtils;

import com.ab.fragment.AbLoadDialogFragment;
import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbToastUtil;
import com.ab.util.AbViewUtil;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 排号list 数据
 */
public class RowNumberAdapter extends BaseAdapter {

    private Context mContext;// 上下文
    private List mData; // 绑定list
    /**
     * Both views come from the caller and are only toggled by buyNum, never inflated or added
     * here.
     */
    private View vv, ss;//排号界面
    /**
     * Stays null until the first getView call assigns it; buyNum posts through it.
     */
    private AbHttpUtil mAbHttpUtil = null; // 网络
    private Gson gson = new Gson();
    private LayoutInflater mInflater; // 流
    private AbLoadDialogFragment mDialogFragment = null;

    /**
     * The list is stored without copying, and the layout inflater is fetched once here and reused
     * for every row.
     */
    public RowNumberAdapter(Context context, List data, View vv, View ss) {
        mContext = context;
        this.mData = data;
        this.vv = vv;
        this.ss = ss;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * @return int 0-1 绑定list 为空时返回0
     */
    @Override
    public int getCount() {
        // At most one row is shown, and only the first element of the list is ever bound.
        return mData == null || mData.isEmpty() ? 0 : 1;
    }

    @Override
    public Object getItem(int position) {
        // Since getCount never exceeds 1, the only position a list view asks for is 0.
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * 绑定list view
     *
     * @param position    //索引
     * @param convertView // 数值
     * @param parent      // parent
     * @return view
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Fetched again on every bind; buyNum relies on this assignment having already happened.
        mAbHttpUtil = AbHttpUtil.getInstance(mContext);
        ViewHolder holder;
        if (convertView == null) {
            // With a null parent, the root's layout_* attributes from the XML are not applied.
            convertView = mInflater.inflate(R.layout.item_personal_row_number_list, null);
            holder = new ViewHolder();
            holder.txtNumber = (TextView) convertView
                    .findViewById(R.id.personal_row_number_txt_number);// 排号
            holder.txtCoalname = (TextView) convertView
                    .findViewById(R.id.personal_row_number_txt_coalname);// 矿名
            holder.txtCoaltime = (TextView) convertView
                    .findViewById(R.id.personal_row_number_txt_coaltime);// 排号时间
            holder.txtCoalnumber = (TextView) convertView
                    .findViewById(R.id.personal_row_number_txt_coalnumber);// 车牌号
            holder.btnCancellation = (Button) convertView
                    .findViewById(R.id.personal_row_number_btn_cancellation);// 取消
            holder.txtCoaltype = (TextView) convertView
                    .findViewById(R.id.personal_row_number_txt_coaltype);// 确认与否
            holder.llytA = (LinearLayout) convertView.findViewById(R.id.personal_row_number_llyt_a);// 添加背景
            holder.llytB = (RelativeLayout) convertView.findViewById(R.id.personal_row_number_llyt_b);// 添加背景
            LinearLayout linearLayout = (LinearLayout) convertView.findViewById(R.id.personal_list_item_root);
            // Scaling runs only when a row is first inflated; a recycled view keeps its already
            // scaled sizes.
            AbViewUtil.scaleContentView(linearLayout);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Always index 0, whatever position is passed, matching getCount's limit of one row.
        MyBuyNumModel myBuyNumModel = (MyBuyNumModel) mData.get(0);
        holder.txtNumber.setText(myBuyNumModel.getNumber());
        holder.txtCoalname.setText(myBuyNumModel.getCollieryName());
        holder.txtCoaltime.setText(myBuyNumModel.getNumDate());
        holder.txtCoalnumber.setText(myBuyNumModel.getLicenseNumber());

        // The three checks are independent. A bay type other than "0", "1" or "2" (or null) sets
        // no style, so a recycled view keeps the colour, label and backgrounds it already had.
        if ("0".equals(myBuyNumModel.getBayType())) {
            holder.txtNumber.setTextColor(0xff31bff7);
            holder.txtCoaltype.setText("未确认");
            holder.llytA.setBackgroundResource(R.drawable.return_list_item_top_one);
            holder.llytB.setBackgroundResource(R.drawable.personal_row_number_one);
        }
        if ("1".equals(myBuyNumModel.getBayType())) {
            holder.txtNumber.setTextColor(0xff8cc63f);
            holder.txtCoaltype.setText("已确认");
            holder.llytA.setBackgroundResource(R.drawable.return_list_item_top);
            holder.llytB.setBackgroundResource(R.drawable.personal_row_number);
        }
        if ("2".equals(myBuyNumModel.getBayType())) {
            holder.txtNumber.setTextColor(0xffa3a3a3);
            holder.txtCoaltype.setText("已过期");
            holder.llytA.setBackgroundResource(R.drawable.return_list_item_top_two);
            holder.llytB.setBackgroundResource(R.drawable.personal_row_number_two);
        }
        return convertView;
    }

    /**
     * 获取 排号列表
     * 传值 user_type = 2 ;user_id
     * 返回值: ret msg dat
     */
    public void buyNum(final int position) {
        // fun and ver select the server operation. position is only used later, to remove the
        // entry when the response is empty.
        AbRequestParams params = new AbRequestParams();
        params.put("fun", "baynum.getMyBayNumber");
        params.put("ver", "2_4");

        // The dat map is nested into the request params, and user_type is fixed at 2.
        Map<String, String> map = new HashMap<String, String>();
        map.put("user_type", "2");//用户类型
        map.put("user_id", AgentUtils.getUserId(mContext));//用户ID
        params.put("dat", map);

        // The post completes asynchronously, and mAbHttpUtil must already have been set by
        // getView.
        mAbHttpUtil.post(AgentUtils.getServerUrl(mContext), params,
                new AbStringHttpResponseListener() {

                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(int statusCode, String content) {
                        // A null result means the content could not be parsed, which leads to the
                        // generic toast in the last branch.
                        ResultModelForString resultModelForString = AgentUtils.fromJson(gson, content,
                                ResultModelForString.class);
                        if (resultModelForString != null) {
                            // Only ret 1 is treated as success; any other value shows the server's
                            // msg text.
                            if (1 == resultModelForString.getRet()) {
                                // An empty result shows the first view, hides the second and drops
                                // the row; any other result does the reverse and keeps it.
                                if (resultModelForString.getDat().isEmpty()) {
                                    vv.setVisibility(View.VISIBLE);
                                    ss.setVisibility(View.GONE);
                                    // Removes by the position given to buyNum, normally 0 for this
                                    // one-row adapter; after notifyDataSetChanged an emptied list
                                    // makes getCount return 0.
                                    mData.remove(position);
                                    notifyDataSetChanged();
                                } else {
                                    ss.setVisibility(View.VISIBLE);
                                    vv.setVisibility(View.GONE);
                                }

                            } else {
                                AbToastUtil.showToast(mContext,
                                        resultModelForString.getMsg());
                            }
                        } else {
                            AbToastUtil.showToast(mContext, "数据解析失败");
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, String content,
                                          Throwable error) {
                        // 系统的问题
                        if (statusCode == 600) {
                            // Only status 600 produces a message; other failure codes show
                            // nothing.
                            PublicToast.showToast(mContext,
                                    "请检查您的网络连接是否可用", 1);
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Dismisses the load dialog only when one has been set.
                        if (mDialogFragment != null) {
                            mDialogFragment.dismiss();
                        }
                    }

                });
    }

    /**
     * 获取实例
     */
    class ViewHolder {
        TextView txtNumber; //排号
        TextView txtCoalname;// 矿的名称
        TextView txtCoaltime; // 排号时间
        TextView txtCoalnumber;// 车牌号
        Button btnCancellation;// 取消编号
        TextView txtCoaltype;// 未确认或已确认
        LinearLayout llytLine;// 分割线隐藏
        LinearLayout llytA;// item背景颜色
        RelativeLayout llytB;// item 背景样式
    }
}
