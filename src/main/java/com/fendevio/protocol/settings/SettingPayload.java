/*
 * Base for setting payload views that read and write fields directly in a DeviceSetting buffer;
 * subclasses override the JSON methods, which do nothing here.
 */
package com.fendevio.protocol.settings;

import com.fendevio.core.JSONObject;
import com.fendevio.protocol.DeviceSetting;
import com.fendevio.protocol.Message;

public class SettingPayload {
    /**
     * Every subclass counts its field offsets from msg.payloadIndex() plus these 2 bytes.
     */
    public static final int FIELD_OFFSET_BYTES = 2;

    DeviceSetting msg;

    public SettingPayload( DeviceSetting msg ) {
        this.msg = msg;
    }

    @Override
    public String toString() {
        // Render the payload as a JSON string.
        JSONObject obj = new JSONObject();
        toJSON( obj, Message.JsonSchema.WIRELESS_PROTOCOL_L0 );
        return obj.toString();
    }

    public void fromJSON( JSONObject obj, Message.JsonSchema jsonSchema ) {
    }

    public void toJSON( JSONObject obj, Message.JsonSchema jsonSchema ) {
    }
}
