package core;

import android.util.Log;

import io.reactivex.rxjava3.exceptions.UndeliverableException;
import io.reactivex.rxjava3.functions.Consumer;

/** Errors Rx cannot deliver (the subscriber is gone) are logged, never rethrown. */
public final class RxErrorHandler implements Consumer<Throwable> {
    @Override
    public void accept(Throwable error) {
        if (error instanceof UndeliverableException && error.getCause() != null) error = error.getCause();
        Log.w("RxErrorHandler", "undeliverable Rx error", error);
    }
}
