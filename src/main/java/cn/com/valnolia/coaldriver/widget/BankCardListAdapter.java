/*
 * Shows a read-only list of bank cards, drawing each row with the holder's name, the bank name and
 * the last four digits of the card number on alternating pink and green backgrounds. It binds the
 * same fields as BankCardAdapter but uses its own row layout and attaches no listeners.
 */
package cn.com.valnolia.coaldriver.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.valnolia.coaldriver.R;
import cn.com.valnolia.coaldriver.model.BankCardModel;

import com.ab.util.AbViewUtil;

import java.util.List;

public class BankCardListAdapter extends BaseAdapter {

    /**
     * Held by reference, so changes the caller makes to this list appear once notifyDataSetChanged
     * is called.
     */
    private List<BankCardModel> listItems;
    private Context context;
    private LayoutInflater inflater;

    public BankCardListAdapter(Context context, List<BankCardModel> listItems) {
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
     * Child views are inflated and cached only for a new row; recycled rows reuse the ViewHolder
     * from their tag, and every field is overwritten below.
     */
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder v = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_bank_card_alist, null);
            v = new ViewHolder();
            v.name = (TextView) convertView.findViewById(R.id.item_bankcard_cash_alist_name);
            v.bankName = (TextView) convertView.findViewById(R.id.item_bankcard_cash_alist_bank_name);
            v.cardId = (TextView) convertView.findViewById(R.id.item_bankcard_cash_alist_card_id);
            v.background = (RelativeLayout) convertView.findViewById(R.id.item_bankcard_cash_alist_rylt_background);
            AbViewUtil.scaleContentView((LinearLayout) convertView.findViewById(R.id.item_bankcard_cash_alist_root));
            convertView.setTag(v);
        } else {
            v = (ViewHolder) convertView.getTag();
        }
        /***********************给控件赋值*************************/
        final BankCardModel bankCardModel = listItems.get(position);
        // Even positions get pink and odd positions get green; setting both cases stops a recycled
        // row from keeping its previous colour.
        if (position % 2 == 0) {
            v.background.setBackgroundResource(R.drawable.bank_card_list_back_pink);
        } else {
            v.background.setBackgroundResource(R.drawable.bank_card_list_back_green);
        }

        v.name.setText(bankCardModel.getName());
        v.bankName.setText(bankCardModel.getBankName());
        final String bankCarNum = bankCardModel.getCardNo();
        // For the 16-character number 6222020200112233 the start index is 12, showing 2233; a
        // number under four characters, or a null one, makes this line throw.
        v.cardId.setText(bankCarNum.substring(bankCarNum.length() - 4));
        return convertView;
    }

    /**
     * View Holder
     */
    class ViewHolder {
        TextView name;
        TextView bankName;
        TextView cardId;
        RelativeLayout background;

    }

}
