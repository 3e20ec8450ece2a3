/*
 * Builds the text-bending controls: a slider and three preset buttons (−50, 0, +50) drive a signed
 * curve value, which is written to the selected TextElement and pushed to the LogoEditorView
 * obtained through the callback. The slider holds the curve offset by 100, so its 0..200 range
 * covers curves from −100 to 100. populateControls inflates the views, wires the listeners and
 * then loads the selected text's curve. View references are cleared in onDestroyView, and the
 * update methods return early once they are null.
 */
package com.sk.businesscardmaker.editor.fm;

import com.sk.businesscardmaker.R;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.sk.businesscardmaker.editor.stickerview.LogoEditorView;
import com.sk.businesscardmaker.editor.tabs.BaseOptionFragment;
import com.sk.businesscardmaker.view.OptionLabel;
import com.sk.businesscardmaker.view.SliderUI;

import element.TextElement;

public class CurveMenuFragment extends BaseOptionFragment {
	private static final String TAG = "CurveMenuFragment";

	@Override
	public void populateControls(
			@NonNull LayoutInflater inflater,
			@NonNull LinearLayout container
	) {
		// Without an editor view there is nothing to bend, so no controls are inflated at all.
		if (null == callback || null == callback.getEditorView()) {
			return;
		}

		View v = inflater.inflate(R.layout.fragment_curve_menu, container, false);
		container.addView(v);
		initViews(v);
		// Listeners must be wired after initViews has found the views. The slider defaults to 100
		// here, and loadCurrentCurve then overwrites that default with the stored curve.
		setupListeners();
		loadCurrentCurve();
	}

	private LinearLayout btnCurveDown, btnCurveNone, btnCurveUp;
	private SliderUI seekBarCurve;
	private OptionLabel tvCurveValue;

	/**
	 * Last curve read from the selected text. It is still 0 when initViews seeds the label.
	 */
	float curve;

	private void initViews(View v) {
		seekBarCurve = v.findViewById(R.id.sliderCurve);
		tvCurveValue = v.findViewById(R.id.tvCurveValue);
		tvCurveValue.setDisplayText(getString(R.string.option_label_bending));
		tvCurveValue.setValue((int) curve);
		tvCurveValue.updateUnit(2, true);

		btnCurveDown = v.findViewById(R.id.btnCurveDown);
		btnCurveNone = v.findViewById(R.id.btnCurveNone);
		btnCurveUp = v.findViewById(R.id.btnCurveUp);
	}

	private void setCurveNone(View view) {
		setCurve(0);
	}

	private void setCurveUp(View view) {
		setCurve(50);
	}

	private void setCurveDown(View view) {
		setCurve(-50);
	}

	// Entry points used by the click and slider listener classes
	public static void onCurveNoneClicked(CurveMenuFragment fragment, View view) {
		fragment.setCurveNone(view);
	}

	public static void onCurveUpClicked(CurveMenuFragment fragment, View view) {
		fragment.setCurveUp(view);
	}

	public static void onCurveDownClicked(CurveMenuFragment fragment, View view) {
		fragment.setCurveDown(view);
	}

	public static OptionLabel getCurveLabel(CurveMenuFragment fragment) {
		return fragment.tvCurveValue;
	}

	private void setCurve(float value) {
		// Opened before any change so the slider, label and text edits belong to one transaction.
		ensureTransaction();
		// Maps the curve to slider units: −50 becomes 50 and 50 becomes 150.
		seekBarCurve.setBarValue((int) (100 + value));
		updateCurveDisplay(value);

		// Apply curve to selected text via callback
		if (callback != null) {
			LogoEditorView stickerView = callback.getEditorView();
			if (stickerView != null) {
				TextElement selectedText = stickerView.getSelectedText();
				if (selectedText != null) {
					// Updates the text model first, then asks the editor view to re-render with
					// the same value.
					selectedText.setCurve(value);
					if (stickerView.getSelectedText() != null) {
						stickerView.updateSelectedTextCurve(value);
					}
				}
			}
		}
	}

	private void setupListeners() {
		seekBarCurve.setBarMax(200);
		seekBarCurve.setBarMin(0);
		seekBarCurve.setBarValue(100);
		seekBarCurve.setStep(5);

		// Button indices are 0 for down, 1 for none and 2 for up.
		seekBarCurve.setNotifyValueChange(new CurveSliderListener(this));

		btnCurveDown.setOnClickListener(new CurveButtonListener(this, 0));
		btnCurveNone.setOnClickListener(new CurveButtonListener(this, 1));
		btnCurveUp.setOnClickListener(new CurveButtonListener(this, 2));
	}

	private void updateButtonHighlights(float curve) {
		if (btnCurveDown == null || btnCurveNone == null || btnCurveUp == null) return;
		btnCurveUp.setAlpha(0.5f);
		btnCurveDown.setAlpha(0.5f);
		btnCurveNone.setAlpha(0.5f);

		// Values within 5 of zero count as flat, so 3 highlights None and −10 highlights Down.
		if (Math.abs(curve) < 5) {
			btnCurveNone.setAlpha(1.0f);
		} else if (curve < 0) {
			btnCurveDown.setAlpha(1.0f);
		} else {
			btnCurveUp.setAlpha(1.0f);
		}
	}

	public static CurveMenuFragment newInstance() {
		return new CurveMenuFragment();
	}

	public int toNum(int percent, int length) {
		// For example, 50 percent of 300 gives 150. Fractions are truncated toward zero.
		return (int) (length * percent / 100f);
	}

	public int toPercent(int value, int length) {
		// For example, 1 of 3 gives 33. A zero length yields a float infinity or NaN, which the
		// cast turns into an int.
		return (int) ((float) value / length * 100f);
	}

	/**
	 * Syncs only the controls and leaves the text untouched. It does nothing once the views have
	 * been destroyed.
	 */
	public void updateCurve(float curve) {
		if (seekBarCurve == null || tvCurveValue == null) return;
		seekBarCurve.setBarValue((int) (100 + curve));
		updateCurveDisplay(curve);
	}


	private void updateCurveDisplay(float curve) {
		if (tvCurveValue == null) return;
		float effectiveCurve = Math.abs(curve);
		// The label shows the signed value, truncated to an int.
		tvCurveValue.setValue((int) curve);
		updateButtonHighlights(curve);
	}

	public void loadCurrentCurve() {
		if (callback != null) {
			LogoEditorView stickerView = callback.getEditorView();
			if (stickerView != null) {
				TextElement selectedText = stickerView.getSelectedText();
				if (selectedText != null) {
					curve = selectedText.getCurve();
					updateCurve(selectedText.getCurve());
				}
			}
		}
	}

	@Override
	public void onResetAction() {
		// Returns early without an editor view, but only after the transaction has been opened.
		ensureTransaction();
		LogoEditorView stickerView = getEditorView();
		if (stickerView == null) return;
		if (seekBarCurve != null) {
			// A bar value of 100 corresponds to a curve of zero.
			seekBarCurve.setBarValue(100);
		}
		TextElement selectedText = getSelectedText();
		if (selectedText != null) {
			selectedText.setCurve(0.0f);
			stickerView.updateSelectedTextCurve(0.0f);
		}
		updateCurveDisplay(0.0f);
	}

	@Override
	public void onRefreshUI() {
		TextElement selectedText = getSelectedText();
		if (selectedText == null) return;
		curve = selectedText.getCurve();
		updateCurve(curve);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Clearing these references makes later updateCurve calls no-ops instead of touching
		// detached views.
		seekBarCurve = null;
		tvCurveValue = null;
		btnCurveDown = null;
		btnCurveNone = null;
		btnCurveUp = null;
	}
}
