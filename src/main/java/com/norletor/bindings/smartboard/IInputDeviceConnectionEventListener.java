/*
 * Defines the callbacks for input devices being connected or disconnected. Both argument types
 * carry only the device path, which they keep in the shared base class, so either handler reads it
 * through args.devicePath().
 */
package com.norletor.bindings.smartboard;

public interface IInputDeviceConnectionEventListener {
    public static class ArgsBase {
        String _devicePath;

        public ArgsBase(String devicePath) {
            _devicePath = devicePath;
        }
        public String devicePath() { return _devicePath; }
    }
    public static class ConnectedArgs extends ArgsBase {
        public ConnectedArgs(String devicePath) { super(devicePath); }
    }
    void onDeviceConnected(ConnectedArgs args);

    public static class DisconnectedArgs extends ArgsBase {
        public DisconnectedArgs(String devicePath) { super(devicePath); }
    }
    void onDeviceDisconnected(DisconnectedArgs args);

}
