package common;

import androidx.activity.OnBackPressedCallback;
import androidx.fragment.app.Fragment;

/** Back press handled by a fragment for as long as its view lives. */
public abstract class BackPressCallback extends OnBackPressedCallback {
    protected final Fragment owner;

    public BackPressCallback(Fragment owner) {
        super(true);
        this.owner = owner;
    }

    @Override
    public void handleOnBackPressed() {
        onBackPressedActual();
    }

    protected abstract void onBackPressedActual();
}
