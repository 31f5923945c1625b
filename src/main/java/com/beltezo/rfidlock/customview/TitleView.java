/*
 * A title bar inflated from a layout with a title, a back button, a right image and left and right
 * text views. The constructor reads XML attributes by index for the title text and size, whether
 * the back button and right image show, the right image resource and both side texts. Setters let
 * code change texts, icons, visibility and click handlers afterward. By default the back button
 * finishes the hosting activity.
 */
package com.beltezo.rfidlock.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.app.AppCompatActivity;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beltezo.rfidlock.R;

public class TitleView extends RelativeLayout {

	private TextView titleView;
	private ImageView backButton;
	private ImageView rightImage;
	private TextView leftTextView;
	private TextView rightTextView;

	public TitleView(final Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.customview_titleview,
				this);
		titleView = findViewById(R.id.tv_title);
		backButton = findViewById(R.id.iv_back);
		rightImage = findViewById(R.id.iv_right_img);
		leftTextView = findViewById(R.id.tv_left_text_view);
		rightTextView = findViewById(R.id.tv_right_text_view);

		// Assumes the hosting context is an activity of type AppCompatActivity; any other context throws
		// ClassCastException on tap.
		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				((AppCompatActivity) context).finish();
			}
		});
		TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.TitleView);
		titleView.setText(array.getString(6));
		// Dimensions come back in pixels, so they are applied with COMPLEX_UNIT_PX; the 20 default
		// here is replaced below when no size is set.
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, array.getDimension(5, 20));
		// Visibility is only raised to VISIBLE here, so the layout's own initial visibility holds
		// when the flag is false.
		if (array.getBoolean(0, false)) {
			backButton.setVisibility(VISIBLE);
		}

		if (array.getBoolean(1, false)) {
			rightImage.setVisibility(VISIBLE);
			// Falls back to the error image when no resource is given.
			rightImage.setImageResource(array.getResourceId(3,
					R.mipmap.ic_error));
		}
		leftTextView.setText(array.getString(2));
		rightTextView.setText(array.getString(4));
		// Size 20 applies only when the layout sets no title size.
		if (!array.hasValue(5)) {
			titleView.setTextSize(20f);
		}
		array.recycle();
	}

	public String getTitleText() {
		return titleView.getText().toString();
	}

	public void setBackButtonIcon(int resId) {
		backButton.setImageResource(resId);
	}

	public void setBackButtonOnClickListener(OnClickListener listener) {
		// Replaces the default listener that finishes the activity.
		backButton.setOnClickListener(listener);
	}

	public void setIsBackButtonActive(boolean isBackButtonActive) {
		// GONE rather than INVISIBLE, so the button gives up its space in the layout.
		backButton.setVisibility(isBackButtonActive ? VISIBLE : GONE);
	}

	public void setLeftText(int resId) {
		leftTextView.setText(resId);
	}

	public void setLeftText(String text) {
		leftTextView.setText(text);
	}

	public void setLeftTextViewOnClickListener(OnClickListener listener) {
		leftTextView.setOnClickListener(listener);
	}

	public void setRightImageOnClickListener(OnClickListener listener) {
		rightImage.setOnClickListener(listener);
	}

	public void setRightText(int resId) {
		rightTextView.setText(resId);
	}

	public void setRightText(String text) {
		rightTextView.setText(text);
	}

	public void setRightTextViewOnClickListener(OnClickListener listener) {
		rightTextView.setOnClickListener(listener);
	}

	public void setTitleSize(float size) {
		// Uses the default unit, scaled pixels, unlike the pixel size read from attributes.
		titleView.setTextSize(size);
	}

	public void setTitleText(String text) {
		titleView.setText(text);
	}
}
