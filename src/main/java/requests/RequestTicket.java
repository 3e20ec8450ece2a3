package requests;

import android.app.Activity;

import com.zenmetor.networklibrary.MyVolley;

/** Ties a screen's requests to its life: requests tagged with tag are cancelled on cancel and release. */
public final class RequestTicket {
    public final Activity activity;
    public final String tag;
    public boolean released;

    public RequestTicket(Activity activity) {
        this.activity = activity;
        this.tag = activity.getClass().getSimpleName() + "@" + System.identityHashCode(activity);
    }

    public void resume() {
        released = false;
    }

    public void cancel() {
        MyVolley.getInstance(activity.getApplicationContext()).getRequestQueue().cancelAll(tag);
    }

    public void release() {
        released = true;
        cancel();
    }
}
