package com.fendevio.protocol;

/**
 * Base of the network layers that carry packets. Only the packet characteristics are part of
 * this build; the layers themselves (WiFiNetworkLayer) and the transport are not.
 */
public abstract class NetworkLayer {

    /**
     * How packets flow on a link: their rate and how many may be in flight unacknowledged.
     */
    public static class PacketCharacteristics {

        /**
         * 40 packets per second, the common default of the network layers' options, and a window
         * of 10 packets.
         */
        public static final PacketCharacteristics DEFAULT_VALUE = new PacketCharacteristics(40, 10);

        private final int packetsPerSecond;
        private final int windowSize;

        public PacketCharacteristics(int packetsPerSecond, int windowSize) {
            this.packetsPerSecond = packetsPerSecond;
            this.windowSize = windowSize;
        }

        public int packetsPerSecond() {
            return packetsPerSecond;
        }

        public int windowSize() {
            return windowSize;
        }
    }
}
