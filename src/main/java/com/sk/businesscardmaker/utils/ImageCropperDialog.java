/*
 * Shows a full-screen dark dialog that loads a downsampled image and lets the user crop it in an
 * ImageCropPreview, with rotate, flip, lock, circle, crop-all, aspect-ratio and zoom controls.
 * newInstance packs the starting state into fragment arguments and parks the image source in a
 * static field, which onCreate reads back into instance fields. onViewCreated finds the views,
 * gives each button a ButtonClickListener with its own action code, builds aspect-ratio buttons
 * when dimension options are shown, and styles the buttons. setPreviewSize either posts a resize
 * to the preview at once or caches it in pendingWidth and pendingHeight for onViewCreated to
 * apply.
 */
package com.sk.businesscardmaker.utils;

import com.sk.businesscardmaker.R;

import android.app.Dialog;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.fragment.app.DialogFragment;

import b.AnchorPoints;

import com.google.android.material.checkbox.MaterialCheckBox;
import com.sk.businesscardmaker.view.ZoomButton;
import com.sk.businesscardmaker.view.ZoomWidget;
import com.sk.businesscardmaker.view.aspectButton;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import l1.BlurValueListener;

import l5.ActionClickListener;

import media.ImageSource;

import oe.ButtonClickListener;
import oe.CanvasInitRunnable;
import oe.CropCallback;
import oe.PreviewRunnable;

import pe.ViewUtils;


import z.ActionRunnable;

public class ImageCropperDialog extends DialogFragment implements View.OnClickListener {

	
	/**
	 * The image source does not go into the Bundle; it is stored in the static
	 * pendingCropListener, which holds one source at a time until the next onCreate takes it. The
	 * bounds keys are written only for non-null bounds, and onCreate rebuilds a RectF only when
	 * "bounds_left" is present.
	 */
	public static ImageCropperDialog newInstance(ImageSource imageSource, RectF bounds, int rotation, boolean circularCrop, boolean useBounds, boolean flipHorizontal, boolean flipVertical, boolean showDimensionOptions) {

		ImageCropperDialog dialog;

		dialog = new ImageCropperDialog();
		pendingCropListener = imageSource;

		Bundle args = new Bundle();
		args.putInt("initial_rotation", rotation);
		args.putBoolean("circular_crop", circularCrop);
		args.putBoolean("use_bounds", useBounds);
		args.putBoolean("initial_flip_h", flipHorizontal);
		args.putBoolean("initial_flip_v", flipVertical);
		args.putBoolean("show_dimension_options", showDimensionOptions);
		

		if (bounds != null) {
			args.putFloat("bounds_left", bounds.left);
			args.putFloat("bounds_top", bounds.top);
			args.putFloat("bounds_right", bounds.right);
			args.putFloat("bounds_bottom", bounds.bottom);
		}

		dialog.setArguments(args);

		return dialog;
	}
	
	/**
	 * Starting state copied from the arguments in onCreate; each falls back to 0 or false when no
	 * arguments are set.
	 */
	public int rotation;
	public boolean circularCrop;
	public boolean useBounds;
	public boolean flipHorizontal, flipVertical;
	public boolean showDimensionOptions;
	/**
	 * Full-size image width at index 0 and height at index 1, read by loadSampledBitmap before
	 * decoding.
	 */
	public int[] imageSize;
	
	/**
	 * Static hand-off slot between newInstance and onCreate; onCreate clears it after copying it
	 * into cropListener.
	 */
	public static ImageSource pendingCropListener;

	public ImageSource cropListener;
	
	public View rootView;

	public Bitmap bitmap;
	public RectF bounds;
	/**
	 * Allocated with two entries in onCreate.
	 */
	public int[] dimensions;

	public ImageCropPreview preview;
	public CropCallback listener;

	// Values cached until the preview exists
	public int pendingWidth = -1, pendingHeight = -1;
	/**
	 * Null means no circle visibility request; otherwise onViewCreated shows the circle button for
	 * true and removes it from layout (GONE) for false.
	 */
	public Boolean pendingCircleVisible = null;

	public ImageButton okButton, cancelButton;
	public ImageButton rotateCwButton, rotateCcwButton, flipHorizontalButton, flipVerticalButton;
	public ImageButton lockButton, circleButton, cropAllButton;
	/**
	 * The one aspect button currently selected, kept so onClick can deselect it before selecting
	 * another.
	 */
	public aspectButton selectedAspectButton=null;
	public LinearLayout aspectButtonsHolder;
	/**
	 * Created only when showDimensionOptions is true; addAspectButton needs it and
	 * aspectButtonsHolder to be set first.
	 */
	public LinearLayout.LayoutParams aspectButtonParams;
	
	public TextView sizeIndicator;
	public MaterialCheckBox useNewDimsCheckBox;
	
	public ZoomWidget zoomWidget;
	public ZoomButton zoomButton;

    /**
     * Sets the selected state and tints the icon cyan when checked, grey otherwise; a null button
     * is ignored.
     */
    public static void setToggleButtonState(ImageButton button, boolean checked) {

        if(button==null)
            return;

        button.setSelected(checked);

        if(checked) {
            button.setColorFilter(0xFF00E5FF, PorterDuff.Mode.SRC_IN);
        } else {
            button.setColorFilter(0xFFB0B0B0, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Builds one ratio button, labelled like "16:9" for (16, 9), whose clicks go to this
     * fragment's onClick. It must run after onCreateView and after aspectButtonsHolder and
     * aspectButtonParams are set, since it reads rootView and adds the button to that holder.
     */
    public void addAspectButton(int aspectWidth, int aspectHeight)  {

        aspectButton btn = new aspectButton(rootView.getContext());

        btn.aspectWidth = aspectWidth;
        btn.aspectHeight = aspectHeight;
        btn.label = aspectWidth + ":" + aspectHeight;
        btn.ratioRect = null;
        btn.innerRect = null;
        btn.textBounds = null;
        btn.labelPath = null;
        btn.color = Color.parseColor("#d5d5d5");
        // Inner padding of 4dp converted to pixels with the button's own display metrics.
        btn.padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                4.0F, btn.getResources().getDisplayMetrics());
        btn.setOnClickListener(this);

        btn.fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        btn.fillPaint.setColor(btn.color);
        btn.strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        btn.strokePaint.setColor(btn.color);
        btn.strokePaint.setStyle(Paint.Style.STROKE);
        btn.strokePaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                1.0F, btn.getResources().getDisplayMetrics()));

        // build background (normal, pressed, selected)
        int radius = 6;

        // Same dark fill and cyan highlight as applyButtonStyle, with 6dp corners instead of 8dp.
        int bgDark = 0xFF222222;
        int highlight = 0xFF00363D;
        int highlightStroke = 0xFF00E5FF;

        GradientDrawable normal = new GradientDrawable();
        normal.setShape(GradientDrawable.RECTANGLE);
        normal.setCornerRadius(dpToPx(radius));
        normal.setColor(bgDark);
        normal.setStroke(dpToPx(1), 0x33FFFFFF); // subtle stroke

        GradientDrawable pressed = new GradientDrawable();
        pressed.setShape(GradientDrawable.RECTANGLE);
        pressed.setCornerRadius(dpToPx(radius));
        pressed.setColor(highlight);
        pressed.setStroke(dpToPx(1), highlightStroke);

        GradientDrawable selected = new GradientDrawable();
        selected.setShape(GradientDrawable.RECTANGLE);
        selected.setCornerRadius(dpToPx(radius));
        selected.setColor(highlight);
        selected.setStroke(dpToPx(1), highlightStroke);

        // A StateListDrawable uses the first state set that matches, so selected is listed before
        // pressed and wins when both hold; the empty set last is the fallback.
        StateListDrawable sld = new StateListDrawable();
        sld.addState(new int[] { android.R.attr.state_selected }, selected);
        sld.addState(new int[] { android.R.attr.state_pressed }, pressed);
        sld.addState(new int[] {}, normal);
        btn.setBackgroundDrawable(sld);

        aspectButtonsHolder.addView(btn, aspectButtonParams);
    }
	/**
	 * Returns an 8dp rounded background that shows pressedColor while pressed and normalColor
	 * otherwise; used for the cancel and ok buttons.
	 */
	public StateListDrawable createSelectorBackground(int normalColor, int pressedColor) {
		GradientDrawable normal = new GradientDrawable();
		normal.setShape(GradientDrawable.RECTANGLE);
		normal.setCornerRadius(dpToPx(8));
		normal.setColor(normalColor);

		GradientDrawable pressed = new GradientDrawable();
		pressed.setShape(GradientDrawable.RECTANGLE);
		pressed.setCornerRadius(dpToPx(8));
		pressed.setColor(pressedColor);

		StateListDrawable sld = new StateListDrawable();
		sld.addState(new int[] { android.R.attr.state_pressed }, pressed);
		sld.addState(new int[] {}, normal);
		return sld;
	}
	
	/**
	 * Converts with the screen density and truncates toward zero, so 1dp at density 2.75 gives 2
	 * pixels. requireContext throws if the fragment is not attached.
	 */
	public int dpToPx(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				this.requireContext().getResources().getDisplayMetrics());
	}
	
	/**
	 * Reads the image's full size first, asks ViewUtils for a sample size for the width and height
	 * given, then decodes with that size. With inSampleSize n the decoder keeps about one pixel in
	 * n along each axis; values of 1 or less leave the option at its default. The result lands in
	 * bitmap, and the stream is closed after decoding.
	 */
	public void loadSampledBitmap(ImageSource imageSource, int width, int height) throws IOException {

		InputStream is;
		BitmapFactory.Options options;
		int sampleSize;
		String path = imageSource.path;
		// For a folder source only the first name listed by the asset manager is used; if the
		// folder lists nothing, the folder path itself is read.
		if(imageSource.isFolder) {
			// a folder source uses its first asset
			String[] fileNames = this.requireContext().getAssets().list(imageSource.path);
			if(fileNames!=null && fileNames.length>0) {
				path = AnchorPoints.appendPath(path, "/")
						.append(fileNames[0])
						.toString();
			}
		}

		// KIND_FILE sources are read from the file system; every other kind is opened from the
		// app's assets.
		boolean file = imageSource.kind == ImageSource.KIND_FILE;
		imageSize = file ? ViewUtils.getImageSize(path) : ViewUtils.getAssetImageSize(this.requireContext(), path);
		sampleSize = ViewUtils.calculateSampleSize(imageSize[0], imageSize[1], width, height);
		is = file ? new FileInputStream(path) : this.requireContext().getAssets().open(path);
		options = new BitmapFactory.Options();
		if (sampleSize > 1) {
			options.inSampleSize = sampleSize;
		}

		bitmap = BitmapFactory.decodeStream(is, null, options);
		is.close();
	}

	/**
	 * setStyle is called here because it must happen before the dialog is created in
	 * onCreateDialog.
	 */
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		this.setStyle(DialogFragment.STYLE_NO_FRAME, R.style.FullScreenDialogDark);

		dimensions = new int[2];
		
		Bundle args = getArguments();
		if (args != null) {
		    rotation = args.getInt("initial_rotation", 0);
		    circularCrop = args.getBoolean("circular_crop", false);
		    useBounds = args.getBoolean("use_bounds", false);
			flipHorizontal = args.getBoolean("initial_flip_h", false);
			flipVertical = args.getBoolean("initial_flip_v", false);
			showDimensionOptions = args.getBoolean("show_dimension_options", false);

		    if (args.containsKey("bounds_left")) {
		        bounds = new RectF(
		            args.getFloat("bounds_left"), args.getFloat("bounds_top"),
		            args.getFloat("bounds_right"), args.getFloat("bounds_bottom")
		        );
		    }
		}
		
		// When no source is waiting, cropListener stays null.
		if(pendingCropListener!=null) {
			this.cropListener = pendingCropListener;
			pendingCropListener = null;
		}
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		if (dialog.getWindow() != null) {
			// requestFeature must run before the window gets its content, so it is called here as
			// the dialog is created rather than later.
			dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		}
		return dialog;
	}
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.image_cropper_dialog, container, false);
		return rootView;
	}

	/**
	 * The dialog window exists by onStart, so sizing and bar colors are set here: full screen,
	 * dark status and navigation bars, and no dimming behind the dialog. Window insets go to an
	 * ActionClickListener with code 2.
	 */
	public void onStart() {
		
		super.onStart();
		
		Dialog dialog = getDialog();
		if (dialog == null || dialog.getWindow() == null) {
			return;
		}
		Window window = dialog.getWindow();

		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		window.setStatusBarColor(0xFF151515);
		window.setNavigationBarColor(0xFF151515);

		View decor = window.getDecorView();
		decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
		window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

		ViewCompat.setOnApplyWindowInsetsListener(window.getDecorView(), new ActionClickListener(this, 2));
	}
	
	/**
	 * Wires the views in a fixed order: preview first, then buttons, aspect row, size controls,
	 * zoom and styling, ending with any cached size or circle request.
	 */
	public void onViewCreated(View view, Bundle savedInstanceState) {
		
		super.onViewCreated(view, savedInstanceState);

		preview = rootView.findViewById(R.id.cropper_preview);
        Runnable task = new PreviewRunnable(this, 1);
		// post queues PreviewRunnable on the UI thread to run after this method returns, not
		// immediately.
		preview.post(task);

		rotateCwButton = rootView.findViewById(R.id.crop_rot_cw);
		rotateCwButton.setOnClickListener(new ButtonClickListener(this, 1));

		rotateCcwButton = rootView.findViewById(R.id.crop_rot_ccw);
		rotateCcwButton.setOnClickListener(new ButtonClickListener(this, 2));

		flipHorizontalButton = rootView.findViewById(R.id.crop_flip_h);
		// The flip and circle buttons start selected when their argument was true.
		flipHorizontalButton.setSelected(flipHorizontal);

		flipHorizontalButton.setOnClickListener(new ButtonClickListener(this, 3));

		flipVerticalButton = rootView.findViewById(R.id.crop_flip_v);
        flipVerticalButton.setSelected(flipVertical);
		flipVerticalButton.setOnClickListener(new ButtonClickListener(this, 4));

		okButton = rootView.findViewById(R.id.crop_ok);

		cancelButton = rootView.findViewById(R.id.crop_cancel);
		cancelButton.setOnClickListener(new ButtonClickListener(this, 5));

		lockButton = rootView.findViewById(R.id.crop_lock);
		lockButton.setOnClickListener(new ButtonClickListener(this, 6));

		circleButton = rootView.findViewById(R.id.crop_circle);
        circleButton.setSelected(circularCrop);
		circleButton.setOnClickListener(new ButtonClickListener(this, 7));

		cropAllButton = rootView.findViewById(R.id.crop_all);
		// The crop-all button is made INVISIBLE rather than GONE, so it still takes up its space
		// in the layout.
		if(showDimensionOptions) {
			cropAllButton.setVisibility(View.VISIBLE);
			cropAllButton.setOnClickListener(new ButtonClickListener(this, 8));
		} else {
			cropAllButton.setVisibility(View.INVISIBLE);
		}

		aspectButtonsHolder = rootView.findViewById(R.id.aspect_buttons_holder);
		if(showDimensionOptions) {
			// Each aspect button is 40dp square with a 3dp margin on every side.
			aspectButtonParams = new LinearLayout.LayoutParams((int)ViewUtils.dpToPx(40), (int)ViewUtils.dpToPx(40));

			int mList = 3;
			int mListPx = (int) ViewUtils.dpToPx(mList);
			aspectButtonParams.leftMargin = mListPx;
			aspectButtonParams.topMargin = mListPx;
			aspectButtonParams.bottomMargin = mListPx;
			aspectButtonParams.rightMargin = mListPx;

			// Nine ratio buttons are added in this order; 4:6 and 6:8 have the same shapes as 2:3
			// and 3:4.
			addAspectButton(1, 1);
			addAspectButton(16, 9);
			addAspectButton(4, 3);
			addAspectButton(3, 2);

			addAspectButton(9, 16);
			addAspectButton(3, 4);
			addAspectButton(2, 3);

			addAspectButton(4, 6);
			addAspectButton(6, 8);
		}
		sizeIndicator = rootView.findViewById(R.id.newsize_indicator);
		useNewDimsCheckBox = rootView.findViewById(R.id.cropper_use_newdims);

		preview.setListener(new ActionRunnable(this, 17));
		
		// Without dimension options the size indicator and checkbox are removed from layout
		// entirely.
		if(!showDimensionOptions) {
			sizeIndicator.setVisibility(View.GONE);
			useNewDimsCheckBox.setVisibility(View.GONE);
		}
		
		// The zoom widget wraps the preview, the preview keeps a reference back to it, and changes
		// are passed to the zoom button.
		zoomWidget = (ZoomWidget) rootView.findViewById(R.id.cropper_zoomWidget);
		zoomWidget.setChild(preview);

		preview.setZoomWidget(zoomWidget);

		zoomButton = (ZoomButton) rootView.findViewById(R.id.cropper_zoomButton);
		zoomWidget.setNotifyOnChange(zoomButton);

		zoomButton.setZoomListener(new BlurValueListener(this, 19));

		okButton.setOnClickListener(new ButtonClickListener(this, 0));

        applyButtonStyle(rotateCwButton);
        applyButtonStyle(rotateCcwButton);
        applyButtonStyle(flipHorizontalButton);
        applyButtonStyle(flipVerticalButton);
        applyButtonStyle(lockButton);
        applyButtonStyle(circleButton);
        applyButtonStyle(cropAllButton);

        // cancel and primary ok: special style
        if(cancelButton!=null) {
            cancelButton.setColorFilter(0xFFFF5252, PorterDuff.Mode.SRC_IN); // red tint for cancel
            cancelButton.setBackgroundDrawable(createSelectorBackground(0x33FF5252, 0x55FF5252));
        }
        if(okButton!=null) {
            okButton.setColorFilter(0xFF00E676, PorterDuff.Mode.SRC_IN); // green tint for confirm
            okButton.setBackgroundDrawable(createSelectorBackground(0x3300E676, 0x5500E676));
        }
        
        // Set initial toggle states for buttons after applying styles
        // (ensures selected state colors override the default styling)
        setToggleButtonState(flipHorizontalButton, flipHorizontal);
        setToggleButtonState(flipVerticalButton, flipVertical);
        setToggleButtonState(circleButton, circularCrop);
        
        // Apply a size or circle visibility requested before the preview existed.
        if(pendingWidth > 0 && pendingHeight > 0) {
	            if(preview!=null) {
	                Runnable taskAgain = new PreviewRunnable(this, 0);
	                preview.post(taskAgain);
	            }
        }

        if(pendingCircleVisible!=null && circleButton!=null) {
            circleButton.setVisibility(pendingCircleVisible ? View.VISIBLE : View.GONE);
        }
	}
	
    /**
     * Apply a rounded background drawable with color tints to the supplied ImageButton.
     * Uses GradientDrawable and wraps it in a RippleDrawable for subtle touch feedback.
     */
    public void applyButtonStyle(ImageButton btn) {
        // A null button is ignored, so optional buttons can be passed in freely.
        if(btn==null) {
            return;
        }
        // icon color
        btn.setColorFilter(0xFFB0B0B0, PorterDuff.Mode.SRC_IN);

        // base drawable with rounded corners and ripple using accent color
        int dark = 0xFF222222;
        int highlight = 0xFF2A2A2A;

        GradientDrawable normal = new GradientDrawable();
        normal.setShape(GradientDrawable.RECTANGLE);
        normal.setCornerRadius(dpToPx(8));
        normal.setColor(dark);

        GradientDrawable pressed = new GradientDrawable();
        pressed.setShape(GradientDrawable.RECTANGLE);
        pressed.setCornerRadius(dpToPx(8));
        pressed.setColor(highlight);

        GradientDrawable selected = new GradientDrawable();
        selected.setShape(GradientDrawable.RECTANGLE);
        selected.setCornerRadius(dpToPx(8));
        selected.setColor(0xFF00363D);
        selected.setStroke(dpToPx(1), 0xFF00E5FF);

        StateListDrawable stateList = new StateListDrawable();
        stateList.addState(new int[] { android.R.attr.state_selected }, selected);
        stateList.addState(new int[] { android.R.attr.state_pressed }, pressed);
        stateList.addState(new int[] {}, normal);

        // The ripple draws a translucent cyan over the state-list background; with a null mask it
        // is limited by the content drawable.
        android.graphics.drawable.Drawable ripple = new RippleDrawable(ColorStateList.valueOf(0x3300E5FF), stateList, null);
        btn.setBackgroundDrawable(ripple);
    }

    public void setPreviewSize(int newWidth, int newHeight) {

        // Post onto the view's thread if the preview is already created; otherwise cache the
        // size so it can be applied during onViewCreated(...)
        if(preview!=null) {
            // CanvasInitRunnable carries the new size onto the preview's UI thread, and the lock
            // button is shown as on. The cached path below leaves the lock button unchanged.
            preview.post(new CanvasInitRunnable(this, newWidth, newHeight));
            setToggleButtonState(this.lockButton, true);
        } else {
            pendingWidth = newWidth;
            pendingHeight = newHeight;
        }
    }

	@Override
	public void onClick(View v) {
		if(v instanceof aspectButton){
			aspectButton button = (aspectButton)v;
			if(preview!=null) {
				preview.onImageSizeChanged(button.aspectWidth, button.aspectHeight);
				// The lock button mirrors preview.handlesHidden as it stands after the ratio
				// change.
				setToggleButtonState(this.lockButton, preview.handlesHidden);
				// Deselecting the previous button first keeps at most one aspect button selected.
				if(selectedAspectButton!=null){
					selectedAspectButton.setSelected(false);
				}
				button.setSelected(true);
				selectedAspectButton = button;
			}
		}
	}
}
