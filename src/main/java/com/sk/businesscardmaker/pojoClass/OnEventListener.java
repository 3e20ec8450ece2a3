package com.sk.businesscardmaker.pojoClass;

/** Told once the store has answered whether the user owns a purchase. */
public interface OnEventListener {
    void onEvent(boolean isPurchased);
}
