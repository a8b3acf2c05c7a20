package com.dalrezo.standin;

import android.nfc.INfcTag;
import android.nfc.NdefMessage;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;

import java.lang.reflect.Proxy;

/**
 * Stand-in for an NFC card and the phone's NFC service (a device, not part of this project): tag()
 * is the Tag that the service hands to the app when the card is held to it. The card is NDEF,
 * writable, and keeps what is written to it; a new NfcCard(null) is blank.
 */
public class NfcCard {

	public NdefMessage message;

	public NfcCard(NdefMessage message) {
		this.message = message;
	}

	public Tag tag() {
		Bundle extras = new Bundle();
		extras.putParcelable(Ndef.EXTRA_NDEF_MSG, message);
		extras.putInt(Ndef.EXTRA_NDEF_MAXLENGTH, 8192);
		extras.putInt(Ndef.EXTRA_NDEF_CARDSTATE, Ndef.NDEF_MODE_READ_WRITE);
		extras.putInt(Ndef.EXTRA_NDEF_TYPE, Ndef.TYPE_2);
		INfcTag service = (INfcTag) Proxy.newProxyInstance(INfcTag.class.getClassLoader(), new Class<?>[] { INfcTag.class },
				(proxy, method, args) -> {
					if (method.getName().equals("ndefWrite")) {
						message = (NdefMessage) args[1];
					} else if (method.getName().equals("ndefRead")) {
						return message;
					}
					Class<?> type = method.getReturnType();
					// Every other service call answers 0, true, 0L or null, so none fails the way
					// a call on a card taken away from the phone would.
					return type == int.class ? 0 : type == boolean.class ? (Object) true : type == long.class ? (Object) 0L : null;
				});
		Tag tag = new Tag(new byte[] { 4, 3, 2, 1 }, new int[] { TagTechnology.NDEF }, new Bundle[] { extras }, 0, 0L, service);
		// Robolectric's connect() does not record the connection on the Tag, so the card comes
		// with its NDEF technology connected, as connect() leaves it on a phone.
		tag.setConnectedTechnology(TagTechnology.NDEF);
		return tag;
	}
}
