/*
 * Builds the rotation panel for the editor's selected element. populateControls inflates the
 * layout, binds the views, attaches listeners and then copies the element's current angle into the
 * seek bar and label. Seek bar drags, the four preset buttons and the ±1 buttons all end in
 * updateRotation, which writes the angle to the selected element and redraws the editor view. Each
 * of these edit paths calls ensureTransaction before the element changes. onRefreshUI and
 * updateRotationDisplay push an angle back into the controls without touching the element.
 */
package com.sk.businesscardmaker.editor.fm;

import com.sk.businesscardmaker.R;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.sk.businesscardmaker.editor.stickerview.LogoEditorView;
import com.sk.businesscardmaker.editor.tabs.BaseOptionFragment;
import com.sk.businesscardmaker.widgets.SeekBarWithControls;

import element.EditorElement;

// ============================================================================
//  ROTATION (Angle control)
// ============================================================================

/**
 * Rotation fragment to adjust the rotation angle of an element.
 * Supports:
 * - Seekbar drag (adjust angle from 0 to 360)
 * - Preset buttons (0°, 90°, 180°, 270°)
 * - Increment/Decrement buttons
 */
public class RotationMenuFragment extends BaseOptionFragment {

	private static final String TAG = "RotationMenuFragment";

	// View references
	private SeekBarWithControls seekBarRotation;
	private TextView tvRotationValue;
	private View btnRotate0;
	private View btnRotate90;
	private View btnRotate180;
	private View btnRotate270;
	private android.widget.ImageButton btnRotateMinus;
	private android.widget.ImageButton btnRotatePlus;

	// ==========================================
	//  LIFECYCLE
	// ==========================================

	public static RotationMenuFragment newInstance() {
		return new RotationMenuFragment();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Clearing every view reference here is what makes the null checks in loadCurrentRotation,
		// the seek bar listener and updateRotationDisplay meaningful after the view is gone.
		seekBarRotation = null;
		tvRotationValue = null;
		btnRotate0 = null;
		btnRotate90 = null;
		btnRotate180 = null;
		btnRotate270 = null;
		btnRotateMinus = null;
		btnRotatePlus = null;
	}

	// ==========================================
	//  UI BUILD
	// ==========================================

	@Override
	public void populateControls(@NonNull LayoutInflater inflater, @NonNull LinearLayout container) {
		View rootView = inflater.inflate(R.layout.fragment_rotation_menu, container, false);
		container.addView(rootView);

		initViews(rootView);
		setupListeners();
		// Loading comes after setupListeners, so the progress set here reaches the already
		// attached listener; that listener only rotates the element when isUserInteraction is
		// true.
		loadCurrentRotation();
	}

	@Override
	public void onRefreshUI() {
		loadCurrentRotation();
	}

	@Override
	public void onResetAction() {
		// ensureTransaction runs even when no editor view is available; the seek bar and the
		// element are only reset to 0 when one exists.
		ensureTransaction();
		LogoEditorView editorView = getEditorView();
		if (editorView != null) {
			if (seekBarRotation != null) {
				seekBarRotation.setProgress(0);
			}
			updateRotation(editorView, 0);
		}
	}

	// ==========================================
	//  INITIALIZATION
	// ==========================================

	private void initViews(View rootView) {
		seekBarRotation = rootView.findViewById(R.id.seekbar);
		tvRotationValue = rootView.findViewById(R.id.tvRotationValue);

		btnRotate0 = rootView.findViewById(R.id.btnRotate0);
		btnRotate90 = rootView.findViewById(R.id.btnRotate90);
		btnRotate180 = rootView.findViewById(R.id.btnRotate180);
		btnRotate270 = rootView.findViewById(R.id.btnRotate270);

		btnRotateMinus = rootView.findViewById(R.id.btn_value_minus);
		btnRotatePlus = rootView.findViewById(R.id.btn_value_plus);
	}

	private void setupListeners() {
		// The bar spans 0 to 360 degrees, matching the range adjustRotation wraps into.
		seekBarRotation.setMax(360);
		seekBarRotation.setOnValueChangeListener((value, isUserInteraction) -> {
			if (tvRotationValue != null) {
				// The label truncates fractional angles, so 45.7 shows as "45°".
				tvRotationValue.setText((int) value + "°");
			}
			// The label follows every value change, but only user drags rotate the element.
			if (isUserInteraction) {
				ensureTransaction();
				LogoEditorView editorView = getEditorView();
				if (editorView != null) {
					updateRotation(editorView, value);
				}
			}
		});

		btnRotate0.setOnClickListener(view -> setRotation(0));
		btnRotate90.setOnClickListener(view -> setRotation(90));
		btnRotate180.setOnClickListener(view -> setRotation(180));
		btnRotate270.setOnClickListener(view -> setRotation(270));

		btnRotateMinus.setOnClickListener(view -> adjustRotation(-1));
		btnRotatePlus.setOnClickListener(view -> adjustRotation(1));
	}

	// ==========================================
	//  LOGIC & ACTIONS
	// ==========================================

	private void loadCurrentRotation() {
		LogoEditorView editorView = getEditorView();
		if (editorView == null) return;

		EditorElement selected = editorView.getSelectedElement();
		if (selected != null) {
			float rotation = selected.getRotation();
			if (seekBarRotation != null) {
				seekBarRotation.setProgress((int) rotation);
			}
			if (tvRotationValue != null) {
				tvRotationValue.setText((int) rotation + "°");
			}
		}
	}

	private void setRotation(float angle) {
		ensureTransaction();
		// Reached only from the preset button listeners, which exist only while the views are
		// bound.
		seekBarRotation.setProgress((int) angle);

		LogoEditorView editorView = getEditorView();
		if (editorView != null) {
			updateRotation(editorView, angle);
		}
	}

	private void adjustRotation(float delta) {
		LogoEditorView editorView = getEditorView();
		// Without an editor view or a selection, the ±1 buttons leave both the element and the
		// controls unchanged.
		if (editorView == null) return;

		EditorElement selected = editorView.getSelectedElement();
		if (selected != null) {
			float currentRotation = selected.getRotation();
			// Java's % keeps the sign of the dividend, so 0 - 1 gives -1, which the next step
			// turns into 359; 359 + 1 gives 360 % 360 = 0.
			float newRotation = (currentRotation + delta) % 360;
			if (newRotation < 0) {
				newRotation += 360;
			}
			ensureTransaction();
			// A fractional angle such as 45.5 + 1 = 46.5 is stored exactly on the element, while
			// the bar shows the truncated 46.
			seekBarRotation.setProgress((int) newRotation);
			updateRotation(editorView, newRotation);
		}
	}

	private void updateRotation(LogoEditorView editorView, float angle) {
		EditorElement selected = editorView.getSelectedElement();
		if (selected != null) {
			selected.setRotation(angle);
			// Redraws the editor so the new angle is visible immediately.
			editorView.invalidate();
		}
	}

	/**
	 * Updates the rotation value display.
	 */
	public void updateRotationDisplay(float rotation) {
		// Only the controls change, and only when both views are still bound; the element's
		// rotation is not written.
		if (seekBarRotation != null && tvRotationValue != null) {
			seekBarRotation.setProgress((int) rotation);
			tvRotationValue.setText((int) rotation + "°");
		}
	}
}
