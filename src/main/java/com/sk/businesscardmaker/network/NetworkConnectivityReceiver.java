package com.sk.businesscardmaker.network;

import com.sk.businesscardmaker.MainApplication;

import utils.NetworkUtils;

/** Whether the device is online, asked through the application's context. */
public class NetworkConnectivityReceiver {
    public static boolean isConnected() {
        return NetworkUtils.isConnected(MainApplication.getInstance());
    }
}
