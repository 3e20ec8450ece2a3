/*
 * Adds the "data" object of a login reply to the common response fields; its "token" key is read
 * as the session token.
 */
package com.sk.businesscardmaker.networking.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class DoLoginResponse extends BaseResponse {

    @SerializedName("data")
    @Expose
    private LoginResponse response;

    public LoginResponse getResponse() {
        return response;
    }

    public void setResponse(LoginResponse response) {
        this.response = response;
    }


    public class LoginResponse implements Serializable {

        @SerializedName("token")
        @Expose
        private String sessionToken;

        /**
         * Gives an empty string instead of null when the reply had no token, so callers test for
         * emptiness, not for null.
         */
        public String getSessionToken() {

            return sessionToken != null ? sessionToken : "";
        }

        public void setSessionToken(String sessionToken) {
            this.sessionToken = sessionToken;
        }
    }
}
