/*
 * Remembers tool metadata for each touch pointer, taken from the touch events themselves. On a
 * down or pointer-down it reads the acting pointer's tool identity. When iQVersion.isiQ3() it
 * reads MotionEvent pointer properties; otherwise it reads iQToolIDData through MotionEventHelper.
 * It wraps the result in ToolIDMetadata, DarwinStampMetadata or KansasToolSenseMetadata and stores
 * it by pointer id. Up, pointer-up and cancel remove entries. queryToolSenseMetadata returns the
 * stored entry, or a shared default chosen by the Android tool type. The map is guarded by a
 * ReentrantLock, so lookups can run on a different thread from onTouchEvent.
 */
package com.norletor.bindings.whiteboard;

import android.view.MotionEvent;

import com.norletor.bindings.iQVersion;
import com.norletor.boardtoolid.Build;
import com.norletor.boardtoolid.DarwinStamp;
import com.norletor.boardtoolid.DarwinStampPointerProperties;
import com.norletor.boardtoolid.PointerProperties;
import com.norletor.boardtoolid.PreferredToolColorIndex;
import com.norletor.boardtoolid.ToolID;
import com.norletor.boardtoolid.ToolIDHelper;
import com.norletor.boardtoolid.ToolSense;
import com.norletor.boardtoolid.ToolType;
import com.norletor.iq.touch.MotionEventHelper;
import com.norletor.iq.touch.iQToolIDData;

import java.util.Optional;
import java.util.TreeMap;
import java.util.concurrent.locks.ReentrantLock;

public class SMARTToolSenseMetadataProvider implements IToolSenseMetadataProvider {

    final static String LOG_TAG = "Whiteboard";

    /**
     * These shared static defaults are returned for pointers with no stored entry. The stylus
     * default differs by version: Pen with Black when not iQ4, Pen with Unknown on iQ4.
     */
    private static final IToolSenseMetadataProvider.IToolSenseMetadata _defaultFingerToolSenseMetadata = new ToolIDMetadata(ToolType.Finger, PreferredToolColorIndex.Unknown);
    private static final IToolSenseMetadataProvider.IToolSenseMetadata _defaultStylusToolSenseMetadata_iQ3 = new ToolIDMetadata(ToolType.Pen, PreferredToolColorIndex.Black);
    private static final IToolSenseMetadataProvider.IToolSenseMetadata _defaultStylusToolSenseMetadata_iQ4 = new ToolIDMetadata(ToolType.Pen, PreferredToolColorIndex.Unknown);
    private static final IToolSenseMetadataProvider.IToolSenseMetadata _defaultEraserToolSenseMetadata = new ToolIDMetadata(ToolType.Palm, PreferredToolColorIndex.Unknown);

    /**
     * Keyed by pointer id rather than pointer index, and read and written only while _lock is
     * held.
     */
    private TreeMap<Integer, IToolSenseMetadataProvider.IToolSenseMetadata> _pointerIdToToolSenseMetadataMap = new TreeMap<>();
    /**
     * _boardIdPointerProperties and _darwinStampPointerProperties are both constructed over this
     * one instance. They are read right after getPointerProperties fills it, in
     * queryMotionEventToolSenseMetadata. That is the only place these fields are used.
     */
    private MotionEvent.PointerProperties _motionEventPointerProperties = new MotionEvent.PointerProperties();
    private PointerProperties _boardIdPointerProperties = new PointerProperties(_motionEventPointerProperties);
    private DarwinStampPointerProperties _darwinStampPointerProperties = new DarwinStampPointerProperties(_motionEventPointerProperties);
    /**
     * This lock guards only the map; the pointer-properties fields are not covered by it.
     */
    private ReentrantLock _lock = new ReentrantLock();

    public SMARTToolSenseMetadataProvider() {
    }

    @Override
    public void onTouchEvent(MotionEvent event) {
        // Move events return early and leave the map alone. Action codes not listed here, such as
        // hover, fall out of the switch with no effect.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                return;
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_DOWN: {
                // getActionIndex picks out the pointer that went down. The map stores that
                // pointer's id, which stays the same while the pointer is down even as other
                // pointers come and go.
                int pointerId = event.getPointerId(event.getActionIndex());
                IToolSenseMetadataProvider.IToolSenseMetadata metadata;
                if ( iQVersion.isiQ3() ) {
                    metadata = queryMotionEventToolSenseMetadata(event);
                } else {
                    metadata = queryiQTouchToolIDData(event);
                }
                // A null result, which happens when reading the tool data fails, stores nothing.
                // Later queries for that pointer then fall back to the default.
                if ( metadata != null )
                    addToolSenseMetadataToMapLocked(pointerId, metadata);
            }
            break;
            // Cancel clears the entry for every pointer in the event, not just the acting one.
            case MotionEvent.ACTION_CANCEL:
                for (int i = 0; i < event.getPointerCount(); i++)
                    removeToolSenseMetadataFromMapLocked(event.getPointerId(i));
                return;
            case MotionEvent.ACTION_UP: {
                int pointerId = event.getPointerId(event.getActionIndex());
                removeToolSenseMetadataFromMapLocked(pointerId);
            }
            return;
            case MotionEvent.ACTION_POINTER_UP: {
                int pointerId = event.getPointerId(event.getActionIndex());
                removeToolSenseMetadataFromMapLocked(pointerId);
            }
            return;
        }
    }

    /**
     * The Locked suffix means this method takes the lock itself. put replaces any earlier entry
     * when a pointer id is reused.
     */
    private void addToolSenseMetadataToMapLocked(int pointerId, IToolSenseMetadataProvider.IToolSenseMetadata metadata) {
        if ( null != metadata ) {
            _lock.lock();
            try {
                _pointerIdToToolSenseMetadataMap.put(pointerId, metadata);
            } finally {
                _lock.unlock();
            }
        }
    }

    private void removeToolSenseMetadataFromMapLocked(int pointerId) {
        _lock.lock();
        try {
            _pointerIdToToolSenseMetadataMap.remove(pointerId);
        } finally {
            _lock.unlock();
        }

    }

    @Override
    public IToolSenseMetadataProvider.IToolSenseMetadata queryToolSenseMetadata(int pointerId, int toolType) {
        try {
            return queryToolSenseMetadataLocked(pointerId, toolType);
        } catch ( Exception e ) {
            return getDefaultToolSenseMetadata(toolType);
        }
    }

    private IToolSenseMetadataProvider.IToolSenseMetadata queryToolSenseMetadataLocked(int pointerId, int toolType) {
        try {
            _lock.lock();
            // containsKey and get happen during one lock hold, so an entry cannot be removed
            // between them. For example, pointer 3 with no entry and toolType TOOL_TYPE_ERASER
            // returns the Palm default.
            return _pointerIdToToolSenseMetadataMap.containsKey(pointerId) ? _pointerIdToToolSenseMetadataMap.get(pointerId) : getDefaultToolSenseMetadata(toolType);
        }
        finally {
            _lock.unlock();
        }
    }

    /**
     * Drops every entry, so queries return defaults until new down events store metadata again.
     */
    public void clear() {
        _lock.lock();
        try {
            _pointerIdToToolSenseMetadataMap.clear();
        } finally {
            _lock.unlock();
        }
    }

    /**
     * toolType is the Android tool type of the acting pointer. It is passed on for use when the
     * extended type is mapped. Any exception gives null, so the down event stores nothing.
     */
    private IToolSenseMetadata queryiQTouchToolIDData(MotionEvent touchEvent) {
        int pointerIndex = touchEvent.getActionIndex();
        int toolType = touchEvent.getToolType(pointerIndex);
        try {
            iQToolIDData toolId = MotionEventHelper.getToolIDData( touchEvent, pointerIndex );
            return convertToolIDDataToToolSenseMetadata(toolId, toolType);
        } catch ( Exception e ) {
            return null;
        }
    }

    /**
     * This branches on miToolTypeExtended. Block yields DarwinStampMetadata, with miPreferredColor
     * passed as the stamp model. ToolSense initializes a ToolSense from the blob and wraps it in
     * KansasToolSenseMetadata. Any other value becomes ToolIDMetadata, using the ToolType from
     * ToolIDHelper. In that case an mlSerialNum of -1 selects the constructor without a serial
     * number.
     */
    private IToolSenseMetadata convertToolIDDataToToolSenseMetadata( iQToolIDData toolIdData, int toolType ) {
        if ( null == toolIdData ) {
            return null;
        } else {
            IToolSenseMetadata result;
            if ( toolIdData.miToolTypeExtended == ToolType.Block.getValue() ) {
                result = new DarwinStampMetadata(toolIdData.miVID, toolIdData.miPID, toolIdData.miPreferredColor, toolIdData.mlSerialNum);
            } else if ( toolIdData.miToolTypeExtended == ToolType.ToolSense.getValue()) {
                ToolSense toolSense = new ToolSense();
                toolSense.init(toolIdData.miVID, toolIdData.miPID, toolIdData.muiBlobArray);
                result = new KansasToolSenseMetadata(toolSense);
            } else {
                result = ( toolIdData.mlSerialNum == -1 ) ?
                    new ToolIDMetadata(ToolIDHelper.parseIQToolIDToolTypeExtendedToToolType(toolIdData.miToolTypeExtended, toolType), toolIdData.miPreferredColor) :
                    new ToolIDMetadata(ToolIDHelper.parseIQToolIDToolTypeExtendedToToolType(toolIdData.miToolTypeExtended, toolType), toolIdData.miPreferredColor, toolIdData.mlSerialNum);
            }
            return result;
        }
    }

    /**
     * This fills the shared scratch properties for the acting pointer and then reads them through
     * the two wrappers. Those objects are not locked, so calls must not overlap.
     */
    private IToolSenseMetadata queryMotionEventToolSenseMetadata(MotionEvent event) {
        event.getPointerProperties(event.getActionIndex(), _motionEventPointerProperties);

        ToolType eventToolType = _boardIdPointerProperties.getExtendedToolType();
        IToolSenseMetadataProvider.IToolSenseMetadata metadata;
        if (eventToolType == ToolType.ToolSense) {
            metadata = new KansasToolSenseMetadata(_boardIdPointerProperties.getToolSense());
        } else if (eventToolType == ToolType.Block) {
            int vendorId = _darwinStampPointerProperties.getToolVendorId();
            int productId = _darwinStampPointerProperties.getToolProductId();
            metadata = new DarwinStampMetadata(
                vendorId,
                productId,
                _darwinStampPointerProperties.getModelId(),
                _darwinStampPointerProperties.getToolSerialNumber());
        } else {
            metadata = new ToolIDMetadata(
                eventToolType,
                _boardIdPointerProperties.getPreferredToolColorIndex());
        }
        return metadata;
    }

    /**
     * Stylus maps to the version-dependent Pen default and eraser maps to the Palm default. Every
     * other Android tool type, including finger and unknown, maps to the Finger default.
     */
    private static IToolSenseMetadataProvider.IToolSenseMetadata getDefaultToolSenseMetadata(int toolType) {
        switch (toolType) {
            case MotionEvent.TOOL_TYPE_STYLUS: return iQVersion.isIQ4() ? _defaultStylusToolSenseMetadata_iQ4 : _defaultStylusToolSenseMetadata_iQ3;
            case MotionEvent.TOOL_TYPE_ERASER: return _defaultEraserToolSenseMetadata;
            default: return _defaultFingerToolSenseMetadata;
        }
    }

    /**
     * The body is empty, so closing releases nothing and leaves the map as it is.
     */
    public void close() {

    }

    /**
     * Wraps a ToolID and also keeps the color index as a raw int. getPreferredToolColorIndexValue
     * returns the number exactly as passed, while getPreferredToolColorIndex goes through the
     * ToolID.
     */
    public static class ToolIDMetadata implements IToolSenseMetadataProvider.IToolSenseMetadata {
        ToolID _payload;
        int _preferredToolColorIndexValue;

        public ToolIDMetadata(ToolType toolType, PreferredToolColorIndex preferredToolColorIndex) {
            this._payload = new ToolID(toolType, preferredToolColorIndex);
            this._preferredToolColorIndexValue = preferredToolColorIndex.getValue();
        }

        public ToolIDMetadata(ToolType toolType, int preferredToolColorIndexValue) {
            this._payload = new ToolID(toolType, PreferredToolColorIndex.parseInt(preferredToolColorIndexValue));
            this._preferredToolColorIndexValue = preferredToolColorIndexValue;
        }

        public ToolIDMetadata(ToolType toolType, int preferredToolColorIndexValue, long serialNumber) {
            this._payload = new ToolID(toolType, PreferredToolColorIndex.parseInt(preferredToolColorIndexValue), serialNumber);
            this._preferredToolColorIndexValue = preferredToolColorIndexValue;
        }

        @Override
        public ToolType getToolType() {
            return this._payload.getToolType();
        }

        @Override
        public PreferredToolColorIndex getPreferredToolColorIndex() {
            return this._payload.getPreferredToolColorIndex();
        }

        @Override
        public int getPreferredToolColorIndexValue() {
            return this._preferredToolColorIndexValue;
        }

        @Override
        public Optional<Long> getToolSerialNumber() {
            // The serial number is hidden when Build.SDK_LEVEL() is below 3. For example, at level
            // 2 this returns empty even if the payload has a serial.
            return Build.SDK_LEVEL() < 3 ? Optional.empty() : _payload.getToolSerialNumber();
        }

        @Override
        public int getToolSenseFormat() {
            // This metadata carries no tool-sense payload, so it reports the invalid format.
            return TOOLSENSE_FORMAT_INVALID;
        }
    }

    /**
     * The stamp model is stored where the interface expects a preferred color, so both color
     * getters derive from stamp_model. The tool type is always Block, and a serial number is
     * always present.
     */
    public static class DarwinStampMetadata implements IToolSenseMetadataProvider.IDarwinToolSenseMetadata {

        private int _stamp_model;

        private DarwinStamp _payload;

        public DarwinStampMetadata( int vendor_id, int product_id, int stamp_model, long stamp_serial_number ) {
            this._stamp_model = stamp_model;
            this._payload = new DarwinStamp( vendor_id, product_id, stamp_serial_number );
        }

        @Override
        public ToolType getToolType() {
            return ToolType.Block;
        }

        @Override
        public PreferredToolColorIndex getPreferredToolColorIndex() {
            return PreferredToolColorIndex.parseInt(_stamp_model);
        }

        @Override
        public int getPreferredToolColorIndexValue() {
            return _stamp_model;
        }

        @Override
        public Optional<Long> getToolSerialNumber() {
            return Optional.of(this._payload.getToolSerialNumber());
        }

        @Override
        public DarwinStamp getToolSense() {
            return _payload;
        }

        @Override
        public int getToolSenseFormat() {
            return TOOLSENSE_FORMAT_DARWIN;
        }
    }

    /**
     * The values here are fixed: ToolSense type, Unknown color and no serial number. getToolSense
     * returns the same ToolSense instance that was passed in.
     */
    public static class KansasToolSenseMetadata implements IToolSenseMetadataProvider.IKansasToolSenseMetadata {
        private ToolSense _payload;

        public KansasToolSenseMetadata( ToolSense toolSense ) {
            this._payload = toolSense;
        }

        @Override
        public ToolType getToolType() {
            return ToolType.ToolSense;
        }

        @Override
        public PreferredToolColorIndex getPreferredToolColorIndex() {
            return PreferredToolColorIndex.Unknown;
        }

        @Override
        public int getPreferredToolColorIndexValue() {
            return PreferredToolColorIndex.Unknown.getValue();
        }

        @Override
        public Optional<Long> getToolSerialNumber() {
            return Optional.empty();
        }

        @Override
        public ToolSense getToolSense() {
            return _payload;
        }

        @Override
        public int getToolSenseFormat() {
            return TOOLSENSE_FORMAT_KANSAS;
        }
    }

}
