/*
 * Builds the arrow-drawing options menu and turns the finished arrow into an image sticker on the
 * editor canvas. populateControls gets the shared ArrowPanel from the callback and adds size,
 * head, fill and stroke controls whose listeners receive this fragment. It then either restores
 * the panel from a Bundle kept on the selected sticker or applies a default style. On done, the
 * panel state is saved, the panel is rendered to a bitmap, trimmed to its non-transparent bounds
 * and written as a PNG. That image becomes a new sticker or replaces the existing one inside an
 * editor transaction. populateControls must run first, because it sets arrowPanel; until then the
 * done and cancel actions do nothing.
 */
package com.sk.businesscardmaker.editor.fm;

import com.sk.businesscardmaker.R;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sk.businesscardmaker.editor.EditorActivity;
import com.sk.businesscardmaker.editor.stickerview.LogoEditorView;
import com.sk.businesscardmaker.editor.tabs.BaseOptionFragment;
import com.sk.businesscardmaker.view.ArrowPanel;
import com.sk.businesscardmaker.view.OptionLabel;
import com.sk.businesscardmaker.view.SegmentedSelector;
import com.sk.businesscardmaker.view.SliderUI;
import com.sk.businesscardmaker.view.UnifiedColorSelector;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import gradient.ArrowShape;
import gradient.ArrowShapeItem;
import gradient.DefaultArrowShape;
import gradient.Gradient;
import gradient.LineArrowShape;
import drawing.RestoreArrowTask;
import gradient.StrokeStyle;
import gradient.ViewUtils;
import listener.ArrowPanelListener;
import element.EditorElement;
import element.StickerElement;
import tasks.DelayedArrowAction;
import utils.ToastUtils;

public class ArrowOptionFragment extends BaseOptionFragment {
	private static final String TAG = "ArrowOptionFragment";

	/**
	 * Shared panel from the callback, assigned in populateControls and read by the listener
	 * classes through getArrowPanel.
	 */
	private ArrowPanel arrowPanel;

	private OptionLabel sizeLabel;
	private SliderUI sizeSlider;

	private OptionLabel beginSizeLabel;
	private SliderUI beginSizeSlider;

	private SegmentedSelector startHeadSelector;

	private OptionLabel endSizeLabel;
	private SliderUI endSizeSlider;

	private SegmentedSelector endHeadSelector;

	private OptionLabel fillOpacityLabel;
	private SliderUI fillOpacitySlider;

	private OptionLabel strokeWidthLabel;
	private SliderUI strokeWidthSlider;

	private OptionLabel strokeOpacityLabel;
	private SliderUI strokeOpacitySlider;

	@Override
	public void onCancelAction() {
		// Cancel only clears the selection flag; the sticker's image and saved state are left as
		// they were.
		if (arrowPanel != null && arrowPanel.arrowSticker != null) {
			arrowPanel.arrowSticker.selected = false;
		}
	}

	@Override
	public void onDoneAction() {
		if (callback != null && arrowPanel != null) {
			try {
				// Saved before rendering and stored on the sticker below, so reopening this menu
				// on the same sticker can restore the panel.
				Bundle savedArrowState = arrowPanel.saveState();

				Bitmap arrowBitmap = arrowPanel.renderToBitmap();
				Rect bound = getAutoCropBound(arrowBitmap);
				// The crop bound is in the 2x render, so it is halved back to panel (canvas) units.
				float centerX = bound.exactCenterX() / 2f;
				float centerY = bound.exactCenterY() / 2f;
				// Example: a bound 200 px wide in the render is 100 panel units wide, so halfWidth
				// is 200 / 4 = 50.
				float halfWidth = bound.width() / 4f;
				float halfHeight = bound.height() / 4f;

				// A fully transparent render gives -1 on every side (see getAutoCropBound), so the
				// centre values computed above are discarded and nothing is saved.
				if (bound.right == -1 || bound.left == -1 || bound.top == -1 || bound.bottom == -1) {
					ToastUtils.show(getContext(), R.string.error_save_image);
					return;
				}

				arrowBitmap = autoCropBitmap(arrowBitmap, bound);

				// The PNG is written before the transaction begins, so the sticker can be given
				// its path.
				String imageName = ViewUtils.createFileName("drawingArrow");
				File savedImage = ViewUtils.getOutputFile(getContext(), imageName);
				saveBitmapToFile(arrowBitmap, savedImage);

				beginTransaction("Arrow Shape");

				LogoEditorView view = callback.getEditorView();
				// Without an editor view the transaction is cancelled; the PNG already written
				// stays on disk.
				if (view == null) {
					cancelTransaction();
					return;
				}
				StickerElement sticker = arrowPanel.arrowSticker;
				// New arrow: the sticker is created from the cropped bitmap and placed at the
				// cropped area's centre and size in panel units.
				if (sticker == null) {
					sticker = view.addNewArrowSticker(arrowBitmap, savedImage.getPath());
					if (sticker != null) {
						EditorElement element = sticker.element;

						element.setCenterX(centerX);
						element.setCenterY(centerY);
						element.setHalfWidth(halfWidth);
						element.setHalfHeight(halfHeight);
						sticker.savedState = savedArrowState;
						sticker.placed = true;
					}
				} else {
					// Existing arrow: image and size are replaced. Position and rotation change
					// only when the arrow was dragged in the panel; then rotation resets to 0 and
					// the sticker is re-centred on the new bounds.
					sticker.setImage(savedImage.getPath(), true, halfWidth, halfHeight);

					EditorElement element = sticker.element;

					sticker.setBitmap(arrowBitmap, true);
					if (arrowPanel.arrowDragged) {
						element.setRotation(0);
						element.setCenterX(centerX);
						element.setCenterY(centerY);
					}

					sticker.savedState = savedArrowState;
					sticker.placed = true;
					sticker.selected = false;
				}
				commitTransaction();
				refreshLayers();
				view.invalidate();
			} catch (Exception e) {
				cancelTransaction();
				ToastUtils.show(getContext(), R.string.error_save_image);
			}
		}
	}

	@Override
	public void populateControls(LayoutInflater inflater, LinearLayout layout) {
		final Class[] shapeClasses = ArrowShape.ARROW_TYPES;

		// The panel is assigned inside the condition; without a callback or a panel no controls
		// are added at all.
		if (callback == null || (arrowPanel = callback.getArrowPanel()) == null) {
			return;
		}
		if (arrowPanel.arrowSticker != null) {
			// The sticker being edited is marked selected and the editor redrawn to show it;
			// onCancelAction and onDoneAction clear the flag again.
			arrowPanel.arrowSticker.selected = true;
		}

		if (callback != null && callback.getEditorView() != null) {
			callback.getEditorView().invalidate();
		}

		// Size adjust
		sizeLabel = new OptionLabel(getContext(), getString(R.string.action_size), true,
			ArrowPanel.defaultArrowSize, 3);

		// Range is 1 to 50 dp in pixels. The starting value is replaced later by the restored or
		// default size through setBarValue.
		sizeSlider = new SliderUI(getContext(), 1, dpToPixels(50), ArrowPanel.defaultArrowSize);
		// 0 tags this instance as the size slider; the fill opacity slider uses the same class
		// with 1.
		sizeSlider.setNotifyValueChange(new SizeSliderListener(this, 0));

		layout.addView(sizeLabel);
		layout.addView(sizeSlider);

		// Begin size adjust
		beginSizeLabel = new OptionLabel(getContext(), getString(R.string.begin_size), true, 200, 2);
		// The slider shows ten times the head multiplier, so 10..60 covers multipliers 1.0 to 6.0
		// and 20 means 2.0.
		beginSizeSlider = new SliderUI(getContext(), 10, 60, 20);
		beginSizeSlider.setNotifyValueChange(new BeginSizeListener(this));

		layout.addView(beginSizeLabel);
		layout.addView(beginSizeSlider);

		// Begin head adjust
		startHeadSelector = new SegmentedSelector(getContext());

		HorizontalScrollView scroll = new HorizontalScrollView(getContext());
		// Both selectors get the same list, one item per shape instance from ArrowPanel; index 0
		// is selected until the listeners are attached below.
		for (ArrowShape shape : ArrowPanel.getArrowInstances()) {
			startHeadSelector.segments.add(new ArrowShapeItem(startHeadSelector, shape));
		}
		startHeadSelector.requestLayout();

		startHeadSelector.setSelected(0);

		scroll.addView(startHeadSelector);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
			LinearLayout.LayoutParams.WRAP_CONTENT);

		// This params object is shared by both head selectors' scroll views, giving each a 10 dp
		// top and bottom margin, centred.
		params.bottomMargin = params.topMargin = (int) ViewUtils.dpToPx(10);
		params.gravity = Gravity.CENTER;

		layout.addView(scroll, params);

		// End size adjust
		endSizeLabel = new OptionLabel(getContext(), getString(R.string.end_size), true, 200, 2);

		endSizeSlider = new SliderUI(getContext(), 10, 60, 20);
		endSizeSlider.setNotifyValueChange(new EndSizeListener(this, 0));

		layout.addView(endSizeLabel);
		layout.addView(endSizeSlider);

		// End shape
		endHeadSelector = new SegmentedSelector(getContext());

		scroll = new HorizontalScrollView(getContext());
		for (ArrowShape shape : ArrowPanel.getArrowInstances()) {
			endHeadSelector.segments.add(new ArrowShapeItem(endHeadSelector, shape));
		}
		endHeadSelector.requestLayout();

		endHeadSelector.setSelected(0);

		scroll.addView(endHeadSelector);

		layout.addView(scroll, params);

		ArrowPanelListener listener = new ArrowPanelListener(this, 5);
		// Kept invisible while the state below is applied; onDestroyView later sets it GONE.
		arrowPanel.setVisibility(View.INVISIBLE);

		// apply old state
		if (arrowPanel.arrowSticker != null && arrowPanel.arrowSticker.savedState != null) {
			StickerElement element = arrowPanel.arrowSticker;
			Bundle state = element.savedState;

			View container = EditorActivity.helperClass.containerView;

			// The size falls back to 1 when the container is missing or not yet laid out, so the
			// size scaling and the restore task never get a zero dimension.
			int w = container == null ? 1 : Math.max(1, container.getWidth());
			int h = container == null ? 1 : Math.max(1, container.getHeight());

			// Multipliers are stored as whole percents: a missing key gives 200, which is 2.0, the
			// same as the default branch.
			arrowPanel.endMultiplier = state.getInt("KIo9", 200) / 100f;
			arrowPanel.beginMultiplier = state.getInt("eP5VGFx", 200) / 100f;
			// Arrow size is stored as a fraction of the container width; for example 0.05 on a
			// 1080 px wide container restores to 54 px.
			arrowPanel.arrowSize = Float.parseFloat(state.getString("Hhkf80")) * w;

			// Each stored index picks a class from ARROW_TYPES. An index out of range or a class
			// that cannot be instantiated falls back to DefaultArrowShape. The first index read
			// goes to the end head and the second to the start head.
			int startDetected = state.getInt("tZP1b", 0);
			ArrowShape head;

			try {
				head = (ArrowShape) shapeClasses[startDetected].newInstance();
			} catch (Exception e) {
				head = new DefaultArrowShape();
			}

			arrowPanel.endArrowHead = head;

			startDetected = state.getInt("OgjZ25L5", 0);

			try {
				head = (ArrowShape) shapeClasses[startDetected].newInstance();
			} catch (Exception e) {
				head = new DefaultArrowShape();
			}

			arrowPanel.startArrowHead = head;

			StrokeStyle style = arrowPanel.arrowStyle;

			Bundle bundle = state.getBundle("amVtWE");

			// When the style Bundle is absent, the panel keeps its current arrowStyle unchanged.
			if (bundle != null) {
				int capIndex = bundle.getInt("yMR4", 0);
				// Cap index 0 is ROUND, 1 is BUTT and any other value is SQUARE.
				style.cap = capIndex == 0 ? Paint.Cap.ROUND : capIndex == 1 ? Paint.Cap.BUTT : Paint.Cap.SQUARE;
				style.fillType = bundle.getInt("NyqG");
				style.fillColor = bundle.getInt("9vwh");
				style.fillGradient = new Gradient(bundle.getString("A67W"));
				style.strokeType = bundle.getInt("JrtC");
				style.strokeColor = bundle.getInt("UJ3K");
				style.strokeGradient = new Gradient(bundle.getString("5CVh"));
				style.strokeWidth = bundle.getInt("vtf8");
			}

			// Missing opacities default to 100 (percent).
			arrowPanel.strokeOpacity = state.getInt("W1Ma0Tw", 100);
			arrowPanel.fillOpacity = state.getInt("hXt84b", 100);

			ArrayList<String> array = state.getStringArrayList("7fQv5");

			// The stored point list and the container size go to RestoreArrowTask, which is queued
			// with post and so runs on the UI thread after this method returns.
			arrowPanel.post(new RestoreArrowTask(arrowPanel, w, h, array));
		} else {
			// Defaults: slider default size, both multipliers 2.0 (slider value 20), a line end
			// head and a default start head.
			arrowPanel.arrowSize = ArrowPanel.defaultArrowSize;
			arrowPanel.beginMultiplier = 2f;
			arrowPanel.endMultiplier = 2f;

			arrowPanel.endArrowHead = new LineArrowShape();
			arrowPanel.startArrowHead = new DefaultArrowShape();

			Gradient fillGradient = new Gradient();
			int color = Color.parseColor("#212121");
			Gradient strokeGradient = new Gradient();
			int strokeWidth = (int) ViewUtils.dpToPx(3);

			StrokeStyle style = new StrokeStyle();
			// Fill and stroke types are both 1, with a white fill and a #212121 stroke 3 dp wide
			// with round caps.
			style.fillType = 1;
			style.fillColor = Color.WHITE;
			style.fillGradient = fillGradient;
			style.strokeType = 1;
			style.strokeColor = color;
			style.strokeGradient = strokeGradient;
			style.strokeWidth = strokeWidth;
			style.cap = Paint.Cap.ROUND;
			arrowPanel.arrowStyle = style;

			arrowPanel.post(new DelayedArrowAction(arrowPanel, 14));
		}

		arrowPanel.arrowListener = listener;
		// Handing both heads to the listener keeps its shapes in step with the panel, whether they
		// were restored or defaulted.
		listener.setStartShape(arrowPanel.startArrowHead);
		listener.setEndShape(arrowPanel.endArrowHead);
		// the sliders show the panel's restored (or default) size and heads
		sizeSlider.setBarValue(Math.round(arrowPanel.arrowSize));
		// Multipliers are shown times ten, so 2.0 becomes 20, inside the slider's 10..60 range.
		beginSizeSlider.setBarValue(Math.round(arrowPanel.beginMultiplier * 10));
		endSizeSlider.setBarValue(Math.round(arrowPanel.endMultiplier * 10));

		// Cleared on every opening, so onDoneAction repositions an existing sticker only if the
		// arrow is dragged during this session.
		arrowPanel.arrowDragged = false;

		// The selectors show the panel's heads (set through the listener above).
		startHeadSelector.setListener(new StartHeadListener(this));

		endHeadSelector.setListener(new EndHeadListener(this));

		// fill options

		// Header
		addSectionTitle(layout, getString(R.string.fill_fill));

		// Option label
		fillOpacityLabel = new OptionLabel(getContext(), getString(R.string.controls_opacity), true,
			arrowPanel.fillOpacity, 2);

		// 0..100 percent, starting from the panel's restored or default fill opacity.
		fillOpacitySlider = new SliderUI(getContext(), 0, 100, arrowPanel.fillOpacity);
		fillOpacitySlider.setNotifyValueChange(new SizeSliderListener(this, 1));

		layout.addView(fillOpacityLabel);
		layout.addView(fillOpacitySlider);

		OptionLabel label = new OptionLabel(getContext(), getString(R.string.fill_color), false, 0, 3);
		layout.addView(label);

		// Both colour selectors start fixed, white for fill and grey for stroke, whatever style
		// was restored.
		UnifiedColorSelector selector = new UnifiedColorSelector(1,
			Color.WHITE, getContext(), new Gradient(), true);

		// BeginSizeListener also serves as the fill colour listener, and EndHeadListener as the
		// stroke colour listener below.
		selector.setOnColorChangeListener(new BeginSizeListener(this));

		layout.addView(selector);

		// Stroke Options

		// Header
		addSectionTitle(layout, getString(R.string.fill_stroke));

		// Stroke width
		strokeWidthLabel = new OptionLabel(getContext(), getString(R.string.option_label_stroke_width), true,
			arrowPanel.arrowStyle.strokeWidth, 3);

		// Range is 0 to 20 dp in pixels. EndSizeListener is tagged 1 here and 0 on the end size
		// slider.
		strokeWidthSlider = new SliderUI(getContext(), 0, this.dpToPixels(20), arrowPanel.arrowStyle.strokeWidth);
		strokeWidthSlider.setNotifyValueChange(new EndSizeListener(this, 1));

		layout.addView(strokeWidthLabel);
		layout.addView(strokeWidthSlider);

		// Option label
		strokeOpacityLabel = new OptionLabel(getContext(), getString(R.string.controls_opacity), true,
			arrowPanel.strokeOpacity, 2);

		strokeOpacitySlider = new SliderUI(getContext(), 0, 100, arrowPanel.strokeOpacity);
		// StartHeadListener also serves as the stroke opacity slider's listener.
		strokeOpacitySlider.setNotifyValueChange(new StartHeadListener(this));

		layout.addView(strokeOpacityLabel);
		layout.addView(strokeOpacitySlider);

		label = new OptionLabel(getContext(), getString(R.string.stroke_fill_color), false, 0, 3);
		layout.addView(label);

		selector = new UnifiedColorSelector(1, Color.GRAY, getContext(), new Gradient(), true);
		selector.setOnColorChangeListener(new EndHeadListener(this));

		layout.addView(selector);
	}

	/** The arrow overlay leaves the canvas with its menu. */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (arrowPanel != null) {
			arrowPanel.setVisibility(View.GONE);
		}
	}

	private void addSectionTitle(LinearLayout layout, String title) {
		TextView tv = new TextView(getContext());
		tv.setText(title);
		tv.setTextColor(Color.WHITE);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
		tv.setPadding(dpToPixels(8), dpToPixels(12), dpToPixels(8), dpToPixels(4));
		tv.setAllCaps(true);

		layout.addView(tv);
	}

	private static Bitmap autoCropBitmap(Bitmap source, Rect bound) {
		// The bitmap is sized to the bound, and drawing the source shifted by -left,-top puts the
		// bound's corner at the origin so everything outside is clipped. For example, bound
		// (4,10)-(95,60) yields a 91x50 image.
		Bitmap b = Bitmap.createBitmap(bound.width(), bound.height(), Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		c.drawBitmap(source, -bound.left, -bound.top, new Paint(Paint.ANTI_ALIAS_FLAG));
		return b;
	}

	// Bounds of the non-transparent area; a side is -1 when the bitmap is fully transparent.
	private static Rect getAutoCropBound(Bitmap source) {
		// Left and top keep one transparent pixel before the content, while right and bottom are
		// exclusive edges just past it.
		int topPadding = getBitmapTopPadding(source);
		int bottomPadding = getBitmapBottomPadding(source);
		int leftPadding = getBitmapLeftPadding(source);
		int rightPadding = getBitmapRightPadding(source);

		return new Rect(leftPadding, topPadding, rightPadding, bottomPadding);
	}

	private static int getBitmapBottomPadding(Bitmap bitmap) {
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int[] pixels = new int[w];

		// Rows are scanned bottom-up, and the first row holding any pixel with non-zero alpha ends
		// the scan. One past that row is returned, capped at the height: with height 100 and last
		// opaque row 79 the result is 80.
		for (int y = h - 1; y >= 0; --y) {
			bitmap.getPixels(pixels, 0, w, 0, y, w, 1);

			for (int x = 0; x < w; ++x) {
				if (Color.alpha(pixels[x]) != 0x00) {
					++y;

					if (y < bitmap.getHeight()) {
						return y;
					} else {
						return bitmap.getHeight();
					}
				}
			}
		}

		return -1;
	}

	private static int getBitmapLeftPadding(Bitmap bitmap) {
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int[] pixels = new int[h];

		// Columns are scanned left to right, one column of h pixels per getPixels call. The first
		// opaque column x returns x - 1, floored at 0: column 5 gives 4, and columns 1 and 0 give
		// 0.
		for (int x = 0; x < w; ++x) {
			bitmap.getPixels(pixels, 0, 1, x, 0, 1, h);

			for (int y = 0; y < h; ++y) {
				if (Color.alpha(pixels[y]) != 0) {
					--x;

					if (x > 0) {
						return x;
					} else {
						return 0;
					}
				}
			}
		}

		return -1;
	}

	private static int getBitmapRightPadding(Bitmap bitmap) {
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int[] pixels = new int[h];

		// Columns are scanned right to left. The last opaque column returns one past itself,
		// capped at the width: in a width of 100, column 94 gives 95 and column 99 gives 100.
		for (int x = w - 1; x >= 0; --x) {
			bitmap.getPixels(pixels, 0, 1, x, 0, 1, h);

			for (int y = 0; y < h; ++y) {
				if (Color.alpha(pixels[y]) != 0x00) {
					++x;

					if (x < bitmap.getWidth()) {
						return x;
					} else {
						return bitmap.getWidth();
					}

				}
			}
		}

		return -1;
	}

	private static int getBitmapTopPadding(Bitmap bitmap) {
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int[] pixels = new int[w];

		// Rows are scanned top-down. The first opaque row y returns y - 1, floored at 0.
		for (int y = 0; y < h; ++y) {
			bitmap.getPixels(pixels, 0, w, 0, y, w, 1);

			for (int x = 0; x < w; ++x) {
				if (Color.alpha(pixels[x]) != 0x00) {
					--y;

					if (y > 0) {
						return y;
					} else {
						return 0;
					}

				}
			}
		}

		return -1;
	}

	public static ArrowOptionFragment newInstance() {
		return new ArrowOptionFragment();
	}

	private static void saveBitmapToFile(Bitmap bitmap, File saveFile) throws IOException {
		try (FileOutputStream fos = new FileOutputStream(saveFile)) {
			// PNG keeps the alpha channel, so the area around the arrow stays transparent, and the
			// quality value is ignored for this lossless format. Try-with-resources closes the
			// stream even when compress or flush throws; the IOException then reaches
			// onDoneAction's catch.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);

			fos.flush();
		}
	}

	// Accessors used by the listener classes of this package.

	public static OptionLabel getSizeLabel(ArrowOptionFragment fragment) {
		return fragment.sizeLabel;
	}

	public static SegmentedSelector getStartHeadSelector(ArrowOptionFragment fragment) {
		return fragment.startHeadSelector;
	}

	public static OptionLabel getStrokeOpacityLabel(ArrowOptionFragment fragment) {
		return fragment.strokeOpacityLabel;
	}

	public static SliderUI getStrokeOpacitySlider(ArrowOptionFragment fragment) {
		return fragment.strokeOpacitySlider;
	}

	public static OptionLabel getStrokeWidthLabel(ArrowOptionFragment fragment) {
		return fragment.strokeWidthLabel;
	}

	/**
	 * Returns null until populateControls has obtained the panel from the callback.
	 */
	public static ArrowPanel getArrowPanel(ArrowOptionFragment fragment) {
		return fragment.arrowPanel;
	}

	public static OptionLabel getBeginSizeLabel(ArrowOptionFragment fragment) {
		return fragment.beginSizeLabel;
	}

	public static SliderUI getBeginSizeSlider(ArrowOptionFragment fragment) {
		return fragment.beginSizeSlider;
	}

	public static SegmentedSelector getEndHeadSelector(ArrowOptionFragment fragment) {
		return fragment.endHeadSelector;
	}

	public static OptionLabel getEndSizeLabel(ArrowOptionFragment fragment) {
		return fragment.endSizeLabel;
	}

	public static SliderUI getEndSizeSlider(ArrowOptionFragment fragment) {
		return fragment.endSizeSlider;
	}

	public static OptionLabel getFillOpacityLabel(ArrowOptionFragment fragment) {
		return fragment.fillOpacityLabel;
	}

	public static SliderUI getFillOpacitySlider(ArrowOptionFragment fragment) {
		return fragment.fillOpacitySlider;
	}
}
