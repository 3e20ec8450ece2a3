/*
 * Reports a fixed color through getSolidColor, which the View system uses when drawing this scroll
 * view's fading edges; the color comes from a default, the scrollEdgeColor attribute or either
 * setter.
 */
package com.sk.businesscardmaker.widgets;

import com.sk.businesscardmaker.R;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

import androidx.annotation.ColorInt;


public class ColoredHorizontalScrollView extends HorizontalScrollView {

	/**
	 * Used by the one-argument constructor, and kept by the XML constructors when the attribute is
	 * absent because getColor falls back to the current value.
	 */
	public int solidColor = Color.parseColor("#292832");

	public ColoredHorizontalScrollView(Context context) {
		super(context);
	}

	public ColoredHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ColoredHorizontalScrollView);
			solidColor = a.getColor(
					R.styleable.ColoredHorizontalScrollView_scrollEdgeColor,
					solidColor);
			a.recycle();
		}
	}

	public ColoredHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ColoredHorizontalScrollView);
			solidColor = a.getColor(
					R.styleable.ColoredHorizontalScrollView_scrollEdgeColor,
					solidColor);
			a.recycle();
		}
	}

	@Override
	@ColorInt
	public int getSolidColor() {
		return solidColor;
	}

	public void setSolidColor(@ColorInt int solidColor) {
		this.solidColor = solidColor;
		invalidate();
	}

	/**
	 * Accepts any string Color.parseColor understands; for a string it rejects, the exception is
	 * printed, the old color stays and no redraw is requested.
	 */
	public void setSolidColor(String colorString) {
		try {
			this.solidColor = Color.parseColor(colorString);
			invalidate();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
	}

}
