/*
 * Shadow and glow panel for the selected text element. buildUI creates an outer-shadow toggle that
 * shows or hides a sub-container holding colour, opacity, blur, a glow toggle and X/Y offsets.
 * Every control's callback calls applyPreview, which reads all controls together and writes them
 * to the element in one setShadow call plus the opacity percent. onRefreshUI copies the element's
 * values back into the controls, and onResetAction writes fixed defaults to both the element and
 * the controls. Without a selected text element no controls are built or refreshed.
 */
package com.sk.businesscardmaker.editor.fm;

import com.sk.businesscardmaker.R;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.sk.businesscardmaker.editor.tabs.BaseOptionFragment;
import com.sk.businesscardmaker.view.OptionToggle;
import com.sk.businesscardmaker.view.UnifiedColorSelector;

import element.TextElement;

/**
 * Options panel for shadow and glow effects.
 */
public class ShadowMenuFragment extends BaseOptionFragment {

	// Containers
	private LinearLayout shadowControlsContainer;

	// Main effect toggles
	private OptionToggle outerShadowToggle;
	private OptionToggle glowToggle;

	// View references
	private UnifiedColorSelector shadowColorSelector;
	private SliderControl opacitySlider;
	private SliderControl blurRadiusSlider;
	private SliderControl offsetXSlider;
	private SliderControl offsetYSlider;

	// ======================================================================
	//  LIFECYCLE & LAYOUT
	// ======================================================================

	public static ShadowMenuFragment newInstance() {
		return new ShadowMenuFragment();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		outerShadowToggle = null;
		shadowControlsContainer = null;
		shadowColorSelector = null;
		opacitySlider = null;
		blurRadiusSlider = null;
		glowToggle = null;
		offsetXSlider = null;
		offsetYSlider = null;
	}

	@Override
	public void onRefreshUI() {
		TextElement textElement = getSelectedText();
		if (textElement == null) {
			return;
		}

		if (outerShadowToggle != null) {
			outerShadowToggle.setChecked(textElement.isOuterShadow());
		}
		if (shadowControlsContainer != null) {
			// The sub-controls are visible only while outer shadow is on, mirroring the toggle
			// behaviour set up in buildUI.
			shadowControlsContainer.setVisibility(textElement.isOuterShadow() ? View.VISIBLE : View.GONE);
		}
		if (opacitySlider != null) {
			opacitySlider.setValue(textElement.getOpacity());
		}
		if (blurRadiusSlider != null) {
			blurRadiusSlider.setValue(textElement.getBlur());
		}
		if (glowToggle != null) {
			glowToggle.setChecked(textElement.isGlow());
		}
		if (offsetXSlider != null) {
			offsetXSlider.setValue(textElement.getOffsetX());
		}
		if (offsetYSlider != null) {
			offsetYSlider.setValue(textElement.getOffsetY());
		}

		if (shadowColorSelector != null) {
			int color = textElement.getOuterShadowColor();
			// Alpha is stripped before the colour reaches the selector, because transparency is
			// shown by the opacity slider instead; 0x80112233 is shown as 0xFF112233.
			shadowColorSelector.setSelection(1, Color.rgb(Color.red(color), Color.green(color), Color.blue(color)), null);
		}
	}

	@Override
	public void onResetAction() {
		ensureTransaction();

		TextElement textElement = getSelectedText();
		if (textElement == null) {
			return;
		}

		// Defaults: outer shadow and glow off, blur 10, offsets 5 and 5, black colour, and opacity
		// 80 percent on the next line.
		textElement.setShadow(false, false, 10f, 5f, 5f, Color.BLACK);
		textElement.setShadowOpacity(80);

		// The base class flag is raised while these programmatic control updates run and lowered
		// right after; the element already holds the defaults, so the controls only mirror them.
		isInitializing = true;
		{
			if (outerShadowToggle != null) {
				outerShadowToggle.setChecked(false);
				// Guarded by the toggle check because buildUI assigns the toggle and this
				// container together.
				shadowControlsContainer.setVisibility(View.GONE);
			}
			if (shadowColorSelector != null) {
				shadowColorSelector.setSelection(1, Color.BLACK, null);
			}
			if (opacitySlider != null) {
				opacitySlider.setValue(80);
			}
			if (blurRadiusSlider != null) {
				blurRadiusSlider.setValue(10);
			}
			if (glowToggle != null) {
				glowToggle.setChecked(false);
			}
			if (offsetXSlider != null) {
				offsetXSlider.setValue(5);
			}
			if (offsetYSlider != null) {
				offsetYSlider.setValue(5);
			}
		}
		isInitializing = false;

		// One redraw covers all the reset values.
		invalidateEditor();
	}

	// ======================================================================
	//  UI BUILD
	// ======================================================================

	@Override
	public void populateControls(@NonNull LayoutInflater inflater, @NonNull LinearLayout container) {
		TextElement textElement = getSelectedText();
		if (textElement == null) {
			// Returning here leaves every control field null, so no applyPreview callback is ever
			// attached.
			return;
		}
		buildUI(container, textElement);
	}

	private void buildUI(LinearLayout root, TextElement item) {
		// Determine initial visibility of outer shadow controls
		shadowControlsContainer = createSubContainer(item.isOuterShadow());

		// Outer shadow toggle & sub-menu
		outerShadowToggle = addToggle(root, item.isOuterShadow(), shadowControlsContainer, () -> applyPreview(item));

		// Shadow color
		int shadowColor = item.getOuterShadowColor();
		// Alpha is dropped here for the same reason as in onRefreshUI: opacity is edited on its
		// own slider.
		int shadowRGB = Color.rgb(Color.red(shadowColor), Color.green(shadowColor), Color.blue(shadowColor));
		shadowColorSelector = addColorSelector(shadowControlsContainer, false, shadowRGB, null, () -> applyPreview(item));

		// Opacity
		opacitySlider = addSlider(shadowControlsContainer, R.string.controls_opacity, 0, 100, item.getOpacity(), () -> applyPreview(item));

		// Blur radius
		blurRadiusSlider = addSlider(shadowControlsContainer, R.string.option_label_blur_radius, 0, 50, item.getBlur(), () -> applyPreview(item));

		// Glow effect toggle
		LinearLayout effectsContainer = createSubContainer(true);
		effectsContainer.setVisibility(View.VISIBLE);

		// Placing the glow toggle inside the shadow container hides it whenever outer shadow is
		// off.
		glowToggle = addToggle(shadowControlsContainer, item.isGlow(), null, () -> applyPreview(item));

		// Offset X/Y – range of ±70dp
		int maxBlur = dpToPixels(70);
		offsetXSlider = addSlider(shadowControlsContainer, R.string.option_label_offset_x, -maxBlur, maxBlur, item.getOffsetX(), () -> applyPreview(item));
		offsetYSlider = addSlider(shadowControlsContainer, R.string.option_label_offset_y, -maxBlur, maxBlur, item.getOffsetY(), () -> applyPreview(item));

		// Add the fully built shadow container to the main root
		root.addView(shadowControlsContainer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	// ======================================================================
	//  LOGIC
	// ======================================================================

	/**
	 * A single helper method to apply all modified shadow settings at once.
	 */
	private void applyPreview(TextElement item) {
		// Every field read here is assigned in buildUI, and this method is reached only from
		// callbacks created there, so all controls exist when it runs.
		boolean isOuter = outerShadowToggle.getState();
		boolean isGlow = glowToggle.getState();
		float blurRadius = blurRadiusSlider.getValue();
		float offsetX = offsetXSlider.getValue();
		float offsetY = offsetYSlider.getValue();

		// Combine color and opacity into a single alpha int color
		int baseColor = shadowColorSelector.getCurrColor();
		int opacity = opacitySlider.getValue();
		// The selector's RGB is combined with an alpha computed from the opacity percent by
		// percentToAlpha, replacing any alpha the selector colour carried.
		int finalColor = Color.argb(percentToAlpha(opacity), Color.red(baseColor), Color.green(baseColor), Color.blue(baseColor));

		item.setShadow(isOuter, isGlow, blurRadius, offsetX, offsetY, finalColor);
		// The raw percent is stored as well as being folded into the colour's alpha.
		item.setShadowOpacity(opacity);

		invalidateEditor();
	}
}
