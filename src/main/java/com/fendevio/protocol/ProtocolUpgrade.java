/*
 * Builds and reads the PROTOCOL_UPGRADE message. Its request and response payload starts with a
 * 16-bit header that holds the negotiate flag in bit 15 and the upgrade type in its low bits.
 * Through Upgrade.toClass, the upgrade type chooses an UpgradePayload subclass, which is created
 * by reflection with this message as its argument and kept in parma as a typed view of any extra
 * payload bytes. The constructors, setUpgrade and fromJSON all build that view through initParam.
 * Header access throws for any delivery other than request or response.
 */
package com.fendevio.protocol;

import com.fendevio.core.Bits;
import com.fendevio.core.Booleans;
import com.fendevio.core.JSONObject;
import com.fendevio.protocol.upgrades.ContinueUpgrades;
import com.fendevio.protocol.upgrades.PacketLength;
import com.fendevio.protocol.upgrades.PacketRate;
import com.fendevio.protocol.upgrades.ProtocolVersion;
import com.fendevio.protocol.upgrades.Upgrade;
import com.fendevio.protocol.upgrades.UpgradePayload;
import com.fendevio.protocol.upgrades.UpgradePayloadLength;

import java.lang.reflect.InvocationTargetException;
import java.util.Locale;

@RequestPayload(length=ProtocolUpgrade.HEADER_LENGTH_BYTES, variable=true)
@ResponsePayload(length=ProtocolUpgrade.HEADER_LENGTH_BYTES, variable=true)
public class ProtocolUpgrade extends Message {
	
	/*
	PROTOCOL_UPGRADE REQUEST AND RESPONSE MESSAGE PAYLOAD
	16-bit header: negotiate flag in bit 15, upgrade type in the low
	Upgrade.FIELD_LENGTH_BITS bits, followed by the additional payload
	of the upgrade (if any).
	*/
	
	public static final int HEADER_LENGTH_BYTES = 2;
	
	public static class Header {
		public static final int FIELD_LENGTH_BITS = 16;
		public static final int PAYLOAD_OFFSET_BYTES = 0;
	}
	
	public static class Negotiate {
		public static final int FIELD_LENGTH_BITS = 1;
		public static final int FIELD_INDEX_MSB = 15;
	}
	
	/**
	 * Null when the upgrade type maps to the plain UpgradePayload class, or when the delivery is
	 * neither request nor response.
	 */
	private UpgradePayload parma = null;
	
	public ProtocolUpgrade() {
		super(MessageType.PROTOCOL_UPGRADE,MessageDelivery.REQUEST);
	}

	public ProtocolUpgrade(int messageDelivery) {
		super(MessageType.PROTOCOL_UPGRADE,messageDelivery);
	}
	
	public ProtocolUpgrade(int messageType, int messageDelivery) {
		super(messageType,messageDelivery);
	}
	
	/**
	 * Received bytes keep their payload: initParam runs without rewriting the header and only
	 * builds the view over the existing bytes.
	 */
	public ProtocolUpgrade(byte[] bufferToCopy, int offset, int length) {
		super(bufferToCopy,offset,length);
		if(delivery() == MessageDelivery.REQUEST || delivery() == MessageDelivery.RESPONSE) {
			int upgrade = upgrade();
			boolean negotiate = negotiate();
			initParam(upgrade,negotiate,false);
		}
	}
	
	/**
	 * For a request or response, the payload becomes the header plus the upgrade's declared extra
	 * length, with every byte other than the header set to zero.
	 */
	public ProtocolUpgrade(int delivery, int upgrade, boolean negotiate) {
		super(MessageType.PROTOCOL_UPGRADE,delivery);
		if(delivery == MessageDelivery.REQUEST || delivery == MessageDelivery.RESPONSE) {
			initParam(upgrade,negotiate,true);
		}
	}
	
	private int localHeader() {
		if(delivery() != MessageDelivery.REQUEST && delivery() != MessageDelivery.RESPONSE)
			throw new IllegalStateException(
				"Fields of PROTOCOL_UPGRADE are only accessible when delivery is REQUEST or RESPONSE."
			);
		return Bits.getBytes(buffer,payloadIndex()+Header.PAYLOAD_OFFSET_BYTES,HEADER_LENGTH_BYTES);
	}
	
	private ProtocolUpgrade setLocalHeader(int localHeader) {
		if(delivery() != MessageDelivery.REQUEST && delivery() != MessageDelivery.RESPONSE)
			throw new IllegalStateException(
				"Fields of PROTOCOL_UPGRADE are only accessible when delivery is REQUEST or RESPONSE."
			);
		Bits.setBytes(localHeader, buffer,payloadIndex()+Header.PAYLOAD_OFFSET_BYTES,HEADER_LENGTH_BYTES);
		return this;
	}
	
	public int upgrade() {
		return Bits.getBits(localHeader(), Upgrade.FIELD_MSB_INDEX, Upgrade.FIELD_LENGTH_BITS);
	}
	
	/**
	 * Changing the type rebuilds the payload and discards any extra payload bytes, keeping only
	 * the negotiate flag. Setting the same type again changes nothing.
	 */
	public ProtocolUpgrade setUpgrade(int upgradeType) {
		int upgradeTypePrevious = upgrade();
		if(upgradeType != upgradeTypePrevious) {
			parma = null;
			initParam(upgradeType,negotiate(),true);			
		}
		return this;
	}
	
	public boolean negotiate() {
		return Bits.testFlag(localHeader(), Negotiate.FIELD_INDEX_MSB);
	}
	
	public ProtocolUpgrade setNegotiate(boolean negotiate) {
		return setLocalHeader(Bits.setFlag(localHeader(),negotiate,Negotiate.FIELD_INDEX_MSB));
	}
	
	/**
	 * With writeHeader false, the existing payload is only wrapped in a view. With true, the
	 * payload is replaced by a zeroed array of 2 bytes plus the length from the class's
	 * UpgradePayloadLength annotation (nothing is added if the annotation is absent), and the
	 * header is then written. Resizing and writing the header both happen before the view is
	 * created, so the view sees the final buffer.
	 */
	private void initParam(int upgrade, boolean negotiate, boolean writeHeader) {
		Class<?> parmaClass = Upgrade.toClass(upgrade);
		// The base UpgradePayload class stands for an upgrade with no extra fields, so no view is
		// created for it.
		if(parmaClass == UpgradePayload.class)
			parmaClass = null;
		if(writeHeader) {
			int payloadLength = Header.PAYLOAD_OFFSET_BYTES+Header.FIELD_LENGTH_BITS/Byte.SIZE;
			if(parmaClass != null) {
				UpgradePayloadLength lengthAnnotation = parmaClass.getAnnotation(UpgradePayloadLength.class);
				if(lengthAnnotation != null)
					payloadLength += lengthAnnotation.length();
			}
			setPayload(new byte[payloadLength],0,payloadLength,true);
			// Keeps only the low Upgrade.FIELD_LENGTH_BITS bits of the type, and bit 15 then holds
			// negotiate. For example, type 1 with negotiate true gives header 0x8001.
			int localHeader = (upgrade & ~(-1<<Upgrade.FIELD_LENGTH_BITS));
			localHeader = Bits.setFlag(localHeader, negotiate, Negotiate.FIELD_INDEX_MSB);
			setLocalHeader(localHeader);
		}
		if(parmaClass != null)
			try {
				// Each payload class needs a public constructor that takes a ProtocolUpgrade. Any
				// reflection failure is rethrown as an IllegalStateException.
				parma = (UpgradePayload)parmaClass.getConstructor(ProtocolUpgrade.class).newInstance(this);
			} catch (NoSuchMethodException e) {
				throw new IllegalStateException(e);
			} catch (SecurityException e) {
				throw new IllegalStateException(e);
			} catch (InstantiationException e) {
				throw new IllegalStateException(e);
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			} catch (IllegalArgumentException e) {
				throw new IllegalStateException(e);
			} catch (InvocationTargetException e) {
				throw new IllegalStateException(e);
			}
		else
			parma = null;
	}
	
	@Override
	protected Message fromJSON(JSONObject json, JsonSchema schema) {
		if(schema == JsonSchema.WIRELESS_PROTOCOL_L0) {
			if(delivery() == MessageDelivery.REQUEST || delivery() == MessageDelivery.RESPONSE) {
				// Both keys are read without a has check. The payload is rebuilt with a fresh
				// zeroed buffer before the view reads its own fields from the same JSON.
				int upgrade = Upgrade.valueOf(json.get("upgrade"));
				boolean negotiate = Booleans.parse(json.get("negotiate"));
				initParam(upgrade,negotiate,true);
				if(parma != null) {
					parma.fromJSON(json, schema);
				}
			}
			return this;
		}
		return null;
	}

	@Override
	protected JSONObject toJSON(JSONObject json, JsonSchema schema) {
		if(schema == JsonSchema.WIRELESS_PROTOCOL_L0) {
			if(delivery() == MessageDelivery.REQUEST || delivery() == MessageDelivery.RESPONSE) {
				json.put("upgrade", upgrade(), Upgrade.toString(upgrade()));
				json.put("negotiate",negotiate());
				// The extra payload writes its fields into the same JSON object, after upgrade and
				// negotiate.
				if(parma != null) {
					parma.toJSON(json,schema);
				}
			}
			return json;
		}
		return null;
	}
	
	/**
	 * The unchecked cast is guarded by isAssignableFrom. When there is no view, or the view is of
	 * another class, this throws an IllegalStateException naming the upgrade and the delivery.
	 */
	private static <T> T parmaOf(ProtocolUpgrade upgrade, Class<T> fieldsClass) {
		if(upgrade.parma == null || !fieldsClass.isAssignableFrom(upgrade.parma.getClass()))
			throw new IllegalStateException(
				String.format(Locale.ROOT,
					"PROTOCOL_UPGRADE with upgrade=%d (%s), messageDelivery=%d (%s) does not have the fields of %s",
						upgrade.upgrade(), Upgrade.toString(upgrade.upgrade()),
						upgrade.delivery(), MessageDelivery.toString(upgrade.delivery()),
						fieldsClass.toString()
				)
			);
		return (T)upgrade.parma;		
	}
	
	/**
	 * May return null, whereas the typed accessors below throw in that case.
	 */
	public UpgradePayload additionalPayload() {
		return parma;
	}
	
	public ContinueUpgrades continueUpgrades() {
		return parmaOf(this,ContinueUpgrades.class);
	}
	
	public ProtocolVersion protocolVersion() {
		return parmaOf(this,ProtocolVersion.class);
	}
	
	public PacketLength packetLength() {
		return parmaOf(this,PacketLength.class);
	}	
	
	public PacketRate packetRate() {
		return parmaOf(this,PacketRate.class);
	}	

}
