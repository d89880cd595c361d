/*
 * Holds a rows × cols matrix of boolean cells packed one bit per cell, most significant bit first.
 * The cells follow header bytes for rows (offset 1) and cols (offset 2) and a length field at
 * offset 3, which is 1 byte wide, or 2 once the cell data needs 96 bytes or more. Every resize
 * goes through the private setSize, which builds a fresh payload and installs it with
 * msg.setProvisionTestAdditionalPayload. cell, setCell, cells and setCells recompute the cell
 * start from the current rows and cols on each call, so the size must be changed only through
 * setSize, setRows or setCols to keep the length field and cell data in step.
 */
package com.fendevio.protocol.settings;

import com.fendevio.core.Bits;
import com.fendevio.core.JSONObject;
import com.fendevio.core.Numbers;
import com.fendevio.protocol.DeviceSetting;
import com.fendevio.protocol.Message;
import com.fendevio.protocol.PayloadLengthEncoding;

import java.util.Locale;

@SettingPayloadLength(length = FullCalibration.PAYLOAD_LENGTH_BYTES_MIN)
public class FullCalibration extends FullCalibrationStatus {
    /**
     * Smallest payload: three header bytes and a 1-byte length field with no cell data, as for a 0
     * × 0 matrix.
     */
    public static final int PAYLOAD_LENGTH_BYTES_MIN = 4;
    public static class Rows {
        public static final int FIELD_OFFSET_BYTES = 1;
        public static final int FIELD_LENGTH_BITS = 8;
    }
    public static class Cols {
        public static final int FIELD_OFFSET_BYTES = 2;
        public static final int FIELD_LENGTH_BITS = 8;
    }
    public static class Cells {
        public static final int FIELD_OFFSET_BYTES = 3;
        public static final int FIELD_LENGTH_BYTES_MIN = 1;
    }

    public int rows() {
        return Bits.getBytes(msg.buffer, msg.payloadIndex() + 2 + Rows.FIELD_OFFSET_BYTES,
            Rows.FIELD_LENGTH_BITS >>> 3
        );
    }
    private FullCalibration setSize(int cols, int rows, int colsNew, int rowsNew) {
        // n is the cell byte count, with bits rounded up: 10 × 10 = 100 bits gives 13 bytes. From
        // 96 bytes on (769 cells or more) the length field needs a second byte.
        int n = ((cols * rows) + 7) / 8;
        boolean bigN = n >= 96;
        int nNew = ((colsNew * rowsNew) + 7) / 8;
        boolean bigNew = nNew >= 96;
        // Three header bytes, one or two length bytes, then the cells: 10 × 10 gives 13 + 4 = 17,
        // and 32 × 32 gives 128 + 5 = 133.
        int newPayloadLength = nNew + 4 + (bigNew ? 1 : 0);
        byte[] bytes = new byte[newPayloadLength];
        // Carries over the first three payload bytes, including byte 0, which no accessor in this
        // class addresses.
        Bits.copyBytes(bytes, 0, msg.buffer, msg.payloadIndex() + 2, Cells.FIELD_OFFSET_BYTES);
        if ((n > 0) && (nNew > 0)) {
            // Copies the old cell bytes as they are, up to the smaller of the two sizes, reading
            // past the old length field and writing past the new one. Bits keep their linear
            // index, so changing cols moves cells between rows: going from 4 to 5 columns, old
            // cell (1,0) at index 4 reads back as (0,4).
            Bits.copyBytes(bytes, Cells.FIELD_OFFSET_BYTES + 1 + (bigNew ? 1 : 0),
                msg.buffer,
                msg.payloadIndex() + 2 + Cells.FIELD_OFFSET_BYTES + 1 + (bigN ? 1 : 0),
                Math.min(n, nNew)
            );
        }
        Bits.setBytes(rowsNew, bytes, Rows.FIELD_OFFSET_BYTES, Rows.FIELD_LENGTH_BITS >>> 3);
        Bits.setBytes(colsNew, bytes, Cols.FIELD_OFFSET_BYTES, Cols.FIELD_LENGTH_BITS >>> 3);
        Bits.setBytes(PayloadLengthEncoding.encode(nNew), bytes, Cells.FIELD_OFFSET_BYTES,
            bigNew ? 2 : 1
        );
        // Replaces the payload with the rebuilt array. The new sizes are already written into it,
        // so rows() and cols() return them afterwards.
        msg.setProvisionTestAdditionalPayload(bytes, 0, newPayloadLength);
        return this;
    }
        /**
         * <p>
         * Rebuilds the Wireless Protocol packet after setting the matrix size.
         * Copies old values into the new calibration matrix.
         * </p>
         * @param rows new number of rows
         * @param cols new number of columns
         */
        public FullCalibration setSize(int rows, int cols) {
            // The public order is (rows, cols), while the private overload takes (cols, rows,
            // colsNew, rowsNew) and gets the current size from the buffer.
            return setSize(cols(), rows(), cols, rows);
        }
    public FullCalibration setRows(int rows) {
        // Keeps the current column count. Each call rebuilds the payload, so setting both
        // dimensions by separate calls rebuilds it twice.
        return setSize(cols(), rows(), cols(), rows);
    }

    public int cols() {
        return Bits.getBytes(msg.buffer, msg.payloadIndex() + 2 + Cols.FIELD_OFFSET_BYTES,
            Cols.FIELD_LENGTH_BITS >>> 3
        );
    }
    public FullCalibration setCols(int cols) {
        return setSize(cols(), rows(), cols, rows());
    }

    public boolean cell(int row, int col) {
        int rows = rows();
        if ((row < 0) || (row >= rows)) {
            throw new IllegalArgumentException(String.format(Locale.ROOT,
                "Row index (%d) outside valid range: [0,%d)",
                row, rows
            ));
        }
        int cols = cols();
        if ((col < 0) || (col >= cols)) {
            throw new IllegalArgumentException(String.format(Locale.ROOT,
                "Column index (%d) outside valid range: [0,%d)",
                col, cols
            ));
        }
        // Gives a row-major bit index, most significant bit first within each byte: with 5
        // columns, cell (2,3) is index 13, byte 1, bit 7 - 5 = 2.
        int index = (row * cols()) + col;
        int offset = index / 8;
        int offsetBits = 7 - (index % 8);
        boolean big = ((rows * cols) + 7) / 8 >= 96;
        // Sums to payload start + 2 + 3 header bytes + the 1- or 2-byte length field + offset,
        // which is the same cell start that cells() uses.
        int offsetTotal = msg.payloadIndex() + 2 + Rows.FIELD_OFFSET_BYTES +
            Rows.FIELD_LENGTH_BITS / 8 +
            Cols.FIELD_LENGTH_BITS / 8 +
            (big ? 2 : 1) +
            offset;
        int v = Bits.I8(msg.buffer[offsetTotal]);
        return Bits.testFlag(v, offsetBits);
    }
    public FullCalibration setCell(int row, int col, boolean value) {
        int rows = rows();
        if ((row < 0) || (row >= rows)) {
            throw new IllegalArgumentException(String.format(Locale.ROOT,
                "Row index (%d) outside valid range: [0,%d)",
                row, rows
            ));
        }
        int cols = cols();
        if ((col < 0) || (col >= cols)) {
            throw new IllegalArgumentException(String.format(Locale.ROOT,
                "Column index (%d) outside valid range: [0,%d)",
                col, cols
            ));
        }
        int index = (row * cols()) + col;
        int offset = index / 8;
        int offsetBits = 7 - (index % 8);
        boolean big = ((rows * cols) + 7) / 8 >= 96;
        int offsetTotal = msg.payloadIndex() + 2 + Rows.FIELD_OFFSET_BYTES +
            Rows.FIELD_LENGTH_BITS / 8 +
            Cols.FIELD_LENGTH_BITS / 8 +
            (big ? 2 : 1) +
            offset;
        int v = Bits.I8(msg.buffer[offsetTotal]);
        // Changes one bit with Bits.setFlag and stores the byte back with Bits.U8, leaving the
        // other seven cells in that byte as they were.
        v = Bits.setFlag(v, value, offsetBits);
        msg.buffer[offsetTotal] = Bits.U8(v);
        return this;
    }

    public byte[] cells() {
        // Returns a copy of all n cell bytes, including the unused low bits of the last byte; for
        // example, 100 cells fill 13 bytes with 4 spare bits.
        int n = ((rows() * cols()) + 7) / 8;
        boolean big = n >= 96;
        int offset = msg.payloadIndex() + 2 + Cells.FIELD_OFFSET_BYTES +
            (big ? 2 : 1);
        byte[] arr = new byte[n];
        Bits.copyBytes(arr, 0, msg.buffer, offset, n);
        return arr;
    }
    public FullCalibration setCells(byte[] arr) {
        return setCells(0, arr, 0, arr.length);
    }
    public FullCalibration setCells(int offset, byte[] arr, int arrIndex, int len) {
        int n = ((rows() * cols()) + 7) / 8;
        boolean big = n >= 96;
        int offsetNew = msg.payloadIndex() + 2 + Cells.FIELD_OFFSET_BYTES +
            (big ? 2 : 1) +
            offset;
        // Never grows the matrix: the copy is clamped to the bytes left after offset. With n = 13,
        // offset 10 and len 8 only 3 bytes are written, and an offset at or past n writes nothing.
        int lenAvail = n - offset;
        int lenCopy = Math.max(0, Math.min(len, lenAvail));
        Bits.copyBytes(msg.buffer, offsetNew, arr, arrIndex, lenCopy);
        return this;
    }

    public FullCalibration(DeviceSetting deviceSetting) {
        super(deviceSetting);
    }

    @Override
    public void fromJSON(JSONObject json, Message.JsonSchema jsonSchema) {
        // Reads the superclass fields first. Unlike the other settings in this package, these keys
        // are read whatever the schema.
        super.fromJSON(json, jsonSchema);
        // Rows and cols are applied before cells because each resize rebuilds the payload; cells
        // set first would be moved or cut by a later resize.
        if (json.has("rows")) {
            setRows(Numbers.parseInt(json.get("rows")));
        }
        if (json.has("cols")) {
            setCols(Numbers.parseInt(json.get("cols")));
        }
        if (json.has("cells")) {
            // A cells string that decodes to more bytes than the current size holds is truncated
            // by setCells.
            setCells(Bits.decode(json.get("cells")));
        }
    }

    @Override
    public void toJSON(JSONObject json, Message.JsonSchema jsonSchema) {
        super.toJSON(json, jsonSchema);
        // These keys are written for every schema, after the superclass's keys.
        json.put("rows", rows());
        json.put("cols", cols());
        json.put("cells", Bits.encode(cells()));
    }
}
