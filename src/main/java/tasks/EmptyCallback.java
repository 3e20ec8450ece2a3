package tasks;

import com.sk.businesscardmaker.data.local.LoadCallback;

/** For work whose result nobody waits for. */
public class EmptyCallback implements LoadCallback<Object> {

    @Override
    public void onSuccess(Object result) {
    }

    @Override
    public void onError(String message) {
    }
}
