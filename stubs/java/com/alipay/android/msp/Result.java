/*
 * Stand-in for the Alipay payment SDK (billing): reads the raw answer AlipayUtils sends. resultStatus
 * is the code in resultStatus={...}; isSignOk is true when the result={...} part is present and its
 * sign is the SHA-256 digest of the order text before it.
 */
package com.alipay.android.msp;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;

public class Result {
	static final String SIGN = "&sign_type=\"SHA256\"&sign=\"";

	private final String raw;
	public String resultStatus;
	public boolean isSignOk;

	public Result(String raw) {
		this.raw = raw;
	}

	public void parseResult() {
		int s = raw.indexOf("resultStatus={");
		resultStatus = s < 0 ? null : raw.substring(s + 14, raw.indexOf('}', s));
		int r = raw.indexOf(";result={"), end = raw.lastIndexOf('}');
		String result = r < 0 || end < r + 9 ? "" : raw.substring(r + 9, end);
		int i = result.lastIndexOf(SIGN);
		isSignOk = i > 0 && result.endsWith("\"")
				&& result.substring(i + SIGN.length(), result.length() - 1).equals(sign(result.substring(0, i)));
	}

	/** The sign of an order text: Base64 of its SHA-256 digest. */
	static String sign(String order) {
		try {
			return Base64.getEncoder().encodeToString(
					MessageDigest.getInstance("SHA-256").digest(order.getBytes(StandardCharsets.UTF_8)));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
