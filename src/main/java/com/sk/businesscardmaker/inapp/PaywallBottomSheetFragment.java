/*
 * Builds a full-screen bottom sheet where the user picks one of five plan cards, and fills those
 * cards with prices from the billing repository. onViewCreated binds the views and gives each
 * click a FrameTextureAction holding this fragment and an index. It then applies the default
 * yearly selection, observes the repository's products and purchase state, binds any cached
 * products and starts a refresh. bindProducts turns ProductDetails into display strings kept in
 * the *Text fields, and selectPlan reads those fields to build the fine print. A main-thread
 * Handler drives the feature-list auto-scroll, and onDismiss sends the purchase state and source
 * back as a fragment result.
 */
package com.sk.businesscardmaker.inapp;

import com.sk.businesscardmaker.R;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.ProductDetails;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.card.MaterialCardView;
import com.sk.businesscardmaker.MainApplication;

import java.util.Currency;
import java.util.List;
import java.util.Locale;

import analytics.AnalyticsLogger;

import ui.BottomSheetShowListener;

import utils.ToastUtils;
import ui.EdgeToEdgeUtils;

import scroll.AutoScrollTask;

import tasks.DelayedDismissRunnable;


import billing.DeviceNameDialog;
import billing.ProductPriceUpdateTask;
import billing.FrameTextureAction;
import billing.BillingObserver;
import billing.FeatureListTouchListener;
import billing.TextElement;
import billing.ColorChangeListener;
import billing.BillingRepository;

import callbacks.BillingErrorHandler;

/**
 * Bottom sheet paywall offering yearly, monthly, three-month, six-month and lifetime plans.
 * selectPlan() swaps the radio backgrounds and card styles of the chosen plan.
 */
public class PaywallBottomSheetFragment extends BottomSheetDialogFragment {

  /**
   * The selected and unselected border and fill colours that styleCard applies to each plan card.
   */
  public static final int strokeSelected = Color.parseColor("#5A67D8"); // MaterialCardView active border
  public static final int strokeUnselected = Color.parseColor("#1E2840"); // MaterialCardView inactive border
  public static final int cardFillSelected = Color.parseColor("#101C30"); // MaterialCardView active fill
  public static final int cardFillUnselected =
      Color.parseColor("#131929"); // MaterialCardView inactive fill

  // ── Views ──
  public MaterialCardView lifetimeCard;
  public TextView lifetimePrice;
  public MaterialCardView yearlyCard;
  public MaterialCardView monthlyCard;
  public MaterialCardView threeMonthCard;
  public MaterialCardView sixMonthCard;
  public TextView threeMonthSave, sixMonthSave;
  public Button btnCta;
  public TextView tvFinePrint, tvYearlyFullPrice;
  public TextView tvYearlyPricePerWeek, tvYearlyBadge, tvYearlyOriginalPrice;
  public TextView tvMonthlyPrice, tvThreeMonthPrice, tvSixMonthPrice;
  public NestedScrollView scrollContent;
  public View proStateContainer;
  public View loadingOverlay;
  /**
   * Bound to the main looper, so delayed tasks such as the auto-scroll run on the UI thread.
   * onDestroyView removes every callback it holds.
   */
  public final Handler handler = new Handler(Looper.getMainLooper());

  public RecyclerView featuresList;
  /**
   * Only the background drawable of these radio views changes, in selectPlan.
   */
  public View radioYearly, radioMonthly, radioThreeMonth, radioSixMonth, radioLifetime;
  /**
   * Set to true when the repository already reports pro at view creation and showProState has been
   * applied.
   */
  public boolean proActive = false;

  /**
   * Applied by the first selectPlan call in onViewCreated and overwritten by each later selectPlan
   * call.
   */
  public String selectedProductId = "bcm_pro_yearly";
  public boolean checked = false;
  /**
   * Kept so onDestroyView can drop the reference; the same instance is posted to handler.
   */
  public AutoScrollTask pendingScrollTask;

  /**
   * Filled by bindProducts and read by selectPlan. They start empty rather than null, so the
   * string calls in selectPlan cannot throw before prices arrive.
   */
  public String yearlyPriceText = "";
  public String yearlyBilledText = "";
  public String yearlyEquivalentText = "";
  public String yearlyFinePrintText = "";
  public String monthlyPriceText = "";
  public String threeMonthPriceText = "";
  public String sixMonthPriceText = "";
  public String lifetimePriceText = "";

  /**
   * Uses "general" as the source, the same default that onDismiss falls back to.
   */
  public static PaywallBottomSheetFragment newInstance() {
    return newInstance("general");
  }

  /**
   * The source goes into the arguments Bundle, so it survives fragment recreation and is still
   * there in onDismiss.
   */
  public static PaywallBottomSheetFragment newInstance(@NonNull String source) {
    PaywallBottomSheetFragment f = new PaywallBottomSheetFragment();
    Bundle args = new Bundle();
    args.putString("source", source);
    f.setArguments(args);
    return f;
  }

  // Shows the paywall only if it is not already shown and the manager can still commit
  public static void showIfAbsent(FragmentManager manager, String source) {
    // The tag lookup stops a second sheet from stacking on the first. The isStateSaved and
    // isDestroyed checks avoid committing the show transaction when the manager can no longer
    // accept it, which would throw IllegalStateException.
    if (manager.findFragmentByTag("PaywallBottomSheet") == null && !manager.isStateSaved()
        && !manager.isDestroyed()) {
      newInstance(source).show(manager, "PaywallBottomSheet");
    }
  }

  /**
   * Returns the price of the first phase above zero in the first offer, so zero-priced trial
   * phases are skipped. Returns 0 for null details, for no offers, or when every phase is free.
   */
  public static long getFirstPaidMicros(ProductDetails pd) {
    if (pd == null || pd.getSubscriptionOfferDetails() == null
        || pd.getSubscriptionOfferDetails().isEmpty()) return 0;
    for (ProductDetails.PricingPhase p : pd.getSubscriptionOfferDetails().get(0)
        .getPricingPhases().getPricingPhaseList()) {
      if (p.getPriceAmountMicros() > 0) return p.getPriceAmountMicros();
    }
    return 0;
  }

  /**
   * Compares a multi-month plan with paying the monthly base for the same months. Example: base
   * 5,000,000 micros and six-month price 24,000,000 give 24,000,000/6 = 4,000,000, a ratio of 0.8
   * and a saving of 0.2, shown as SAVE 20%. If either price is 0, the views are left untouched.
   */
  public static void setSavingsBadge(TextView badgeView, long baseMicros, long periodMicros,
      int months, TextView bestValueLabel) {
    if (baseMicros <= 0 || periodMicros <= 0) return;
    double priceSaved = 1.0 - ((double) periodMicros / months) / baseMicros;
    int percentSaved = (int) Math.round(priceSaved * 100.0);
    // Drops results under 1%, including a plan that costs more than monthly and so gives a
    // negative percent, and results over 99%.
    if (percentSaved < 1 || percentSaved > 99) return;

    // Either target may be null. bindProducts passes only a label view for the yearly plan and
    // only a badge view for the shorter plans.
    if (badgeView != null) {
      badgeView.setText("SAVE " + percentSaved + "%");
      badgeView.setVisibility(View.VISIBLE);
    }
    if (bestValueLabel != null) {
      bestValueLabel.setText("BEST VALUE | SAVE " + percentSaved + "%");
    }
  }

  /**
   * Both views are null-checked because the fields stay null until onViewCreated binds them. While
   * loading, the button stays disabled until setLoading(false).
   */
  public void setLoading(boolean loading) {
    if (loadingOverlay != null) loadingOverlay.setVisibility(loading ? View.VISIBLE : View.GONE);
    if (btnCta != null) btnCta.setEnabled(!loading);
  }

  /**
   * Formats the first paid phase as price/period and trims a trailing .00 or ,00. For example,
   * "$5.00" with "3 Months" becomes "$5/3 months". Returns an empty string when there is no paid
   * phase.
   */
  public static String getPeriodPriceLabel(ProductDetails pd, String periodLabel) {
    if (pd == null || pd.getSubscriptionOfferDetails() == null
        || pd.getSubscriptionOfferDetails().isEmpty()) return "";
    for (ProductDetails.PricingPhase p : pd.getSubscriptionOfferDetails().get(0)
        .getPricingPhases().getPricingPhaseList()) {
      if (p.getPriceAmountMicros() <= 0) continue;
      String price = p.getFormattedPrice().replaceAll("\\.00$", "").replaceAll(",00$", "");
      return price + "/" + periodLabel.toLowerCase(Locale.US);
    }
    return "";
  }

  // Reports the purchase state and source to the parent on every dismiss
  @Override
  public void onDismiss(@NonNull DialogInterface dialog) {
    // super runs first, so the sheet is dismissed even if reporting the result fails below.
    super.onDismiss(dialog);
    boolean purchased;
    // isPro is read at dismiss time, so a purchase made while the sheet was open is reported as
    // purchased. Any failure counts as not purchased.
    try {
      purchased = BillingRepository.getInstance(requireContext()).isPro();
    } catch (Throwable ignored) {
      purchased = false;
    }
    // The parent reads purchased and source under "paywall_result". The catch also absorbs
    // getParentFragmentManager throwing when the fragment is no longer attached.
    try {
      String source =
          getArguments() != null ? getArguments().getString("source", "general") : "general";
      Bundle result = new Bundle();
      result.putBoolean("purchased", purchased);
      result.putString("source", source);
      getParentFragmentManager().setFragmentResult("paywall_result", result);
    } catch (Throwable ignored) {
    }
  }

  @Override
  public void onDestroyView() {
    // Cancel all pending Handler callbacks, including the auto-scroll task
    handler.removeCallbacksAndMessages(null);
    // Clearing these frees the detached views and the task while the fragment instance lives on,
    // so any code that reads featuresList must null-check it.
    pendingScrollTask = null;
    featuresList = null;
    super.onDestroyView();
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // setStyle must run before the dialog is created, which is why it is called in onCreate.
    setStyle(STYLE_NORMAL, R.style.PaywallBottomSheetStyle);
  }

  @Nullable
  @Override
  public View onCreateView(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_paywall_bottom_sheet, container, false);
  }

  @Override
  public void onStart() {
    super.onStart();
    // Sheet window fills the screen
    if (getDialog() != null && getDialog().getWindow() != null) {
      // Done in onStart because the dialog window exists by then; MATCH_PARENT in both directions
      // makes the sheet cover the screen.
      getDialog().getWindow().setLayout(
          android.view.ViewGroup.LayoutParams.MATCH_PARENT,
          android.view.ViewGroup.LayoutParams.MATCH_PARENT);
    }
  }

  @Override
  public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    // Edge-to-edge insets
    if (getDialog() != null && getDialog().getWindow() != null) {
      // Insets are applied to both the dialog's decor view and this fragment's root view.
      View decorView = getDialog().getWindow().getDecorView();
      EdgeToEdgeUtils.applyEdgeToEdge(decorView, view);
    }

    yearlyCard = view.findViewById(R.id.card_yearly);
    monthlyCard = view.findViewById(R.id.card_monthly);
    threeMonthCard = view.findViewById(R.id.card_three_month);
    sixMonthCard = view.findViewById(R.id.card_six_month);
    lifetimeCard = view.findViewById(R.id.card_lifetime);
    lifetimePrice = view.findViewById(R.id.tv_lifetime_price);
    tvYearlyPricePerWeek = view.findViewById(R.id.tv_yearly_price_per_week);
    tvYearlyBadge = view.findViewById(R.id.tv_yearly_badge);
    threeMonthSave = view.findViewById(R.id.tv_three_month_save);
    sixMonthSave = view.findViewById(R.id.tv_six_month_save);
    tvYearlyFullPrice = view.findViewById(R.id.tv_yearly_full_price);
    tvMonthlyPrice = view.findViewById(R.id.tv_monthly_price);
    tvThreeMonthPrice = view.findViewById(R.id.tv_three_month_price);
    tvSixMonthPrice = view.findViewById(R.id.tv_six_month_price);
    btnCta = view.findViewById(R.id.btn_cta);
    loadingOverlay = view.findViewById(R.id.loading_overlay);
    tvFinePrint = view.findViewById(R.id.tv_fine_print);
    scrollContent = view.findViewById(R.id.paywall_scroll_content);
    proStateContainer = view.findViewById(R.id.pro_state_container);

    // Optional views are null-checked. The close button, the four subscription cards and the CTA
    // are dereferenced directly, so those ids must exist in the inflated layout or this method
    // throws NullPointerException.
    Button btnManageSub = view.findViewById(R.id.btn_manage_subscription);
    // Each FrameTextureAction receives this fragment and a distinct index, from 0 to 10 across
    // this method.
    if (btnManageSub != null) btnManageSub.setOnClickListener(new FrameTextureAction(this, 0));

    tvYearlyOriginalPrice = view.findViewById(R.id.tv_yearly_original_price);
    // ORs the strike-through flag into the existing paint flags instead of replacing them.
    if (tvYearlyOriginalPrice != null)
      tvYearlyOriginalPrice.setPaintFlags(
          tvYearlyOriginalPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

    featuresList = view.findViewById(R.id.rv_features);
    radioYearly = view.findViewById(R.id.radio_yearly);
    radioMonthly = view.findViewById(R.id.radio_monthly);
    radioThreeMonth = view.findViewById(R.id.radio_three_month);
    radioSixMonth = view.findViewById(R.id.radio_six_month);
    radioLifetime = view.findViewById(R.id.radio_lifetime);

    view.findViewById(R.id.btn_close).setOnClickListener(new FrameTextureAction(this, 1));

    TextView tvRestore = view.findViewById(R.id.tv_restore);
    if (tvRestore != null) tvRestore.setOnClickListener(new FrameTextureAction(this, 2));

    TextView tvPrivacy = view.findViewById(R.id.tv_privacy_policy);
    if (tvPrivacy != null) tvPrivacy.setOnClickListener(new FrameTextureAction(this, 3));

    TextView tvTerms = view.findViewById(R.id.tv_terms_of_use);
    if (tvTerms != null) tvTerms.setOnClickListener(new FrameTextureAction(this, 4));

    if (getDialog() instanceof BottomSheetDialog) {
      // Only a BottomSheetDialog gets the show listener; any other dialog type is left alone.
      Dialog dialog = (BottomSheetDialog) getDialog();
      dialog.setOnShowListener(new BottomSheetShowListener(dialog, 2));
    }

    // Plan cards and purchase button
    yearlyCard.setOnClickListener(new FrameTextureAction(this, 5));
    monthlyCard.setOnClickListener(new FrameTextureAction(this, 6));
    threeMonthCard.setOnClickListener(new FrameTextureAction(this, 7));
    sixMonthCard.setOnClickListener(new FrameTextureAction(this, 8));
    if (lifetimeCard != null) lifetimeCard.setOnClickListener(new FrameTextureAction(this, 9));
    btnCta.setOnClickListener(new FrameTextureAction(this, 10));

    // Applies the default selection before prices load. The yearly fine print is still empty at
    // this point and only gets text once bindProducts has a yearly price.
    selectPlan(selectedProductId);

    Bundle sheetParams = new Bundle();
    sheetParams.putString("trigger", "paywall_sheet");
    AnalyticsLogger.logEvent(sheetParams, "subscription_viewed");

    view.setFocusableInTouchMode(true);
    view.requestFocus();
    // The DeviceNameDialog task is queued on the view's message queue, so it runs after this
    // method returns.
    view.post(new DeviceNameDialog(this, 0));

    // The background task gets the application context, not this fragment's context.
    Context applicationContext = requireContext().getApplicationContext();
    MainApplication.getInstance().runOnExecutor(new DelayedDismissRunnable(6, this,
        applicationContext));
    // Observe product list and purchase state
    BillingRepository.getInstance(requireContext()).products.observe(getViewLifecycleOwner(),
        new BillingObserver(this, 0));
    // Both observers use the view lifecycle owner, so LiveData stops delivering to them once the
    // view is destroyed.
    BillingRepository.getInstance(requireContext()).purchaseState.observe(
        getViewLifecycleOwner(), new BillingObserver(this, 1));
    // Without an rv_features view, no adapter is set and no auto-scroll is posted.
    if (featuresList != null) {
      LinearLayoutManager layoutManager = new LinearLayoutManager(
          requireContext(), RecyclerView.HORIZONTAL, false);
      featuresList.setLayoutManager(layoutManager);

      TextElement adapter = new TextElement();
      featuresList.setAdapter(adapter);

      // Starts the horizontal list at position 600 instead of at the first item.
      featuresList.scrollToPosition(600);

      // Auto-scroll step converted from dp to px for the current screen density
      final int AUTO_SCROLL_DP = 178;
      float density = getResources().getDisplayMetrics().density;
      // Example: at density 2.75, 178 dp becomes round(489.5) = 490 px. The task is posted once,
      // after 2000 ms.
      final int AUTO_SCROLL_PX = Math.round(AUTO_SCROLL_DP * density);
      pendingScrollTask = new AutoScrollTask(this, AUTO_SCROLL_PX);
      handler.postDelayed(pendingScrollTask, 2000);

      // Reacts to the user touching the feature list
      featuresList.addOnItemTouchListener(new FeatureListTouchListener(this));
    }

    // Show Pro state if already purchased
    if (BillingRepository.getInstance(requireContext()).isPro()) {
      proActive = true;
      showProState();
    }

    // Bind products if already available
    List<ProductDetails> cached = BillingRepository.getInstance(requireContext()).products.getValue();
    // Cached products are bound at once, so prices show without waiting for the refresh below.
    if (cached != null && !cached.isEmpty()) bindProducts(cached);

    // Refresh products asynchronously
    BillingRepository repo = BillingRepository.getInstance(requireContext());
    // Starts a refresh with a ColorChangeListener over the same repository and a
    // BillingErrorHandler.
    repo.refresh(new ColorChangeListener(repo
      , 1), new BillingErrorHandler(4), 0);
  }

  /**
   * The selected card gets the selected fill and border and a 2 dp stroke; the others get 1 dp. At
   * density 3 that is 6 px against 3 px. A null card, such as a missing lifetime card, is skipped.
   */
  public void styleCard(MaterialCardView card, boolean selected) {
    if (card == null) return;
    card.setCardBackgroundColor(selected ? cardFillSelected : cardFillUnselected);
    card.setStrokeColor(selected ? strokeSelected : strokeUnselected);
    float density = requireContext().getResources().getDisplayMetrics().density;
    card.setStrokeWidth(Math.round(selected ? 2 * density : 1 * density));
  }

  /**
   * Each radio and card is styled from one boolean per id, so a known id marks exactly one plan
   * and an unknown id marks none. An unknown id still gets the monthly button text and the yearly
   * fine print, because those branches fall back through else.
   */
  public void selectPlan(String productId) {
    selectedProductId = productId;
    boolean isMonthly = "bcm_pro_monthly".equals(productId);
    boolean isThreeMonth = "bcm_pro_three_month".equals(productId);
    boolean isSixMonth = "bcm_pro_six_month".equals(productId);
    boolean isLifetime = "bcm_pro_lifetime".equals(productId);
    boolean isYearly = "bcm_pro_yearly".equals(productId);
    if (radioYearly != null)
      radioYearly.setBackgroundResource(
          isYearly ? R.drawable.bg_radio_selected : R.drawable.bg_radio_unselected);
    if (radioMonthly != null)
      radioMonthly.setBackgroundResource(
          isMonthly ? R.drawable.bg_radio_selected : R.drawable.bg_radio_unselected);
    if (radioThreeMonth != null)
      radioThreeMonth.setBackgroundResource(
          isThreeMonth ? R.drawable.bg_radio_selected : R.drawable.bg_radio_unselected);
    if (radioSixMonth != null)
      radioSixMonth.setBackgroundResource(
          isSixMonth ? R.drawable.bg_radio_selected : R.drawable.bg_radio_unselected);
    if (radioLifetime != null)
      radioLifetime.setBackgroundResource(
          isLifetime ? R.drawable.bg_radio_selected : R.drawable.bg_radio_unselected);

    styleCard(yearlyCard, isYearly);
    styleCard(monthlyCard, isMonthly);
    styleCard(threeMonthCard, isThreeMonth);
    styleCard(sixMonthCard, isSixMonth);
    styleCard(lifetimeCard, isLifetime);

    if (isYearly) {
      btnCta.setText("Subscribe 1 Year  ->");
    } else if (isThreeMonth) {
      btnCta.setText("Subscribe 3 Months  ->");
    } else if (isSixMonth) {
      btnCta.setText("Subscribe 6 Months  ->");
    } else if (isLifetime) {
      btnCta.setText("Get Lifetime Access  ->");
    } else {
      btnCta.setText("Subscribe 1 Month  ->");
    }

    // Without a fine-print view, only the button text and styles change.
    if (tvFinePrint == null) return;

    if ("bcm_pro_lifetime".equals(selectedProductId)) {
      // Uses the bound lifetime price, or the words "one payment" before a lifetime price has been
      // bound.
      String price = (lifetimePriceText != null && !lifetimePriceText.isEmpty())
          ? lifetimePriceText
          : "one payment";
      tvFinePrint.setText("Billed " + price
          + " once. One-time purchase — no subscription, nothing to cancel, yours forever.");
      return;
    }

    // Three subscription periods share the template below. Yearly returns early with the full
    // sentence that bindProducts built.
    String periodPrice;
    String periodLabel;
    String renewText;

    if ("bcm_pro_three_month".equals(selectedProductId)) {
      periodPrice = threeMonthPriceText;
      periodLabel = "3 months";
      renewText = "every 3 months";
    } else if ("bcm_pro_six_month".equals(selectedProductId)) {
      periodPrice = sixMonthPriceText;
      periodLabel = "6 months";
      renewText = "every 6 months";
    } else if ("bcm_pro_monthly".equals(selectedProductId)) {
      periodPrice = monthlyPriceText;
      periodLabel = "month";
      renewText = "monthly";
    } else {
      // yearly
      tvFinePrint.setText(yearlyFinePrintText);
      return;
    }

    // Cuts off the /period suffix added by getPeriodPriceLabel, so "$4.99/month" gives "$4.99" and
    // the line reads "Billed $4.99/month". A string with no slash, or one starting with it, is
    // kept whole; an empty price becomes "selected amount".
    int slashIndex = periodPrice.indexOf('/');
    String price = slashIndex > 0 ? periodPrice.substring(0, slashIndex).trim() : periodPrice;
    if (price.isEmpty()) price = "selected amount";

    tvFinePrint.setText("Billed " + price + "/" + periodLabel + ". Auto-renews " + renewText
        + " unless cancelled at least 24 hours before renewal. "
        + "Cancel anytime in Google Play subscriptions.");
  }

  /**
   * Swaps the purchase UI for the pro container. If that container is absent, nothing changes and
   * the offers stay visible.
   */
  public void showProState() {
    if (proStateContainer == null) return;
    proStateContainer.setVisibility(View.VISIBLE);
    if (scrollContent != null) scrollContent.setVisibility(View.GONE);
    if (btnCta != null) btnCta.setVisibility(View.GONE);
    if (tvFinePrint != null) tvFinePrint.setVisibility(View.GONE);
    if (featuresList != null) featuresList.setVisibility(View.GONE);
  }

  public void openPrivacyPolicy() {
    // startActivity throws ActivityNotFoundException when no app can handle the link. The catch
    // shows a toast instead, skipped when the fragment has no context.
    try {
      Intent intent =
          new Intent(Intent.ACTION_VIEW, Uri.parse("https://policies.example/privacy-policy"));
      startActivity(intent);
    } catch (Exception e) {
      Context context = getContext();
      if (context != null)
        ToastUtils.show(context, 0, "Unable to open link");
    }
  }

  /**
   * Reads each plan by id through getProductDetails rather than from the list it is given; the
   * list is used only to check for emptiness.
   */
  public void bindProducts(@NonNull List<ProductDetails> products) {
    if (products == null || products.isEmpty()) return;

    BillingRepository repo = BillingRepository.getInstance(requireContext());

    // -- Yearly --
    com.android.billingclient.api.ProductDetails yearlyPd = repo.getProductDetails("bcm_pro_yearly");
    if (yearlyPd != null && yearlyPd.getSubscriptionOfferDetails() != null
        && !yearlyPd.getSubscriptionOfferDetails().isEmpty()) {
      List<com.android.billingclient.api.ProductDetails.PricingPhase> yearlyPhases =
          yearlyPd.getSubscriptionOfferDetails()
              .get(0)
              .getPricingPhases()
              .getPricingPhaseList();

      // Takes the first paid phase. If no phase is paid, the yearly views and stored texts keep
      // their previous values.
      long yearlyMicros = 0;
      String yearlyFormatted = "";
      String yearlyCurrency = "";

      for (com.android.billingclient.api.ProductDetails.PricingPhase phase : yearlyPhases) {
        if (phase.getPriceAmountMicros() > 0) {
          yearlyMicros = phase.getPriceAmountMicros();
          yearlyFormatted = phase.getFormattedPrice();
          yearlyCurrency = phase.getPriceCurrencyCode();
          break;
        }
      }

      if (yearlyMicros != 0 && !yearlyFormatted.isEmpty()) {
        // Derive the currency symbol locally; fall back to the formatted price, then the code
        String currencySymbol = "";
        // Prefers the locale's currency symbol. Currency.getInstance throws
        // IllegalArgumentException for an unknown code, and a symbol equal to the code counts as
        // no symbol. The next fallback strips digits, separators and spaces, including the
        // no-break space, from the formatted price; the last resort is the code itself.
        try {
          String sym = Currency.getInstance(yearlyCurrency)
                           .getSymbol(Locale.getDefault());
          if (sym != null && !sym.isEmpty() && !sym.equals(yearlyCurrency))
            currencySymbol = sym;
        } catch (IllegalArgumentException ignored) {
        }
        if (currencySymbol.isEmpty())
          currencySymbol = yearlyFormatted.replaceAll("[\\d.,\\s\u00A0]", "").trim();
        if (currencySymbol.isEmpty())
          currencySymbol = yearlyCurrency;

        // Example: 29,990,000 micros is 29.99. The struck-through original shows the symbol plus
        // 60 (59.98 under %.0f), and the weekly equivalent 29.99/52 = 0.5767 shows as 0.58. Both
        // use the default locale, so the decimal separator follows it.
        double yearlyValue = yearlyMicros / 1_000_000.0;
        String originalPrice = currencySymbol + String.format(Locale.getDefault(), "%.0f",
            yearlyValue * 2);
        String priceLabel =
            yearlyFormatted.replaceAll("\\.00$", "").replaceAll(",00$", "");
        String formattedYearly = priceLabel;
        String weeklyEquivalent =
            currencySymbol + String.format(Locale.getDefault(), "%.2f", yearlyValue / 52);
        String billedYearly = "Billed " + formattedYearly
            + "/year. Auto-renews yearly unless cancelled at least 24 hours before renewal. "
            + "Cancel anytime in Google Play subscriptions.";

        if (tvYearlyOriginalPrice != null) tvYearlyOriginalPrice.setText(originalPrice);
        if (tvYearlyPricePerWeek != null) tvYearlyPricePerWeek.setText(formattedYearly + "/year");
        if (tvYearlyFullPrice != null)
          tvYearlyFullPrice.setText("Equivalent to " + weeklyEquivalent + "/week");
        if (tvFinePrint != null) tvFinePrint.setText(billedYearly);

        // Stored so selectPlan can restore the yearly fine print after another plan has been
        // selected.
        yearlyPriceText = originalPrice;
        yearlyBilledText = formattedYearly + "/year";
        yearlyEquivalentText = "Equivalent to " + weeklyEquivalent + "/week";
        yearlyFinePrintText = billedYearly;
      }
    }

    // -- Monthly / Three month / Six month / Lifetime --
    com.android.billingclient.api.ProductDetails monthlyPd = repo.getProductDetails("bcm_pro_monthly");
    com.android.billingclient.api.ProductDetails threeMonthPd =
        repo.getProductDetails("bcm_pro_three_month");
    com.android.billingclient.api.ProductDetails sixMonthPd = repo.getProductDetails("bcm_pro_six_month");
    com.android.billingclient.api.ProductDetails lifetimePd = repo.getProductDetails("bcm_pro_lifetime");

    monthlyPriceText = getPeriodPriceLabel(monthlyPd, "month");
    threeMonthPriceText = getPeriodPriceLabel(threeMonthPd, "3 months");
    sixMonthPriceText = getPeriodPriceLabel(sixMonthPd, "6 months");
    // Reset on each call, so a missing lifetime product leaves an empty string that selectPlan
    // shows as "one payment". The lifetime price view then keeps its existing text.
    lifetimePriceText = "";
    if (lifetimePd != null) {
      com.android.billingclient.api.ProductDetails.OneTimePurchaseOfferDetails otp =
          lifetimePd.getOneTimePurchaseOfferDetails();
      if (otp != null)
        lifetimePriceText = otp.getFormattedPrice()
                                .replaceAll("\\.00$", "")
                                .replaceAll(",00$", "");
    }

    if (tvMonthlyPrice != null) tvMonthlyPrice.setText(monthlyPriceText);
    if (tvThreeMonthPrice != null) tvThreeMonthPrice.setText(threeMonthPriceText);
    if (tvSixMonthPrice != null) tvSixMonthPrice.setText(sixMonthPriceText);
    if (lifetimePrice != null && !lifetimePriceText.isEmpty())
      lifetimePrice.setText(lifetimePriceText);

    // -- Savings badges --
    long monthlyBase = getFirstPaidMicros(monthlyPd);
    setSavingsBadge(threeMonthSave, monthlyBase, getFirstPaidMicros(threeMonthPd), 3, null);
    setSavingsBadge(sixMonthSave, monthlyBase, getFirstPaidMicros(sixMonthPd), 6, null);
    setSavingsBadge(null, monthlyBase, getFirstPaidMicros(yearlyPd), 12, tvYearlyBadge);

    // Application context captured here for the background task
    android.content.Context safeContext =
        requireContext().getApplicationContext();
    // The eight current price strings are copied into final locals and passed, together with the
    // application context, to a ProductPriceUpdateTask on the application executor.
    final String priceUSD = yearlyPriceText;
    final String priceGBP = yearlyBilledText;
    final String priceInr = yearlyEquivalentText;
    final String priceEur = yearlyFinePrintText;
    final String monthlyUsd = monthlyPriceText;
    final String threeMonthUsd = threeMonthPriceText;
    final String sixMonthUsd = sixMonthPriceText;
    final String lifetimeUsd = lifetimePriceText;

    MainApplication.getInstance().runOnExecutor(new ProductPriceUpdateTask(
        safeContext, priceUSD, priceGBP, priceInr, priceEur,
        monthlyUsd, threeMonthUsd, sixMonthUsd, lifetimeUsd, 0));
  }

}
