/*
 * Shows a template's front and back thumbnails in a swipeable pager and starts loading the
 * template through a RequestTicket controller. onCreate reads the template from the "template"
 * intent extra and closes the screen if it is absent. It builds the image list, sizes the pager,
 * and adds page dots and a timed auto-advance only when there are two images. The main-thread
 * handler holds the auto-advance task and the delayed refresh task; onPause stops the
 * auto-advance, and onDestroy clears every pending task, hands any remaining draft project id to
 * the DAO and releases the controller.
 */
package com.sk.businesscardmaker.ui.preview;

import com.sk.businesscardmaker.R;

import listener.DelayedArrowAction;

import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.IntentCompat;
import androidx.viewpager2.widget.ViewPager2;

import com.sk.businesscardmaker.data.local.ProjectDao;
import com.sk.businesscardmaker.data.local.ReleaseSessionTask;
import com.sk.businesscardmaker.data.local.SessionManager;
import com.sk.businesscardmaker.data.model.BrandKit;
import com.sk.businesscardmaker.data.model.PosterThumbFull;
import com.sk.businesscardmaker.editor.fm.BrandToggleListener;
import com.sk.businesscardmaker.ui.base.BaseEdgeToEdgeActivity;

import templates.BrandKitPatterns;
import templates.RequestTicket;

import java.util.ArrayList;
import java.util.regex.Pattern;

import callbacks.BlurValueListener;

import preview.AdapterRefreshTask;
import preview.PageChangeListener2;
import preview.TemplatePreviewAdapter;
import preview.ToolbarClickListener;


import tasks.EmptyCallback;

public class TemplatePreviewActivity extends BaseEdgeToEdgeActivity {
   public static final int DEFAULT_POSITION = 0;

   public RequestTicket controller;
   public View proChip;
   public ViewPager2 previewPager;
   public LinearLayout dotsContainer;
   public TextView sideLabel;
   public FrameLayout loadingOverlay;
   public FrameLayout errorOverlay;
   public Button editButton;
   /**
    * Thumbnail strings in display order, front first; after onCreate it is never empty, because a
    * single null entry is added when neither thumbnail is set, so the adapter always has one page.
    */
   public final ArrayList images = new ArrayList<>();
   /**
    * True only for two images; it gates the side label, the dots, the page-change callback and
    * every auto-advance schedule.
    */
   public boolean hasMultipleImages = false;
   public final DelayedArrowAction autoSlideTask = new DelayedArrowAction(this, 12);
   /**
    * Bound to the main looper so posted tasks touch views on the UI thread; onDestroy clears
    * everything queued on it.
    */
   public final Handler handler = new Handler(Looper.getMainLooper());
   public PosterThumbFull template;
   /**
    * When true, onResume posts an AdapterRefreshTask after 800 ms and onDestroy skips releasing
    * the draft project id.
    */
   public boolean pendingRefresh = false;
   public boolean resumed = false;

   @Override
   public final void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.setContentView(R.layout.activity_template_preview);
      this.applyWindowInsets(R.id.main);

      // Any failure while unparcelling is treated like a missing extra, so the screen finishes
      // instead of crashing.
      try {
         this.template = IntentCompat.getParcelableExtra(this.getIntent(), "template", PosterThumbFull.class);
      } catch (Throwable e) {
         this.template = null;
      }

      // After finish() none of the views or the controller are assigned, which is why onDestroy
      // checks the controller for null.
      if (this.template == null) {
         this.finish();
      } else {
         this.getIntent().getIntExtra("position", 0);
         String title = this.getIntent().getStringExtra("title");
         this.previewPager = this.findViewById(R.id.preview_pager);
         this.dotsContainer = this.findViewById(R.id.dots_container);
         this.sideLabel = this.findViewById(R.id.lbl_side);
         this.proChip = this.findViewById(R.id.pro_chip);
         this.loadingOverlay = this.findViewById(R.id.overlay_loading);
         this.errorOverlay = this.findViewById(R.id.overlay_error);
         this.editButton = this.findViewById(R.id.btn_edit);
         this.findViewById(R.id.btn_back).setOnClickListener(new ToolbarClickListener(this, 0));
         TextView tvTitle = this.findViewById(R.id.txt_title);
         if (title != null && !title.isEmpty()) {
            tvTitle.setText(title);
         } else {
            tvTitle.setText(R.string.template_preview);
         }

         boolean isPremium = this.template.isPremium();
         // The pro chip shows only for a premium template when the ad-free purchase is absent.
         int showPro = isPremium && !SessionManager.getInstance().isAdFreePurchased() ? 1 : 0;
         this.proChip.setVisibility(showPro != 0 ? View.VISIBLE : View.GONE);
         this.setEditEnabled(false);
         this.editButton.setOnClickListener(new ToolbarClickListener(this, 1));
         View rowApplyBrand = this.findViewById(R.id.row_apply_brand);
         SwitchCompat switchApplyBrand = this.findViewById(R.id.switch_apply_brand);
         if (rowApplyBrand != null && switchApplyBrand != null) {
            BrandKit brandKit = SessionManager.getInstance(this).getBrandKit();
            Pattern pattern = BrandKitPatterns.PATTERN;
            boolean hasBranding = brandKit != null && brandKit.isConfigured();
            rowApplyBrand.setVisibility(hasBranding ? View.VISIBLE : View.GONE);
            if (hasBranding) {
               RequestTicket ctrl = this.controller;
               switchApplyBrand.setChecked(ctrl != null && ctrl.applyBrand);
               switchApplyBrand.setOnCheckedChangeListener(new BrandToggleListener(1, this, switchApplyBrand));
            }
         }

         this.findViewById(R.id.btn_retry).setOnClickListener(new ToolbarClickListener(this, 2));
         // Must exist before loadTemplate at the end of onCreate, which calls controller.load.
         this.controller = new RequestTicket(this);
         String frontThumb = this.template.getFront_thumb();
         String postThumb = this.template.getPost_thumb();
         this.images.clear();
         if (frontThumb != null && !frontThumb.isEmpty()) {
            this.images.add(frontThumb);
         }

         if (postThumb != null && !postThumb.isEmpty()) {
            this.images.add(postThumb);
         }

         // Placeholder so the pager still shows one page when both thumbnails are null or empty.
         if (this.images.isEmpty()) {
            this.images.add(null);
         }

         this.hasMultipleImages = this.images.size() > 1;
         DisplayMetrics metrics = this.getResources().getDisplayMetrics();
         // Width is the screen width less 40dp, capped at 560dp; at 1080px and density 2.75 that
         // is min(1080-110, 1540) = 970. Height is 55% of screen height, e.g. 2400 gives 1320.
         int previewWidth = Math.min(metrics.widthPixels - this.dpToPx(40), this.dpToPx(560));
         int previewHeight = (int)((float)metrics.heightPixels * 0.55F);
         this.previewPager.setAdapter(new TemplatePreviewAdapter(this, this.images, previewWidth, previewHeight));
         if (!this.hasMultipleImages) {
            this.sideLabel.setVisibility(View.GONE);
            this.dotsContainer.setVisibility(View.GONE);
         } else {
            this.sideLabel.setVisibility(View.VISIBLE);
            int total = this.images.size();
            this.dotsContainer.removeAllViews();

            // One 8dp dot per image with 5dp side margins; updateDots gives them their colours.
            for (int i = 0; i < total; i++) {
               View dot = new View(this);
               LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(this.dpToPx(8), this.dpToPx(8));
               params.setMargins(this.dpToPx(5), 0, this.dpToPx(5), 0);
               dot.setLayoutParams(params);
               this.dotsContainer.addView(dot);
            }

            this.dotsContainer.setVisibility(View.VISIBLE);
            this.previewPager.registerOnPageChangeCallback(new PageChangeListener2(this));
            // Highlights the first dot to match the starting page, then arms the first
            // auto-advance.
            this.updateDots(0);
            this.scheduleAutoSlide();
         }

         this.loadTemplate();
      }
   }

   @Override
   public final void onDestroy() {
      super.onDestroy();
      // Passing null removes all callbacks and messages, so neither the auto-advance nor a delayed
      // refresh can run after destruction.
      this.handler.removeCallbacksAndMessages(null);
      RequestTicket ctrl = this.controller;
      if (ctrl != null) {
         if (!this.pendingRefresh) {
            int projectId = ctrl.draftProjectId;
            // -1 marks no draft id; it is reset before the hand-off so the id is not passed on
            // twice.
            if (projectId != -1) {
               // Clear the pending id and hand it to the DAO on its executor
               ctrl.draftProjectId = -1;
               ProjectDao dao = ctrl.projectDao;
               EmptyCallback callback = new EmptyCallback();
               String id = String.valueOf(projectId);
               dao.executor.execute(new ReleaseSessionTask(dao, id, callback, 1));
            }
         }

         this.controller.release();
      }

   }

   @Override
   public final void onPause() {
      super.onPause();
      this.resumed = false;
      // Auto-advance stops while the screen is hidden; onResume schedules it again.
      this.handler.removeCallbacks(this.autoSlideTask);
   }

   @Override
   public final void onResume() {
      super.onResume();
      this.resumed = true;
      // Restarts the full 3-second delay rather than resuming the old countdown.
      this.scheduleAutoSlide();
      if (this.controller != null) {
         this.controller.resume();
      }

      if (this.pendingRefresh) {
         AdapterRefreshTask refreshTask = new AdapterRefreshTask(this, 0);
         this.handler.postDelayed(refreshTask, 800L);
      }

   }

   public final int dpToPx(int dp) {
      // The cast truncates toward zero; 8dp at density 2.625 gives 21.0, so 21px.
      return (int)((float)dp * this.getResources().getDisplayMetrics().density);
   }

   public final void updateDots(int selected) {
      // Rebuilds each dot's oval background on every call; the dot at index selected gets the
      // first colour and all others the second.
      for(int i = 0; i < this.dotsContainer.getChildCount(); ++i) {
         View dot = this.dotsContainer.getChildAt(i);
         GradientDrawable shape = new GradientDrawable();
         shape.setShape(GradientDrawable.OVAL);
         shape.setColor(i == selected ? -10852392 : -11907746);
         dot.setBackground(shape);
      }

   }

   public final void scheduleAutoSlide() {
      // Removing first keeps at most one pending auto-advance, so repeated calls reset the
      // 3-second timer instead of stacking runs.
      this.handler.removeCallbacks(this.autoSlideTask);
      if (this.hasMultipleImages) {
         this.handler.postDelayed(this.autoSlideTask, 3000L);
      }

   }

   public final void setEditEnabled(boolean enabled) {
      this.editButton.setEnabled(enabled);
      // A disabled button is dimmed to 45% opacity as well as made unclickable.
      this.editButton.setAlpha(enabled ? 1.0F : 0.45F);
   }

   public final void loadTemplate() {
      // Each load starts from the same state: loading overlay shown, error overlay hidden and
      // editing disabled, before the controller is asked to load with a BlurValueListener.
      this.loadingOverlay.setVisibility(View.VISIBLE);
      this.errorOverlay.setVisibility(View.GONE);
      this.setEditEnabled(false);
      this.controller.load(this.template, new BlurValueListener(this, 16));
   }
}
