/*
 * A horizontal layout whose single child is an EditText, built in code. The EditText takes at most
 * six digits and shows them as password dots. getPassWord reads what was typed, and clearPassword
 * empties the field.
 */
package cn.com.valnolia.coaldriver.widget.gridpasswordview;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * 密码输入框：6位数字，输入内容以圆点显示。输入框是本控件的唯一子控件。
 */
public class GridPasswordView extends LinearLayout {

	/** 密码位数 */
	private static final int PASSWORD_LENGTH = 6;

	private EditText inputView;

	public GridPasswordView(Context context, AttributeSet attrs) {
		super(context, attrs);
		inputView = new EditText(context);
		// The number class with the password variation gives a digit keyboard and hides each digit
		// once typed.
		inputView.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
		// The filter drops any input beyond six characters, including pasted text.
		inputView.setFilters(new InputFilter[] {new InputFilter.LengthFilter(PASSWORD_LENGTH)});
		inputView.setGravity(Gravity.CENTER);
		// Letter spacing is in ems; a value of 1 spreads the centered digits one em apart. This
		// call needs API 21 or later.
		inputView.setLetterSpacing(1f);
		inputView.setSingleLine(true);
		addView(inputView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	/**
	 * 输入的密码，没有输入时为""
	 */
	public String getPassWord() {
		// Returns the current text, from zero to six digits.
		return inputView.getText().toString();
	}

	public void clearPassword() {
		inputView.setText("");
	}
}
