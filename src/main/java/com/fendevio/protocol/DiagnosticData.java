/*
 * Builds and reads diagnostic-data messages of two kinds: a 7-byte REQUEST naming a source,
 * verbosity, byte offset and length, and a RESPONSE whose whole payload is a chunk of data.
 * Request fields sit at fixed payload offsets behind delivery checks, and response data is set by
 * replacing the payload. splitDiagnosticDataIntoMessages answers a request by reading the
 * requested range of a file and cutting it into RESPONSE messages sized to the MTU. toJSON and
 * fromJSON handle the WIRELESS_PROTOCOL_L0 schema, with response data carried as an encoded
 * string.
 */
package com.fendevio.protocol;

import com.fendevio.core.Bits;
import com.fendevio.core.Filesystems;
import com.fendevio.core.JSONObject;
import com.fendevio.core.Numbers;
import com.fendevio.core.RandomAccessStream;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

@RequestPayload(length = DiagnosticData.REQUEST_PAYLOAD_LENGTH_BYTES)
@ResponsePayload(length = DiagnosticData.RESPONSE_PAYLOAD_LENGTH_BYTES, variable = true)
public class DiagnosticData extends Message {

	public static final String IMPLICIT_CONTENT_TYPE = "application/zip";

	/**
	 * Request layout: byte 0 holds the source and verbosity bits, bytes 1..3 the offset and bytes
	 * 4..6 the length.
	 */
	public static final int REQUEST_PAYLOAD_LENGTH_BYTES = 7;
	/**
	 * A response has no fixed part; its whole payload is data.
	 */
	public static final int RESPONSE_PAYLOAD_LENGTH_BYTES = 0;
	/**
	 * A 24-bit field, so the largest value is 16777215.
	 */
	public static class Length { public static final int FIELD_OFFSET_BYTES = 4; public static final int FIELD_LENGTH_BITS = 24; public static final int MAX_VALUE = ((1 << FIELD_LENGTH_BITS) - 1); }
	public static class Offset { public static final int FIELD_OFFSET_BYTES = 1; public static final int FIELD_LENGTH_BITS = 24; public static final int MAX_VALUE = ((1 << FIELD_LENGTH_BITS) - 1); }
	/**
	 * Data starts at payload byte 0, and its capacity is the MTU minus the packet header bytes
	 * minus 2.
	 */
	public static class Data { public static final int FIELD_OFFSET_BYTES = 0; public static int MAX_DATA_LENGTH_BYTES(int mtu) { return mtu - (Packet.Header.FIELD_LENGTH_BITS / 8) - 2; } }

	public DiagnosticData(int delivery) { super(MessageType.DIAGNOSTIC_DATA, delivery); }
	public DiagnosticData(int type, int delivery) { super(type, delivery); }
	public DiagnosticData(byte[] buffer, int position, int length) { super(buffer, position, length); }

	/**
	 * Source and verbosity share byte 0, where Bits.getBits with (7, 5) and (2, 3) selects each
	 * one's bits from the unsigned byte. Each setter rewrites only its own bits and keeps the
	 * other field's.
	 */
	public int source() { this.assertRequest(); return Bits.getBits(Bits.I8(this.buffer[this.payloadIndex()]), 7, 5); }
	public DiagnosticData setSource(int value) { this.assertRequest(); int index = this.payloadIndex(); this.buffer[index]= Bits.U8(Bits.setBits(Bits.I8(this.buffer[index]), value, 7, 5)); return this; }

	public int verbosity() { this.assertRequest(); return Bits.getBits(Bits.I8(this.buffer[this.payloadIndex()]), 2, 3); }
	public DiagnosticData setVerbosity(int value) { this.assertRequest(); int index = this.payloadIndex(); this.buffer[index]= Bits.U8(Bits.setBits(Bits.I8(this.buffer[index]), value, 2, 3)); return this; }

	public int offset() { this.assertRequest(); return Bits.getBytes(this.buffer, this.payloadIndex() + Offset.FIELD_OFFSET_BYTES, Offset.FIELD_LENGTH_BITS / 8); }
	public DiagnosticData setOffset(int value) { this.assertRequest(); Bits.setBytes(value, this.buffer, this.payloadIndex() + Offset.FIELD_OFFSET_BYTES, Offset.FIELD_LENGTH_BITS / 8); return this; }

	/**
	 * A request reports the requested length from bytes 4..6, while a response reports how many
	 * data bytes it carries, so a 97-byte payload gives 97. Any other delivery throws.
	 */
	public int length() { if (this.delivery() == MessageDelivery.REQUEST) return Bits.getBytes(this.buffer, this.payloadIndex() + Length.FIELD_OFFSET_BYTES, Length.FIELD_LENGTH_BITS / 8); else if (this.delivery() == MessageDelivery.RESPONSE) return (this.payloadLength() + Data.FIELD_OFFSET_BYTES); else throw new UnsupportedOperationException("Field length of DIAGNOSTIC_DATA is only readable when message delivery is REQUEST or RESPONSE"); }
	public DiagnosticData setLength(int value) { this.assertRequest(); Bits.setBytes(value, this.buffer, this.payloadIndex() + Length.FIELD_OFFSET_BYTES, Length.FIELD_LENGTH_BITS / 8); return this; }

	/**
	 * Guards every request field accessor, readers as well as writers.
	 */
	private void assertRequest() { if (this.delivery() != MessageDelivery.REQUEST) throw new UnsupportedOperationException("Field length of DIAGNOSTIC_DATA is only writable when message delivery is REQUEST"); }
	private void assertResponse() { if (this.delivery() != MessageDelivery.RESPONSE) throw new UnsupportedOperationException("Field data of DIAGNOSTIC_DATA is only available when message delivery is RESPONSE"); }

	/**
	 * Returns a copy of the payload, or null rather than an empty array when the payload is empty.
	 */
	public byte[] data() {
		this.assertResponse();
		int length = (this.payloadLength() + Data.FIELD_OFFSET_BYTES);
		return (length > 0) ? Arrays.copyOfRange(this.buffer, this.payloadIndex() + Data.FIELD_OFFSET_BYTES, this.payloadIndex() + Data.FIELD_OFFSET_BYTES + length) : null;
	}
	/**
	 * A null buffer sets an empty payload.
	 */
	public DiagnosticData setData(byte[] buffer) { this.assertResponse(); return (buffer == null) ? this.setData(null, 0, 0) : this.setData(buffer, 0, buffer.length); }
	public DiagnosticData setData(byte[] buffer, int position, int length) { this.assertResponse(); this.setPayload(buffer, position, length, true); return this; }

	@Override protected JSONObject toJSON(JSONObject json, JsonSchema schema) {
		if (schema == JsonSchema.WIRELESS_PROTOCOL_L0) {
			if (this.delivery() == MessageDelivery.REQUEST) {
				json.put("source", this.source(), DiagnosticMetadata.DiagnosticSource.toString(this.source()));
				json.put("verbosity", this.verbosity(), DiagnosticMetadata.DiagnosticVerbosity.toString(this.verbosity()));
				json.put("offset", this.offset());
				json.put("length", this.length());
			} else if (this.delivery() == MessageDelivery.RESPONSE) {
				// An empty response produces no data key.
				byte[] data = this.data();
				if (data != null) json.put("data", Bits.encode(data));
			}
			return json;
		} else return null;
	}

	@Override protected Message fromJSON(JSONObject json, JsonSchema schema) {
		if (schema == JsonSchema.WIRELESS_PROTOCOL_L0) {
			if (this.delivery() == MessageDelivery.REQUEST) {
				if (json.has("source")) this.setSource(Numbers.parseInt(json.get("source")));
				if (json.has("verbosity")) this.setVerbosity(Numbers.parseInt(json.get("verbosity")));
				if (json.has("offset")) this.setOffset(Numbers.parseInt(json.get("offset")));
				if (json.has("length")) this.setLength(Numbers.parseInt(json.get("length")));
			} else if (this.delivery() == MessageDelivery.RESPONSE) {
				// Decoded with Bits.decode, the counterpart of Bits.encode in toJSON.
				if (json.has("data")) this.setData(Bits.decode(json.getString("data")));
			}
			return this;
		} else return null;
	}

	/**
	 * The byte count comes from length(), which for a response is the payload length.
	 */
	public void write(RandomAccessStream stream) throws IOException { stream.write(this.buffer, this.payloadIndex() + Data.FIELD_OFFSET_BYTES, this.length()); }

	/**
	 * Returns null when file is null, when nothing could be read, or on any exception, which is
	 * swallowed. request must be non-null, and mtu must be above 2 so that the chunk size is
	 * positive.
	 */
	public static DiagnosticData[] splitDiagnosticDataIntoMessages(int mtu, File file, DiagnosticData request, int verbosity, int offset) {
		if (file != null) {
			// The chunk size is mtu - 2, minus one more from 96 upward. For mtu 100 it is 97, so a
			// 1000-byte request needs (1000+96)/97 = 11 messages: ten of 97 bytes and one of 30.
			int max = mtu - 2;
			if (max >= 96) --max;
			byte[] buff = new byte[max];
			int length = request.length();
			int messages = (length + max - 1) / max;
			ArrayList<DiagnosticData> data = new ArrayList<DiagnosticData>();
			try {
				FileInputStream fin = new FileInputStream(Filesystems.canonicalize(file));
				try {
					// Reading starts at the offset named in the request.
					fin.skip(request.offset());
					for (int i = 0; i < messages; ++i) {
						// Never reads past the requested length, and a short file ends the loop at
						// end of file, giving fewer messages.
						int read = fin.read(buff, 0, Math.min(buff.length, length));
						if (read > 0) data.add(new DiagnosticData(MessageDelivery.RESPONSE).setData(buff, 0, read)); else break;
						length -= read;
					}
					if (!data.isEmpty()) return data.toArray(new DiagnosticData[0]);
				} finally { fin.close(); }
			} catch (Exception ex) { }
		}
		return null;
	}

}
