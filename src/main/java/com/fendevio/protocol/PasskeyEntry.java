/*
 * Builds and reads the PASSKEY_ENTRY message. A request carries a one-byte header plus a 32-byte
 * PBKDF2 (HMAC-SHA1) hash of a passkey and salt; a response carries only the header. The static
 * getEntryFromPasskey derives the hash, and both the passkey constructor and
 * setHashFromPasskeyAndSalt write it into the payload after the header. Field accessors read and
 * write the buffer inherited from Message at payloadIndex(), and each is guarded by delivery type:
 * the specifier works for requests and responses, the hash only for requests. toJSON and fromJSON
 * map the same fields, for the WIRELESS_PROTOCOL_L0 schema only.
 */
package com.fendevio.protocol;

import com.fendevio.core.Bits;
import com.fendevio.core.JSONObject;
import com.fendevio.core.Numbers;
import com.fendevio.core.Strings;

import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

@RequestPayload(length=PasskeyEntry.REQUEST_PAYLOAD_LENGTH)
@ResponsePayload(length=PasskeyEntry.RESPONSE_PAYLOAD_LENGTH)
public class PasskeyEntry extends Message {
	
	/*
	PASSKEY_ENTRY REQUEST PAYLOAD
	byte 0:       header, specifier in bits 7..6, remaining 6 bits unused
	bytes 1..32:  hash
	
	PASSKEY_ENTRY RESPONSE PAYLOAD
	byte 0:       header, specifier in bits 7..6, remaining 6 bits unused
   
   SPECIFIER:
   CONNECTION = 1
   CONFIGURATION = 2
   
   HASH: 
   256 bits derived from the passkey and a salt with PBKDF2 (HMAC-SHA1).
   */
	
	public static final int REQUEST_PAYLOAD_LENGTH = 33;
	public static final int RESPONSE_PAYLOAD_LENGTH = 1;
	
	/**
	 * DEFAULT_LENGTH is in bits, so 256 gives exactly the 32 bytes of the Hash field that setHash
	 * copies.
	 */
	public static final int DEFAULT_ITERATIONS = 4096;
	public static final int DEFAULT_LENGTH = 256;
	
	public static class Specifier {
		
		/**
		 * Two bits with the top one at index 7 place the specifier in header bits 7..6. With the
		 * other bits zero, CONNECTION (1) gives header 0x40 and CONFIGURATION (2) gives 0x80.
		 */
		public static final int FIELD_LENGTH_BITS = 2;
		public static final int FIELD_MSB_INDEX = 7;
		
		public static final int CONNECTION = 1;
		public static final int CONFIGURATION = 2;
		
		/**
		 * Any other value, including 0 and 3, maps to UNKNOWN instead of failing.
		 */
		public static String toString(int specifier) {
			switch(specifier) {
			case CONNECTION: return "CONNECTION";
			case CONFIGURATION: return "CONFIGURATION";
			default: return "UNKNOWN";			
			}
		}
		
	}
	
	public static class Header {
		
		public static final int FIELD_LENGTH_BITS = 8;
		public static final int FIELD_OFFSET_BYTES = 0;
		
	}
	
	public static class Hash {
		public static final int FIELD_LENGTH_BITS = 256;
		public static final int FIELD_OFFSET_BYTES = 1;
	}

	/**
	 * Null and whitespace-only passkeys are both replaced by a one-character NUL password, so for
	 * a given salt they derive the same hash. A missing algorithm or a rejected key spec is
	 * rethrown as an unchecked UnsupportedOperationException. The result holds keyLength/8 bytes.
	 */
	public static byte[] getEntryFromPasskey(String passkey, byte[] salt, int iterations, int keyLength) {					
		char[] passwordAsChars;
		if(Strings.isNullOrWhiteSpace(passkey))
			passwordAsChars = new char[] {'\0'};
		else {
			passwordAsChars = new char[passkey.length()];
			passkey.getChars(0, passkey.length(), passwordAsChars, 0);
		}
		PBEKeySpec keySpec = new PBEKeySpec(passwordAsChars, salt, iterations, keyLength);
		SecretKeyFactory secretKeyFactory;
		try {
			secretKeyFactory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");			
		} catch(NoSuchAlgorithmException e) {
			throw new UnsupportedOperationException(e.getMessage(),e);
		}
		SecretKey secretKey;
		try {
			secretKey = secretKeyFactory.generateSecret(keySpec);
		} catch(InvalidKeySpecException e) {
			throw new UnsupportedOperationException(e.getMessage(),e);
		}
	    return secretKey.getEncoded();
	}
	
	public static byte[] getEntryFromPasskey(String passkey, byte[] salt) {
		return getEntryFromPasskey(passkey,salt,DEFAULT_ITERATIONS,DEFAULT_LENGTH);
	}
	
	/**
	 * Builds a request and fills its hash using the default iterations and length. The specifier
	 * is not set here; call setSpecifier for that.
	 */
	public PasskeyEntry(String passkey, byte[] salt) {
		super(MessageType.PASSKEY_ENTRY, MessageDelivery.REQUEST);
		setHash(getEntryFromPasskey(passkey,salt));
	}
	
	public PasskeyEntry(int delivery) {
		super(MessageType.PASSKEY_ENTRY,delivery);
	}
	
	public PasskeyEntry(int messageType, int delivery) {
		super(messageType,delivery);
	}
	
	/**
	 * Wraps received bytes without computing anything, so every field is read directly from the
	 * message buffer.
	 */
	public PasskeyEntry(byte[] bufferToCopy, int offset, int length) {
		super(bufferToCopy,offset,length);
	}
	
	/**
	 * The hash exists only in the 33-byte request payload, while the 1-byte response holds just
	 * the header. That is why this guard is stricter than the one used for the specifier.
	 */
	private void assertRequest() {
		if(delivery() != MessageDelivery.REQUEST)
			throw new IllegalStateException("Fields of PASSKEY_ENTRY are only accessible when delivery is REQUEST.");
	}

	private void assertNotNotification() {
		if(delivery() == MessageDelivery.NOTIFICATION)
			throw new IllegalStateException("Fields of PASSKEY_ENTRY are only accessible when delivery is REQUEST.");
	}
	
	private int localHeader() {
		return Bits.U8(buffer[payloadIndex()+Header.FIELD_OFFSET_BYTES]);
	}
	
	private void setLocalHeader(int localHeader) {
		buffer[payloadIndex()+Header.FIELD_OFFSET_BYTES] = Bits.U8(localHeader);
	}
	
	public int specifier() {
		assertNotNotification();
		return Bits.getBits(localHeader(),Specifier.FIELD_MSB_INDEX,Specifier.FIELD_LENGTH_BITS);
	}
	
	/**
	 * Read-modify-write of the header byte: only bits 7..6 change, and the six unused bits keep
	 * their current values.
	 */
	public PasskeyEntry setSpecifier(int specifier) {
		assertNotNotification();
		setLocalHeader(Bits.setBits(localHeader(), specifier, Specifier.FIELD_MSB_INDEX, Specifier.FIELD_LENGTH_BITS));
		return this;
	}
	
	public PasskeyEntry setHashFromPasskeyAndSalt(String passkey, byte[] salt) {
		return setHash(getEntryFromPasskey(passkey,salt));
	}
	
	/**
	 * Returns a new 32-byte array, so changing the returned bytes does not alter the message.
	 */
	public byte[] hash() {
		assertRequest();
		byte[] hashBuffer = new byte[Hash.FIELD_LENGTH_BITS/Byte.SIZE];
		Bits.copyBytes(hashBuffer, 0, buffer, payloadIndex()+Hash.FIELD_OFFSET_BYTES, Hash.FIELD_LENGTH_BITS/Byte.SIZE);
		return hashBuffer;	
	}
	
	/**
	 * Copies exactly 32 bytes starting at offset, so a non-null array needs at least offset+32
	 * bytes. A null argument clears the field to zeros instead.
	 */
	public PasskeyEntry setHash(byte[] passkeyEntry, int offset) {
		assertRequest();
		if(passkeyEntry == null)
			Bits.setBytesToZero(buffer, payloadIndex()+Hash.FIELD_OFFSET_BYTES, Hash.FIELD_LENGTH_BITS/Byte.SIZE);
		else
			Bits.copyBytes(buffer, payloadIndex()+Hash.FIELD_OFFSET_BYTES, passkeyEntry, offset, Hash.FIELD_LENGTH_BITS/Byte.SIZE);
		return this;
	}
	
	public PasskeyEntry setHash(byte[] passkeyEntry) {
		return setHash(passkeyEntry,0);
	}

	@Override
	protected JSONObject toJSON(JSONObject json, JsonSchema schema) {
		// Only the WIRELESS_PROTOCOL_L0 schema is mapped, and any other schema yields null. Under
		// that schema, a notification returns the JSON object unchanged.
		if(schema == JsonSchema.WIRELESS_PROTOCOL_L0) {
			if(delivery() == MessageDelivery.REQUEST) {
				json.put("specifier", specifier(), Specifier.toString(specifier()));
				json.put("hash", Bits.encode(hash()));			
			} else
			if(delivery() == MessageDelivery.RESPONSE) {
				json.put("specifier", specifier(), Specifier.toString(specifier()));
			}
			return json;
		}
		return null;
	}

	@Override
	protected Message fromJSON(JSONObject json, JsonSchema schema) {
		if(schema == JsonSchema.WIRELESS_PROTOCOL_L0) {
			if(delivery() == MessageDelivery.REQUEST) {
				// A key missing from the JSON leaves its field untouched. The hash arrives as text
				// and goes through Bits.decode, matching the Bits.encode used in toJSON.
				if(json.has("specifier")) setSpecifier(Numbers.parseInt(json.get("specifier")));
				if(json.has("hash")) setHash(Bits.decode(json.get("hash").toString()));
			} else
			if(delivery() == MessageDelivery.RESPONSE) {
				if(json.has("specifier")) setSpecifier(Numbers.parseInt(json.get("specifier")));
			}
			return this;
		}
		return null;
	}

}
