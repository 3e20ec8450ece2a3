/*
 * Nudges the selected element by a fixed pixel step with four direction buttons, and a slider sets
 * the step (10 by default). populateControls records the starting position before inflating the
 * layout. The first move opens a "Move Element" transaction, and each move shifts the element and
 * its sticker or text mask by the same delta while running totals are kept. Done commits an open
 * transaction. Cancel first puts the element back at the recorded position and reverses the total
 * mask offset, then cancels the transaction.
 */
package com.sk.businesscardmaker.editor.fm;

import com.sk.businesscardmaker.R;

import android.os.Bundle;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sk.businesscardmaker.editor.stickerview.LogoEditorView;
import com.sk.businesscardmaker.editor.tabs.BaseOptionFragment;
import com.sk.businesscardmaker.widgets.SeekBarWithControls;

import element.EditorElement;
import element.StickerElement;
import element.TextElement;

public class ControlMenuFragment extends BaseOptionFragment {
  private static final String TAG = "ControlMenuFragment";

  // UI Components
  private ImageView btnMoveLeft, btnMoveRight, btnMoveUp, btnMoveDown;
  private SeekBarWithControls moveStepSlider;
  private TextView labelTitle;
  
  private TextView labelValue;

  // State
  private boolean isTransactionActive = false;
  /**
   * Set by the slider, shown as "N px", and used as the distance for every button press.
   */
  private int currentMoveStep = 10;

  // For restoring the position on cancel
  private float initialX;
  private float initialY;
  /**
   * Running sum of the mask offsets applied since the last save or restore, used to reverse them
   * on cancel. For example, right 10, right 10, then up 5 gives totals of (20, -5).
   */
  private float totalMaskDeltaX = 0f;
  private float totalMaskDeltaY = 0f;

  // --- Factory Method ---
  public static ControlMenuFragment newInstance() {
    return new ControlMenuFragment();
  }

  // --- Lifecycle Methods ---
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public void populateControls(LayoutInflater inflater, LinearLayout container) {
    // Must run before any move so that cancel has a start point; it also zeroes the mask totals.
    saveInitialPosition();
    View view = inflater.inflate(R.layout.fragment_control_menu, container, false);
    container.addView(view);
    initializeViews(view);
    setupListeners();
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Cleared so that the first move after the view is recreated opens a new transaction.
    isTransactionActive = false;
    btnMoveLeft = btnMoveRight = btnMoveUp = btnMoveDown = null;
    moveStepSlider = null;
    labelTitle = null;
    labelValue = null;
  }

  @Override
  public void onDoneAction() {
    if (isTransactionActive) {
      commitTransaction();
      isTransactionActive = false;
    }
  }

  @Override
  public void onCancelAction() {
    // The position is restored before the transaction is cancelled, and it is restored even if no
    // move was made.
    restoreInitialPosition();
    if (isTransactionActive) {
      cancelTransaction();
      isTransactionActive = false;
    }
  }

  // --- Initialization ---
  private void initializeViews(View view) {
    labelTitle = view.findViewById(R.id.title_move_step);
    labelValue = view.findViewById(R.id.label_move_step_compact);
    moveStepSlider = view.findViewById(R.id.slider_move_step_compact);
    btnMoveUp = view.findViewById(R.id.btn_move_up_compact);
    btnMoveDown = view.findViewById(R.id.btn_move_down_compact);
    btnMoveLeft = view.findViewById(R.id.btn_move_left_compact);
    btnMoveRight = view.findViewById(R.id.btn_move_right_compact);
    // The label starts from currentMoveStep, which onDestroyView does not reset.
    updateValueLabel(currentMoveStep);
  }

  // --- Listener Setup ---
    private void setupListeners() {
    moveStepSlider.setOnValueChangeListener(value -> {
      currentMoveStep = value;
      updateValueLabel(currentMoveStep);
    });
        btnMoveUp.setOnClickListener(v -> onMoveUp(v));
        btnMoveDown.setOnClickListener(v -> onMoveDown(v));
        btnMoveLeft.setOnClickListener(v -> onMoveLeft(v));
        btnMoveRight.setOnClickListener(v -> onMoveRight(v));
    }

  // --- Logic ---
  private void updateValueLabel(int value) {
    if (labelValue != null) {
      String text = value + " px";
      labelValue.setText(text);
    }
  }

  private void onMoveLeft(View v) {
    v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
    // A negative x delta moves left and a negative y delta moves up.
    moveElement(-currentMoveStep, 0);
  }

  private void onMoveRight(View v) {
    v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
    moveElement(currentMoveStep, 0);
  }

  private void onMoveUp(View v) {
    v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
    moveElement(0, -currentMoveStep);
  }

  private void onMoveDown(View v) {
    v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
    moveElement(0, currentMoveStep);
  }

  private void moveElement(float deltaX, float deltaY) {
    // The transaction is opened before the checks below, so a press with no selection or with a
    // locked element still starts one.
    if (!isTransactionActive) {
      beginTransaction("Move Element");
      isTransactionActive = true;
    }
    Callback callback = this.callback;
    if (callback != null) {
      LogoEditorView editorView = callback.getEditorView();
      if (editorView == null) return;
      EditorElement selected = editorView.getSelectedElement();
      // Locked elements are never moved.
      if (selected == null || selected.isLocked()) return;

      float currentX = selected.getX();
      float currentY = selected.getY();
      float nextX = currentX + deltaX;
      float nextY = currentY + deltaY;
      selected.setX(nextX);
      selected.setY(nextY);

      // Logic to move the mask with the element
      StickerElement sticker = editorView.getSelectedSticker();
      // The sticker mask is tried first, and the text mask only when no sticker is selected.
      if (sticker != null) {        
        sticker.offsetMask(deltaX, deltaY);
      } else {
        TextElement text = editorView.getSelectedText();
        if (text != null) {          
          text.offsetTextMask(deltaX, deltaY);
        }
      }

      // Accumulate the total mask movement
      totalMaskDeltaX += deltaX;
      // The totals grow even when the element has no mask to offset.
      totalMaskDeltaY += deltaY;

      editorView.invalidate();
      String.format("Element moved by (%.1f, %.1f)", deltaX, deltaY);
    }
  }

    private void saveInitialPosition() {
        Callback callback = this.callback;
        if (callback != null && callback.getEditorView() != null) {
            EditorElement selected = callback.getEditorView().getSelectedElement();
            if (selected != null) {
                initialX = selected.getX();
                initialY = selected.getY();
        // The totals are zeroed only when an element is selected.
        totalMaskDeltaX = 0f;
        totalMaskDeltaY = 0f;
            }
        }
    }

    private void restoreInitialPosition() {
        Callback callback = this.callback;
        if (callback != null) {
            LogoEditorView editorView = callback.getEditorView();
            if (editorView != null) {
                EditorElement selected = editorView.getSelectedElement();
                // A locked element is left where it is, and its mask totals are not cleared.
                if (selected != null && !selected.isLocked()) {
                    selected.setX(initialX);
                    selected.setY(initialY);

          // The mask is moved back by the negated totals. For example, totals of (20, -5) give an
          // offset of (-20, 5).
          if (totalMaskDeltaX != 0 || totalMaskDeltaY != 0) {
                    StickerElement sticker = editorView.getSelectedSticker();
            if (sticker != null) {                        
                        sticker.offsetMask(-totalMaskDeltaX, -totalMaskDeltaY);
                    } else {
                        TextElement text = editorView.getSelectedText();
                if (text != null) {
                            text.offsetTextMask(-totalMaskDeltaX, -totalMaskDeltaY);
                        }
                    }
                    totalMaskDeltaX = 0f;
                    totalMaskDeltaY = 0f;
                }

                    editorView.invalidate();
                }
            }
        }
    }
}
