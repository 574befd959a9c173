/*
 * A horizontal counter built in code: a minus button, a numeric text field of at most four
 * characters, and a plus button. The text field is the single source of the value. The buttons
 * only write new text, and the TextWatcher parses it back into num and reports it to the listener.
 * Typed input and button presses therefore reach the listener the same way. The minus button does
 * nothing at zero, so the buttons never take the value below 0.
 */
package com.example.consignee.bean;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.example.consignee.R;

/**
 * 加减数字控件：减号、数字、加号，从0开始，不小于0
 */
public class AddAndSubView extends LinearLayout {
	/**
	 * Last value parsed from the text field; it starts at 0 and changes only in afterTextChanged.
	 */
	private int num;
	private EditText editText;
	private OnNumChangeListener onNumChangeListener;

	public interface OnNumChangeListener {
		void onNumChange(View view, int num);
	}

	public AddAndSubView(Context context) {
		super(context);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		ImageButton subButton = new ImageButton(context);
		subButton.setImageResource(R.drawable.send_icon_minus);
		subButton.setContentDescription("减");
		ImageButton addButton = new ImageButton(context);
		addButton.setImageResource(R.drawable.send_icon_plus);
		addButton.setContentDescription("加");
		editText = new EditText(context);
		editText.setInputType(InputType.TYPE_CLASS_NUMBER);
		editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(4) });
		editText.setGravity(Gravity.CENTER);
		// Set before the watcher is attached, so no change is reported for the initial 0.
		editText.setText("0");
		addView(subButton);
		addView(editText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		addView(addButton);
		subButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (num > 0) {
					editText.setText(String.valueOf(num - 1));
				}
			}
		});
		addButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				editText.setText(String.valueOf(num + 1));
			}
		});
		// 按钮和手动输入的变化都从这里通知
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// An empty field counts as 0, so clearing the text reports 0 and "12" reports 12.
				num = s.length() == 0 ? 0 : Integer.parseInt(s.toString());
				if (onNumChangeListener != null) {
					onNumChangeListener.onNumChange(AddAndSubView.this, num);
				}
			}
		});
	}

	public void setOnNumChangeListener(OnNumChangeListener onNumChangeListener) {
		this.onNumChangeListener = onNumChangeListener;
	}
}
