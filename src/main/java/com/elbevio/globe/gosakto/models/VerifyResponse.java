/*
 * Holds the four fields of a verification reply, each marked @Expose for Gson; getPin turns a
 * missing pin into an empty string, while the other getters return stored values unchanged.
 */
package com.elbevio.globe.gosakto.models;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class VerifyResponse implements Serializable{
    @Expose private String code;
    @Expose private String pin;
    @Expose private int pin_state;
    @Expose private String hashkey;

    public VerifyResponse() {

    }

    public String getCode() {
        return code;
    }

    public String getPin() {
        return pin == null ? "" : pin;
    }

    public int getPin_state() {
        return pin_state;
    }

    public String getHashkey() {
        return hashkey;
    }
}
