package com.norletor.bindings.whiteboard;

import android.view.MotionEvent;

import com.norletor.bindings.utils.BinaryDataConverter;
import com.norletor.boardtoolid.PreferredToolColorIndex;
import com.norletor.boardtoolid.ToolType;

import java.lang.ref.WeakReference;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Locale;
import java.util.NoSuchElementException;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentLinkedDeque;

/**
 * The {@code MotionEventToTouchFramesConverter} is used to convert Android's MotionEvent touch frames into frames processed by the
 * Board via JNI.
 */
@SuppressWarnings({"JniMissingFunction", "WeakerAccess", "unused"})
public class MotionEventToTouchFramesConverter
{
    /**
     * Callback interface for iterating over collection of {@link TouchFrameBase} that could be dynamically dispatched,
     * without the need for the instanceof operator.
     */
    public interface TouchFrameBaseVisitor
    {
        void accept(ContactDownFrame frame);

        void accept(ContactUpFrame frame);

        void accept(ContactMoveFrames frames);
    }

    /**
     * Abstract (friend) base class for derived finite classes that could be dynamically dispatched through virtual method.
     */
    public abstract static class TouchFrameBase
    {
        abstract void visit(TouchFrameBaseVisitor v);
    }

    /**
     * Struct that maintains complete set of properties for individual contact frame in {@code float} precision.
     */
    public static class ContactFramesByteBuffer
    {
        /**
         * Byte offset for underlying {@code int} pointerId member.
         */
        static final int pointerId_OFFSET = 0;
        /**
         * Byte offset for underlying {@code int} androidMotionEventToolType member.
         */
        static final int androidMotionEventToolType_OFFSET = 4;
        /**
         * Byte offset for underlying {@code int} hardwareToolType member.
         */
        static final int hardwareToolType_OFFSET = 8;
        /**
         * Byte offset for underlying {@code int} padding member.
         */
        static final int paddingInteger01_OFFSET = 12;
        /**
         * Byte offset for underlying {@code long} eventTime member.
         */
        static final int eventTime_OFFSET = 16;
        /**
         * Byte offset for underlying {@code float} x member.
         */
        static final int x_OFFSET = 24;
        /**
         * Byte offset for underlying {@code float} y member.
         */
        static final int y_OFFSET = 28;
        /**
         * Byte offset for underlying {@code float} pressure member.
         */
        static final int pressure_OFFSET = 32;
        /**
         * Byte offset for underlying {@code float} contactDiameter member.
         */
        static final int contactDiameter_OFFSET = 36;
        /**
         * Byte offset for underlying {@code float} orientationInRad member.
         */
        static final int orientationInRad_OFFSET = 40;
        /**
         * Byte offset for underlying {@code float} touchAxisMajor member.
         */
        static final int touchAxisMajor_OFFSET = 44;
        /**
         * Byte offset for underlying {@code float} touchAxisMinor member.
         */
        static final int touchAxisMinor_OFFSET = 48;
        /**
         * Byte offset for underlying {@code float} padding member.
         */
        static final int paddingFloat01_OFFSET = 52;
        /**
         * Byte length of this struct.
         */
        static final int LENGTH = 56;
        /**
         * Byte offsets of all members included in this struct.
         */
        static final int OFFSETS[] =
        {
            pointerId_OFFSET,
            androidMotionEventToolType_OFFSET,
            hardwareToolType_OFFSET,
            paddingInteger01_OFFSET,
            eventTime_OFFSET,
            x_OFFSET,
            y_OFFSET,
            pressure_OFFSET,
            contactDiameter_OFFSET,
            orientationInRad_OFFSET,
            touchAxisMajor_OFFSET,
            touchAxisMinor_OFFSET,
            paddingFloat01_OFFSET
        };

        /**
         * Converts the contact frames to string in native code.
         * @return The converted string.
         */
        static native String nativeConvertToString(ByteBuffer buffer);

        /**
         * Constructor.  Allocates new direct byte buffer for the supplied frame count.
         * @param frameCount The frame count.
         */
        ContactFramesByteBuffer(int frameCount)
        {
            // The native reader depends on this layout. The ints sit at 0, 4, 8 and 12, and the
            // long sits at 16, so the padding int keeps it 8-byte aligned. The floats fill 24 to
            // 52, and the trailing pad makes LENGTH 56, a multiple of 8, so each frame's long
            // stays aligned. Example: frame 2's eventTime is at 2*56+16 = 128. Direct allocation
            // lets JNI code reach the memory without a copy.
            _byteBuffer = ByteBuffer.allocateDirect(LENGTH * frameCount);
            // Native order lets native code read the fields without byte swapping; changing it
            // would scramble every multi-byte value on the native side.
            _byteBuffer.order(ByteOrder.nativeOrder());
        }

        /**
         * Returns frame count contained by this object.
         * @return Frame count contained by this object.
         */
        int getFrameCount()
        {
            // This counts slots from capacity, not filled entries. For ContactMoveFrames it is
            // always MAX_CONTACTS, and pointerCount gives the valid ones.
            return _byteBuffer.capacity() / LENGTH;
        }

        /**
         * Returns underlying byte buffer.
         * @return Underlying byte buffer.
         */
        ByteBuffer getByteBuffer()
        {
            return _byteBuffer;
        }

        /**
         * Converts to string.
         * @param usePerfNativeCode Uses least overhead native code.
         * @return Converted string.
         */
        String convertToString(boolean usePerfNativeCode)
        {
            if (usePerfNativeCode)
            {
                return nativeConvertToString(_byteBuffer);
            }
            else
            {
                StringBuilder builder = new StringBuilder();
                for (int x = 0; x < getFrameCount(); x++)
                {
                    // Locale.ROOT keeps '.' as the decimal separator on any device locale. Padding
                    // fields are not printed, so each line has 11 fields.
                    builder.append(
                            String.format(Locale.ROOT,
                                          "%d;%d;%d;%d;%4.2f;%4.2f;%4.2f;%4.2f;%4.2f;%4.2f;%4.2f\n",
                                          getPointerId(x),
                                          getAndroidMotionEventToolType(x),
                                          getHardwareToolType(x),
                                          getEventTime(x),
                                          getX(x),
                                          getY(x),
                                          getPressure(x),
                                          getContactDiameter(x),
                                          getOrientationInRad(x),
                                          getTouchAxisMajor(x),
                                          getTouchAxisMinor(x)));
                }
                return builder.toString();
            }
        }

        /**
         * Returns pointerId member associated with the specific frame.
         * @param frameIndex The frame index.
         * @return The pointerId member.
         */
        int getPointerId(int frameIndex)
        {
            int offset = frameIndex * LENGTH + pointerId_OFFSET;
            return _byteBuffer.getInt(offset);
        }

        /**
         * Sets pointerId member associated with the specific frame.
         * @param frameIndex The frame index.
         * @param pointerId The PointerId.
         * @return This object.
         */
        ContactFramesByteBuffer setPointerId(int frameIndex, int pointerId)
        {
            int offset = frameIndex * LENGTH + pointerId_OFFSET;
            _byteBuffer.putInt(offset, pointerId);
            return this;
        }

        /**
         * Returns androidMotionEventToolType member that is associated with specific frame.
         * @param frameIndex The frame index.
         * @return The androidMotionEventToolType member.
         */
        int getAndroidMotionEventToolType(int frameIndex)
        {
            int offset = frameIndex * LENGTH + androidMotionEventToolType_OFFSET;
            return _byteBuffer.getInt(offset);
        }

        /**
         * Sets androidMotionEventToolType member that is associated with specific frame.
         * @param frameIndex The frame index.
         * @param androidMotionEventToolType The androidMotionEventToolType value.
         * @return This object.
         */
        ContactFramesByteBuffer setAndroidMotionEventToolType(int frameIndex, int androidMotionEventToolType)
        {
            int offset = frameIndex * LENGTH + androidMotionEventToolType_OFFSET;
            _byteBuffer.putInt(offset, androidMotionEventToolType);
            return this;
        }

        /**
         * Returns hardwareToolType member that is associated with specific frame.
         * @param frameIndex The frame index.
         * @return The hardwareToolType member.
         */
        int getHardwareToolType(int frameIndex)
        {
            int offset = frameIndex * LENGTH + hardwareToolType_OFFSET;
            return _byteBuffer.getInt(offset);
        }

        /**
         * Sets hardwareToolType member that is associated with specific frame.
         * @param frameIndex The frame index.
         * @param hardwareToolType The hardwareToolType value.
         * @return This object.
         */
        ContactFramesByteBuffer setHardwareToolType(int frameIndex, int hardwareToolType)
        {
            int offset = frameIndex * LENGTH + hardwareToolType_OFFSET;
            _byteBuffer.putInt(offset, hardwareToolType);
            return this;
        }

        /**
         * Returns X pixel location associated with the specific frame.
         * @param frameIndex The frame index.
         * @return X pixel location associated with the specific frame.
         */
        float getX(int frameIndex)
        {
            int offset = frameIndex * LENGTH + x_OFFSET;
            return _byteBuffer.getFloat(offset);
        }

        /**
         * Sets X pixel location associated with the specific frame.
         * @param frameIndex The frame index.
         * @param x The X pixel location.
         * @return This object.
         */
        ContactFramesByteBuffer setX(int frameIndex, float x)
        {
            int offset = frameIndex * LENGTH + x_OFFSET;
            _byteBuffer.putFloat(offset, x);
            return this;
        }

        /**
         * Returns Y pixel location associated with the specific frame.
         * @param frameIndex The frame index.
         * @return Y pixel location associated with the specific frame.
         */
        float getY(int frameIndex)
        {
            int offset = frameIndex * LENGTH + y_OFFSET;
            return _byteBuffer.getFloat(offset);
        }

        /**
         * Sets Y pixel location associated with the specific frame.
         * @param frameIndex The frame index.
         * @param y The Y pixel location.
         * @return This object.
         */
        ContactFramesByteBuffer setY(int frameIndex, float y)
        {
            int offset = frameIndex * LENGTH + y_OFFSET;
            _byteBuffer.putFloat(offset, y);
            return this;
        }

        /**
         * Returns pressure associated with the specific frame.
         * @param frameIndex The frame index.
         * @return Pressure associated with the specific frame.
         */
        float getPressure(int frameIndex)
        {
            int offset = frameIndex * LENGTH + pressure_OFFSET;
            return _byteBuffer.getFloat(offset);
        }

        /**
         * Sets pressure associated with the specific frame.
         * @param frameIndex The frame index.
         * @param pressure The pressure.
         * @return This object.
         */
        ContactFramesByteBuffer setPressure(int frameIndex, float pressure)
        {
            int offset = frameIndex * LENGTH + pressure_OFFSET;
            _byteBuffer.putFloat(offset, pressure);
            return this;
        }

        /**
         * Returns event timestamp in milliseconds associated with the specific frame.
         * @param frameIndex The frame index.
         * @return Event timestamp in milliseconds associated with the specific frame.
         */
        long getEventTime(int frameIndex)
        {
            int offset = frameIndex * LENGTH + eventTime_OFFSET;
            return _byteBuffer.getLong(offset);
        }

        /**
         * Sets event timestamp in milliseconds associated with the specific frame.
         * @param frameIndex The frame index.
         * @param eventTime The event timestamp.
         * @return This object.
         */
        ContactFramesByteBuffer setEventTime(int frameIndex, long eventTime)
        {
            int offset = frameIndex * LENGTH + eventTime_OFFSET;
            _byteBuffer.putLong(offset, eventTime);
            return this;
        }

        /**
         * Returns contact diameter
         * @param frameIndex The frame index.
         * @return Contact diameter
         */
        float getContactDiameter(int frameIndex)
        {
            int offset = frameIndex * LENGTH + contactDiameter_OFFSET;
            return _byteBuffer.getFloat(offset);
        }

        /**
         * Sets contact diameter
         * @param frameIndex The frame index.
         * @param contactDiameter Contact diameter
         * @return This object.
         */
        ContactFramesByteBuffer setContactDiameter(int frameIndex, float contactDiameter)
        {
            int offset = frameIndex * LENGTH + contactDiameter_OFFSET;
            _byteBuffer.putFloat(offset, contactDiameter);
            return this;
        }

        /**
         * Returns orientationInRad associated with the specific frame.
         * @param frameIndex The frame index.
         * @return orientationInRad associated with the specific frame.
         */
        float getOrientationInRad(int frameIndex)
        {
            int offset = frameIndex * LENGTH + orientationInRad_OFFSET;
            return _byteBuffer.getFloat(offset);
        }

        /**
         * Sets orientationInRad associated with the specific frame.
         * @param frameIndex The frame index.
         * @param orientationInRad OrientationInRad.
         * @return This object.
         */
        ContactFramesByteBuffer setOrientationInRad(int frameIndex, float orientationInRad)
        {
            int offset = frameIndex * LENGTH + orientationInRad_OFFSET;
            _byteBuffer.putFloat(offset, orientationInRad);
            return this;
        }

        /**
         * Returns touchAxisMajor associated with the specific frame.
         * @param frameIndex The frame index.
         * @return touchAxisMajor associated with the specific frame.
         */
        float getTouchAxisMajor(int frameIndex)
        {
            int offset = frameIndex * LENGTH + touchAxisMajor_OFFSET;
            return _byteBuffer.getFloat(offset);
        }

        /**
         * Sets touchAxisMajor displacement associated with the specific frame.
         * @param frameIndex The frame index.
         * @param touchAxisMajor The touchAxisMajor displacement.
         * @return This object.
         */
        ContactFramesByteBuffer setTouchAxisMajor(int frameIndex, float touchAxisMajor)
        {
            int offset = frameIndex * LENGTH + touchAxisMajor_OFFSET;
            _byteBuffer.putFloat(offset, touchAxisMajor);
            return this;
        }

        /**
         * Returns touchAxisMinor associated with the specific frame.
         * @param frameIndex The frame index.
         * @return touchAxisMinor associated with the specific frame.
         */
        float getTouchAxisMinor(int frameIndex)
        {
            int offset = frameIndex * LENGTH + touchAxisMinor_OFFSET;
            return _byteBuffer.getFloat(offset);
        }

        /**
         * Sets touchAxisMinor displacement associated with the specific frame.
         * @param frameIndex The frame index.
         * @param touchAxisMinor The touchAxisMinor displacement.
         * @return This object.
         */
        ContactFramesByteBuffer setTouchAxisMinor(int frameIndex, float touchAxisMinor)
        {
            int offset = frameIndex * LENGTH + touchAxisMinor_OFFSET;
            _byteBuffer.putFloat(offset, touchAxisMinor);
            return this;
        }

        ByteBuffer _byteBuffer;
    }

    /**
     * Maintains contacts information where a single contact is at MOVE state.  A contact frame will have a pointerId,
     * x and y pixel locations, other misc. data, and MotionEvent hardware tool type.
     */
    public static class ContactMoveFrames extends TouchFrameBase
    {
        /**
         * Constructor called by owner.
         */
        public ContactMoveFrames()
        {
            // This needs to be large enough to hold the # of contacts.
            contacts = new ContactFramesByteBuffer(MAX_CONTACTS);
            pointerCount = 0;
        }

        /**
         * This is a friend implementation for the abstract base class.
         * @param v visitor.
         */
        @Override
        void visit(TouchFrameBaseVisitor v)
        {
            v.accept(this);
        }

        /**
         * Only the count is reset. The buffer keeps its bytes and is overwritten slot by slot on
         * the next conversion.
         */
        void recycle()
        {
            pointerCount = 0;
        }

        /**
         * Contact frames.
         */
        ContactFramesByteBuffer contacts;

        int pointerCount;
    }

    /**
     * Struct that maintains complete set of properties for individual hardware tool metadata.
     */
    public static class HardwareToolMetadataByteBuffer
    {
        /**
         * Byte offset for underlying {@code int} toolType member.
         */
        public static final int toolType_OFFSET = 0;
        /**
         * Byte offset for underlying {@code int} preferredToolColorIndex member.
         */
        public static final int preferredToolColorIndex_OFFSET = 4;
        /**
         * Byte offset for underlying {@code int} toolSenseToolVendorId member.
         */
        public static final int toolSenseToolVendorId_OFFSET = 8;
        /**
         * Byte offset for underlying {@code int} toolSenseToolProductId member.
         */
        public static final int toolSenseToolProductId_OFFSET = 12;
        /**
         * Byte offset for underlying {@code int} toolSenseFormat member.
         */
        public static final int toolSenseFormat_OFFSET = 16;
        /**
         * Indicates payload for Kansas format.
         */
        public static final int TOOLSENSE_FORMAT_KANSAS = 1;
        /**
         * Indicates payload for Darwin format.
         */
        public static final int TOOLSENSE_FORMAT_DARWIN = 2;
        /**
         * Byte offset for underlying {@code int} toolSensePayload member.
         */
        public static final int toolSensePayload_OFFSET = 24;
        /**
         * Byte length of underlying {@code int[4]} toolSensePayload member.
         */
        public static final int toolSensePayload_LENGTH = 16;
        /**
         * Maximum kansas blob length (in bytes).
         */
        public static final int toolSensePayload_KansasBlob_MAX_LENGTH = toolSensePayload_LENGTH - 1;
        /**
         * Byte offset for underlying {@code int} padding member.
         */
        public static final int paddingInteger01_OFFSET = 20;
        /**
         * Byte length of this struct.
         */
        public static final int LENGTH = 40;

        /**
         * Constructor.  Allocates new direct byte buffer for the supplied frame count.
         * @param frameCount The frame count.
         */
        HardwareToolMetadataByteBuffer(int frameCount)
        {
            // The layout is five ints at 0 to 16, then padding at 20 so the 8-byte payload at 24
            // is aligned for the Darwin long. The payload spans 24 to 40, which is LENGTH. In
            // Kansas format the first payload byte holds the blob length and the blob follows it.
            _byteBuffer = ByteBuffer.allocateDirect(LENGTH * frameCount);
            _byteBuffer.order(ByteOrder.nativeOrder());

            for (int x = 0; x < frameCount; x++)
            {
                setToolType(x, ToolType.Unknown.getValue());
                setPreferredToolColorIndex(x, PreferredToolColorIndex.Unknown.getValue());
                setToolSenseToolVendorId(x, -1);
                setToolSenseToolProductId(x, -1);
                // Writing the long serial also sets the format to Darwin. So every fresh entry
                // reads as Darwin with serial -1, and the Kansas getter throws until a blob is
                // stored.
                setToolSensePayload(x, -1L);
            }
        }

        /**
         * Returns frame count contained by this object.
         * @return Frame count contained by this object.
         */
        int getCount()
        {
            return _byteBuffer.capacity() / LENGTH;
        }

        /**
         * Returns underlying byte buffer.
         * @return Underlying byte buffer.
         */
        ByteBuffer getByteBuffer()
        {
            return _byteBuffer;
        }

        /**
         * Converts to string in native code.
         * @return Converted string.
         */
        static native String nativeConvertToString(ByteBuffer buffer);

        /**
         * Converts to string.
         * @param usePerfNativeCode Uses least overhead native code.
         * @return Converted string.
         */
        String convertToString(boolean usePerfNativeCode)
        {
            if (usePerfNativeCode)
            {
                return nativeConvertToString(_byteBuffer);
            }
            else
            {
                StringBuilder builder = new StringBuilder();
                for (int x = 0; x < getCount(); x++)
                {
                    // The placeholder "null" stays unless the tool is ToolSense with a known
                    // format. The format is checked first because the typed getters throw on a
                    // mismatch.
                    String tmpToolSenseFormat = "null";
                    int toolSenseFormat = getToolSenseFormat(x);
                    int toolType = getToolType(x);
                    // 255 is the ToolSense tool type value.
                    if (toolType == 255)
                    {
                        if (toolSenseFormat == TOOLSENSE_FORMAT_KANSAS)
                        {
                            byte[] b = getToolSenseKansasBlob(x);
                            tmpToolSenseFormat = BinaryDataConverter.bytesToHex(b);
                        }
                        else if (toolSenseFormat == TOOLSENSE_FORMAT_DARWIN)
                        {
                            long toolSerial = getToolSenseDarwinToolSerialNumber(x);
                            tmpToolSenseFormat = Long.toString(toolSerial);
                        }
                    }
                    //@formatter:off
                    builder.append(
                            String.format(Locale.ROOT,
                                          "%d;%d;%d;%d;%d;%s\n",
                                          toolType,
                                          getPreferredToolColorIndex(x),
                                          getToolSenseToolVendorId(x),
                                          getToolSenseToolProductId(x),
                                          toolSenseFormat,
                                          tmpToolSenseFormat));
                    //@formatter:on
                }
                return builder.toString();
            }
        }

        /**
         * Returns toolType for the specific frame.
         * @param frameIndex The frame index.
         * @return The toolType.
         */
        int getToolType(int frameIndex)
        {
            int offset = frameIndex * LENGTH + toolType_OFFSET;
            return _byteBuffer.getInt(offset);
        }

        /**
         * Sets toolType for the specific frame.
         * @param frameIndex The frame index.
         * @param toolType The toolType.
         * @return This object.
         */
        HardwareToolMetadataByteBuffer setToolType(int frameIndex, int toolType)
        {
            int offset = frameIndex * LENGTH + toolType_OFFSET;
            _byteBuffer.putInt(offset, toolType);
            return this;
        }

        /**
         * Returns PreferredToolColorIndex for the specific frame.
         * @param frameIndex The frame index.
         * @return The PreferredToolColorIndex.
         */
        int getPreferredToolColorIndex(int frameIndex)
        {
            int offset = frameIndex * LENGTH + preferredToolColorIndex_OFFSET;
            return _byteBuffer.getInt(offset);
        }

        /**
         * Sets PreferredToolColorIndex for the specific frame.
         * @param frameIndex The frame index.
         * @param preferredToolColorIndex The PreferredToolColorIndex.
         * @return This object.
         */
        HardwareToolMetadataByteBuffer setPreferredToolColorIndex(int frameIndex, int preferredToolColorIndex)
        {
            int offset = frameIndex * LENGTH + preferredToolColorIndex_OFFSET;
            _byteBuffer.putInt(offset, preferredToolColorIndex);
            return this;
        }

        /**
         * Returns ToolSense vendor id for the specific frame.
         * @param frameIndex The frame index.
         * @return The ToolSense vendor id.
         */
        int getToolSenseToolVendorId(int frameIndex)
        {
            int offset = frameIndex * LENGTH + toolSenseToolVendorId_OFFSET;
            return _byteBuffer.getInt(offset);
        }

        /**
         * Sets ToolSense vendor id for the specific frame.
         * @param frameIndex The frame index.
         * @param toolSenseToolVendorId The ToolSense vendor id.
         * @return This object.
         */
        HardwareToolMetadataByteBuffer setToolSenseToolVendorId(int frameIndex, int toolSenseToolVendorId)
        {
            int offset = frameIndex * LENGTH + toolSenseToolVendorId_OFFSET;
            _byteBuffer.putInt(offset, toolSenseToolVendorId);
            return this;
        }

        /**
         * Returns ToolSense product id for the specific frame.
         * @param frameIndex The frame index.
         * @return The ToolSense product id.
         */
        int getToolSenseToolProductId(int frameIndex)
        {
            int offset = frameIndex * LENGTH + toolSenseToolProductId_OFFSET;
            return _byteBuffer.getInt(offset);
        }

        /**
         * Sets ToolSense product id for the specific frame.
         * @param frameIndex The frame index.
         * @param toolSenseToolProductId The ToolSense product id.
         * @return This object.
         */
        HardwareToolMetadataByteBuffer setToolSenseToolProductId(int frameIndex, int toolSenseToolProductId)
        {
            int offset = frameIndex * LENGTH + toolSenseToolProductId_OFFSET;
            _byteBuffer.putInt(offset, toolSenseToolProductId);
            return this;
        }

        /**
         * Returns ToolSense payload format.
         * @param frameIndex The frame index.
         * @return ToolSense payload format.
         */
        int getToolSenseFormat(int frameIndex)
        {
            int offset = frameIndex * LENGTH + toolSenseFormat_OFFSET;
            return _byteBuffer.getInt(offset);
        }

        /**
         * Sets Darwin payload.
         * @param frameIndex The frame index.
         * @param darwinToolSerialNumber The ToolSense tool serial number.
         * @return This object.
         */
        HardwareToolMetadataByteBuffer setToolSensePayload(int frameIndex, long darwinToolSerialNumber)
        {
            int offset = frameIndex * LENGTH + toolSenseFormat_OFFSET;
            _byteBuffer.putInt(offset, TOOLSENSE_FORMAT_DARWIN);
            offset = frameIndex * LENGTH + toolSensePayload_OFFSET;
            _byteBuffer.putLong(offset, darwinToolSerialNumber);
            return this;
        }

        /**
         * Returns Darwin ToolSense payload for the specific frame.  Throws exception if ToolSense format is not Darwin as determined
         * by the {@link #getToolSenseFormat(int)} method.
         * @param frameIndex The frame index.
         * @return The ToolSense payload.
         */
        long getToolSenseDarwinToolSerialNumber(int frameIndex)
        {
            // The payload bytes mean different things per format, so reading a serial from a
            // Kansas entry is refused rather than misread.
            if (getToolSenseFormat(frameIndex) != TOOLSENSE_FORMAT_DARWIN)
            {
                throw new IllegalArgumentException(String.format("ToolSense format is not Darwin"));
            }
            int offset = frameIndex * LENGTH + toolSensePayload_OFFSET;
            return _byteBuffer.getLong(offset);
        }

        /**
         * Returns Kansas blob for the specific frame.  This method is only applicable if the ToolSense format is set to Kansas
         * as determined by {@link #getToolSenseFormat(int)}.
         * @param frameIndex The frame index.
         * @return The ToolSense payload.
         */
        byte[] getToolSenseKansasBlob(int frameIndex)
        {
            if (getToolSenseFormat(frameIndex) != TOOLSENSE_FORMAT_KANSAS)
            {
                throw new IllegalArgumentException(String.format("ToolSense format is not Kansas"));
            }
            int offset = frameIndex * LENGTH + toolSensePayload_OFFSET;
            // This is the length byte written by the Kansas setter, read as a signed byte.
            // Example: a 5-byte blob in frame 0 puts 5 at byte 24 and the data at 25 to 29.
            byte blobLength = _byteBuffer.get(offset);

            // The bulk get below is relative, so the position is moved to just past the length
            // byte first. Casting to Buffer calls the position method that exists on every
            // runtime, not the covariant ByteBuffer one. The position is left after the blob; the
            // absolute getters ignore it.
            byte[] dst = new byte[blobLength];

            ((Buffer) _byteBuffer).position(offset + 1);
            _byteBuffer.get(dst, 0, blobLength);
            return dst;
        }

        /**
         * Sets ToolSense Kansas payload (i.e. a binary blob), stored as a length byte followed by the blob.
         * @param frameIndex The frame index.
         * @param kansasBlob The ToolSense tool sense Kansas blob.  Cannot be null.
         * @return This object.
         */
        HardwareToolMetadataByteBuffer setToolSensePayload(int frameIndex, byte[] kansasBlob)
        {
            if (kansasBlob.length > toolSensePayload_KansasBlob_MAX_LENGTH)
            {
                throw new IllegalArgumentException(
                        String.format("kansasBlob length exceeds %d bytes", toolSensePayload_KansasBlob_MAX_LENGTH));
            }

            int offset = frameIndex * LENGTH + toolSenseFormat_OFFSET;
            // The format is written first so that the Kansas getter and convertToString decode
            // this payload as a blob rather than a serial.
            _byteBuffer.putInt(offset, TOOLSENSE_FORMAT_KANSAS);

            offset = frameIndex * LENGTH + toolSensePayload_OFFSET;
            // Stores the length byte, then the blob right after it via a relative put. Any bytes
            // left from a longer earlier blob stay in place but are never read, because reads stop
            // at the stored length.
            _byteBuffer.put(offset, (byte)kansasBlob.length);
            ((Buffer) _byteBuffer).position(offset + 1);
            _byteBuffer.put(kansasBlob, 0, kansasBlob.length);
            return this;
        }

        ByteBuffer _byteBuffer;
    }

    /**
     * Maintains contacts information where a single contact is at UP (i.e. POINTER_UP) state.
     */
    public static class ContactUpFrame extends TouchFrameBase
    {
        /**
         * Constructor called by owner.
         */
        ContactUpFrame()
        {
            contact = new ContactFramesByteBuffer(1);
            // The up frame sets its tool types once here. Conversion writes EraserPuck as the
            // hardware tool type for pucks and Unknown for any other contact.
            contact.setAndroidMotionEventToolType(0, MotionEvent.TOOL_TYPE_UNKNOWN);
            contact.setHardwareToolType(0, ToolType.Unknown.getValue());
        }

        void recycle()
        {
        }

        /**
         * This is a friend implementation for the abstract base class.
         * @param v visitor.
         */
        @Override
        void visit(TouchFrameBaseVisitor v)
        {
            v.accept(this);
        }

        /**
         * Contact frames.
         */
        ContactFramesByteBuffer contact;
    }

    /**
     * Maintains contacts information where a single contact is at FIRST DOWN (i.e. POINTER_DOWN) state, which also includes ToolSense
     * metadata.
     */
    public static class ContactDownFrame extends TouchFrameBase
    {
        void recycle()
        {
        }

        /**
         * This is a friend implementation for the abstract base class.
         * @param v visitor.
         */
        @Override
        void visit(TouchFrameBaseVisitor v)
        {
            v.accept(this);
        }

        /**
         * Contact frames.
         */
        ContactFramesByteBuffer contact;

        /**
         * Hardware tool data.
         */
        HardwareToolMetadataByteBuffer hardwareToolMetadata;

        /**
         * Constructor with no parameters.
         */
        public ContactDownFrame()
        {
            contact = new ContactFramesByteBuffer(1);
            // The metadata starts with Unknown tool and color, ids -1, and Darwin format with
            // serial -1.
            hardwareToolMetadata = new HardwareToolMetadataByteBuffer(1);
        }
    }

    /**
     * Maintains instances of reusables, so that frames are not reallocated for every converted event.
     */
    public static class TouchContactsPool
    {
        /**
         * Releases all pooled instances.  This will not notify owners that previously
         * returned instances have been invalidated.
         */
        void clear()
        {
            _touchContacts.clear();
            _contactDownFrame.clear();
            _contactUpFrame.clear();
            _contactMoveFrames.clear();
        }

        /**
         * Gets {@link TouchContacts} instance. If no instances were unused, then
         * a new instance will be created.
         */
        TouchContacts obtainTouchContacts()
        {
            try
            {
                // pop takes from the head and throws NoSuchElementException when the deque is
                // empty, which is the signal to allocate. Recycled items are added at the tail.
                return _touchContacts.pop();
            }
            catch (NoSuchElementException e)
            {
                return new TouchContacts(this);
            }
        }

        /**
         * Gets {@link ContactDownFrame} instance. If no instances were unused, then
         * a new instance will be created.
         */
        ContactDownFrame obtainContactDownFrame()
        {
            try
            {
                return _contactDownFrame.pop();
            }
            catch (NoSuchElementException e)
            {
                return new ContactDownFrame();
            }
        }

        /**
         * Gets {@link ContactUpFrame} instance. If no instances were unused, then
         * a new instance will be created.
         */
        ContactUpFrame obtainContactUpFrame()
        {
            try
            {
                return _contactUpFrame.pop();
            }
            catch (NoSuchElementException e)
            {
                return new ContactUpFrame();
            }
        }

        /**
         * Gets {@link ContactMoveFrames} instance. If no instances were unused, then
         * a new instance will be created.
         */
        ContactMoveFrames obtainContactMoveFrames()
        {
            try
            {
                return _contactMoveFrames.pop();
            }
            catch (NoSuchElementException e)
            {
                return new ContactMoveFrames();
            }
        }

        /**
         * Recycles frame for re-use.  This instance cannot be used after it has been released.
         * @param contacts The frame to recycle.
         */
        public void recycle(TouchContacts contacts)
        {
            // Each frame goes back to its own typed deque through the visitor before the list is
            // cleared. Clearing first would drop them, and the pool would then allocate new ones.
            for (TouchFrameBase frame : contacts.contacts)
            {
                // The visitor dispatches on the concrete frame type, so each frame lands in its
                // own deque without an instanceof check.
                frame.visit(_touchFrameBaseRecycler);
            }

            contacts.contacts.clear();
            // The container is queued only after its list is emptied, so the next obtain gets an
            // empty list.
            _touchContacts.addLast(contacts);
        }

        /**
         * These deques are concurrent, so pop and addLast may be called from different threads.
         * The converter's own pointer-id set is a plain TreeSet.
         */
        private ConcurrentLinkedDeque<TouchContacts> _touchContacts = new ConcurrentLinkedDeque<TouchContacts>();
        private ConcurrentLinkedDeque<ContactDownFrame> _contactDownFrame = new ConcurrentLinkedDeque<ContactDownFrame>();
        private ConcurrentLinkedDeque<ContactUpFrame> _contactUpFrame = new ConcurrentLinkedDeque<ContactUpFrame>();
        private ConcurrentLinkedDeque<ContactMoveFrames> _contactMoveFrames = new ConcurrentLinkedDeque<ContactMoveFrames>();

        /**
         * Recycles {@link TouchFrameBase} (if visit accepts the object) and returns it to its pool.
         */
        private TouchFrameBaseVisitor _touchFrameBaseRecycler = new TouchFrameBaseVisitor()
        {
            @Override
            public void accept(ContactDownFrame v)
            {
                v.recycle();
                _contactDownFrame.addLast(v);
            }

            @Override
            public void accept(ContactUpFrame v)
            {
                v.recycle();
                _contactUpFrame.addLast(v);
            }

            @Override
            public void accept(ContactMoveFrames v)
            {
                v.recycle();
                _contactMoveFrames.addLast(v);
            }
        };
    }

    /**
     * Maintains list of polymorphic types of {@link TouchFrameBase} structures.
     */
    public static class TouchContacts
    {
        /**
         * Constructor called by owner.
         */
        TouchContacts(TouchContactsPool pool)
        {
            _pool = new WeakReference<TouchContactsPool>(pool);
            contacts = new ArrayList<TouchFrameBase>();
        }

        public void clear()
        {
            contacts.clear();
        }

        public int getCount()
        {
            return contacts.size();
        }

        /**
         * Releases this instance and returns it to the owning pool.
         */
        void recycle()
        {
            // If the pool has been collected, this does nothing and the instance is left for the
            // garbage collector.
            TouchContactsPool pool = _pool.get();
            if (pool != null)
            {
                pool.recycle(this);
            }
        }

        public void addFrame(ContactDownFrame contact)
        {
            contacts.add(contact);
        }

        public void addFrame(ContactUpFrame contact)
        {
            contacts.add(contact);
        }

        public void addFrame(ContactMoveFrames contact)
        {
            contacts.add(contact);
        }

        /**
         * Order is kept, so the frames stay oldest first and end with the current sample.
         */
        public void addFrames(ContactMoveFrames[] contacts)
        {
            for (ContactMoveFrames frame : contacts)
            {
                addFrame(frame);
            }
        }

        ArrayList<TouchFrameBase> contacts;

        WeakReference<TouchContactsPool> _pool;
    }


    // The override may be null. The metadata provider must not be, because every down frame
    // queries it.
    public MotionEventToTouchFramesConverter(
            IMotionEventHardwareToolOverride motionEventHardwareToolOverride,
            IToolSenseMetadataProvider toolSenseMetadataProvider)
    {
        _motionEventHardwareToolOverride = motionEventHardwareToolOverride;
        _toolSenseMetadataProvider = toolSenseMetadataProvider;
    }

    /**
     * Sets the hardware tool override.  Does not anticipate thread safety.
     * @param motionEventHardwareToolOverride The override.
     */
    void set(IMotionEventHardwareToolOverride motionEventHardwareToolOverride)
    {
        // This takes effect on the next down frame. Frames already converted keep the values they
        // were given.
        _motionEventHardwareToolOverride = motionEventHardwareToolOverride;
    }

    public TouchContacts Convert(MotionEvent motionEvent)
    {
        int actionMasked = motionEvent.getActionMasked();

        // A result is always taken from the pool, even for unsupported actions, which return it
        // empty. Recycling it returns both the container and its frames.
        TouchContacts result = _objectPool.obtainTouchContacts();
        switch (actionMasked)
        {
            // For ACTION_DOWN the action index is 0, so both cases read the contact that changed
            // state at getActionIndex.
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                ContactDownFrame downFrame = convertDownFrame(motionEvent);
                result.addFrame(downFrame);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                ContactUpFrame upFrame = convertUpFrame(motionEvent);
                result.addFrame(upFrame);
                break;
            case MotionEvent.ACTION_MOVE:
                ContactMoveFrames[] movedFrames = convertMoveFrames(motionEvent);
                result.addFrames(movedFrames);
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture ends every pointer, so no recorded eraser puck id stays in flight.
                _inFlightEraserPuckPointerIds.clear();
                break;
            case MotionEvent.ACTION_HOVER_MOVE:
            case MotionEvent.ACTION_HOVER_ENTER:
            case MotionEvent.ACTION_HOVER_EXIT:
            case MotionEvent.ACTION_OUTSIDE:
            // Hover, cancel and outside produce no frames.
            default:
                // does not support
                break;
        }
        return result;
    }

    /**
     * Converts the contact at the action index into a down frame, including its hardware tool metadata.
     * @param motionEvent motion event
     * @return recycled down frame instance.
     */
    ContactDownFrame convertDownFrame(MotionEvent motionEvent)
    {
        int actionIndex = motionEvent.getActionIndex();
        // Pooled frames come back without being cleared, so this method writes the contact fields
        // on each use.
        ContactDownFrame ref = _objectPool.obtainContactDownFrame();
        // The metadata is reset to the same defaults a new frame starts with.
        ref.hardwareToolMetadata.setToolType(0, ToolType.Unknown.getValue())
                .setPreferredToolColorIndex(0, PreferredToolColorIndex.Unknown.getValue())
                .setToolSenseToolVendorId(0, -1)
                .setToolSenseToolProductId(0, -1)
                .setToolSensePayload(0, -1L);

        int androidToolType = motionEvent.getToolType(actionIndex);

        ref.contact.setPointerId(0, motionEvent.getPointerId(actionIndex))
                .setX(0, motionEvent.getX(actionIndex))
                .setY(0, motionEvent.getY(actionIndex))
                .setPressure(0, motionEvent.getPressure(actionIndex))
                .setEventTime(0, motionEvent.getEventTime())
                .setContactDiameter(0, getContactDiameter(motionEvent, actionIndex))
                .setTouchAxisMajor(0, motionEvent.getTouchMajor(actionIndex))
                .setTouchAxisMinor(0, motionEvent.getTouchMinor(actionIndex))
                .setOrientationInRad(0, motionEvent.getOrientation(actionIndex))
                .setAndroidMotionEventToolType(0, androidToolType);

        // The provider is called on every down frame, so it must be non-null. A null result means
        // no metadata, and the Android tool type mapping below is used instead.
        IToolSenseMetadataProvider.IToolSenseMetadata toolSenseMetadata = _toolSenseMetadataProvider.queryToolSenseMetadata(ref.contact.getPointerId(0), androidToolType);
        if (toolSenseMetadata != null)
        {
            HardwareToolMetadataByteBuffer hardwareToolMetadata = ref.hardwareToolMetadata;

            ToolType toolType = toolSenseMetadata.getToolType();
            PreferredToolColorIndex preferredToolColorIndex = toolSenseMetadata.getPreferredToolColorIndex();

            // The override replaces the metadata's tool type and color. It applies only when
            // metadata was returned; otherwise the Android mapping below is used.
            if (_motionEventHardwareToolOverride != null)
            {
                toolType = ToolType.parseInt(_motionEventHardwareToolOverride.getToolType());
                preferredToolColorIndex = PreferredToolColorIndex.parseInt(_motionEventHardwareToolOverride.getPreferredToolColorIndex());
            }

            hardwareToolMetadata.setToolType(0, toolType.getValue());
            hardwareToolMetadata.setPreferredToolColorIndex(0, preferredToolColorIndex.getValue());

            // Pen-like tools carry no vendor or product id, only a Darwin-format serial payload,
            // where -1 means no serial.
            if (toolType == ToolType.Pen ||
                    toolType == ToolType.Highlighter ||
                    toolType == ToolType.PenMagic ||
                    toolType == ToolType.PenGesture)
            {
                hardwareToolMetadata.setToolSenseToolVendorId(0, -1);
                hardwareToolMetadata.setToolSenseToolProductId(0, -1);
                if (_motionEventHardwareToolOverride != null)
                {
                    hardwareToolMetadata.setToolSensePayload(0, _motionEventHardwareToolOverride.getToolSerialNumber());
                }
                else
                {
                    // Serial number == -1 means not available.
                    hardwareToolMetadata.setToolSensePayload(0, toolSenseMetadata.getToolSerialNumber().orElse(-1L));
                }
            }
            else if (toolType == ToolType.ToolSense)
            {
                if (_motionEventHardwareToolOverride == null)
                {
                    // Without an override, only Kansas-format metadata fills the ids and the blob.
                    // Other formats leave those fields unwritten here.
                    if (toolSenseMetadata.getToolSenseFormat() == HardwareToolMetadataByteBuffer.TOOLSENSE_FORMAT_KANSAS)
                    {
                        // A Kansas format is taken to mean the provider returned the Kansas
                        // subtype; any other class throws ClassCastException.
                        IToolSenseMetadataProvider.IKansasToolSenseMetadata kansasMetadata = (IToolSenseMetadataProvider.IKansasToolSenseMetadata)toolSenseMetadata;
                        hardwareToolMetadata.setToolSenseToolVendorId(0, kansasMetadata.getToolSense().getToolVendorId());
                        hardwareToolMetadata.setToolSenseToolProductId(0, kansasMetadata.getToolSense().getToolProductId());
                        hardwareToolMetadata.setToolSensePayload(0, kansasMetadata.getToolSense().getToolBlob().clone());
                    }
                }
                else
                {
                    byte[] kansasBlob = _motionEventHardwareToolOverride.getToolSenseToolBlob();
                    hardwareToolMetadata.setToolSenseToolVendorId(0, _motionEventHardwareToolOverride.getToolSenseToolVendorId());
                    hardwareToolMetadata.setToolSenseToolProductId(0, _motionEventHardwareToolOverride.getToolSenseToolProductId());
                    hardwareToolMetadata.setToolSensePayload(0, kansasBlob);
                    // With an override, the touch axes come from the override instead of the
                    // event, and the diameter is recomputed from them with the same eraser-size
                    // clamp.
                    ref.contact.setTouchAxisMajor(0, _motionEventHardwareToolOverride.getTouchMajor());
                    ref.contact.setTouchAxisMinor(0, _motionEventHardwareToolOverride.getTouchMinor());
                    ref.contact.setContactDiameter(0, getContactDiameter(_motionEventHardwareToolOverride.getTouchMajor(), _motionEventHardwareToolOverride.getTouchMinor()));
                }
            }
            else if (toolType == ToolType.Block)
            {
                if (_motionEventHardwareToolOverride == null)
                {
                    // Without an override, only Darwin-format metadata fills the ids and serial.
                    // It also replaces the color index written above with the metadata's raw
                    // value.
                    if (toolSenseMetadata.getToolSenseFormat() == HardwareToolMetadataByteBuffer.TOOLSENSE_FORMAT_DARWIN)
                    {
                        IToolSenseMetadataProvider.IDarwinToolSenseMetadata darwinMetadata = (IToolSenseMetadataProvider.IDarwinToolSenseMetadata)toolSenseMetadata;
                        hardwareToolMetadata.setToolSenseToolVendorId(0, darwinMetadata.getToolSense().getToolVendorId());
                        hardwareToolMetadata.setToolSenseToolProductId(0, darwinMetadata.getToolSense().getToolProductId());
                        hardwareToolMetadata.setToolSensePayload(0, darwinMetadata.getToolSense().getToolSerialNumber());
                        hardwareToolMetadata.setPreferredToolColorIndex(0, toolSenseMetadata.getPreferredToolColorIndexValue());
                    }
                }
                else
                {
                    hardwareToolMetadata.setToolSenseToolVendorId(0, _motionEventHardwareToolOverride.getToolSenseToolVendorId());
                    hardwareToolMetadata.setToolSenseToolProductId(0, _motionEventHardwareToolOverride.getToolSenseToolProductId());
                    hardwareToolMetadata.setToolSensePayload(0, _motionEventHardwareToolOverride.getToolSerialNumber());
                    // The override's raw color index replaces the parsed value written above.
                    hardwareToolMetadata.setPreferredToolColorIndex(0, _motionEventHardwareToolOverride.getPreferredToolColorIndex());
                    ref.contact.setTouchAxisMajor(0, _motionEventHardwareToolOverride.getTouchMajor());
                    ref.contact.setTouchAxisMinor(0, _motionEventHardwareToolOverride.getTouchMinor());
                    ref.contact.setContactDiameter(0, getContactDiameter(_motionEventHardwareToolOverride.getTouchMajor(), _motionEventHardwareToolOverride.getTouchMinor()));
                }
            }
            else if (toolType == ToolType.EraserPuck)
            {
                // Remember the pointer so that its move and up frames are tagged as eraser puck.
                _inFlightEraserPuckPointerIds.add(ref.contact.getPointerId(0));
            }
        }
        else
        {
            // use android tool type because metadata was not queried.
            switch (androidToolType)
            {
                // Mouse maps to Finger and the Android eraser maps to Palm. Tool types outside
                // these cases leave the tool type field unwritten.
                case MotionEvent.TOOL_TYPE_UNKNOWN:
                    ref.hardwareToolMetadata.setToolType(0, ToolType.Unknown.getValue());
                    break;
                case MotionEvent.TOOL_TYPE_FINGER:
                    ref.hardwareToolMetadata.setToolType(0, ToolType.Finger.getValue());
                    break;
                case MotionEvent.TOOL_TYPE_STYLUS:
                    ref.hardwareToolMetadata.setToolType(0, ToolType.Pen.getValue());
                    break;
                case MotionEvent.TOOL_TYPE_MOUSE:
                    ref.hardwareToolMetadata.setToolType(0, ToolType.Finger.getValue());
                    break;
                case MotionEvent.TOOL_TYPE_ERASER:
                    ref.hardwareToolMetadata.setToolType(0, ToolType.Palm.getValue());
                    break;
                default:
                    break;
            }

            // Color is always Unknown without metadata, even for a stylus.
            ref.hardwareToolMetadata.setPreferredToolColorIndex(0, PreferredToolColorIndex.Unknown.getValue());
        }

        return ref;
    }

    ContactUpFrame convertUpFrame(MotionEvent motionEvent)
    {
        int actionIndex = motionEvent.getActionIndex();
        // The pooled frame is filled from the contact at the action index; for ACTION_UP that
        // index is 0.
        ContactUpFrame ref = _objectPool.obtainContactUpFrame();

        ref.contact.setPointerId(0, motionEvent.getPointerId(actionIndex))
                .setX(0, motionEvent.getX(actionIndex))
                .setY(0, motionEvent.getY(actionIndex))
                .setPressure(0, motionEvent.getPressure(actionIndex))
                .setEventTime(0, motionEvent.getEventTime())
                .setContactDiameter(0, getContactDiameter(motionEvent, actionIndex))
                .setTouchAxisMajor(0, motionEvent.getTouchMajor(actionIndex))
                .setTouchAxisMinor(0, motionEvent.getTouchMinor(actionIndex))
                .setOrientationInRad(0, motionEvent.getOrientation(actionIndex))
                .setAndroidMotionEventToolType(0, motionEvent.getToolType(actionIndex));

        // The id is removed on up because Android reuses pointer ids. A later contact with the
        // same id is then tagged only if its own down frame records it again. A pooled frame may
        // still carry an earlier puck's tag, so any other contact is reset to Unknown.
        if (_inFlightEraserPuckPointerIds.contains(ref.contact.getPointerId(0)))
        {
            ref.contact.setHardwareToolType(0, ToolType.EraserPuck.getValue());
            _inFlightEraserPuckPointerIds.remove(ref.contact.getPointerId(0));
        }
        else
        {
            ref.contact.setHardwareToolType(0, ToolType.Unknown.getValue());
        }

        return ref;
    }

    public MotionEventToTouchFramesConverter setMinimumEraserSize(float eraserSize)
    {
        // Nothing checks this against the maximum. With min above max, every diameter equals max.
        _minimumEraserSize = eraserSize;
        return this;
    }

    public MotionEventToTouchFramesConverter setMaximumEraserSize(float maximumSize)
    {
        _maximumEraserSize = maximumSize;
        return this;
    }

    float getContactDiameter(MotionEvent motionEvent, int actionIndex)
    {
        float touchMajor = motionEvent.getTouchMajor(actionIndex);
        float touchMinor = motionEvent.getTouchMinor(actionIndex);

        return getContactDiameter(touchMajor, touchMinor);
    }

    // The larger axis is clamped to the eraser range. Example with the 10 and 600 bounds: axes 4
    // and 3 give 10, axes 25 and 30 give 30, and 800 gives 600. If min exceeds max, the result is
    // always max, because min is applied first.
    float getContactDiameter(float touchMajor, float touchMinor)
    {
        // The larger axis is clamped to the eraser size range.
        float size = Math.max(touchMajor, touchMinor);
        size = Math.max(size, _minimumEraserSize);
        size = Math.min(size, _maximumEraserSize);
        return size;
    }

    // This is the same clamp as the event-level overload, applied to one historical sample of one
    // pointer.
    float getHistoricalContactDiameter(MotionEvent motionEvent, int pointerIndex, int posIndex)
    {
        float touchMajor = motionEvent.getHistoricalTouchMajor(pointerIndex, posIndex);
        float touchMinor = motionEvent.getHistoricalTouchMinor(pointerIndex, posIndex);

        // The larger axis is clamped to the eraser size range.
        float size = Math.max(touchMajor, touchMinor);
        size = Math.max(size, _minimumEraserSize);
        size = Math.min(size, _maximumEraserSize);
        return size;
    }

    ContactMoveFrames[] convertMoveFrames(MotionEvent motionEvent)
    {
        // With no history the array has length 1 and holds only the current sample.
        int pointerCount = motionEvent.getPointerCount();
        int posCount = motionEvent.getHistorySize();
        // 1 extra for current timestamp, in addition to the historical positions.
        ContactMoveFrames[] result = new ContactMoveFrames[1 + posCount];

        int resultIndex = 0;
        // Android orders historical samples oldest first, so the frames come out in time order and
        // end with the current sample.
        for (int posIndex = 0; posIndex < posCount; posIndex++, resultIndex++)
        {
            // Each position corresponds to a single event.
            ContactMoveFrames frame = _objectPool.obtainContactMoveFrames();
            result[resultIndex] = frame;
            for (int pointerIndex = 0; pointerIndex < pointerCount; pointerIndex++)
            {
                // Pointers reported as TOOL_TYPE_ERASER are left out of historical frames, so a
                // frame's pointerCount can be lower than the event's pointer count.
                if (motionEvent.getToolType(pointerIndex) == MotionEvent.TOOL_TYPE_ERASER)
                {
                    continue;
                }

                // The slot follows pointerCount rather than pointerIndex, so entries stay packed
                // from 0 when pointers are skipped.
                int index = frame.pointerCount;
                frame.contacts.setPointerId(
                        index,
                        motionEvent.getPointerId(pointerIndex))
                        .setX(
                                index,
                                motionEvent.getHistoricalX(pointerIndex, posIndex))
                        .setY(
                                index,
                                motionEvent.getHistoricalY(pointerIndex, posIndex))
                        .setPressure(
                                index,
                                motionEvent.getHistoricalPressure(pointerIndex, posIndex))
                        .setEventTime(
                                index,
                                motionEvent.getHistoricalEventTime(posIndex))
                        .setContactDiameter(
                                index,
                                getHistoricalContactDiameter(motionEvent, pointerIndex, posIndex))
                        .setOrientationInRad(
                                index,
                                motionEvent.getHistoricalOrientation(pointerIndex, posIndex))
                        .setTouchAxisMinor(
                                index,
                                motionEvent.getHistoricalTouchMinor(pointerIndex, posIndex))
                        .setTouchAxisMajor(
                                index,
                                motionEvent.getHistoricalTouchMajor(pointerIndex, posIndex))
                        .setAndroidMotionEventToolType(
                                index,
                                motionEvent.getToolType(pointerIndex))
                        // Update MOVE state entries
                        .setHardwareToolType(
                                index,
                                _inFlightEraserPuckPointerIds.contains(frame.contacts.getPointerId(index)) ? ToolType.EraserPuck.getValue() : ToolType.Unknown.getValue());

                frame.pointerCount++;
            }
        }

        // The current sample writes pointer i to slot i and keeps every pointer. An event with
        // more than MAX_CONTACTS pointers would write past capacity, and the absolute put throws
        // IndexOutOfBoundsException.
        ContactMoveFrames frame = _objectPool.obtainContactMoveFrames();
        result[resultIndex] = frame;
        // All pointers in the current sample share the event time, just as historical entries
        // share getHistoricalEventTime for their sample.
        long eventTime = motionEvent.getEventTime();
        for (int pointerIndex = 0; pointerIndex < pointerCount; pointerIndex++)
        {
            frame.contacts.setPointerId(pointerIndex, motionEvent.getPointerId(pointerIndex))
                    .setX(pointerIndex, motionEvent.getX(pointerIndex))
                    .setY(pointerIndex, motionEvent.getY(pointerIndex))
                    .setPressure(pointerIndex, motionEvent.getPressure(pointerIndex))
                    .setEventTime(pointerIndex, eventTime)
                    .setTouchAxisMinor(pointerIndex, motionEvent.getTouchMinor(pointerIndex))
                    .setTouchAxisMajor(pointerIndex, motionEvent.getTouchMajor(pointerIndex))
                    .setContactDiameter(pointerIndex, getContactDiameter(motionEvent, pointerIndex))
                    .setOrientationInRad(pointerIndex, motionEvent.getOrientation(pointerIndex))
                    .setAndroidMotionEventToolType(pointerIndex, motionEvent.getToolType(pointerIndex))
                    // Update MOVE state entries
                    .setHardwareToolType(
                            pointerIndex,
                            _inFlightEraserPuckPointerIds.contains(frame.contacts.getPointerId(pointerIndex)) ? ToolType.EraserPuck.getValue() : ToolType.Unknown.getValue());
        }
        // pointerCount tells readers how many slots are valid; slots beyond it keep bytes from
        // earlier use.
        frame.pointerCount = pointerCount;

        return result;
    }

    /**
     * Pointer ids of eraser puck contacts that are currently down.  An id is added on the down frame and removed on the
     * up frame, so that move and up frames of that pointer are tagged as eraser puck.
     */
    private TreeSet<Integer> _inFlightEraserPuckPointerIds = new TreeSet<Integer>();

    /**
     * Lower bound of the contact diameter.
     */
    private float _minimumEraserSize = 10.0f;

    /**
     * Upper bound of the contact diameter.
     */
    private float _maximumEraserSize = 600.0f;

    /**
     * Optional override of the hardware tool metadata.
     */
    private IMotionEventHardwareToolOverride _motionEventHardwareToolOverride;

    private IToolSenseMetadataProvider _toolSenseMetadataProvider;

    /**
     * Timeout in milliseconds for querying ToolSense metadata.
     */
    public static final int QUERY_TOOLSENSE_METADATA_TIMEOUT_MS = 300;

    // The pool is static, so every converter draws from and returns to the same pool, and a frame
    // returned by one converter may be handed to another.
    static TouchContactsPool _objectPool = new TouchContactsPool();

    // Each move frame reserves 80 * 56 = 4480 bytes whatever the actual pointer count.
    private static final int MAX_CONTACTS = 80;
}
