/*
 * Holds one scanned advertisement: an identifier, a display name, signal strength, an optional
 * connectable flag, optional decoded device information and a free-form JSON extra. It can be
 * built from raw fields, from a DeviceInformation (stored as a clone, with identifier and name
 * taken from it), or from a Packet, which is searched for a DEVICE_INFORMATION response or
 * notification using up to three parsing attempts. toJSON leaves out unset optional fields, and
 * toString renders that JSON.
 */
package com.fendevio.protocol;

import com.fendevio.core.JSON;
import com.fendevio.core.JSONObject;

import java.util.ArrayList;

public class AdvertisementData {
  public final String identifier;
  public String friendlyName;
  public Boolean connectable;
  public DeviceInformation information;
  public double rssi;
  public JSONObject extra;

  public AdvertisementData(String identifier, String friendlyName, double rssi, JSONObject extra) {
    this.identifier = identifier;
    this.friendlyName = friendlyName;
    this.information = null;
    this.rssi = rssi;
    this.extra = extra;
  }

  public AdvertisementData(DeviceInformation information, double rssi, JSONObject extra) {
    // A clone is stored rather than the caller's instance; connectable is left null by every
    // constructor.
    this.information = information.clone();
    this.identifier = information.identifier();
    this.friendlyName = information.friendlyName();
    this.rssi = rssi;
    this.extra = extra;
  }

  public AdvertisementData(Packet packet, double rssi, JSONObject extra) {
    this(parse(packet), rssi, extra);
  }

  /**
   * Returns the first DEVICE_INFORMATION in the range whose delivery is RESPONSE or NOTIFICATION.
   * Any exception during deserialization or the cast yields null, so the caller can retry with
   * another range.
   */
  private static DeviceInformation parse(Packet packet, int startIndex, int length) {
    ArrayList<Message> messages = new ArrayList<Message>();
    try {
      Message.deserialize(packet.buffer, startIndex, length, messages);
      for (Message message : messages) {
        if (message.isType(MessageType.DEVICE_INFORMATION) && (message.delivery() == Message.RESPONSE || message.delivery() == Message.NOTIFICATION)) {
          return (DeviceInformation)message;
        }
      }
    } catch (Exception e) {}
    return null;
  }

  private static DeviceInformation parse(Packet packet) {
    DeviceInformation result = null;
    // First attempt: if the checksum verifies, only the packet's payload range is searched.
    if (result == null && packet.verifyChecksum()) result = parse(packet, packet.payloadIndex(), packet.payloadLength());
    if (result == null) {
      // Not a valid packet?  Parse as a Message.
      result = parse(packet, Packet.Header.FIELD_LENGTH_BITS / 8, packet.buffer.length - Packet.Header.FIELD_LENGTH_BITS / 8);
      if (result == null) {
        // Still not a valid message?  Parse the entire buffer as a Message.
        result = parse(packet, 0, packet.buffer.length);
      }
    }
    // The Packet constructor fails with this exception too, because parse runs inside its
    // this(...) call.
    if (result == null) throw new IllegalArgumentException("Advertisement data packet did not contain a valid DEVICE_INFORMATION response or notification.");
    return result;
  }

  public JSONObject toJSON() {
    JSONObject result = new JSONObject();
    result.put("identifier", identifier);
    if (connectable != null) result.put("connectable", connectable.booleanValue());
    result.put("friendlyName", friendlyName);
    // A NaN rssi is omitted from the JSON rather than written.
    if (!Double.isNaN(rssi)) result.put("rssi", rssi);
    if (information != null) result.put("information", information.toJSON(Message.JsonSchema.WIRELESS_PROTOCOL_L0));
    result.put("extra", extra);
    return result;
  }

  @Override
  public String toString() { return toString(false); }
  public String toString(boolean pretty) { return JSON.stringify(toJSON(), pretty); }
}
