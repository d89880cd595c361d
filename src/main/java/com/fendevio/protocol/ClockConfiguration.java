/*
 * Wraps a CLOCK_CONFIGURATION message whose entire payload is an NTP value, accessible for
 * request, response and notification deliveries. ntp() builds an NTP from the current payload, and
 * setNtp replaces the payload with the NTP's bytes, using a new default NTP when given null. JSON
 * conversion handles only the WIRELESS_PROTOCOL_L0 schema, under the "ntp" key, and returns null
 * for others.
 */
package com.fendevio.protocol;

import com.fendevio.core.JSONObject;
import com.fendevio.core.NTP;

@NotificationPayload(  length=48,variable=true)
@RequestPayload(length=48,variable = true)
@ResponsePayload(  length=48,variable=true)
public class ClockConfiguration extends Message {
  public ClockConfiguration() { super(MessageType.CLOCK_CONFIGURATION, Message.NOTIFICATION); }
  public ClockConfiguration(int delivery) { super(MessageType.CLOCK_CONFIGURATION, delivery); }
  public ClockConfiguration(int type, int delivery) { super(type, delivery); }
  public ClockConfiguration(byte[] buffer, int startIndex, int length) { super(buffer, startIndex, length); }

  private void assertField() {
    // Three deliveries pass this check: REQUEST, RESPONSE and NOTIFICATION.
    if (delivery() != REQUEST && delivery() != RESPONSE && delivery() != NOTIFICATION) {
      throw new IllegalStateException("Fields of CLOCK_CONFIGURATION are only accessible when delivery is REQUEST or RESPONSE");
    }
  }

  public NTP ntp() {
    assertField();
    return new NTP(payload());
  }

  public ClockConfiguration setNtp(NTP ntp) {
    assertField();
    if (ntp == null) ntp = new NTP();
    byte[] newPayload = ntp.getBytes();
    // The payload length follows whatever ntp.getBytes() returns, so it is not fixed by this
    // class.
    setPayload(newPayload, 0, newPayload.length, true);
    return this;
  }

  @Override
  protected JSONObject toJSON(JSONObject result, JsonSchema schema) {
    if (schema == JsonSchema.WIRELESS_PROTOCOL_L0) {
      if (delivery() == REQUEST || delivery() == RESPONSE || delivery() == NOTIFICATION) {
        result.put("ntp", ntp().toJSON());
      }
      // Under L0 the result is returned even when no field was written, so this schema never
      // yields null here.
      return result;
    }
    return null;
  }

  @Override
  protected Message fromJSON(JSONObject o, JsonSchema schema) {
    if (schema == JsonSchema.WIRELESS_PROTOCOL_L0) {
      if (delivery() == REQUEST || delivery() == RESPONSE || delivery() == NOTIFICATION) {
        // A missing "ntp" key leaves the payload unchanged, and this is still returned.
        if (o.has("ntp")) setNtp(new NTP(o.getJSONObject("ntp")));
      }
      return this;
    }
    return null;
  }
}
