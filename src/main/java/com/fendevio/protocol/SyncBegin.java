/*
 * Reads and writes the SYNC_BEGIN payload, whose layout depends on delivery. A REQUEST has an
 * 8-byte since at offset 0 and may add a 16-byte conversation. A RESPONSE has a header byte of
 * four flags plus 8-byte oldest and newest, and may add since, conversation and a title from
 * offset 17 on. The optional part is kept only while it holds a nonzero byte: its setters write
 * their field and then cut the payload back to the fixed length when every optional byte is zero.
 * fields() gives the layout that conversation and title are found by, and toJSON and fromJSON map
 * each field for the WIRELESS_PROTOCOL_L0 schema.
 */
package com.fendevio.protocol;

import com.fendevio.core.Bits;
import com.fendevio.core.Booleans;
import com.fendevio.core.Dates;
import com.fendevio.core.JSONObject;
import com.fendevio.core.Strings;
import com.fendevio.core.UTF8;

import java.util.Arrays;
import java.util.UUID;

@RequestPayload(length = SyncBegin.REQUEST_PAYLOAD_LENGTH_BYTES)
@ResponsePayload(length = SyncBegin.RESPONSE_PAYLOAD_LENGTH_BYTES)
public class SyncBegin
    extends Message
{
    /**
     * Byte 0 of a RESPONSE payload; the four flag classes below name bits inside it.
     */
    public static class Header {
        public final static int FIELD_OFFSET_BYTES = 0;
        public final static int FIELD_LENGTH_BITS = 8;
    }

    public static class Compressed {
        public final static int FIELD_INDEX_MSB = 7;
    }

    public static class FirstSyncSincePowerReset {
		public static boolean DEFAULT = true;
        public final static int FIELD_INDEX_MSB = 6;
    }

    public static class EnableSnapshots {
		public static boolean DEFAULT = false;
        public final static int FIELD_INDEX_MSB = 5;
    }

    public static class Incremental {
		public static boolean DEFAULT = false;
        public final static int FIELD_INDEX_MSB = 4;
    }

    /**
     * Bytes 1 to 8 of a RESPONSE, inside its fixed 17 bytes.
     */
    public static class Oldest {
        public final static int FIELD_OFFSET_BYTES = 1;
        public final static int FIELD_LENGTH_BITS = 64;
    }

    /**
     * Bytes 9 to 16, so the fixed RESPONSE part ends at 1 + 8 + 8 = 17.
     */
    public static class Newest {
        public final static int FIELD_OFFSET_BYTES = 9;
        public final static int FIELD_LENGTH_BITS = 64;
    }

    /**
     * since sits at 0 in a REQUEST, inside its fixed 8 bytes, but at 17 in a RESPONSE, where it is
     * the first optional byte.
     */
    public static class Since {
        public final static int RESPONSE_FIELD_OFFSET_BYTES = 17;
        public final static int REQUEST_FIELD_OFFSET_BYTES = 0;
        public final static int FIELD_LENGTH_BITS = 64;
    }

	public static class Conversation {
		public static final UUID DEFAULT_VALUE = new UUID(0, 0);

		public static final int FIELD_LENGTH_BITS = 128;
		/**
		 * Placed right after since: 0 + 8 = 8 in a REQUEST and 17 + 8 = 25 in a RESPONSE.
		 */
		public static final int REQUEST_FIELD_OFFSET_BYTES = Since.REQUEST_FIELD_OFFSET_BYTES + (Since.FIELD_LENGTH_BITS / Byte.SIZE);
		public static final int RESPONSE_FIELD_OFFSET_BYTES = Since.RESPONSE_FIELD_OFFSET_BYTES + (Since.FIELD_LENGTH_BITS / Byte.SIZE);
	}

	public static class Title {
		public static final String DEFAULT_VALUE = "";

		public static final int FIELD_LENGTH_MAX_BYTES = 53;
		/**
		 * Placed right after the response conversation: 25 + 16 = 41.
		 */
		public static final int FIELD_OFFSET_BYTES = Conversation.RESPONSE_FIELD_OFFSET_BYTES + (Conversation.FIELD_LENGTH_BITS / Byte.SIZE);
	}

	/**
	 * A REQUEST's fixed part holds only since; a RESPONSE's holds the header byte, oldest and
	 * newest.
	 */
	public static final int REQUEST_PAYLOAD_LENGTH_BYTES = 8;
	public static final int RESPONSE_PAYLOAD_LENGTH_BYTES = 17;

    public SyncBegin(int delivery) {
        super(MessageType.SYNC_BEGIN, delivery);
    }

    public SyncBegin(int delivery, int payloadLength) {
        super(delivery, payloadLength);
    }

    public SyncBegin(byte[] buffer, int offset, int length) {
        super(buffer, offset, length);
    }

    /** Payload field of REQUEST and RESPONSE. */
    public long since() {
        // delivery 1 is REQUEST, 2 is RESPONSE
        if (delivery() == REQUEST) {
            return Bits.getBytes64(buffer, payloadIndex() + Since.REQUEST_FIELD_OFFSET_BYTES, Since.FIELD_LENGTH_BITS / 8);
        }

        if (delivery() == RESPONSE) {
            // When opt() is false, a response reports since as 0 instead of reading bytes at
            // offset 17.
            return opt()
				? Bits.getBytes64(buffer, payloadIndex() + Since.RESPONSE_FIELD_OFFSET_BYTES, Since.FIELD_LENGTH_BITS / 8)
				: 0
			;
        }

        throw new IllegalStateException("Field since of SYNC_BEGIN is only available when delivery is REQUEST or RESPONSE.");
    }

	/** Grows the payload so that the optional fields fit. */
	private void becomeVariableLength() {
		// Arrays.copyOf pads with zeros. A REQUEST grows to 8 + 16 = 24 bytes, and a RESPONSE
		// grows to 42, one byte past the title offset of 41. The added fields therefore read as
		// zero.
		if (!opt()) {
			if (delivery() == REQUEST) {
				setPayload(Arrays.copyOf(payload(), 24), 0, Integer.MAX_VALUE, true);
			} else if (delivery() == RESPONSE) {
				setPayload(Arrays.copyOf(payload(), 42), 0, Integer.MAX_VALUE, true);
			}
		}
	}

    /** Cuts the payload back to its fixed length. */
    private void becomeFixedLength() {
		// Keeps only the first 8 (REQUEST) or 17 (RESPONSE) bytes, dropping every optional field.
		if (opt()) {
			if (delivery() == REQUEST) {
				setPayload(payload(), 0, REQUEST_PAYLOAD_LENGTH_BYTES, false);
			} else if (delivery() == RESPONSE) {
				setPayload(payload(), 0, RESPONSE_PAYLOAD_LENGTH_BYTES, false);
			}
		}
    }

	/** Cuts the payload back to its fixed length when the optional fields are all zero. */
	private void becomeFixedLengthIfPossible() {
		// Checks from offset 17, the RESPONSE fixed length, which matches its one caller here: the
		// RESPONSE branch of setSince.
		if (opt() &&
			Bits.testBytesAreZero(
				payload(),
				RESPONSE_PAYLOAD_LENGTH_BYTES,
				payloadLength() - RESPONSE_PAYLOAD_LENGTH_BYTES
			)) {
			becomeFixedLength();
		}
	}

    /** Payload field of REQUEST and RESPONSE. */
    public SyncBegin setSince(long since) {
        // A REQUEST always has since in its fixed 8 bytes, so no resizing is needed.
        if (delivery() == REQUEST) {
            Bits.setBytes64(since, buffer, payloadIndex() + Since.REQUEST_FIELD_OFFSET_BYTES, Since.FIELD_LENGTH_BITS / 8);
        } else if (delivery() == RESPONSE) {
			// The payload must grow first so that bytes 17 to 24 exist before they are written.
			becomeVariableLength();

            // For example, setSince(0) on a 17-byte response with no other optional data grows it
            // to 42 bytes, writes zeros, and is then cut back to 17.
            Bits.setBytes64(since, buffer, payloadIndex() + Since.RESPONSE_FIELD_OFFSET_BYTES, Since.FIELD_LENGTH_BITS / 8);

			//undo the variable length if theres no problem with doing so
			becomeFixedLengthIfPossible();
        } else {
            throw new IllegalStateException("Field oldest of SYNC_BEGIN is only available when delivery is REQUEST or RESPONSE.");
        }
        return this;
    }

    /** Payload field of RESPONSE. */
    public long oldest() {
        if (delivery() != RESPONSE) {
            throw new IllegalStateException("Field oldest of SYNC_BEGIN is only available when delivery is RESPONSE.");
        }
        // No resizing is needed, since oldest and newest lie in the fixed part of every RESPONSE
        // payload.
        return Bits.getBytes64(buffer, payloadIndex() + Oldest.FIELD_OFFSET_BYTES, Oldest.FIELD_LENGTH_BITS / 8);
    }

    /** Payload field of RESPONSE. */
    public SyncBegin setOldest(long oldest) {
        if (delivery() != RESPONSE) {
            throw new IllegalStateException("Field oldest of SYNC_BEGIN is only available when delivery is RESPONSE.");
        }
        Bits.setBytes64(oldest, buffer, payloadIndex() + Oldest.FIELD_OFFSET_BYTES, Oldest.FIELD_LENGTH_BITS / 8);
        return this;
    }

    /** Payload field of RESPONSE. */
    public long newest() {
        if (delivery() != RESPONSE) {
            throw new IllegalStateException("Field newest of SYNC_BEGIN is only available when delivery is RESPONSE.");
        }
        return Bits.getBytes64(buffer, payloadIndex() + Newest.FIELD_OFFSET_BYTES, Newest.FIELD_LENGTH_BITS / 8);
    }

    /**
     * Reads the whole header byte at offset 0; each flag getter tests one bit of it.
     */
    private int localHeader() {
        return Bits.getBytes(buffer, payloadIndex() + Header.FIELD_OFFSET_BYTES, Header.FIELD_LENGTH_BITS / 8);
    }

    private void setLocalHeader(int header) {
        Bits.setBytes(header, buffer, payloadIndex() + Header.FIELD_OFFSET_BYTES, Header.FIELD_LENGTH_BITS / 8);
    }

    /** Payload field of RESPONSE. */
    public boolean compressed() {
        if (delivery() != RESPONSE) {
            throw new IllegalStateException("Field compressed of SYNC_BEGIN is only available when delivery is RESPONSE.");
        }
        return Bits.testFlag(localHeader(), Compressed.FIELD_INDEX_MSB);
    }

    /** Payload field of RESPONSE. */
    public SyncBegin setCompressed(boolean isCompressed) {
        if (delivery() != RESPONSE) {
            throw new IllegalStateException("Field compressed of SYNC_BEGIN is only available when delivery is RESPONSE.");
        }
        // Read-modify-write of the header byte, so the other three flags keep their values.
        setLocalHeader(Bits.setFlag(localHeader(), isCompressed, Compressed.FIELD_INDEX_MSB));
        return this;
    }

	/** Payload field of RESPONSE. */
	public boolean firstSyncSincePowerReset() {
		if (delivery() != RESPONSE) {
			throw new IllegalStateException("Field firstSyncSincePowerReset of SYNC_BEGIN is only available when delivery is RESPONSE.");
		}
		return Bits.testFlag(localHeader(), FirstSyncSincePowerReset.FIELD_INDEX_MSB);
	}

	/** Payload field of RESPONSE. */
	public SyncBegin setFirstSyncSincePowerReset(boolean first) {
		if (delivery() != RESPONSE) {
			throw new IllegalStateException("Field firstSyncSincePowerReset of SYNC_BEGIN is only available when delivery is RESPONSE.");
		}
		setLocalHeader(Bits.setFlag(localHeader(), first, FirstSyncSincePowerReset.FIELD_INDEX_MSB));
		return this;
	}

    /** Payload field of RESPONSE. */
    public SyncBegin setNewest(long newest) {
        if (delivery() != RESPONSE) {
            throw new IllegalStateException("Field newest of SYNC_BEGIN is only available when delivery is RESPONSE.");
        }
        Bits.setBytes64(newest, buffer, payloadIndex() + Newest.FIELD_OFFSET_BYTES, Newest.FIELD_LENGTH_BITS / 8);
        return this;
    }

    /** Payload field of RESPONSE. */
    public boolean enableSnapshots() {
        if (delivery() != RESPONSE) {
            throw new IllegalStateException("Field enableSnapshots of SYNC_BEGIN is only available when delivery is RESPONSE.");
        }
        return Bits.testFlag(localHeader(), EnableSnapshots.FIELD_INDEX_MSB);
    }

	/** Payload field of RESPONSE. */
	public SyncBegin setEnableSnapshots(boolean enable) {
		if (delivery() != RESPONSE) {
			throw new IllegalStateException("Field enableSnapshots of SYNC_BEGIN is only available when delivery is RESPONSE.");
		}
		setLocalHeader(Bits.setFlag(localHeader(), enable, EnableSnapshots.FIELD_INDEX_MSB));
		return this;
	}

	/** Payload field of RESPONSE. */
	public boolean incremental() {
		if (delivery() != RESPONSE) {
			throw new IllegalStateException("Field incremental of SYNC_BEGIN is only available when delivery is RESPONSE.");
		}
		return Bits.testFlag(localHeader(), Incremental.FIELD_INDEX_MSB);
	}

	/** Payload field of RESPONSE. */
	public SyncBegin setIncremental(boolean incremental) {
		if (delivery() != RESPONSE) {
			throw new IllegalStateException("Field incremental of SYNC_BEGIN is only available when delivery is RESPONSE.");
		}
		setLocalHeader(Bits.setFlag(localHeader(), incremental, Incremental.FIELD_INDEX_MSB));
		return this;
	}

	/**
	 * Each field after the first is placed from fields.last(), so the put calls must follow the
	 * wire order. Deliveries other than 1 (REQUEST) and 2 (RESPONSE) add nothing here.
	 */
	@Override
	protected void fields(Fields fields) {
		switch (delivery()) {
			case 1:
				fields.put(new Field("since", 0, Since.FIELD_LENGTH_BITS / 8));
				fields.put(new Field("conversation", fields.last(), Conversation.FIELD_LENGTH_BITS / 8));
				break;

			case 2:
				fields.put(new Field("compressed", 0, Compressed.FIELD_INDEX_MSB, 1));
				fields.put(new Field("firstSyncSincePowerReset", fields.last(), FirstSyncSincePowerReset.FIELD_INDEX_MSB, 1));
				fields.put(new Field("enableSnapshots", fields.last(), EnableSnapshots.FIELD_INDEX_MSB, 1));
				fields.put(new Field("incremental", fields.last(), Incremental.FIELD_INDEX_MSB, 1));
				fields.put(new Field("oldest", fields.last(), Oldest.FIELD_LENGTH_BITS / 8));
				fields.put(new Field("newest", fields.last(), Newest.FIELD_LENGTH_BITS / 8));
				fields.put(new Field("since", fields.last(), Since.FIELD_LENGTH_BITS / 8));
				fields.put(new Field("conversation", fields.last(), Conversation.FIELD_LENGTH_BITS / 8));
				// title has no fixed length; title() reads its bytes through the field's
				// contentOffset and contentLength.
				fields.put(new Field("title", fields.last()));
				break;
		}
	}

	/** Payload field of REQUEST and RESPONSE. */
	public UUID conversation() {
		int base = payloadIndex();
		Message.Field field = field("conversation");
		// A field that is not present reads as Conversation.DEFAULT_VALUE instead of being read
		// from the buffer.
		return field.present
			? Bits.uuidbits(buffer, base + field.start)
			: Conversation.DEFAULT_VALUE
		;
	}

	/** Payload field of REQUEST and RESPONSE. */
	public SyncBegin setConversation(UUID conversation) {
		if ((delivery() != REQUEST) &&
			(delivery() != RESPONSE)) {
			throw new IllegalStateException("Field conversation of SYNC_BEGIN is only available when delivery is REQUEST or RESPONSE.");
		}

		Field conversationField = field("conversation");

		// sinceField marks where the optional part begins. In a REQUEST that is the conversation
		// field at offset 8; in a RESPONSE it is the since field at offset 17.
		Field sinceField = (delivery() == REQUEST)
			? conversationField
			: field("since")
		;

		// edit returns an array with the 16 UUID bytes in place; the message itself changes only
		// through the setPayload call below.
		byte[] p = conversationField.edit(payload(), Bits.uuidbits(conversation));

		// If every byte from that start on is zero, the payload is cut to the fixed part; for
		// example, a REQUEST given new UUID(0, 0) ends at 8 bytes. Otherwise the whole array is
		// kept, with the last argument true.
		if (Bits.testBytesAreZero(p, sinceField.start, p.length - sinceField.start)) {
			setPayload(p, 0, sinceField.start, false);
		} else {
			setPayload(p, 0, p.length, true);
		}

		return this;
	}

	/** Payload field of RESPONSE. */
	public String title() {
		int base = payloadIndex();
		Message.Field field = field("title");
		return field.present
			? UTF8.decode(buffer, base + field.start + field.contentOffset, field.contentLength)
			: ""
		;
	}

	/** Payload field of RESPONSE. */
	public SyncBegin setTitle(String title) {
		if (delivery() != RESPONSE) {
			throw new IllegalStateException("Field title of SYNC_BEGIN is only available when delivery is RESPONSE.");
		}

		Field titleField = field("title");
		Field sinceField = field("since");

		// A null, empty or whitespace-only title is stored as zero content bytes.
		byte[] p = titleField.edit(
			payload(),
			Strings.isNullOrWhiteSpace(title) ? new byte[0] : UTF8.encode(title)
		);

		// This uses the same trimming rule as setConversation, measured from since at 17. A
		// response whose since, conversation and title bytes are all zero shrinks back to 17
		// bytes.
		if (Bits.testBytesAreZero(p, sinceField.start, p.length - sinceField.start)) {
			setPayload(p, 0, sinceField.start, false);
		} else {
			setPayload(p, 0, p.length, true);
		}

		return this;
	}

	@Override
	protected JSONObject toJSON(JSONObject j, JsonSchema schema) {
		if (schema == JsonSchema.WIRELESS_PROTOCOL_L0) {
			if (delivery() == RESPONSE) {
				// Flags, oldest and newest are always written for a RESPONSE; oldest and newest
				// carry their Dates.toString form as the extra argument.
				j.put("compressed", compressed());
				j.put("firstSyncSincePowerReset", firstSyncSincePowerReset());
				j.put("enableSnapshots", enableSnapshots());
				j.put("incremental", incremental());
				j.put("oldest", oldest(), Dates.toString(oldest()));
				j.put("newest", newest(), Dates.toString(newest()));
				// since, conversation and title are emitted only when opt() is true.
				if (opt()) {
					j.put("since", since(), Dates.toString(since()));

					UUID conversation = conversation();
					if (conversation == null) {
						j.put("conversation", JSONObject.NULL);
					} else {
						j.put("conversation", conversation.toString());
					}

					j.put("title", title());
				}
			} else if (delivery() == REQUEST) {
				// since is always emitted for a REQUEST, while conversation depends on opt().
				j.put("since", since(), Dates.toString(since()));

				if (opt()) {
					UUID conversation = conversation();
					if (conversation == null) {
						j.put("conversation", JSONObject.NULL);
					} else {
						j.put("conversation", conversation.toString());
					}
				}
			}

			// Returns j directly; any other schema gives null.
			return j;
		}

		return null;
	}

	@Override
	protected Message fromJSON(JSONObject j, JsonSchema schema) {
		if (schema == JsonSchema.WIRELESS_PROTOCOL_L0) {
			// Absent keys are skipped and leave their fields unchanged; a null conversation or
			// title is skipped too.
			if (delivery() == REQUEST) {
				if (j.has("since")) {
					setSince(Dates.parse(j.get("since")));
				}

				if (j.has("conversation") &&
					!j.isNull("conversation")) {
					setConversation(UUID.fromString(j.get("conversation").toString()));
				}
			} else if (delivery() == RESPONSE) {
				if (j.has("compressed")) {
					setCompressed(Booleans.parse(j.get("compressed")));
				}

				if (j.has("firstSyncSincePowerReset")) {
					setFirstSyncSincePowerReset(Booleans.parse(j.get("firstSyncSincePowerReset")));
				}

				if (j.has("enableSnapshots")) {
					setEnableSnapshots(Booleans.parse(j.get("enableSnapshots")));
				}

				if (j.has("incremental")) {
					setIncremental(Booleans.parse(j.get("incremental")));
				}

				if (j.has("oldest")) {
					setOldest(Dates.parse(j.get("oldest")));
				}

				if (j.has("newest")) {
					setNewest(Dates.parse(j.get("newest")));
				}

				// setSince, setConversation and setTitle each cut the payload back to 17 bytes
				// when the optional part ends up all zero.
				if (j.has("since")) {
					setSince(Dates.parse(j.get("since")));
				}

				if (j.has("conversation") &&
					!j.isNull("conversation")) {
					setConversation(UUID.fromString(j.get("conversation").toString()));
				}

				if (j.has("title") &&
					!j.isNull("title")) {
					setTitle(j.get("title").toString());
				}
			}

			return this;
		}

		return null;
	}
}
