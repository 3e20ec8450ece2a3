package kd;

import com.sk.businesscardmaker.editor.network.LogoApiResponse;

/** Result of a download for the editor (a template side, fonts); called off the main thread. */
public interface ApiCallback {
    void onSuccess(LogoApiResponse response);

    void onFailure(String message);

    void onProgress(int loaded, int total, String currentFile);
}
