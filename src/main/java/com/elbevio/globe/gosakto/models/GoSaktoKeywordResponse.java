/*
 * Gson model of a keyword response with read-only getters; its fields are filled by
 * deserialization, and each is marked @Expose.
 */
package com.elbevio.globe.gosakto.models;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class GoSaktoKeywordResponse implements Serializable {

	@Expose
	private boolean success;

	@Expose
	private int status;

	@Expose
	private String keyword;

	@Expose
	private int amount;

	public boolean isSuccess() {
		return success;
	}

	public int getStatus() {
		return status;
	}

	public String getKeyword() {
		return keyword;
	}

	public int getAmount() {
		return amount;
	}
}
