package com.sk.businesscardmaker.data.local;

import android.app.Activity;

/**
 * Made by the sticker pages on create; it shows nothing and keeps nothing.
 */
public class DeviceNameDialog {

    public DeviceNameDialog(Activity activity) {
    }
}
