/*
 * Shows the user's bound bank cards and lets them unbind one by long-pressing its row. getView
 * fills each row with the holder's name, the bank name and the last four digits of the card
 * number, colours rows alternately, and attaches a long-press listener that opens a password
 * dialog. Confirming posts a delete request. On success a load dialog is shown whose load callback
 * calls getBankCard, which refetches the cards, replaces the contents of the shared list in place,
 * redraws the rows and closes that load dialog. getBankCard relies on the HTTP helper and load
 * dialog that getView and the delete callback store in fields, so it must run after them.
 */
package cn.com.valnolia.coaldriver.widget;

import android.app.AlertDialog;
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
import cn.com.valnolia.coaldriver.model.BankCardModel;
import cn.com.valnolia.coaldriver.model.ResultModelForObject;
import cn.com.valnolia.coaldriver.utils.AgentUtils;
import cn.com.valnolia.coaldriver.utils.DialogUtils;
import cn.com.valnolia.coaldriver.widget.gridpasswordview.GridPasswordView;

import com.ab.fragment.AbDialogFragment;
import com.ab.fragment.AbLoadDialogFragment;
import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbDialogUtil;
import com.ab.util.AbStrUtil;
import com.ab.util.AbToastUtil;
import com.ab.util.AbViewUtil;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BankCardAdapter extends BaseAdapter {
    /**
     * One Gson instance parses the replies of both requests into ResultModelForObject.
     */
    private Gson gson = new Gson();
    /**
     * Assigned on every getView call rather than in the constructor, so it stays null until at
     * least one row has been drawn; getBankCard reads it.
     */
    private AbHttpUtil mAbHttpUtil = null;
    /**
     * Set only when an unbind succeeds; getBankCard's onFinish dismisses it, so getBankCard
     * expects this field to have been set first.
     */
    private AbLoadDialogFragment mDialogFragment = null;
    /**
     * The caller's list is kept by reference, so the clear and add calls in getBankCard also
     * change the list the caller passed in.
     */
    private List<BankCardModel> listItems;
    private Context context;
    private LayoutInflater inflater;

    public BankCardAdapter(Context context, List<BankCardModel> listItems) {
        this.context = context;
        this.listItems = listItems;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return listItems.size();
    }

    public Object getItem(int position) {
        return listItems.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Rows are recycled: a row is inflated and its child views cached in a ViewHolder tag only
     * when convertView is null, otherwise the cached holder is reused, so every field below must
     * be set on each call to overwrite the previous card's values.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {

        // Refreshes the shared HTTP helper each time a row is bound, which is what makes it
        // available to the unbind request and to getBankCard.
        mAbHttpUtil = AbHttpUtil.getInstance(context);
        ViewHolder v = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_bank_card_list, null);
            v = new ViewHolder();
            v.name = (TextView) convertView.findViewById(R.id.item_bankcard_cash_list_name);
            v.bankName = (TextView) convertView.findViewById(R.id.item_bankcard_cash_list_bank_name);
            v.cardId = (TextView) convertView.findViewById(R.id.item_bankcard_cash_list_card_id);
            v.background = (RelativeLayout) convertView.findViewById(R.id.item_bankcard_cash_list_rlyt_background);
            AbViewUtil.scaleContentView((LinearLayout) convertView.findViewById(R.id.item_bankcard_cash_list_root));
            convertView.setTag(v);
        } else {
            v = (ViewHolder) convertView.getTag();
        }
        /***********************给控件赋值*************************/
        final BankCardModel bankCardModel = listItems.get(position);
        // Both branches set a background so a recycled row never keeps the other colour: position
        // 0 gets pink, 1 green, 2 pink, and so on.
        if (position % 2 == 0) {
            v.background.setBackgroundResource(R.drawable.bank_card_list_back_pink);
        } else {
            v.background.setBackgroundResource(R.drawable.bank_card_list_back_green);
        }

        v.name.setText(bankCardModel.getName());
        v.bankName.setText(bankCardModel.getBankName());
        final String bankCarNum = bankCardModel.getCardNo();
        // Shows only the last four characters: for card number 6222020200112233 the start index is
        // 16 - 4 = 12, giving 2233. A number shorter than four characters gives a negative index
        // and substring throws, and a null number throws as well.
        v.cardId.setText(bankCarNum.substring(bankCarNum.length() - 4));
        //长按事件
        convertView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                View pwdView = LayoutInflater.from(context).inflate(R.layout.item_bank_pwd, null);
                AbViewUtil.scaleContentView((LinearLayout) pwdView.findViewById(R.id.bank_pwd_root));

                final TextView txtMoney = (TextView) pwdView.findViewById(R.id.bank_pwd_txt_money);
                LinearLayout llytMoney = (LinearLayout) pwdView.findViewById(R.id.bank_pwd_llyt_money);

                final GridPasswordView grdPassWord = (GridPasswordView) pwdView.findViewById(R.id.bank_pwd_edt_withdraw_pwd);
                Button btnCommit = (Button) pwdView.findViewById(R.id.bank_pwd_btn_commit);
                Button btnNo = (Button) pwdView.findViewById(R.id.bank_pwd_btn_no);
                final AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.dialog);

                // The money row of the password layout is made visible and reused to hold the
                // unbind confirmation question.
                llytMoney.setVisibility(View.VISIBLE);
                txtMoney.setVisibility(View.VISIBLE);
                txtMoney.setText("是否解除银行卡的绑定");

                // The dialog is created and shown before the buttons get their listeners; both
                // listeners capture it so they can dismiss it.
                final AlertDialog ad = builder.create();
                ad.setView(pwdView, 0, 0, 0, 0);
                ad.show();
                btnCommit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // An empty password only shows a toast and leaves the dialog open for
                        // another try; no request is sent.
                        if (AbStrUtil.isEmpty(grdPassWord.getPassWord())) {
                            AbToastUtil.showToast(context, "请输入提现密码");
                        } else {
                            AbRequestParams params = new AbRequestParams();
                            // The top-level params name the server function, version and user
                            // type, while the user id, card id and entered password are nested in
                            // the dat map.
                            params.put("fun", "users.delBankCard");
                            params.put("ver", "2_4");
                            params.put("user_type", "2");
                            Map<String, String> map = new HashMap<String, String>();
                            map.put("user_id", AgentUtils.getUserId(context));
                            map.put("card_id", bankCardModel.getCardId());
                            map.put("withdraw_pwd", grdPassWord.getPassWord());
                            params.put("dat", map);

                            mAbHttpUtil.post(AgentUtils.getServerUrl(context), params, new AbStringHttpResponseListener() {
                                @Override
                                public void onStart() {

                                }

                                /** 请求结束 */
                                @Override
                                public void onFinish() {
                                }

                                @Override
                                public void onSuccess(int statusCode, String response) {
                                    // A null result means parsing failed, ret equal to 1 means the
                                    // card was removed, and any other ret shows the server's
                                    // message.
                                    ResultModelForObject result = AgentUtils.fromJson(gson, response, ResultModelForObject.class);
                                    if (result != null) {
                                        if (1 == result.getRet()) {
                                            AbToastUtil.showToast(context, "解除绑定成功");
                                            //弹出加载对话框
                                            mDialogFragment = AbDialogUtil.showLoadDialog(context, R.drawable.ic_load, "查询中,请等一小会");
                                            mDialogFragment.setAbDialogOnLoadListener(new AbDialogFragment.AbDialogOnLoadListener() {
                                                @Override
                                                public void onLoad() {
                                                    //执行加载操作
                                                    getBankCard();
                                                }
                                            });
                                        } else {
                                            AbToastUtil.showToast(context, result.getMsg());
                                        }
                                    } else {
                                        AbToastUtil.showToast(context, "数据解析失败");
                                    }
                                }

                                @Override
                                public void onFailure(int statusCode, String content, Throwable error) {
                                    // Only status 600 produces a toast; any other failure code
                                    // ends without feedback to the user.
                                    if (statusCode == 600) {
                                        PublicToast.showToast(context, "请检查您的网络连接是否可用", 1);
                                    }
                                }
                            });
                            // Dismissed right after the asynchronous post is issued, without
                            // waiting for its reply.
                            ad.dismiss();
                        }
                    }
                });
                btnNo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ad.dismiss();
                    }
                });

                DialogUtils.dismissDialog();
                // Returning false tells Android the long press was not consumed.
                return false;
            }
        });
        return convertView;
    }

    //获取银行卡信息
    public void getBankCard() {
        //获取网络数据
        AbRequestParams params = new AbRequestParams();
        // Fetches the same user's cards with the same version and user type, asking for a single
        // page that starts at row 0 with a page size of 500; no further pages are requested.
        params.put("fun", "users.getBankCardList");
        params.put("ver", "2_4");
        params.put("user_type", "2");
        Map<String, String> map = new HashMap<String, String>();
        map.put("user_id", AgentUtils.getUserId(context));
        //分页用的
        map.put("start_row", "0");
        map.put("rows_per_page", "500");
        params.put("dat", map);

        mAbHttpUtil.post(AgentUtils.getServerUrl(context), params, new AbStringHttpResponseListener() {
            @Override
            public void onStart() {
            }

            /** 请求结束 */
            @Override
            public void onFinish() {
                // Closes the load dialog that the unbind success handler opened and stored in
                // mDialogFragment.
                mDialogFragment.dismiss();
            }

            @Override
            public void onSuccess(int statusCode, String response) {
                ResultModelForObject result = AgentUtils.fromJson(gson, response, ResultModelForObject.class);
                if (result != null) {
                    if (1 == result.getRet()) {
                        // The list is cleared only when ret is 1, so a failed or unparsable reply
                        // leaves the shown cards unchanged. It is then rebuilt with one
                        // BankCardModel per entry in dat, and notifyDataSetChanged redraws the
                        // rows.
                        listItems.clear();
                        for (Map<String, Object> map : result.getDat()) {
                            BankCardModel bankModel = new BankCardModel();
                            // Every value passes through AgentUtils.objectToString. The province,
                            // city and department fields are stored even though getView never
                            // displays them.
                            bankModel.setCardId(AgentUtils.objectToString(map.get("card_id")));
                            bankModel.setBankName(AgentUtils.objectToString(map.get("bank_name")));
                            bankModel.setName(AgentUtils.objectToString(map.get("name")));
                            bankModel.setCardNo(AgentUtils.objectToString(map.get("card_no")));
                            bankModel.setToProName(AgentUtils.objectToString(map.get("to_pro_name")));
                            bankModel.setToCityName(AgentUtils.objectToString(map.get("to_city_name")));
                            bankModel.setToAccDept(AgentUtils.objectToString(map.get("to_acc_dept")));
                            listItems.add(bankModel);
                        }
                        notifyDataSetChanged();
                    } else {
                        AbToastUtil.showToast(context, result.getMsg());
                    }
                } else {
                    AbToastUtil.showToast(context, "数据解析失败");
                }
            }

            @Override
            public void onFailure(int statusCode, String content, Throwable error) {
                if (statusCode == 600) {
                    PublicToast.showToast(context, "请检查您的网络连接是否可用", 1);
                }
            }
        });
    }


    /**
     * View Holder
     */
    class ViewHolder {
        /**
         * Cached child views of one row, stored as the row's tag so that findViewById runs only
         * when a row is first inflated.
         */
        TextView name;
        TextView bankName;
        TextView cardId;
        RelativeLayout background;

    }

}
