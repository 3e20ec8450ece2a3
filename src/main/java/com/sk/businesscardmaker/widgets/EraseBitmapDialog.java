/*
 * Shows a full-screen dialog for erasing parts of a bitmap, by brushing or by removing a drawn
 * selection. newInstance parks the bitmap and an earlier mask result in static fields, onCreate
 * moves them into the instance, and onViewCreated builds an ImageEraseView from a second copy,
 * wires buttons, sliders and zoom, and hands the view the earlier masks. onClick routes each tap
 * by view id to mode switches, selection edits, undo, or a Volley upload of the current image for
 * background removal. onDestroyView cancels that upload by tag and dismisses its progress dialog.
 */
package com.sk.businesscardmaker.widgets;

import com.sk.businesscardmaker.R;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.fragment.app.DialogFragment;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.bumptech.glide.g;
import com.zenmetor.networklibrary.MyVolley;
import com.google.android.material.button.MaterialButton;
import com.sk.businesscardmaker.MainApplication;
import com.sk.businesscardmaker.editor.fm.DelayedAction;
import com.sk.businesscardmaker.view.ZoomButton;
import com.sk.businesscardmaker.view.ZoomWidget;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

import paths.EditablePath;
import utils.EraseResult;
import utils.NetworkUtils;
import utils.ToastUtils;

import erase.EditMode;
import erase.EraseCallback;
import erase.InsetsListener;
import erase.RemoveBgErrorListener;
import erase.RemoveBgRequest;
import erase.RemoveBgSuccessListener;
import erase.SelectionType;
import erase.SliderChangeListener;
import erase.UndoLongClickListener;

import dialog.DialogHost;

import ads.AdManager;
import core.ColorToolsChangeListener;


import tracking.RemoteConfig;

import handlers.ClickListenerAdapter;

import listeners.PathChangeListener;

/**
 * Implements OnClickListener so the single onClick handles every button registered with this.
 */
public class EraseBitmapDialog extends DialogFragment implements View.OnClickListener {

    /**
     * Handoff slots written by newInstance and cleared by onCreate; one dialog's onCreate must run
     * before the next newInstance call, or the earlier bitmap and masks are replaced. Static
     * fields are lost with the process, so a recreated dialog finds them null.
     */
    public static EraseResult pendingListener;
    public static Bitmap pendingBitmap;

    public EraseCallback callback;
    public ImageEraseView eraseView;
    public ZoomWidget zoomWidget;
    public ZoomButton zoomButton;
    public MaterialButton eraseButton;
    public MaterialButton selectButton;
    public MaterialButton undoButton;
    public MaterialButton autoRemoveButton;
    public MaterialButton typeFreeButton;
    public MaterialButton typeSquareButton;
    public MaterialButton typeCircleButton;
    public MaterialButton freeDeleteButton;
    public MaterialButton removeSelectionButton;
    public MaterialButton removeInvertButton;

    public RadiusIndicator radiusIndicator;
    public View selPanel;
    public View panel1;
    public View panel2;
    public SeekBarWithControls radiusSeekBar;
    public SeekBarWithControls sizeSeekBar;
    public SeekBarWithControls blurSeekBar;
    /**
     * The dialog's own mutable ARGB_8888 copy of the handed-in bitmap, made in onCreate; null when
     * nothing was pending, which skips all view setup in onViewCreated.
     */
    public Bitmap bitmap;
    /**
     * Mask result from newInstance, possibly null; it decides whether undo starts disabled and is
     * passed to eraseView.setMasks.
     */
    public EraseResult masks;
    public View rootView;
    /**
     * Kept so onDestroyView can dismiss the auto-remove progress dialog if the view goes away
     * before either listener dismisses it.
     */
    private ProgressDialog progressDialog;


    /**
     * Null buttons are skipped, so controls that findViewById did not find need no check at each
     * call.
     */
    public static void setButtonSelected(@Nullable MaterialButton button, boolean b) {
        if (button != null) {
            button.setSelected(b);
        }
    }

    /**
     * Fragments are recreated through this public no-argument constructor, so data reaches the
     * instance through newInstance's static fields rather than through parameters.
     */
    public EraseBitmapDialog() {

    }


    /**
     * The bitmap is stored uncopied and onCreate copies it, so the caller must not recycle it
     * before then.
     */
    public static EraseBitmapDialog newInstance(Bitmap bmp, EraseResult masks) {
        // Store data temporarily in static fields
        pendingBitmap = bmp;
        pendingListener = masks;

        return new EraseBitmapDialog();
    }

    @Override
    public final void onClick(View v) {
        // Taps on ids not listed below fall through every branch and do nothing.
        int id = v.getId();
        if (id == R.id.erase_auto_remove_bg) {
            Bitmap current = eraseView.getCurrentBitmap();
            // A missing or recycled bitmap stops here, before any dialog is shown or network work
            // starts.
            if (current == null || current.isRecycled()) {
                ToastUtils.show(requireContext(),
                        Toast.LENGTH_SHORT,
                        "No image to process");
                return;
            }

            // Stored in the field as well, so onDestroyView can still reach this dialog after
            // onClick returns.
            ProgressDialog pd = progressDialog = new ProgressDialog(requireContext());
            pd.setMessage("Removing background…");
            pd.setCancelable(false);
            pd.show();

            // Compress bitmap to PNG byte array
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // PNG keeps the alpha channel and ignores the quality value of 100, so the whole image
            // is sent losslessly.
            current.compress(Bitmap.CompressFormat.PNG, 100, baos);
            byte[] imageBytes = baos.toByteArray();

            // With no application instance the URL stays empty and the fallback below is used.
            MainApplication appInstance = MainApplication.getInstance();
            String url = "";
            if (appInstance != null) {
                url = appInstance.getRemoveBgUrl();
            }
            // With no configured URL, the fallback is g.apiBase() plus "remove-bg". A configured value
            // is stored base64-encoded and decoded with the platform default charset.
            if (url == null || url.isEmpty()) {
                url = g.apiBase() + "remove-bg";
            } else {
                byte[] raw = Base64.decode(url, Base64.DEFAULT);
                url = new String(raw);
            }

            // Both listeners receive the progress dialog. Every outcome must go through one of
            // them, or the non-cancelable dialog stays on screen until onDestroyView.
            Request<?> request = new RemoveBgRequest(
                    url,
                    new RemoveBgSuccessListener(this, pd),
                    new RemoveBgErrorListener(this, pd),
                    imageBytes
            );

            // 90 second timeout, no retries
            request.setRetryPolicy(new DefaultRetryPolicy(
                    90000,
                    0,
                    1.0f));
            // cancelAll in onDestroyView uses this same tag; both strings must change together or
            // the request will outlive the view.
            request.setTag("EraseBitmapDialog");
            MyVolley.getInstance(requireContext()).getRequestQueue().add(request);
        } else if (id == R.id.erase_bmp_undo) {
            // Pops the newest mask from the view's maskStack. On an empty stack nothing is
            // removed, but the redraw and the count callback still run, so the host is told 0.
            ArrayList<?> entries = eraseView.maskStack.masks;
            if (entries.size() > 0) {
                entries.remove(entries.size() - 1);
            }
            eraseView.invalidate();
            // This is the DialogHost created in onViewCreated with code 20.
            DialogHost undoListener = eraseView.dialogHost;
            if (undoListener != null) {
                undoListener.onMaskCountChanged(eraseView.maskStack.masks.size());
            }
        } else if (id == R.id.erase_erase) {
            // Acts only on a real mode change; choosing the current mode again does nothing.
            // panel2 may be null, so it is checked before use.
            if (eraseView.mode != EditMode.erase) {
                setButtonSelected(eraseButton, true);
                setButtonSelected(selectButton, false);
                eraseView.setMode(EditMode.erase);
                selPanel.setVisibility(View.GONE);
                panel1.setVisibility(View.VISIBLE);
                if (panel2 != null)
                    panel2.setVisibility(View.VISIBLE);
            }
        } else if (id == R.id.erase_sel) {
            // Entering selection mode highlights the free-shape button, clears the other two shape
            // buttons and swaps selPanel in for the erase panels.
            if (eraseView.mode != EditMode.select) {
                setButtonSelected(eraseButton, false);
                setButtonSelected(selectButton, true);
                setButtonSelected(typeFreeButton, true);
                setButtonSelected(typeSquareButton, false);
                setButtonSelected(typeCircleButton, false);

                eraseView.setMode(EditMode.select);
                selPanel.setVisibility(View.VISIBLE);
                panel1.setVisibility(View.GONE);
                if (panel2 != null)
                    panel2.setVisibility(View.GONE);
            }
        } else if (id == R.id.sel_free_delL) {
            // Removing the last node applies only to free-form selections; with a square or circle
            // selection the tap is ignored.
            if (eraseView.selectionType == SelectionType.free) {
                eraseView.currSelectPath.deleteLastNode();
                eraseView.invalidate();
            }
        } else if (id == R.id.sel_remove_invert) {
            // Both removal buttons turn the current selection into a mask; the flag is true only
            // for the invert button.
            eraseView.pushSelectionMask(true);
        } else if (id == R.id.sel_remove_selection) {
            eraseView.pushSelectionMask(false);
        } else if (id == R.id.sel_type_circle) {
            eraseView.setSelectionType(SelectionType.circle);
        } else if (id == R.id.sel_type_free) {
            eraseView.setSelectionType(SelectionType.free);
        } else if (id == R.id.sel_type_square) {
            eraseView.setSelectionType(SelectionType.square);
        }
    }

    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle has to run before the dialog is created, so the theme is applied here rather
        // than in onCreateDialog.
        setStyle(STYLE_NORMAL, R.style.EraseDialogTheme);

        // Retrieve data from static fields instead of arguments
        if (pendingBitmap != null) {
            // Copies to a mutable ARGB_8888 bitmap so later edits never touch the caller's bitmap.
            bitmap = pendingBitmap.copy(Bitmap.Config.ARGB_8888, true);
        }
        masks = pendingListener;

        // Clear pending fields to free memory
        pendingBitmap = null;
        pendingListener = null;

        // Posting to the main looper runs DelayedAction with code 21 after onCreate returns, not
        // during it.
        if (bitmap == null) {
            // No data provided
            new Handler(Looper.getMainLooper()).post(new DelayedAction(this, 21));
        }
    }

    @Override
    public final Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        if (dialog.getWindow() != null) {
            // The no-title feature has to be requested before the dialog's content is set, which
            // DialogFragment does after this method.
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
        return dialog;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because DialogFragment installs the returned view into the dialog
        // itself.
        rootView = inflater.inflate(R.layout.erase_bmp, container, false);
        return rootView;
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // Cancelling by the tag set in onClick keeps the remove-bg listeners from running against
        // a destroyed view; since they then never dismiss the progress dialog, it is dismissed
        // here.
        MyVolley.getInstance(requireContext()).getRequestQueue().cancelAll("EraseBitmapDialog");
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }

    @Override
    public final void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null && dialog.getWindow() != null) {
            Window window = dialog.getWindow();
            // Set full screen layout
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // Without this flag the window does not draw the bar backgrounds, so the two color
            // calls below would have no effect.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(requireContext(), R.color.colorPrimary));
            window.setNavigationBarColor(ContextCompat.getColor(requireContext(), R.color.colorPrimary));

            WindowInsetsControllerCompat windowInsetsController = WindowCompat.getInsetsController(window, window.getDecorView());
            // false asks for light icons on both the status and navigation bars.
            windowInsetsController.setAppearanceLightStatusBars(false);
            windowInsetsController.setAppearanceLightNavigationBars(false);

            ViewCompat.setOnApplyWindowInsetsListener(window.getDecorView(), new InsetsListener(this));
        }
    }

    @Override
    public final void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getDialog() != null && getDialog().getWindow() != null) {
            android.view.Window window = getDialog().getWindow();
            // Clears the decor view's padding so the layout reaches the window edges.
            window.getDecorView().setPadding(0, 0, 0, 0);
        }

        // With no bitmap, no listeners, erase view or sliders are set up and the inflated layout
        // is left as is.
        if (bitmap != null) {
            FrameLayout adContainer = view.findViewById(R.id.bannerAdView);
            if(adContainer!=null) {
                // The banner is requested only when a network connection is reported.
                if (getActivity() != null && NetworkUtils.isNetworkAvailable(getActivity())) {
                    AdManager.getInstance().loadBanner(adContainer, requireActivity(), new InsetsListener(this));
                }
            }
            undoButton = view.findViewById(R.id.erase_bmp_undo);
            // With no earlier masks the undo button starts disabled and at half opacity; nothing
            // in this method enables it again.
            if (masks == null || masks.entries.isEmpty()) {
                undoButton.setEnabled(false);
                undoButton.setAlpha(0.5f);
            }
            // Auto Remove BG button
            autoRemoveButton = view.findViewById(R.id.erase_auto_remove_bg);
            if (autoRemoveButton != null) {
                autoRemoveButton.setOnClickListener(this);
                try {
                    if (!RemoteConfig.getInstance(requireContext()).featureFlags.getBoolean("auto_bg_remover_enabled")) {
                        autoRemoveButton.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    // keep button visible on error
                }
            }
            undoButton.setOnClickListener(this);
            // Long presses on undo go to UndoLongClickListener, while short taps pop one mask in
            // onClick.
            undoButton.setOnLongClickListener(new UndoLongClickListener(this));

            typeFreeButton = view.findViewById(R.id.sel_type_free);
            typeSquareButton = view.findViewById(R.id.sel_type_square);
            typeCircleButton = view.findViewById(R.id.sel_type_circle);
            // Matches the view's starting selection type, which is set to free below.
            setButtonSelected(typeFreeButton, true);

            freeDeleteButton = view.findViewById(R.id.sel_free_delL);
            removeSelectionButton = view.findViewById(R.id.sel_remove_selection);
            removeInvertButton = view.findViewById(R.id.sel_remove_invert);

            freeDeleteButton.setOnClickListener(this);
            typeFreeButton.setOnClickListener(this);
            typeSquareButton.setOnClickListener(this);
            typeCircleButton.setOnClickListener(this);

            removeSelectionButton.setOnClickListener(this);
            removeInvertButton.setOnClickListener(this);

            if (bitmap != null) {
                // A second copy, so the view edits its own bitmap while this.bitmap stays as made
                // in onCreate.
                Bitmap eraseBmp = bitmap.copy(Bitmap.Config.ARGB_8888, true);
                Context context = requireContext();
                // One DialogHost serves as the view's dialogHost for mask-count changes and,
                // through PathChangeListener with code 21, for selection path edits.
                DialogHost undoListener = new DialogHost(this, 20);

                // Build the erase view and initialise its state and paints
                ImageEraseView imageEraseView = new ImageEraseView(context);
                imageEraseView.scale = 1.0f;
                imageEraseView.maskBitmap = null;
                imageEraseView.isInitialized = false;
                float density = context.getResources().getDisplayMetrics().density;
                imageEraseView.density = density;
                // Static, so every ImageEraseView shares it; it is 7 dp, e.g. 14 px at density 2,
                // and also becomes the starting eraser radius below.
                ImageEraseView.selectPreviewRadius = 7.0f * density;
                imageEraseView.touchX = -10000.0f;
                imageEraseView.touchY = -10000.0f;
                imageEraseView.isTouching = false;
                // Sizes scale with density: at density 3, handleRadius is 3 * 3 * 2 = 18 px,
                // cornerHandleRadius is twice the 15 px dash length, 30 px, and minMoveDistance is
                // 30 px.
                imageEraseView.handleRadius = 3.0f * density * 2.0f;
                float dashLength = 5.0f * density;
                imageEraseView.cornerHandleRadius = dashLength * 2.0f;
                imageEraseView.minMoveDistance = 10.0f * density;
                Paint outlinePaint = imageEraseView.eraserOutlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                float lineWidth = 1.0f * density;
                outlinePaint.setStrokeWidth(lineWidth);
                imageEraseView.strokeMultiplier = 2;
                imageEraseView.mode = EditMode.erase;
                imageEraseView.selectionType = SelectionType.free;
                EditablePath selectionPath = imageEraseView.currSelectPath = new EditablePath();
                imageEraseView.selectionRect = new RectF();
                imageEraseView.eraserRadius = ImageEraseView.selectPreviewRadius;
                imageEraseView.strokeBlur = 0;
                imageEraseView.maskStack = new EraseResult();
                imageEraseView.secondaryHandlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                imageEraseView.lastPoint = new PointF();
                imageEraseView.isMoving = false;
                imageEraseView.offsetX = 0.0f;
                imageEraseView.offsetY = 0.0f;
                imageEraseView.startX = 0.0f;
                imageEraseView.startY = 0.0f;
                imageEraseView.activePointer = -2;
                imageEraseView.dragAnchor = new PointF();
                imageEraseView.eraserCenterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                imageEraseView.bitmap = eraseBmp;
                imageEraseView.dialogHost = undoListener;
                (imageEraseView.imagePaint = new Paint(Paint.ANTI_ALIAS_FLAG)).setFilterBitmap(true);
                Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                imageEraseView.maskPaint = strokePaint;
                strokePaint.setStrokeWidth(5.0f);
                Paint.Style stroke = Paint.Style.STROKE;
                strokePaint.setStyle(stroke);
                Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                imageEraseView.borderPaint = borderPaint;
                borderPaint.setStyle(stroke);
                borderPaint.setStrokeWidth(1.5f * density);
                Paint dashPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                imageEraseView.selectionPathPaint = dashPaint;
                dashPaint.setColor(Color.argb(200, 255, 255, 255));
                dashPaint.setStrokeWidth(lineWidth);
                // Dashes of 5 dp separated by 2 dp gaps; at density 2 that is 10 px on and 4 px
                // off.
                float[] intervals = {dashLength, density * 2.0f};
                dashPaint.setPathEffect(new DashPathEffect(intervals, 0.0f));
                dashPaint.setStyle(stroke);
                Paint selectionFillPaint = imageEraseView.selectionFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                Paint selectionStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                imageEraseView.selectStrokePaint = selectionStrokePaint;
                selectionFillPaint.setColor(Color.argb(80, 233, 30, 99));
                selectionStrokePaint.setColor(Color.argb(80, 0, 0, 0));
                selectionStrokePaint.setStyle(stroke);
                selectionStrokePaint.setStrokeWidth(lineWidth);
                Paint handleFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                imageEraseView.handleInnerPaint = handleFillPaint;
                handleFillPaint.setColor(Color.argb(180, 255, 255, 255));
                handleFillPaint.setStyle(Paint.Style.FILL);
                Paint handleStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                imageEraseView.handleOuterPaint = handleStrokePaint;
                handleStrokePaint.setStrokeWidth(lineWidth);
                handleStrokePaint.setStyle(stroke);
                handleStrokePaint.setColor(Color.argb(80, 0, 0, 0));
                selectionPath.changeListener = new PathChangeListener(undoListener, 21);
                Bitmap checkered = BitmapFactory.decodeResource(context.getResources(), R.drawable.checkered);
                BitmapShader shader;
                // If the checkered resource fails to decode, shader is null and backgroundPaint is
                // not assigned here.
                if (checkered != null) {
                    Shader.TileMode tileMode = Shader.TileMode.REPEAT;
                    shader = new BitmapShader(checkered, tileMode, tileMode);
                } else {
                    shader = null;
                }
                imageEraseView.shader = shader;
                if (checkered != null) {
                    (imageEraseView.backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG)).setShader(shader);
                }
                imageEraseView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                eraseView = imageEraseView;

                ((ViewGroup) view.findViewById(R.id.erase_bmp_content)).addView(eraseView, 1);
                // Masks are handed over after the view is attached; masks may be null here.
                eraseView.setMasks(masks);
            }

            // The confirm button is handled by ClickListenerAdapter with code 17, not by onClick.
            view.findViewById(R.id.erase_bmp_ok).setOnClickListener(new ClickListenerAdapter(this, 17));

            zoomWidget = view.findViewById(R.id.erase_zoomWidget);
            zoomButton = view.findViewById(R.id.erase_zoomButton);
            // Zoom is wired only when both widgets exist; the widget zooms erase_bmp_content, the
            // same container that holds the erase view, and reports changes to the button.
            if (zoomWidget != null && zoomButton != null) {
                zoomWidget.setChild(view.findViewById(R.id.erase_bmp_content));
                zoomWidget.setNotifyOnChange(zoomButton);
                zoomButton.setZoomListener(new ColorToolsChangeListener(this, 18));
            }

            selPanel = view.findViewById(R.id.erase_sel_panel);
            panel1 = view.findViewById(R.id.erase_panel1);
            panel2 = view.findViewById(R.id.erase_panel2);
            panel1.setVisibility(View.VISIBLE);
            if (panel2 != null)
                panel2.setVisibility(View.VISIBLE);
            selPanel.setVisibility(View.GONE);
            radiusSeekBar = view.findViewById(R.id.erase_radius);
            sizeSeekBar = view.findViewById(R.id.erase_size_under);
            blurSeekBar = view.findViewById(R.id.erase_blur);
            radiusIndicator = view.findViewById(R.id.erase_radius_ind);

            if (eraseView != null) {
                float radiusCurrent = eraseView.getCurrentEraserRadius();
                // The indicator and slider show half the eraser radius: at density 2 the 14 px
                // radius gives 7.
                radiusIndicator.setRadius(radiusCurrent * 0.5f);

                // The slider range is 0 to half of 40 dp, so 0 to 40 px at density 2.
                final float maxRadiusPixels = 40f * getResources().getDisplayMetrics().density;
                float min = 0;
                float max = maxRadiusPixels / 2f;
                radiusSeekBar.setRange(min, max);
                radiusSeekBar.setStep(0);
                radiusSeekBar.setProgress(0.5f * eraseView.eraserRadius);
                // Listeners are attached after setProgress, so the starting value is not reported
                // back as a change; codes 0, 1 and 2 tell the size, radius and blur sliders apart.
                sizeSeekBar.setOnValueChangeListener(new SliderChangeListener(this, 0));
                radiusSeekBar.setOnValueChangeListener(new SliderChangeListener(this, 1));
                blurSeekBar.setOnValueChangeListener(new SliderChangeListener(this, 2));

            }
            eraseButton = view.findViewById(R.id.erase_erase);
            selectButton = view.findViewById(R.id.erase_sel);
            // Initial state

            eraseButton.setOnClickListener(this);
            selectButton.setOnClickListener(this);
            // Erase starts highlighted to match the view's initial erase mode.
            setButtonSelected(eraseButton, true);

            // The previewer is registered only when an erase view was built.
            ImageErasePreviewer previewer = view.findViewById(R.id.erase_content);
            if (eraseView != null)
                eraseView.setPreviewListener(previewer);
        }
    }

    /**
     * Only stores the callback; null is accepted.
     */
    public void setCallback(@Nullable EraseCallback callback) {
        this.callback = callback;
    }
}
