/*
 * Reads and writes a camera configuration setting made of fixed-position integer fields, stored
 * two bytes past msg.payloadIndex(). The offsets chain, with each nested class placing its field
 * right after the previous one: one-byte fields at 0–3, two-byte fields at 4, 6 and 8, and
 * one-byte fields at 10, 11 and 12. Every accessor reads or writes msg.buffer in place with
 * Bits.getBytes or Bits.setBytes, using the field's bit length divided by 8 as the byte count. The
 * final raster-row field is optional and is touched only when the payload is long enough.
 */
package com.fendevio.protocol.settings;

import com.fendevio.core.Bits;
import com.fendevio.core.JSONObject;
import com.fendevio.core.Numbers;
import com.fendevio.protocol.DeviceSetting;
import com.fendevio.protocol.Message;

@SettingPayloadLength(length = CameraConfiguration.PAYLOAD_LENGTH_BYTES)
public class CameraConfiguration extends SettingPayload
{
    /**
     * 12 + 8/8 = 13 bytes, which covers every field including the optional last one.
     */
    public static final int PAYLOAD_LENGTH_BYTES = TotalNumberOfRasterRowsPerSubFrame.FIELD_OFFSET_BYTES + (TotalNumberOfRasterRowsPerSubFrame.FIELD_LENGTH_BITS / Byte.SIZE);

    public CameraConfiguration(DeviceSetting msg)
    {
        super(msg);
    }

    /**
     * One byte at setting offset 0, which is buffer index payloadIndex + 2.
     */
    public int totalNumberOfCameras()
    {
        // Setting fields start two bytes into the message payload
        int fieldOffset = msg.payloadIndex() + 2 + TotalNumberOfCameras.FIELD_OFFSET_BYTES;
        return Bits.getBytes(msg.buffer, fieldOffset, TotalNumberOfCameras.FIELD_LENGTH_BITS / Byte.SIZE);
    }

    /**
     * Setters write straight into msg.buffer at the same index as their getter, without resizing
     * the payload, and return this for chaining.
     */
    public CameraConfiguration setTotalNumberOfCameras(int totalNumberOfCameras)
    {
        int fieldOffset = msg.payloadIndex() + 2 + TotalNumberOfCameras.FIELD_OFFSET_BYTES;
        Bits.setBytes(totalNumberOfCameras, msg.buffer, fieldOffset, TotalNumberOfCameras.FIELD_LENGTH_BITS / Byte.SIZE);
        return this;
    }

    /**
     * One byte at setting offset 1 (payloadIndex + 3).
     */
    public int totalNumberOfBISTSubFramesPerCamera()
    {
        int fieldOffset = msg.payloadIndex() + 2 + TotalNumberOfBISTSubFramesPerCamera.FIELD_OFFSET_BYTES;
        return Bits.getBytes(msg.buffer, fieldOffset, TotalNumberOfBISTSubFramesPerCamera.FIELD_LENGTH_BITS / Byte.SIZE);
    }

    public CameraConfiguration setTotalNumberOfBISTSubFramesPerCamera(int totalNumberOfBISTSubFramesPerCamera)
    {
        int fieldOffset = msg.payloadIndex() + 2 + TotalNumberOfBISTSubFramesPerCamera.FIELD_OFFSET_BYTES;
        Bits.setBytes(totalNumberOfBISTSubFramesPerCamera, msg.buffer, fieldOffset, TotalNumberOfBISTSubFramesPerCamera.FIELD_LENGTH_BITS / Byte.SIZE);
        return this;
    }

    /**
     * One byte at setting offset 2 (payloadIndex + 4).
     */
    public int totalNumberOfSegmentsPerRasterRow()
    {
        int fieldOffset = msg.payloadIndex() + 2 + TotalNumberOfSegmentsPerRasterRow.FIELD_OFFSET_BYTES;
        return Bits.getBytes(msg.buffer, fieldOffset, TotalNumberOfSegmentsPerRasterRow.FIELD_LENGTH_BITS / Byte.SIZE);
    }

    public CameraConfiguration setTotalNumberOfSegmentsPerRasterRow(int totalNumberOfSegmentsPerRasterRow)
    {
        int fieldOffset = msg.payloadIndex() + 2 + TotalNumberOfSegmentsPerRasterRow.FIELD_OFFSET_BYTES;
        Bits.setBytes(totalNumberOfSegmentsPerRasterRow, msg.buffer, fieldOffset, TotalNumberOfSegmentsPerRasterRow.FIELD_LENGTH_BITS / Byte.SIZE);
        return this;
    }

    /**
     * One byte at setting offset 3 (payloadIndex + 5).
     */
    public int totalNumberOfPreambleBytes()
    {
        int fieldOffset = msg.payloadIndex() + 2 + TotalNumberOfPreambleBytes.FIELD_OFFSET_BYTES;
        return Bits.getBytes(msg.buffer, fieldOffset, TotalNumberOfPreambleBytes.FIELD_LENGTH_BITS / Byte.SIZE);
    }

    public CameraConfiguration setTotalNumberOfPreambleBytes(int totalNumberOfPreambleBytes)
    {
        int fieldOffset = msg.payloadIndex() + 2 + TotalNumberOfPreambleBytes.FIELD_OFFSET_BYTES;
        Bits.setBytes(totalNumberOfPreambleBytes, msg.buffer, fieldOffset, TotalNumberOfPreambleBytes.FIELD_LENGTH_BITS / Byte.SIZE);
        return this;
    }

    /**
     * First two-byte field: 16 bits / 8 = 2 bytes read from setting offset 4 (payloadIndex + 6 and
     * + 7), with byte order left to Bits.getBytes.
     */
    public int offsetToPreambleBytes()
    {
        int fieldOffset = msg.payloadIndex() + 2 + OffsetToPreambleBytes.FIELD_OFFSET_BYTES;
        return Bits.getBytes(msg.buffer, fieldOffset, OffsetToPreambleBytes.FIELD_LENGTH_BITS / Byte.SIZE);
    }

    public CameraConfiguration setOffsetToPreambleBytes(int offsetToPreambleBytes)
    {
        int fieldOffset = msg.payloadIndex() + 2 + OffsetToPreambleBytes.FIELD_OFFSET_BYTES;
        Bits.setBytes(offsetToPreambleBytes, msg.buffer, fieldOffset, OffsetToPreambleBytes.FIELD_LENGTH_BITS / Byte.SIZE);
        return this;
    }

    /**
     * Two bytes at setting offset 6 (payloadIndex + 8 and + 9).
     */
    public int totalNumberOfMainArrayPixels()
    {
        int fieldOffset = msg.payloadIndex() + 2 + TotalNumberOfMainArrayPixels.FIELD_OFFSET_BYTES;
        return Bits.getBytes(msg.buffer, fieldOffset, TotalNumberOfMainArrayPixels.FIELD_LENGTH_BITS / Byte.SIZE);
    }

    public CameraConfiguration setTotalNumberOfMainArrayPixels(int totalNumberOfMainArrayPixels)
    {
        int fieldOffset = msg.payloadIndex() + 2 + TotalNumberOfMainArrayPixels.FIELD_OFFSET_BYTES;
        Bits.setBytes(totalNumberOfMainArrayPixels, msg.buffer, fieldOffset, TotalNumberOfMainArrayPixels.FIELD_LENGTH_BITS / Byte.SIZE);
        return this;
    }

    /**
     * Two bytes at setting offset 8 (payloadIndex + 10 and + 11).
     */
    public int offsetToMainArrayPixels()
    {
        int fieldOffset = msg.payloadIndex() + 2 + OffsetToMainArrayPixels.FIELD_OFFSET_BYTES;
        return Bits.getBytes(msg.buffer, fieldOffset, OffsetToMainArrayPixels.FIELD_LENGTH_BITS / Byte.SIZE);
    }

    public CameraConfiguration setOffsetToMainArrayPixels(int offsetToMainArrayPixels)
    {
        int fieldOffset = msg.payloadIndex() + 2 + OffsetToMainArrayPixels.FIELD_OFFSET_BYTES;
        Bits.setBytes(offsetToMainArrayPixels, msg.buffer, fieldOffset, OffsetToMainArrayPixels.FIELD_LENGTH_BITS / Byte.SIZE);
        return this;
    }

    /**
     * One byte at setting offset 10 (payloadIndex + 12).
     */
    public int totalNumberOfOrientSubFramesPerCamera()
    {
        int fieldOffset = msg.payloadIndex() + 2 + TotalNumberOfOrientSubFramesPerCamera.FIELD_OFFSET_BYTES;
        return Bits.getBytes(msg.buffer, fieldOffset, TotalNumberOfOrientSubFramesPerCamera.FIELD_LENGTH_BITS / Byte.SIZE);
    }

    public CameraConfiguration setTotalNumberOfOrientSubFramesPerCamera(int totalNumberOfOrientSubFramesPerCamera)
    {
        int fieldOffset = msg.payloadIndex() + 2 + TotalNumberOfOrientSubFramesPerCamera.FIELD_OFFSET_BYTES;
        Bits.setBytes(totalNumberOfOrientSubFramesPerCamera, msg.buffer, fieldOffset, TotalNumberOfOrientSubFramesPerCamera.FIELD_LENGTH_BITS / Byte.SIZE);
        return this;
    }

    /**
     * One byte at setting offset 11 (payloadIndex + 13).
     */
    public int totalNumberOfSegmentsInCalibrationData()
    {
        int fieldOffset = msg.payloadIndex() + 2 + TotalNumberOfSegmentsInCalibrationData.FIELD_OFFSET_BYTES;
        return Bits.getBytes(msg.buffer, fieldOffset, TotalNumberOfSegmentsInCalibrationData.FIELD_LENGTH_BITS / Byte.SIZE);
    }

    public CameraConfiguration setTotalNumberOfSegmentsInCalibrationData(int totalNumberOfSegmentsInCalibrationData)
    {
        int fieldOffset = msg.payloadIndex() + 2 + TotalNumberOfSegmentsInCalibrationData.FIELD_OFFSET_BYTES;
        Bits.setBytes(totalNumberOfSegmentsInCalibrationData, msg.buffer, fieldOffset, TotalNumberOfSegmentsInCalibrationData.FIELD_LENGTH_BITS / Byte.SIZE);
        return this;
    }

    /**
     * The field counts only when payloadLength exceeds 14, the 2 leading bytes plus offset 12. A
     * 14-byte payload returns UNDEFINED (0), and a 15-byte one reads byte payloadIndex + 14. A
     * stored 0 reads the same as an absent field.
     */
    public int totalNumberOfRasterRowsPerSubFrame()
    {
        // Optional trailing field, only present in longer payloads
        if(msg.payloadLength() > 2 + TotalNumberOfRasterRowsPerSubFrame.FIELD_OFFSET_BYTES)
        {
            int fieldOffset = msg.payloadIndex() + 2 + TotalNumberOfRasterRowsPerSubFrame.FIELD_OFFSET_BYTES;
            return Bits.getBytes(msg.buffer, fieldOffset, TotalNumberOfRasterRowsPerSubFrame.FIELD_LENGTH_BITS / Byte.SIZE);
        }
        return TotalNumberOfRasterRowsPerSubFrame.UNDEFINED;
    }

    /**
     * Uses the same length test as the getter, so on a payload of 14 bytes or fewer the call
     * silently does nothing. Negative inputs are raised to UNDEFINED, so -5 is stored as 0.
     */
    public CameraConfiguration setTotalNumberOfRasterRowsPerSubFrame(int totalNumberOfRasterRowsPerSubFrame)
    {
        if(msg.payloadLength() > 2 + TotalNumberOfRasterRowsPerSubFrame.FIELD_OFFSET_BYTES)
        {
            int fieldOffset = msg.payloadIndex() + 2 + TotalNumberOfRasterRowsPerSubFrame.FIELD_OFFSET_BYTES;
            Bits.setBytes(Math.max(totalNumberOfRasterRowsPerSubFrame, TotalNumberOfRasterRowsPerSubFrame.UNDEFINED), msg.buffer, fieldOffset, TotalNumberOfRasterRowsPerSubFrame.FIELD_LENGTH_BITS / Byte.SIZE);
        }
        return this;
    }

    @Override
    public void fromJSON(JSONObject json, Message.JsonSchema schema)
    {
        // Each key is optional, and absent keys leave the buffer untouched. Under other schemas
        // nothing is read and the base class fromJSON is not called.
        if(schema == Message.JsonSchema.WIRELESS_PROTOCOL_L0)
        {
            if(json.has("totalNumberOfCameras")) setTotalNumberOfCameras(Numbers.parseInt(json.get("totalNumberOfCameras")));
            if(json.has("totalNumberOfBISTSubFramesPerCamera")) setTotalNumberOfBISTSubFramesPerCamera(Numbers.parseInt(json.get("totalNumberOfBISTSubFramesPerCamera")));
            if(json.has("totalNumberOfSegmentsPerRasterRow")) setTotalNumberOfSegmentsPerRasterRow(Numbers.parseInt(json.get("totalNumberOfSegmentsPerRasterRow")));
            if(json.has("totalNumberOfPreambleBytes")) setTotalNumberOfPreambleBytes(Numbers.parseInt(json.get("totalNumberOfPreambleBytes")));
            if(json.has("offsetToPreambleBytes")) setOffsetToPreambleBytes(Numbers.parseInt(json.get("offsetToPreambleBytes")));
            if(json.has("totalNumberOfMainArrayPixels")) setTotalNumberOfMainArrayPixels(Numbers.parseInt(json.get("totalNumberOfMainArrayPixels")));
            if(json.has("offsetToMainArrayPixels")) setOffsetToMainArrayPixels(Numbers.parseInt(json.get("offsetToMainArrayPixels")));
            if(json.has("totalNumberOfOrientSubFramesPerCamera")) setTotalNumberOfOrientSubFramesPerCamera(Numbers.parseInt(json.get("totalNumberOfOrientSubFramesPerCamera")));
            if(json.has("totalNumberOfSegmentsInCalibrationData")) setTotalNumberOfSegmentsInCalibrationData(Numbers.parseInt(json.get("totalNumberOfSegmentsInCalibrationData")));
            // Takes effect only when the payload already holds the optional byte; JSON cannot
            // extend a short payload.
            if(json.has("totalNumberOfRasterRowsPerSubFrame")) setTotalNumberOfRasterRowsPerSubFrame(Numbers.parseInt(json.get("totalNumberOfRasterRowsPerSubFrame")));
        }
    }

    @Override
    public void toJSON(JSONObject json, Message.JsonSchema schema)
    {
        // Other schemas add nothing, and the base class toJSON is not called.
        if(schema == Message.JsonSchema.WIRELESS_PROTOCOL_L0)
        {
            json.put("totalNumberOfCameras", totalNumberOfCameras());
            json.put("totalNumberOfBISTSubFramesPerCamera", totalNumberOfBISTSubFramesPerCamera());
            json.put("totalNumberOfSegmentsPerRasterRow", totalNumberOfSegmentsPerRasterRow());
            json.put("totalNumberOfPreambleBytes", totalNumberOfPreambleBytes());
            json.put("offsetToPreambleBytes", offsetToPreambleBytes());
            json.put("totalNumberOfMainArrayPixels", totalNumberOfMainArrayPixels());
            json.put("offsetToMainArrayPixels", offsetToMainArrayPixels());
            json.put("totalNumberOfOrientSubFramesPerCamera", totalNumberOfOrientSubFramesPerCamera());
            json.put("totalNumberOfSegmentsInCalibrationData", totalNumberOfSegmentsInCalibrationData());
            // Omitted when the value is 0, which covers both an absent field and a stored 0, so
            // the JSON cannot tell the two apart.
            if(totalNumberOfRasterRowsPerSubFrame() > 0) json.put("totalNumberOfRasterRowsPerSubFrame", totalNumberOfRasterRowsPerSubFrame());
        }
    }

    /**
     * Anchors the chain at setting offset 0; every later offset derives from it, so changing any
     * FIELD_LENGTH_BITS shifts all following fields and PAYLOAD_LENGTH_BYTES.
     */
    public static class TotalNumberOfCameras
    {
        public static final int FIELD_OFFSET_BYTES = 0;

        /**
         * Lengths are divided by Byte.SIZE with integer division, so only multiples of 8 map
         * exactly; 12 bits would be treated as 1 byte.
         */
        public static final int FIELD_LENGTH_BITS = 8;
    }

    public static class TotalNumberOfBISTSubFramesPerCamera
    {
        /**
         * 0 + 8/8 = 1.
         */
        public static final int FIELD_OFFSET_BYTES = TotalNumberOfCameras.FIELD_OFFSET_BYTES + (TotalNumberOfCameras.FIELD_LENGTH_BITS / Byte.SIZE);

        public static final int FIELD_LENGTH_BITS = 8;
    }

    public static class TotalNumberOfSegmentsPerRasterRow
    {
        /**
         * 1 + 1 = 2.
         */
        public static final int FIELD_OFFSET_BYTES = TotalNumberOfBISTSubFramesPerCamera.FIELD_OFFSET_BYTES + (TotalNumberOfBISTSubFramesPerCamera.FIELD_LENGTH_BITS / Byte.SIZE);

        public static final int FIELD_LENGTH_BITS = 8;
    }

    public static class TotalNumberOfPreambleBytes
    {
        /**
         * 2 + 1 = 3.
         */
        public static final int FIELD_OFFSET_BYTES = TotalNumberOfSegmentsPerRasterRow.FIELD_OFFSET_BYTES + (TotalNumberOfSegmentsPerRasterRow.FIELD_LENGTH_BITS / Byte.SIZE);

        public static final int FIELD_LENGTH_BITS = 8;
    }

    public static class OffsetToPreambleBytes
    {
        /**
         * 3 + 1 = 4; this first 16-bit field spans offsets 4–5.
         */
        public static final int FIELD_OFFSET_BYTES = TotalNumberOfPreambleBytes.FIELD_OFFSET_BYTES + (TotalNumberOfPreambleBytes.FIELD_LENGTH_BITS / Byte.SIZE);

        public static final int FIELD_LENGTH_BITS = 16;
    }

    public static class TotalNumberOfMainArrayPixels
    {
        /**
         * 4 + 16/8 = 6, spanning 6–7.
         */
        public static final int FIELD_OFFSET_BYTES = OffsetToPreambleBytes.FIELD_OFFSET_BYTES + (OffsetToPreambleBytes.FIELD_LENGTH_BITS / Byte.SIZE);

        public static final int FIELD_LENGTH_BITS = 16;
    }

    public static class OffsetToMainArrayPixels
    {
        /**
         * 6 + 2 = 8, spanning 8–9.
         */
        public static final int FIELD_OFFSET_BYTES = TotalNumberOfMainArrayPixels.FIELD_OFFSET_BYTES + (TotalNumberOfMainArrayPixels.FIELD_LENGTH_BITS / Byte.SIZE);

        public static final int FIELD_LENGTH_BITS = 16;
    }

    public static class TotalNumberOfOrientSubFramesPerCamera
    {
        /**
         * 8 + 2 = 10.
         */
        public static final int FIELD_OFFSET_BYTES = OffsetToMainArrayPixels.FIELD_OFFSET_BYTES + (OffsetToMainArrayPixels.FIELD_LENGTH_BITS / Byte.SIZE);

        public static final int FIELD_LENGTH_BITS = 8;
    }

    public static class TotalNumberOfSegmentsInCalibrationData
    {
        /**
         * 10 + 1 = 11.
         */
        public static final int FIELD_OFFSET_BYTES = TotalNumberOfOrientSubFramesPerCamera.FIELD_OFFSET_BYTES + (TotalNumberOfOrientSubFramesPerCamera.FIELD_LENGTH_BITS / Byte.SIZE);

        public static final int FIELD_LENGTH_BITS = 8;
    }

    public static class TotalNumberOfRasterRowsPerSubFrame
    {
        /**
         * 11 + 1 = 12, the last byte counted in PAYLOAD_LENGTH_BYTES.
         */
        public static final int FIELD_OFFSET_BYTES = TotalNumberOfSegmentsInCalibrationData.FIELD_OFFSET_BYTES + (TotalNumberOfSegmentsInCalibrationData.FIELD_LENGTH_BITS / Byte.SIZE);

        public static final int FIELD_LENGTH_BITS = 8;

        /**
         * Returned when the payload is too short for this field, and used as the floor for written
         * values.
         */
        public static final int UNDEFINED = 0;
    }
}
