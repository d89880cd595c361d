/*
 * Reads and writes the payload of a security-exchange message, whose first payload byte is a part
 * number. A request carries that byte plus 86 bytes of part data (87 in all). A response carries
 * that byte plus, when the part number is 3, a 32-byte hash (33 in all). Accessors check the
 * delivery before touching delivery-specific fields and throw IllegalStateException on a mismatch.
 * toJSON and fromJSON map the same fields, but only for the WIRELESS_PROTOCOL_L0 schema.
 */
package com.fendevio.protocol;

import com.fendevio.core.Bits;
import com.fendevio.core.JSONObject;
import com.fendevio.core.Numbers;

import java.util.Arrays;

import java.security.MessageDigest;
import java.util.Locale;

@ResponsePayload(length=33, variable=false) @RequestPayload(length=87, variable=false)
public class SecurityExchange extends Message {
   public SecurityExchange(int delivery) {
      super(MessageType.SECURITY_EXCHANGE, delivery);
   }

   public SecurityExchange(byte[] buf, int reqDelivery, int reqMsgType) {
      super(buf, reqDelivery, reqMsgType);
   }

   public SecurityExchange(int delivery, int newBufSize) {
      super(delivery, newBufSize);
   }

   /**
    * Reads the first payload byte for either delivery; hasHash, hash and verifyHash use it to tell
    * whether a response holds the hash.
    */
   public int partNumber() {
      return Bits.getBytes(this.buffer, this.payloadIndex(), 1);
   }

   public SecurityExchange setPartNumber(int value) {
      Bits.setBytes(value, this.buffer, this.payloadIndex(), 1);
      return this;
   }

   /**
    * Writes the part number at payload offset 0, then copies 86 bytes of data from index 0 into
    * payload offsets 1 to 86, filling the whole 87-byte request payload.
    */
   public SecurityExchange setPartNumberAndData(int part, byte[] data) {
      if (this.delivery() != REQUEST) {
         throw new IllegalStateException("Fields partNumber and partData are only available when the message delivery is " + "REQUEST" + ".");
      } else {
         Bits.setBytes(part, this.buffer, this.payloadIndex(), 1);
         Bits.copyBytes(this.buffer, this.payloadIndex() + 1, data, 0, 86);
         return this;
      }
   }

   /**
    * Forces the part number to 3, the only response part that carries a hash, then copies the
    * first 32 bytes of hash into payload offsets 1 to 32.
    */
   public SecurityExchange setHash(byte[] hash) {
      if (this.delivery() != RESPONSE) {
         throw new IllegalStateException("Field hash is only available when the message delivery is " + "RESPONSE" + ".");
      } else {
         Bits.setBytes(3, this.buffer, this.payloadIndex(), 1);
         Bits.copyBytes(this.buffer, this.payloadIndex() + 1, hash, 0, 32);
         return this;
      }
   }

   /**
    * Unlike hash(), never throws: a request, or a response whose part number is not 3, just yields
    * false.
    */
   public boolean hasHash() {
      return this.delivery() == RESPONSE && Bits.getBytes(this.buffer, this.payloadIndex(), 1) == 3;
   }

   /**
    * Compares the 32 received bytes with the hash derived from data, using MessageDigest.isEqual,
    * whose running time does not depend on where the arrays first differ. Arrays.copyOf first cuts
    * or zero-extends the expected hash to 32 bytes.
    */
   public boolean verifyHash(SecurityExchangeData data, boolean expectHash) {
      if (this.delivery() != RESPONSE) {
         throw new IllegalStateException("Method verifyHash is only available when the message delivery is " + "RESPONSE" + ".");
      } else if (this.partNumber() != 3) {
         throw new IllegalStateException(String.format(Locale.ROOT, "Unexpected call to verifyHash on partNumber=%d; expected partNumber=3", this.partNumber()));
      } else {
         byte[] expected = SecurityExchangeData.getHash(data);
         byte[] received = new byte[32];
         Bits.copyBytes(received, 0, this.buffer, this.payloadIndex() + 1, 32);
         return MessageDigest.isEqual(Arrays.copyOf(expected, 32), received);
      }
   }

   /**
    * Returns a fresh 86-byte copy, so changes to it do not reach the message buffer.
    */
   public byte[] partData() {
      if (this.delivery() != REQUEST) {
         throw new IllegalStateException("Fields partNumber and partData are only available when the message delivery is " + "REQUEST" + ".");
      } else {
         byte[] data = new byte[86];
         Bits.copyBytes(data, 0, this.buffer, this.payloadIndex() + 1, 86);
         return data;
      }
   }

   public byte[] hash() {
      if (this.delivery() != RESPONSE) {
         throw new IllegalStateException("Method hash is only available when the message delivery is " + "RESPONSE" + ".");
      } else if (this.partNumber() != 3) {
         throw new IllegalStateException(String.format(Locale.ROOT, "Unexpected call to hash on partNumber=%d; expected partNumber=3", this.partNumber()));
      } else {
         byte[] result = new byte[32];
         Bits.copyBytes(result, 0, this.buffer, this.payloadIndex() + 1, 32);
         return result;
      }
   }

   /**
    * Any schema other than WIRELESS_PROTOCOL_L0 yields null. The hash is added only when hasHash
    * holds, so response parts 1 and 2 serialize just their part number.
    */
   @Override
   protected JSONObject toJSON(JSONObject json, Message.JsonSchema schema) {
      if (schema == JsonSchema.WIRELESS_PROTOCOL_L0) {
         if (this.delivery() == REQUEST) {
            json.put("partNumber", this.partNumber());
            json.put("partData", Bits.encode(this.partData()));
         } else if (this.delivery() == RESPONSE) {
            json.put("partNumber", this.partNumber());
            if (this.hasHash()) json.put("hash", Bits.encode(this.hash()));
         }

         return json;
      } else {
         return null;
      }
   }

   @Override
   protected Message fromJSON(JSONObject json, Message.JsonSchema schema) {
      if (schema == JsonSchema.WIRELESS_PROTOCOL_L0) {
         if (this.delivery() == REQUEST) {
            // A request is filled only when both fields are present; with either one missing, the
            // buffer is left unchanged.
            if (json.has("partNumber") && json.has("partData")) this.setPartNumberAndData(Numbers.parseInt(json.get("partNumber")), Bits.decode(json.getString("partData")));
         } else if (this.delivery() == RESPONSE) {
            if (json.has("partNumber")) this.setPartNumber(Numbers.parseInt(json.get("partNumber")));

            // Order matters here: setHash rewrites the part number to 3, so a hash in the JSON
            // overrides any partNumber read on the line before.
            if (json.has("hash")) this.setHash(Bits.decode(json.getString("hash")));
         }

         return this;
      } else {
         return null;
      }
   }
}
