/*
 * Builds a single-part SMS PDU by hand and broadcasts it. It then idles the main looper, so the
 * app's receiver has run before receive returns. The sender decides the address type, and every
 * message carries the same time stamp.
 */
package com.dalrotix;

import android.content.Intent;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/** The phone's radio: hands the app an incoming SMS as SMS_RECEIVED with a real SMS-DELIVER PDU. */
final class Radio {
	/** 15/12/2026 10:20:30 UTC, the service-centre time stamp of every incoming SMS. */
	static final long SENT_AT = 1797330030000L;

	private Radio() {
	}

	static void receive(String from, String body) {
		Phone.app().sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED")
				.putExtra("pdus", new Object[] {pdu(from, body)}));
		Phone.idle();
	}

	/** SMS-DELIVER, UCS-2 body, no SMSC. */
	static byte[] pdu(String from, String body) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(0x00);
		out.write(0x04);
		String digits = from.replace("+", "");
		// The address length counts digits, with the + left out.
		out.write(digits.length());
		out.write(from.startsWith("+") ? 0x91 : 0x81);
		// An odd number of digits is padded with F, so "123" becomes "123F".
		writeSemiOctets(out, digits.length() % 2 == 0 ? digits : digits + "F");
		out.write(0x00);
		out.write(0x08);
		writeSemiOctets(out, "26121510203000");
		byte[] text = body.getBytes(StandardCharsets.UTF_16BE);
		// write keeps only the low eight bits, so the length byte is right only while the body's
		// UTF-16 bytes number fewer than 256.
		out.write(text.length);
		out.write(text, 0, text.length);
		return out.toByteArray();
	}

	private static void writeSemiOctets(ByteArrayOutputStream out, String digits) {
		for (int i = 0; i < digits.length(); i += 2) {
			// Each pair is written with its digits swapped: "69" becomes the byte 0x96, and "3F"
			// becomes 0xF3.
			out.write(Integer.parseInt("" + digits.charAt(i + 1) + digits.charAt(i), 16));
		}
	}
}
