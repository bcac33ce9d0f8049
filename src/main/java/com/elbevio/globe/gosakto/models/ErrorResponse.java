/*
 * A read-only holder for an error reply; its message sits one level down, under error.
 */
package com.elbevio.globe.gosakto.models;

/**
 * The API's error reply: {"error":{"message":...}}.
 */
public class ErrorResponse {

	private Error error;

	public Error getError() {
		return error;
	}

	public static class Error {

		private String message;

		public String getMessage() {
			return message;
		}
	}
}
