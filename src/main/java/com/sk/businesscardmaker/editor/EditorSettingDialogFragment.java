/*
 * Shows the editor's settings as a bottom sheet sized to 92% of the screen height. Switches read
 * and write canvas preferences through SessionManager, and tapping a row toggles its switch.
 * Buttons close the sheet, then open help pages, the paywall, a rewarded-ad flow, multi-select
 * mode or the canvas resize dialog. Setup runs in this order: onCreate reads the click source,
 * onCreateView binds views, onCreateDialog sizes the sheet when shown, and onViewCreated loads
 * switch state and sends every click to onClick. hostActivity is set on attach and cleared on
 * detach and destroy, so most actions first check that it is alive and that the fragment is added.
 */
package com.sk.businesscardmaker.editor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.sk.businesscardmaker.R;
import com.sk.businesscardmaker.data.local.SessionManager;
import com.sk.businesscardmaker.inapp.PaywallBottomSheetFragment;
import com.sk.businesscardmaker.sticker.BaseFragmentActivity;
import common.BackPressCallback;
import utils.NetworkUtils;
import billing.BillingRepository;

public class EditorSettingDialogFragment extends BottomSheetDialogFragment implements View.OnClickListener {
    public ImageView closeButton;
    /**
     * Static, so every instance shares it: it holds the bottom container's height plus 10 px, set
     * by adjustSheetLayout, and is 0 until that method has run. The dialog subtracts it from the
     * coordinator height to get the peek height.
     */
    public static int bottomContainerOffset;
    public RelativeLayout bottomContainer;
    /**
     * Static sheet height in pixels, always 92% of a window or display height with integer
     * division; for example, 2400 px gives (92 * 2400) / 100 = 2208.
     */
    public static int sheetHeight;
    public CardView premiumCard;
    public LinearLayout.LayoutParams containerLayoutParams;
    /**
     * Static top margin that pins bottomContainer near the bottom of the coordinator; computed in
     * adjustSheetLayout.
     */
    public static int containerTopMargin;
    public SwitchCompat snappingSwitch;
    public SwitchCompat gridLinesSwitch;
    public SwitchCompat dragToSelectSwitch;
    public SwitchCompat hapticSwitch;
    public SwitchCompat safeAreaSwitch;
    public ImageView snappingGuideIcon;
    public ImageView gridLinesGuideIcon;
    public ImageView multipleSelectionGuideIcon;
    public ImageView dragToSelectGuideIcon;
    public ImageView resizeCanvasGuideIcon;
    public ImageView hapticGuideIcon;
    public ImageView safeAreaGuideIcon;
    public ImageView purchaseGuideIcon;
    public LinearLayout snappingRow;
    public LinearLayout gridLinesRow;
    public LinearLayout hapticRow;
    public LinearLayout safeAreaRow;
    public LinearLayout getPremiumButton;
    public LinearLayout multipleSelectionButton;
    public LinearLayout dragToSelectionButton;
    public LinearLayout resizeCanvasButton;
    public LinearLayout howToUseButton;
    public LinearLayout whatsNewButton;
    public TextView multiSelectText;
    public TextView dragToSelectText;
    public LinearLayout removeWatermarkButton;
    /**
     * Value of the "click_from" argument. When it is null or empty, onClick ignores every button
     * except close and the guide icons.
     */
    public String clickSource;
    public CoordinatorLayout coordinatorLayout;
    /**
     * Activity captured in onAttach and set back to null in onDetach and onDestroy; callers check
     * it with NetworkUtils.isActivityAlive before use.
     */
    public FragmentActivity hostActivity;
    /**
     * Starts as null and is not assigned anywhere in this class; multi-select, resize and the
     * enable-state setup in onViewCreated only run once it is non-null.
     */
    public EditorActivity editorActivity= null;


    public EditorSettingDialogFragment() {
    }


    //To dismiss bottomsheet
    public final void dismissSheet() {
        try {
          // dismissAllowingStateLoss lets the sheet close even after the host has saved its state.
          // The isAdded guard skips fragments that are not attached, and any exception is printed,
          // not thrown, so click handlers can call this freely.
          if (isAdded()) dismissAllowingStateLoss();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Starts BaseFragmentActivity with the given bundle under "bundle" and the code 8 under
     * "EXTRA_FRAGMENT_SIGNUP"; the bundle's learn_tools_tag and learn_design_tag strings come from
     * the guide icon branches in onClick. Does nothing if the host is gone or the fragment is
     * detached.
     */
    public final void openLearnPage(Bundle bundle) {
        if(!NetworkUtils.isActivityAlive(hostActivity)||!isAdded())return;
        NetworkUtils.checkNetwork(hostActivity);
        Intent intent = new Intent(hostActivity, BaseFragmentActivity.class);
        intent.putExtra("bundle", bundle);
        intent.putExtra("EXTRA_FRAGMENT_SIGNUP", 8);
        startActivity(intent);
    }

    /**
     * Re-sizes the sheet to 92% of the current display height and moves bottomContainer to the
     * bottom of the coordinator. Called from onConfigurationChanged so the layout follows rotation
     * or window size changes.
     */
    public final void adjustSheetLayout(BottomSheetDialog dialog) {
        if (!NetworkUtils.isActivityAlive(hostActivity)|| !isAdded()) return;
        FrameLayout bottomSheet = dialog.findViewById(R.id.design_bottom_sheet);
        // Both the sheet frame and the bound container are needed; without either there is nothing
        // to resize.
        if (bottomSheet == null||bottomContainer==null) return;
        containerLayoutParams = (LinearLayout.LayoutParams) bottomContainer.getLayoutParams();
        BottomSheetBehavior<FrameLayout> behavior = BottomSheetBehavior.from(bottomSheet);
        DisplayMetrics outMetrics = new DisplayMetrics();
        Activity context = (Activity) requireContext();
        if (context != null) {
            WindowManager wm = context.getWindowManager();
            if (wm != null) {
                android.view.Display display = wm.getDefaultDisplay();
                if (display != null) {
                    // Fills outMetrics from the activity window's default display; if the window
                    // manager or display is missing, heightPixels stays 0 and the sheet height
                    // becomes 0.
                    display.getMetrics(outMetrics);
                }
            }
        } else {
            throw new IllegalArgumentException("Activity cannot be null");
        }
        sheetHeight = (92 * outMetrics.heightPixels) / 100;
        ViewGroup.LayoutParams params = bottomSheet.getLayoutParams();
        params.height = sheetHeight;
        bottomSheet.setLayoutParams(params);
        behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        behavior.setSkipCollapsed(false);
        // Peek height uses the full coordinator height here, unlike onCreateDialog, which
        // subtracts bottomContainerOffset.
        behavior.setPeekHeight(coordinatorLayout.getHeight());
        behavior.setHideable(true);
        behavior.setDraggable(true);
        // Example: a 150 px container gives an offset of 160. With a 2000 px coordinator the top
        // margin is 2000 - 160 = 1840, so the container sits 10 px above the coordinator's bottom
        // edge.
        bottomContainerOffset = bottomContainer.getHeight() + 10;
        containerTopMargin = coordinatorLayout.getHeight() - bottomContainerOffset;
        containerLayoutParams.topMargin = containerTopMargin;
        bottomContainer.setLayoutParams(containerLayoutParams);
    }


    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Stored so later clicks can start activities and dialogs; onDetach and onDestroy clear it
        // again.
        hostActivity = getActivity();
    }
    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Close is handled before the click-source check, so it works even when no "click_from"
        // argument was passed.
        if (id == R.id.btnClose) dismissSheet();
        else if (clickSource!=null&&!clickSource.isEmpty()) {
            // Only the "editor_screen" source adds a prefix: the paywall then receives
            // "editor_setting_opt_premium", and any other source gives plain "premium".
            String prefix = clickSource.equals("editor_screen") ? "editor_setting_opt_" : "";
            if (id == R.id.btnDragToSelection) {
                // Tapping the row flips the switch, and the switch's listener from onViewCreated
                // then saves the new value to SessionManager.
                if (dragToSelectSwitch != null) dragToSelectSwitch.setChecked(!dragToSelectSwitch.isChecked());
            } else if (id == R.id.btnGetPremium) {
                if (!NetworkUtils.isActivityAlive(hostActivity) || !isAdded()) return;
                dismissSheet();
                String source = prefix + "premium";
                // Checked again after dismissSheet, because getParentFragmentManager needs the
                // fragment to still be attached.
                if (NetworkUtils.isActivityAlive(hostActivity)&& isAdded())
                    PaywallBottomSheetFragment.newInstance(source).show(getParentFragmentManager(), "PaywallBottomSheet");
            } else if (id == R.id.btnHowToUse) {
                dismissSheet();
                if (NetworkUtils.isActivityAlive(hostActivity) && isAdded()) {
                    NetworkUtils.checkNetwork(hostActivity);
                    Intent intent = new Intent(hostActivity, BaseFragmentActivity.class);
                    intent.putExtra("EXTRA_FRAGMENT_SIGNUP", 8);
                    hostActivity.startActivity(intent);
                }
            } else if (id == R.id.btnMultipleSelection) {
                // Only acts when the editor has a view to select in; otherwise the sheet stays
                // open.
                if (editorActivity != null && editorActivity.getEditorView() != null) {
                    dismissSheet();
                    editorActivity.enterMultiSelectMode();
                }
            } else if (id == R.id.btnRemoveWatermark) {
                if (!NetworkUtils.isActivityAlive(hostActivity) || !isAdded()) return;
                // Kept in a local variable because the ad callbacks may run after onDetach or
                // onDestroy has set hostActivity to null.
                FragmentActivity activity = hostActivity;
                dismissSheet();
                if (activity == null || activity.isFinishing() || activity.isDestroyed()) return;
                // Both callbacks open the same remove-watermark loader, so closing the ad and
                // earning the reward lead to the same next step. Each callback first checks that
                // the captured activity is not finishing or destroyed.
                com.bumptech.glide.d.B(activity, "water_mark", "Remove watermark for this export?", "Watch a short video to remove the watermark from your saved image.", new RewardedAdHelper.RewardedEarnedListener() {
                    @Override
                    public void onAdClosed() {
                        if (activity.isFinishing() || activity.isDestroyed()) return;
                        RewardedAdHelper.openVideoRemoveWatermarkAndTransparentFullLoader(activity);
                    }

                    @Override
                    public void onRewardEarned() {
                        if (activity.isFinishing() || activity.isDestroyed()) return;
                        RewardedAdHelper.openVideoRemoveWatermarkAndTransparentFullLoader(activity);
                    }
                });
            } else if (id == R.id.btnWhatsNew) {
                dismissSheet();
                if (NetworkUtils.isActivityAlive(hostActivity) && isAdded()) {
                    NetworkUtils.checkNetwork(hostActivity);
                    Intent intent = new Intent(hostActivity, BaseFragmentActivity.class);
                    Bundle bundle = new Bundle();
                    // Passes a bundle with show_editor_tools set to false, and the code 21 in
                    // place of the 8 used by the help pages.
                    bundle.putBoolean("show_editor_tools", false);
                    intent.putExtra("EXTRA_FRAGMENT_SIGNUP", 21);
                    intent.putExtra("bundle", bundle);
                    startActivity(intent);
                }
            } else if (id == R.id.linearSnapping) {
                if (snappingSwitch != null) snappingSwitch.setChecked(!snappingSwitch.isChecked());
            } else if (id == R.id.linearGridLines) {
                if (gridLinesSwitch != null) gridLinesSwitch.setChecked(!gridLinesSwitch.isChecked());
            } else if (id == R.id.linearHaptic) {
                if (hapticSwitch != null) hapticSwitch.setChecked(!hapticSwitch.isChecked());
            } else if (id == R.id.linearResizeCanvas) {
                // Resize canvas closes the sheet and opens the editor's canvas size picker.
                if (!NetworkUtils.isActivityAlive(hostActivity) || !isAdded()) return;
                dismissSheet();
                if (editorActivity != null) editorActivity.showResizeDialog();
            } else if (id == R.id.linearSafeArea) {
                if (safeAreaSwitch != null) safeAreaSwitch.setChecked(!safeAreaSwitch.isChecked());
            }
        }
        // Runs for every click, including those from the first chain, so guide icons open help
        // pages whatever clickSource holds; other ids fall through without matching.
        Bundle bundle = new Bundle();
        if (id == R.id.imgGuideDragToSelect) {
            dismissSheet();
            // Multi-select guides set learn_design_tag and leave learn_tools_tag empty; the other
            // guides do the reverse.
            bundle.putString("learn_design_tag", "How to drag to select multiple elements?");
            bundle.putString("learn_tools_tag", "");
            openLearnPage(bundle);
        } else if (id == R.id.imgGuideGridLines) {
            dismissSheet();
            bundle.putString("learn_tools_tag", "How does gridline work?");
            bundle.putString("learn_design_tag", "");
            openLearnPage(bundle);
        } else if (id == R.id.imgGuideHaptic) {
            dismissSheet();
            bundle.putString("learn_tools_tag", "How does haptic work?");
            bundle.putString("learn_design_tag", "");
            openLearnPage(bundle);
        } else if (id == R.id.imgGuideHowToPurchase) {
            // The purchase and resize guides check liveness before dismissing; the other guides
            // rely on the same check inside openLearnPage.
            if (!NetworkUtils.isActivityAlive(hostActivity) || !isAdded()) return;
            dismissSheet();
            bundle.putString("learn_tools_tag", "How to purchase?");
            bundle.putString("learn_design_tag", "");
            openLearnPage(bundle);
        } else if (id == R.id.imgGuideMultipleSelection) {
            dismissSheet();
            bundle.putString("learn_design_tag", "How to select multiple elements?");
            bundle.putString("learn_tools_tag", "");
            openLearnPage(bundle);
        } else if (id == R.id.imgGuideResizeCanvas) {
            if (!NetworkUtils.isActivityAlive(hostActivity) || !isAdded()) return;
            dismissSheet();
            bundle.putString("learn_tools_tag", "How to resize template?");
            bundle.putString("learn_design_tag", "");
            openLearnPage(bundle);
        } else if (id == R.id.imgGuideSafeArea) {
            dismissSheet();
            bundle.putString("learn_tools_tag", "How does safe area work?");
            bundle.putString("learn_design_tag", "");
            openLearnPage(bundle);
        } else if (id == R.id.imgGuideSnapping) {
            dismissSheet();
            bundle.putString("learn_tools_tag", "How does snapping work?");
            bundle.putString("learn_design_tag", "");
            openLearnPage(bundle);
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The layout is re-applied only while the host is alive and the fragment is added.
        if (NetworkUtils.isActivityAlive(hostActivity) && isAdded() && getDialog() instanceof BottomSheetDialog) {
            // getDialog is checked with instanceof first because adjustSheetLayout needs a
            // BottomSheetDialog to find the sheet frame.
            adjustSheetLayout((BottomSheetDialog) getDialog());
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // Missing arguments leave clickSource null, which limits onClick to close and the
            // guide icons.
            clickSource = args.getString("click_from");
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Sizing runs on show because the design_bottom_sheet frame only exists once the dialog
        // content is set up.
        dialog.setOnShowListener(dialogInterface -> {
            final BottomSheetDialog sheetDialog = (BottomSheetDialog) dialogInterface;
                View bottomSheet = sheetDialog.findViewById(R.id.design_bottom_sheet);
                if(bottomSheet==null)return;
                ViewGroup.LayoutParams layoutParams = bottomSheet.getLayoutParams();
                // Uses UiUtils.getWindowHeight, whereas adjustSheetLayout uses display metrics;
                // both give 92% with integer division.
                sheetHeight = (92 * UiUtils.getWindowHeight()) / 100;
                layoutParams.height = sheetHeight;
                bottomSheet.setLayoutParams(layoutParams);
                BottomSheetBehavior<FrameLayout> behavior = BottomSheetBehavior.from((FrameLayout) sheetDialog.findViewById(R.id.design_bottom_sheet));
                behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                sheetHeight = (92 * UiUtils.getWindowHeight()) / 100;
                // Peek height is the coordinator height minus the static offset, so the
                // container's space is left out of the peeked area. Before adjustSheetLayout has
                // run, the offset is 0 and the full coordinator height is used.
                behavior.setPeekHeight(coordinatorLayout.getHeight() - bottomContainerOffset);
        });
        ((BottomSheetDialog) dialog).getBehavior().addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull final View bottomSheet, final int newState) {
                // When fully expanded, peek grows to the full coordinator height, so a later
                // collapse stops at that height.
                if (newState == BottomSheetBehavior.STATE_EXPANDED) {
                    ((BottomSheetDialog) dialog).getBehavior().setPeekHeight(coordinatorLayout.getHeight());
                }
            }

            @Override
            public void onSlide(@NonNull final View bottomSheet, final float slideOffset) {
                // While half-expanded or collapsed, each slide step restores the reduced peek
                // height of coordinator height minus offset.
                if (((BottomSheetDialog) dialog).getBehavior().getState() == BottomSheetBehavior.STATE_HALF_EXPANDED) {
                    ((BottomSheetDialog) dialog).getBehavior().setPeekHeight(coordinatorLayout.getHeight() - bottomContainerOffset);
                } else if (((BottomSheetDialog) dialog).getBehavior().getState() == BottomSheetBehavior.STATE_COLLAPSED) {
                    ((BottomSheetDialog) dialog).getBehavior().setPeekHeight(coordinatorLayout.getHeight() - bottomContainerOffset);
                }
            }
        });
        return dialog;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout must provide every id bound below; any id it lacks leaves a null field, which
        // the null checks in onViewCreated and onClick skip.
        View view = inflater.inflate(R.layout.bottom_sheet_editor_setting, container, false);
        bottomContainer = view.findViewById(R.id.bottomContainer);
        closeButton = view.findViewById(R.id.btnClose);
        coordinatorLayout = view.findViewById(R.id.layCoordinate);
        premiumCard = view.findViewById(R.id.cardPremium);
        snappingSwitch = view.findViewById(R.id.switchSnapping);
        snappingRow = view.findViewById(R.id.linearSnapping);
        snappingGuideIcon = view.findViewById(R.id.imgGuideSnapping);
        gridLinesSwitch = view.findViewById(R.id.switchGridLines);
        gridLinesRow = view.findViewById(R.id.linearGridLines);
        gridLinesGuideIcon = view.findViewById(R.id.imgGuideGridLines);
        hapticSwitch = view.findViewById(R.id.switchHaptic);
        hapticRow = view.findViewById(R.id.linearHaptic);
        hapticGuideIcon = view.findViewById(R.id.imgGuideHaptic);
        safeAreaSwitch = view.findViewById(R.id.switchSafeArea);
        safeAreaRow = view.findViewById(R.id.linearSafeArea);
        safeAreaGuideIcon = view.findViewById(R.id.imgGuideSafeArea);
        whatsNewButton = view.findViewById(R.id.btnWhatsNew);
        howToUseButton = view.findViewById(R.id.btnHowToUse);
        removeWatermarkButton = view.findViewById(R.id.btnRemoveWatermark);
        getPremiumButton = view.findViewById(R.id.btnGetPremium);
        multipleSelectionButton = view.findViewById(R.id.btnMultipleSelection);
        multiSelectText = view.findViewById(R.id.txtMultiSelect);
        dragToSelectionButton = view.findViewById(R.id.btnDragToSelection);
        dragToSelectText = view.findViewById(R.id.txtDragToSelect);
        dragToSelectSwitch = view.findViewById(R.id.switchDragToSelect);
        multipleSelectionGuideIcon = view.findViewById(R.id.imgGuideMultipleSelection);
        dragToSelectGuideIcon = view.findViewById(R.id.imgGuideDragToSelect);
        resizeCanvasButton = view.findViewById(R.id.linearResizeCanvas);
        resizeCanvasGuideIcon = view.findViewById(R.id.imgGuideResizeCanvas);
        purchaseGuideIcon = view.findViewById(R.id.imgGuideHowToPurchase);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (hostActivity != null) {
            hostActivity = null;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (hostActivity != null) {
            hostActivity = null;
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        SessionManager sessionManager = SessionManager.getInstance();
        // Enabling needs a live host, an editorActivity and all five selection views; if any check
        // fails, those views keep their layout defaults.
        if(NetworkUtils.isActivityAlive(hostActivity) && isAdded()) {
            if (editorActivity != null && multiSelectText != null && dragToSelectText != null && multipleSelectionButton != null && dragToSelectionButton != null && dragToSelectSwitch != null) {
                // Multi-select and drag-to-select are enabled only when the editor has a view.
                // Without one, their labels use the non-selected colour and their buttons and
                // switch are disabled.
                boolean selectionEnabled = editorActivity.getEditorView() != null;
                @ColorInt int textColor = getResources().getColor(selectionEnabled ? R.color.color_app_font_primary : R.color.color_app_non_selected);
                multiSelectText.setTextColor(textColor);
                dragToSelectText.setTextColor(textColor);
                multipleSelectionButton.setEnabled(selectionEnabled);
                dragToSelectionButton.setEnabled(selectionEnabled);
                dragToSelectSwitch.setEnabled(selectionEnabled);
            }
        }
        // Observed with the view's lifecycle so it stops when the view is destroyed; once premium
        // becomes unlocked, the sheet closes.
        BillingRepository.getInstance(requireContext()).premiumState.observe(getViewLifecycleOwner(), unlocked -> {
            if (Boolean.TRUE.equals(unlocked) && premiumCard != null) {
                dismissSheet();
            }
        });
        if (snappingSwitch != null) {
            // The stored value is set before the listener is attached, so loading it does not
            // write it back to SessionManager; the same order is used for each switch below.
            snappingSwitch.setChecked(sessionManager.isCanvasSnappingEnabled());
            snappingSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> SessionManager.getInstance().setCanvasSnappingEnabled(isChecked));
        }
        if (gridLinesSwitch != null) {
            gridLinesSwitch.setChecked(sessionManager.isCanvasGridlinesEnabled());
            gridLinesSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> SessionManager.getInstance().setCanvasGridlinesEnabled(isChecked));
        }
        if (hapticSwitch != null) {
            hapticSwitch.setChecked(sessionManager.isHapticFeedbackEnabled());
            hapticSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> SessionManager.getInstance().setHapticFeedbackEnabled(isChecked));
        }
        if (safeAreaSwitch != null) {
            safeAreaSwitch.setChecked(sessionManager.isSafeAreaEnabled());
            safeAreaSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> SessionManager.getInstance().setSafeAreaEnabled(isChecked));
        }
        if (dragToSelectSwitch != null) {
            dragToSelectSwitch.setChecked(sessionManager.isDragToSelectEnabled());
            dragToSelectSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> SessionManager.getInstance().setDragToSelectEnabled(isChecked));
        }
        // Registered with the view lifecycle owner, so the back press closes this sheet only while
        // its view exists and the callback is removed with it.
        requireActivity().getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(), new BackPressCallback(this) {
            @Override
            protected void onBackPressedActual() {
               dismissSheet();
            }
        });
        // Switches and label texts are not in the list: rows and buttons flip the switches, and
        // each switch saves its own changes.
        View[] clickTargets = {closeButton, whatsNewButton, removeWatermarkButton, howToUseButton, getPremiumButton, snappingRow, gridLinesRow, hapticRow, safeAreaRow, snappingGuideIcon, gridLinesGuideIcon, multipleSelectionGuideIcon, hapticGuideIcon, safeAreaGuideIcon, dragToSelectionButton, multipleSelectionButton, dragToSelectGuideIcon, resizeCanvasButton, resizeCanvasGuideIcon, purchaseGuideIcon};
        for (View target : clickTargets) {
            // Null entries from ids missing in the layout are skipped.
            if (target != null) target.setOnClickListener(this);
        }
    }
}
