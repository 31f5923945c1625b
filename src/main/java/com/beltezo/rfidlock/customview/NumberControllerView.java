/*
 * A compound widget with minus and plus buttons around a number text. A click parses the current
 * text, steps it by one and writes it back. If the new value passes a bound read from XML
 * attributes, the text stays as it is and the limit listener, if any, is told.
 */
package com.beltezo.rfidlock.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beltezo.rfidlock.R;

public class NumberControllerView extends LinearLayout implements View.OnClickListener {

	private ImageView minusButton;
	private ImageView plusButton;

	private TextView numberText;

	private int maxValue;
	private int minValue;

	private OnNumberLimitListener listener;

	public NumberControllerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.number_controller_view, this);
		minusButton = findViewById(R.id.iv_minus);
		plusButton = findViewById(R.id.iv_plus);
		numberText = findViewById(R.id.tv_number);
		minusButton.setOnClickListener(this);
		plusButton.setOnClickListener(this);
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.NumberControllerView);
		// An unset bound defaults to the int extreme, which the click handler treats as no limit.
		maxValue = typedArray.getInteger(0, Integer.MAX_VALUE);
		minValue = typedArray.getInteger(1, Integer.MIN_VALUE);
		typedArray.recycle();
	}

	public int getNumber() {
		return Integer.parseInt(numberText.getText().toString());
	}

	@Override
	public void onClick(View v) {
		// The text must parse as an integer, or parseInt throws.
		int number = Integer.parseInt(numberText.getText().toString());
		switch (v.getId()) {
			case R.id.iv_minus:
				number--;
				// With minValue 0 and text 0, number becomes -1, the bound check fails and the
				// displayed 0 is kept.
				if (minValue != Integer.MIN_VALUE && number < minValue) {
					if(listener == null){
						return;
					}
					listener.onNumberLimit();
					return;
				}
				break;
			case R.id.iv_plus:
				number++;
				// Reaching exactly maxValue is allowed; only going past it is refused.
				if (maxValue != Integer.MAX_VALUE && number > maxValue) {
					if(listener == null){
						return;
					}
					listener.onNumberLimit();
					return;
				}
				break;
			default:
				return;
		}
		numberText.setText(String.valueOf(number));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	public void setOnNumberLimitListener(OnNumberLimitListener listener){
		// Only the first listener is kept; later calls are ignored while one is set.
		if(this.listener == null){
			this.listener = listener;
		}
	}

	interface OnNumberLimitListener{
		void onNumberLimit();
	}
}
