/*
 * Adds a full-window overlay to the activity's decor view and steps through a list of steps. For
 * each step it finds the step's view and converts the view's visible rectangle into the overlay's
 * own coordinates. It then draws a dim layer with a hole and a white ring at that rectangle, while
 * a centred white card shows the step's texts. Next moves the index forward, and going past the
 * last step or pressing Skip calls finish, which removes the overlay and runs onDone. The static
 * activeOverlay and its active flag make show do nothing while another overlay is running.
 */
package com.sk.businesscardmaker.utils;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sk.businesscardmaker.R;

import java.util.List;

import helpers.WalkthroughStep;

/**
 * Coach marks over a screen: dims everything but the step's view, with its title, description,
 * Skip and Next. One overlay at a time; onDone runs when the last step is passed or skipped.
 */
public final class WalkthroughOverlay extends FrameLayout {
    /**
     * Points at the running overlay. finish and onDetachedFromWindow each clear it, but only if it
     * still points at their own instance.
     */
    public static WalkthroughOverlay activeOverlay;

    public boolean active;
    private final Activity activity;
    private final List<WalkthroughStep> steps;
    private final Runnable onDone;
    private final Paint dim = new Paint();
    private final Paint ring = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF target = new RectF();
    private final TextView title;
    private final TextView description;
    private final Button next;
    private int index;

    private WalkthroughOverlay(Activity activity, List<WalkthroughStep> steps, Runnable onDone) {
        super(activity);
        this.activity = activity;
        this.steps = steps;
        this.onDone = onDone;
        // FrameLayout skips onDraw by default; without this call the dim bands and the ring would
        // never be drawn.
        setWillNotDraw(false);
        // A clickable view consumes its touches, so taps anywhere on the overlay, the uncovered
        // target included, never reach the screen beneath it.
        setClickable(true);
        // ARGB black with alpha 0xB3, about 70 percent opaque.
        dim.setColor(0xB3000000);
        ring.setStyle(Paint.Style.STROKE);
        // 3 dp turned into pixels, for example 9 px at density 3.
        ring.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        ring.setColor(Color.WHITE);

        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        LinearLayout card = new LinearLayout(activity);
        card.setOrientation(LinearLayout.VERTICAL);
        card.setBackgroundColor(Color.WHITE);
        card.setPadding(pad, pad, pad, pad);
        title = new TextView(activity);
        title.setId(R.id.walkthrough_title);
        title.setTextSize(18);
        title.setTextColor(Color.BLACK);
        description = new TextView(activity);
        description.setId(R.id.walkthrough_description);
        description.setTextColor(Color.DKGRAY);
        LinearLayout buttons = new LinearLayout(activity);
        buttons.setGravity(Gravity.END);
        Button skip = new Button(activity);
        skip.setId(R.id.walkthrough_skip);
        skip.setText(R.string.start_skip);
        skip.setOnClickListener(v -> finish());
        next = new Button(activity);
        next.setId(R.id.walkthrough_next);
        next.setOnClickListener(v -> showStep(index + 1));
        buttons.addView(skip);
        buttons.addView(next);
        card.addView(title);
        card.addView(description);
        card.addView(buttons);
        // Centred vertically and as wide as the overlay less the two 32 dp side margins, which are
        // twice the card's padding.
        LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        lp.setMargins(pad * 2, 0, pad * 2, 0);
        addView(card, lp);
    }

    public static void show(Activity activity, List<WalkthroughStep> steps, Runnable onDone) {
        // A second call is ignored while an overlay is still running.
        if (activeOverlay != null && activeOverlay.active) return;
        WalkthroughOverlay overlay = new WalkthroughOverlay(activity, steps, onDone);
        ((ViewGroup) activity.getWindow().getDecorView()).addView(overlay,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        overlay.active = true;
        activeOverlay = overlay;
        // With an empty step list, showStep(0) calls finish at once, so the overlay is removed and
        // onDone runs right away.
        overlay.showStep(0);
    }

    private void showStep(int step) {
        if (step >= steps.size()) {
            finish();
            return;
        }
        index = step;
        WalkthroughStep s = steps.get(step);
        title.setText(s.title);
        description.setText(s.description);
        // On the last step the button reads as done, and its next click goes past the end into
        // finish.
        next.setText(step == steps.size() - 1 ? R.string.start_wt_done : R.string.start_next);
        View view = activity.findViewById(s.viewId);
        Rect r = new Rect();
        int[] own = new int[2];
        // getGlobalVisibleRect gives window coordinates, so subtracting the overlay's own window
        // position moves the rectangle into the overlay's space; a view at top 300 under an
        // overlay at top 0 gives a target top of 300.
        getLocationInWindow(own);
        // When the view is missing or not visible at all, the target is emptied and onDraw dims
        // the whole screen.
        if (view != null && view.getGlobalVisibleRect(r)) {
            target.set(r.left - own[0], r.top - own[1], r.right - own[0], r.bottom - own[1]);
        } else {
            target.setEmpty();
        }
        invalidate();
    }

    private void finish() {
        active = false;
        if (activeOverlay == this) activeOverlay = null;
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) parent.removeView(this);
        // onDone runs after the overlay is removed, for both Skip and passing the last step.
        if (onDone != null) onDone.run();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // When the overlay is detached by anything other than finish, it stops counting as active,
        // but onDone does not run.
        active = false;
        if (activeOverlay == this) activeOverlay = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // four dim bands around the target leave it uncovered
        float w = getWidth(), h = getHeight();
        if (target.isEmpty()) {
            canvas.drawRect(0, 0, w, h, dim);
            return;
        }
        // The left and right bands only span the target's height, so no two translucent bands
        // overlap, which would make their overlap darker.
        canvas.drawRect(0, 0, w, target.top, dim);
        canvas.drawRect(0, target.bottom, w, h, dim);
        canvas.drawRect(0, target.top, target.left, target.bottom, dim);
        canvas.drawRect(target.right, target.top, w, target.bottom, dim);
        // The ring is drawn last, on the edge of the uncovered target.
        canvas.drawRect(target, ring);
    }
}
