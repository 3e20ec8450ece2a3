/*
 * Holds the code, message and cause shared by server replies, and recognises a token-expired reply
 * by its message text.
 */
package com.sk.businesscardmaker.networking.model;

import androidx.annotation.NonNull;

import java.io.Serializable;

public class BaseResponse implements Serializable {

    private final String tokenConst = "Token Expired.";
    private Integer code;
    private String message;
    private String cause;

    public Integer getCode() {
        return code;
    }

    public void setCode(Integer code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getCause() {
        return cause;
    }

    public void setCause(String cause) {
        this.cause = cause;
    }

    @NonNull
    @Override
    public String toString() {
        return super.toString();
    }

    /**
     * Compares case-insensitively against the fixed text, so "token expired." matches but "Token
     * expired" without the period does not; a null message gives false.
     */
    public boolean isTokenExpire()
    {
        return message != null && tokenConst.toLowerCase().equals(message.toLowerCase());
    }

}
