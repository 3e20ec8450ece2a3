/*
 * Limits how tall this ScrollView can measure by rewriting the incoming height MeasureSpec against
 * maxHeight before ScrollView measures; a maxHeight of zero or less leaves the spec untouched.
 */
package com.sk.businesscardmaker.widgets;

import com.sk.businesscardmaker.R;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ScrollView;


public class AdaptableScrollView extends ScrollView {
	/**
	 * Cap in pixels. The one-argument constructor leaves it at 0, meaning no cap; the XML
	 * constructors read the maxHeight attribute and fall back to 100 px.
	 */
	public int maxHeight = 0;

	public AdaptableScrollView(Context context) {
		super(context);
	}

	public AdaptableScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AdaptableScrollView);
		maxHeight = a.getDimensionPixelSize(R.styleable.AdaptableScrollView_maxHeight, 100);
		a.recycle();
	}

	public AdaptableScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AdaptableScrollView);
		maxHeight = a.getDimensionPixelSize(R.styleable.AdaptableScrollView_maxHeight, 100);
		a.recycle();
	}

	public int getMaxHeight() {
		return maxHeight;
	}

	@Override
	public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (maxHeight > 0) {
			int hSize = MeasureSpec.getSize(heightMeasureSpec);
			int hMode = MeasureSpec.getMode(heightMeasureSpec);

			// Each mode keeps its kind but is bounded: with a cap of 300, AT_MOST 800 becomes
			// AT_MOST 300, UNSPECIFIED becomes AT_MOST 300 and EXACTLY 800 becomes EXACTLY 300;
			// sizes already below the cap are kept.
			switch (hMode) {
			case MeasureSpec.AT_MOST:
				heightMeasureSpec = MeasureSpec.makeMeasureSpec(Math.min(hSize, maxHeight), MeasureSpec.AT_MOST);
				break;
			case MeasureSpec.UNSPECIFIED:
				heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST);
				break;
			case MeasureSpec.EXACTLY:
				heightMeasureSpec = MeasureSpec.makeMeasureSpec(Math.min(hSize, maxHeight), MeasureSpec.EXACTLY);
				break;
			}
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	public void setMaxHeight(int maxHeight) {
		this.maxHeight = maxHeight;
		// A new layout pass is needed for the changed cap to reach onMeasure.
		requestLayout();
	}
}
