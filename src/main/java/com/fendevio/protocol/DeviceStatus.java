/*
 * Reads and writes a device-status payload made of an 8-byte timestamp, three 16-bit status codes
 * and one or more 32-bit bitfields, and keeps process-wide status registries that feed it. Each
 * StatusCode registry (General, Storage, Network) collects codes per owner and reports the highest
 * live one. Its put method notifies the weakly held listeners when an owner's code changes. A
 * message built with NOTIFICATION delivery copies the registries' current values into its payload
 * through setCurrentStatus. Field accessors add a fixed field offset to payloadIndex() and refuse
 * any delivery other than NOTIFICATION or RESPONSE, while toJSON and fromJSON map the same fields
 * for the WIRELESS_PROTOCOL_L0 schema only.
 */
package com.fendevio.protocol;

import com.fendevio.core.Bits;
import com.fendevio.core.Dates;
import com.fendevio.core.JSONArray;
import com.fendevio.core.JSONObject;
import com.fendevio.core.Numbers;
import com.fendevio.core.Tuple;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

@NotificationPayload(length = DeviceStatus.NOTIFICATION_PAYLOAD_LENGTH_BYTES)
@ResponsePayload(length = DeviceStatus.NOTIFICATION_PAYLOAD_LENGTH_BYTES)
public class DeviceStatus extends Message {

	/**
	 * Receives the owner passed to put as sender, the registry that changed as kind, and the
	 * previous and new codes, where 0 means no code was set.
	 */
	public static interface EventListener {
		public void deviceStatusDidChange(Object sender, StatusCode kind, int oldCode, int newCode, Throwable ex);
	}
	/**
	 * Weak references mean that registering a listener does not by itself keep it reachable.
	 * Copy-on-write lets listeners be added or removed while a notification loop runs over a
	 * snapshot.
	 */
	private static CopyOnWriteArrayList<WeakReference<EventListener>> listeners = new CopyOnWriteArrayList<WeakReference<EventListener>>();
	/**
	 * High-priority listeners go to the front, so they are called before those already registered.
	 * Adding the same listener twice makes two entries, and it is then called twice.
	 */
	public static void addEventListener(EventListener listener, boolean highPriority) { if (highPriority) listeners.add(0, new WeakReference<EventListener>(listener)); else listeners.add(new WeakReference<EventListener>(listener)); }
	// Looks up the weak reference holding the listener: the first one when highPriority, else the last one.
	public static void removeEventListener(EventListener listener, boolean highPriority) { int index = -1; for (int i = 0; i < listeners.size(); ++i) { if (listeners.get(i).get() == listener) { index = i; if (highPriority) break; } } if (index >= 0) { listeners.remove(index); } }
	/**
	 * Called by StatusCode.put after it releases its lock. Listeners run synchronously on the
	 * caller's thread, and entries whose listener was collected are skipped but stay in the list.
	 */
	static void onDeviceStatusDidChange(Object sender, StatusCode kind, int oldCode, int newCode, Throwable exception) { for (WeakReference<EventListener> ref : listeners) { EventListener listener = ref.get(); if (listener != null) listener.deviceStatusDidChange(sender, kind, oldCode, newCode, exception); } }

	/**
	 * 8-byte timestamp + three 2-byte codes + one 4-byte bitfield = 18 bytes; a longer payload
	 * carries extra bitfields.
	 */
	public static final int NOTIFICATION_PAYLOAD_LENGTH_BYTES = (8 + 2 + 2 + 2 + 4);
	/**
	 * Each field starts where the previous one ends, giving timestamp at 0, general at 8, storage
	 * at 10, network at 12 and bitfields at 14.
	 */
	public static class Timestamp { public static final int PAYLOAD_OFFSET_BYTES = 0; public static final int FIELD_LENGTH_BITS = 64; }
	/**
	 * CURRENT is the shared registry for this kind, and its which value 0 matches
	 * StatusCode.GENERAL.
	 */
	public static class General { public static final int PAYLOAD_OFFSET_BYTES = Timestamp.PAYLOAD_OFFSET_BYTES + (Timestamp.FIELD_LENGTH_BITS / 8); public static final int FIELD_LENGTH_BITS = 16; public static final StatusCode CURRENT = new StatusCode(0); }
	/**
	 * which = 2 matches StatusCode.STORAGE, although storage comes before network in the payload.
	 */
	public static class Storage { public static final int PAYLOAD_OFFSET_BYTES = General.PAYLOAD_OFFSET_BYTES + (General.FIELD_LENGTH_BITS / 8); public static final int FIELD_LENGTH_BITS = 16; public static final StatusCode CURRENT = new StatusCode(2); }
	/**
	 * which = 1 matches StatusCode.NETWORK.
	 */
	public static class Network { public static final int PAYLOAD_OFFSET_BYTES = Storage.PAYLOAD_OFFSET_BYTES + (Storage.FIELD_LENGTH_BITS / 8); public static final int FIELD_LENGTH_BITS = 16; public static final StatusCode CURRENT = new StatusCode(1); }
	/**
	 * Bitfield i starts at payload byte 14 + 4*i.
	 */
	public static class Bitfields { public static final int PAYLOAD_OFFSET_BYTES = Network.PAYLOAD_OFFSET_BYTES + (Network.FIELD_LENGTH_BITS / 8); public static final int FIELD_LENGTH_BITS = 4 * 8; }

	/**
	 * The new notification starts with the registries' current codes, but the timestamp is not set
	 * here.
	 */
	public DeviceStatus() { super(MessageType.DEVICE_STATUS, MessageDelivery.NOTIFICATION); this.setCurrentStatus(); }
	/**
	 * Only NOTIFICATION is prefilled; a RESPONSE can have its fields read and written, but it
	 * starts without the registry values.
	 */
	public DeviceStatus(int delivery) { super(MessageType.DEVICE_STATUS, delivery); if (delivery == MessageDelivery.NOTIFICATION) this.setCurrentStatus(); }
	public DeviceStatus(int type, int delivery) { super(type, delivery); if (delivery == MessageDelivery.NOTIFICATION) this.setCurrentStatus(); }
	/**
	 * Wraps an already encoded message and overwrites none of its fields.
	 */
	public DeviceStatus(byte[] buffer, int position, int length) { super(buffer, position, length); }
	/**
	 * Each code is the maximum over the live owners in its registry (0 if there are none), and
	 * bitfield 0 is cleared. The timestamp is left as is. Throws IllegalStateException for other
	 * deliveries.
	 */
	public DeviceStatus setCurrentStatus() { this.assertProperMessageDelivery(); this.setGeneral(General.CURRENT.get()); this.setStorage(Storage.CURRENT.get()); this.setNetwork(Network.CURRENT.get()); this.setBitfield(0, 0); return this; }

	private void assertProperMessageDelivery() { if (!(this.delivery() == MessageDelivery.NOTIFICATION || this.delivery() == MessageDelivery.RESPONSE)) throw new IllegalStateException("Fields of DEVICE_STATUS are only accessible when delivery is NOTIFICATION or RESPONSE."); }

	/**
	 * Reads 8 bytes through Bits.getBytes64; this is the only 64-bit field.
	 */
	public long timestamp() { this.assertProperMessageDelivery(); return Bits.getBytes64(this.buffer, this.payloadIndex() + Timestamp.PAYLOAD_OFFSET_BYTES, Timestamp.FIELD_LENGTH_BITS / 8); }
	public DeviceStatus setTimestamp(long value) { this.assertProperMessageDelivery(); Bits.setBytes64(value, this.buffer, this.payloadIndex() + Timestamp.PAYLOAD_OFFSET_BYTES, Timestamp.FIELD_LENGTH_BITS / 8); return this; }

	/**
	 * A 2-byte read through Bits.getBytes; the general, storage and network accessors differ only
	 * in their offset.
	 */
	public int general() { this.assertProperMessageDelivery(); return Bits.getBytes(this.buffer, this.payloadIndex() + General.PAYLOAD_OFFSET_BYTES, General.FIELD_LENGTH_BITS / 8); }
	public DeviceStatus setGeneral(int value) { this.assertProperMessageDelivery(); Bits.setBytes(value, this.buffer, this.payloadIndex() + General.PAYLOAD_OFFSET_BYTES, General.FIELD_LENGTH_BITS / 8); return this; }

	public int storage() { this.assertProperMessageDelivery(); return Bits.getBytes(this.buffer, this.payloadIndex() + Storage.PAYLOAD_OFFSET_BYTES, Storage.FIELD_LENGTH_BITS / 8); }
	public DeviceStatus setStorage(int value) { this.assertProperMessageDelivery(); Bits.setBytes(value, this.buffer, this.payloadIndex() + Storage.PAYLOAD_OFFSET_BYTES, Storage.FIELD_LENGTH_BITS / 8); return this; }

	public int network() { this.assertProperMessageDelivery(); return Bits.getBytes(this.buffer, this.payloadIndex() + Network.PAYLOAD_OFFSET_BYTES, Network.FIELD_LENGTH_BITS / 8); }
	public DeviceStatus setNetwork(int value) { this.assertProperMessageDelivery(); Bits.setBytes(value, this.buffer, this.payloadIndex() + Network.PAYLOAD_OFFSET_BYTES, Network.FIELD_LENGTH_BITS / 8); return this; }

	/**
	 * Computed from the payload length and not from the delivery, so it never throws. An 18-byte
	 * payload gives (18-14)/4 = 1 and a 26-byte payload gives 3; leftover bytes fewer than 4 are
	 * ignored.
	 */
	public int numberOfBitfields() { return (this.payloadLength() - Bitfields.PAYLOAD_OFFSET_BYTES) / (Bitfields.FIELD_LENGTH_BITS / 8); }
	/**
	 * Index 2 reads payload bytes 22..25. An index at or past numberOfBitfields throws
	 * ArrayIndexOutOfBoundsException, and the message reports how many bitfields are available.
	 */
	public int bitfield(int index) { this.assertProperMessageDelivery(); int length = this.numberOfBitfields(); if (index >= length) throw new ArrayIndexOutOfBoundsException(String.format(Locale.ROOT, "Cannot access bitfield[%d] as this DEVICE_STATUS has only %d bitfields defined", index, length)); return Bits.getBytes(this.buffer, this.payloadIndex() + Bitfields.PAYLOAD_OFFSET_BYTES + (index * Bitfields.FIELD_LENGTH_BITS) / 8, Bitfields.FIELD_LENGTH_BITS / 8); }
	/**
	 * Uses the same offset rule as bitfield; to add bitfields the payload must first be enlarged,
	 * as fromJSON does.
	 */
	public DeviceStatus setBitfield(int index, int value) { this.assertProperMessageDelivery(); int length = this.numberOfBitfields(); if (index >= length) throw new ArrayIndexOutOfBoundsException(String.format(Locale.ROOT, "Cannot access bitfield[%d] as this DEVICE_STATUS has only %d bitfields defined", index, length)); Bits.setBytes(value, this.buffer, this.payloadIndex() + Bitfields.PAYLOAD_OFFSET_BYTES + (index * Bitfields.FIELD_LENGTH_BITS) / 8, Bitfields.FIELD_LENGTH_BITS / 8); return this; }

	/**
	 * Returns null for any other schema. For deliveries other than NOTIFICATION or RESPONSE, the
	 * object comes back with no fields added.
	 */
	@Override protected JSONObject toJSON(JSONObject json, JsonSchema schema) {
		if (schema == JsonSchema.WIRELESS_PROTOCOL_L0) {
			if (this.delivery() == MessageDelivery.NOTIFICATION || this.delivery() == MessageDelivery.RESPONSE) {
				json.put("timestamp", this.timestamp(), Dates.toString(this.timestamp()));
				// Each code is stored as its number together with a readable comment, made of the
				// StatusCodes name followed by the code as four hex digits, such as "(0x0012)".
				json.put("general", this.general(), String.format(Locale.ROOT, "%s (0x%04x)", StatusCodes.General.toString(this.general()), this.general()));
				json.put("storage", this.storage(), String.format(Locale.ROOT, "%s (0x%04x)", StatusCodes.Storage.toString(this.storage()), this.storage()));
				json.put("network", this.network(), String.format(Locale.ROOT, "%s (0x%04x)", StatusCodes.Network.toString(this.network()), this.network()));
				// The array holds the raw ints, while the comment lists them as eight-digit hex
				// values separated by commas.
				int bitfields = this.numberOfBitfields();
				JSONArray array = new JSONArray();
				StringBuffer bitfieldsComment = new StringBuffer();
				for (int i = 0; i < bitfields; ++i) {
					array.put(this.bitfield(i));
					if (i > 0) bitfieldsComment.append(", ");
					bitfieldsComment.append(String.format(Locale.ROOT, "0x%08x", this.bitfield(i)));
				}
				json.put("bitfields", array, bitfieldsComment.toString());
			}
			return json;
		} else return null;
	}

	/**
	 * Only keys present in the JSON overwrite fields, so a missing key keeps whatever the
	 * constructor or buffer already set.
	 */
	@Override protected Message fromJSON(JSONObject json, JsonSchema schema) {
		if (schema == JsonSchema.WIRELESS_PROTOCOL_L0) {
			if (this.delivery() == MessageDelivery.NOTIFICATION || this.delivery() == MessageDelivery.RESPONSE) {
				if (json.has("timestamp")) setTimestamp(Dates.parse(json.get("timestamp")));
				if (json.has("general")) setGeneral(Numbers.parseInt(json.get("general")));
				if (json.has("storage")) setStorage(Numbers.parseInt(json.get("storage")));
				if (json.has("network")) setNetwork(Numbers.parseInt(json.get("network")));
				if (json.has("bitfields")) {
					JSONArray array = json.getJSONArray("bitfields");
					// With n entries, n-1 bitfields are added to the 18-byte base payload, e.g.
					// 18 + 4*2 = 26 bytes for three entries, and the existing payload bytes that
					// fit are copied first.
					if (array.length() > 1) {
						int size = NOTIFICATION_PAYLOAD_LENGTH_BYTES + (Bitfields.FIELD_LENGTH_BITS / 8) * (array.length() - 1);
						byte[] payload = new byte[size];
						Bits.copyBytes(payload, 0, this.buffer, this.payloadIndex(), Math.min(this.payloadLength(), size));
						this.setPayload(payload, 0, payload.length, true);
					} else if (this.opt()) {
						byte[] payload = new byte[NOTIFICATION_PAYLOAD_LENGTH_BYTES];
						Bits.copyBytes(payload, 0, this.buffer, this.payloadIndex(), NOTIFICATION_PAYLOAD_LENGTH_BYTES);
						this.setPayload(payload, 0, payload.length, false);
					}
					// Runs after resizing, so every index is below numberOfBitfields; an empty
					// array writes nothing.
					for (int i = 0; i < array.length(); ++i) this.setBitfield(i, array.getInt(i));
				}
			}
			return this;
		} else return null;
	}

	/**
	 * A registry of status codes for one kind, keyed by owner; which selects the kind and its
	 * StatusCodes name table.
	 */
	public static final class StatusCode {
		public static final int GENERAL = 0;
		public static final int NETWORK = 1;
		public static final int STORAGE = 2;
		/**
		 * Instances can be created only inside this package, such as the three CURRENT registries.
		 */
		public final int which; StatusCode(int which) { this.which = which; }

		@Override public String toString() {
			switch (this.which) {
				case GENERAL: return "GENERAL";
				case NETWORK: return "NETWORK";
				case STORAGE: return "STORAGE";
				// Any which other than 0, 1 or 2 throws here and in toString(Locale, int).
				default: throw new IllegalStateException(String.format(Locale.ROOT, "Unknown status code kind: %d", this.which));
			}
		}
		public String toString(Locale locale, int value) {
			switch (this.which) {
				case GENERAL: return StatusCodes.General.toString(locale, value);
				case NETWORK: return StatusCodes.Network.toString(locale, value);
				case STORAGE: return StatusCodes.Storage.toString(locale, value);
				default: throw new IllegalStateException(String.format(Locale.ROOT, "Unknown status code kind: %d", this.which));
			}
		}
		/**
		 * Passes a null locale to the StatusCodes lookup.
		 */
		public String toString(int value) { return toString(null, value); }

		/**
		 * Pairs of a weakly held owner and its code. Only nonzero codes are stored, and get and
		 * put prune entries whose owner was collected. Access is synchronized on the list itself.
		 */
		private final ArrayList<Tuple<WeakReference<Object>, Integer>> statuses = new ArrayList<Tuple<WeakReference<Object>, Integer>>();

		/**
		 * Returns the highest code among live owners, or 0 when there are none; owners holding 3
		 * and 7 give 7. Dead entries are removed during the scan, and the i-- stops the loop from
		 * skipping the entry that moves into their slot.
		 */
		public int get() {
			int current = 0;
			synchronized (this.statuses) {
				for (int i = 0; i < this.statuses.size(); ++i) {
					Tuple<WeakReference<Object>, Integer> tuple = this.statuses.get(i);
					if (tuple.first.get() != null) current = Math.max(current, tuple.second); else this.statuses.remove(i--);
				}
			}
			return current;
		}
		/**
		 * Returns the code stored for this exact owner, compared by identity, or 0 for a null or
		 * unknown owner.
		 */
		public int get(Object owner) {
			int current = 0;
			if (owner != null) {
				synchronized (this.statuses) {
					for (int i = 0; i < this.statuses.size(); ++i) {
						Tuple<WeakReference<Object>, Integer> tuple = this.statuses.get(i);
						Object status = tuple.first.get();
						if (status == owner) { current = tuple.second; break; } else if (status == null) this.statuses.remove(i--);
					}
				}
			}
			return current;
		}
		/**
		 * Uses the registry itself as owner, which also discards the entries of every other owner
		 * before storing.
		 */
		public void put(int status, Throwable exception) { this.put(this, status, exception); }
		/**
		 * A null owner is ignored. Zero clears the owner's entry and any other value replaces or
		 * adds it; an owner going from 5 to 0 is removed, and listeners get old 5 and new 0.
		 */
		public void put(Object owner, int status, Throwable exception) {
			if (owner != null) {
				int previous = 0;
				synchronized (this.statuses) {
					// Other owners' entries are removed without notifying anyone; only the
					// registry's own change is reported.
					if (owner == this) {
						for (int i = this.statuses.size() - 1; i >= 0; --i) {
							if (this.statuses.get(i).first.get() != this) this.statuses.remove(i);
						}
					}
					boolean found = false;
					for (int i = 0; i < this.statuses.size(); ++i) {
						Tuple<WeakReference<Object>, Integer> tuple = this.statuses.get(i);
						Object key = tuple.first.get();
						if (key == owner) {
							previous = tuple.second;
							// The entry is removed instead of storing 0, so the list holds only
							// nonzero codes.
							if (status == 0) this.statuses.remove(i); else tuple.second = new Integer(status);
							found = true;
							break;
						} else if (key == null) this.statuses.remove(i--);
					}
					if (!found && status != 0) this.statuses.add(new Tuple<WeakReference<Object>, Integer>(new WeakReference<Object>(owner), new Integer(status)));
				}
				// Fired after the lock is released, so listeners run without holding the registry
				// lock; setting the same value again fires nothing.
				if (previous != status) DeviceStatus.onDeviceStatusDidChange(owner, this, previous, status, exception);
			}
		}
	}

}
