package core;

import com.sk.businesscardmaker.widgets.EraseBitmapDialog;

import pe.ZoomButtonListener;

/** 18: the eraser's zoom button switches its zoom widget. */
public class ColorToolsChangeListener implements ZoomButtonListener {
    public final Object target;
    public final int type;

    public ColorToolsChangeListener(Object target, int type) {
        this.target = target;
        this.type = type;
    }

    @Override
    public void onZoomToggle(boolean on) {
        if (type == 18) ((EraseBitmapDialog) target).zoomWidget.setZoomed(on);
    }

    @Override
    public void onZoomLevel(float zoom) {
        if (type == 18) ((EraseBitmapDialog) target).zoomWidget.setZoomLevel(zoom);
    }
}
