/*
 * Runs a network layer over IP sockets with three roles. As a server it binds a UDP socket and a
 * TCP server socket on one port and multicasts advertising packets. As a discoverer it listens on
 * the multicast group and, when a wanted device appears, talks to it over UDP. As a direct client
 * it opens a TCP connection. Each peer, keyed by PairingUrl, gets a Connection holding its
 * transport layer and any socket and reader thread. All shared state is guarded by
 * synchronizingObject, and background loops re-read it each pass. A packet timer drives
 * advertising, penalty-box expiry and transport timer tasks, while shutdown nulls the state so
 * every loop exits.
 */
package com.fendevio.protocol;

import com.fendevio.core.Bits;
import com.fendevio.core.EUI;
import com.fendevio.core.JSONObject;
import com.fendevio.core.Numbers;
import com.fendevio.core.Options;
import com.fendevio.core.PrintStreams;
import com.fendevio.core.Strings;
import com.fendevio.core.Threads;
import com.fendevio.core.Tuple;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public
class
WiFiNetworkLayer
    extends NetworkLayer
    {
    /**
     * Milliseconds between advertising sends in networkLayerPacketTimerTicked. Sends alternate
     * between the status and non-status variants, so each variant goes out every second interval,
     * once per 7000 ms.
     */
    public static final int ADVERTISING_INTERVAL_MILLIS = 3500;

    /**
     * Group address and port used both to send advertisements and to bind the discovery listener,
     * so advertisers and discoverers meet on the same endpoint.
     */
    public static final PairingUrl ADVERTISING_PAIRING_URL = new PairingUrl("");

    /**
     * Packet rate the constructor applies only when the options do not name "packets-per-second".
     */
    public static final int DEFAULT_PACKET_RATE = 2500;

    private static final int     IEEE_802_11_ASSUMED_CLIENTS_PER_CHANNEL = 3;
    private static final int     IEEE_802_11_n_ASSUMED_LAYER_2_THROUGHPUT_PER_CHANNEL = 28800000;

    public static final int MAXIMUM_RECOMMENDED_3G_PACKET_RATE = 136;
    public static final int MAXIMUM_RECOMMENDED_LINK_LOCAL_IPv4_ONLY_PACKET_LENGTH = 1460;

    public static final int MAXIMUM_RECOMMENDED_LINK_LOCAL_WIFI_PACKET_RATE = 800;
    public static final int MAXIMUM_RECOMMENDED_LTE_PACKET_RATE = 1473;
    public static final int MAXIMUM_RECOMMENDED_WAN_PACKET_LENGTH = 1188;
    public static final int MAXIMUM_RECOMMENDED_WAN_PACKET_RATE = 324;

    /**
     * Mutable and static, so a "max-packet-length" override made during static initialization
     * affects every instance; networkLayerMaxPacketCharacteristics reports it as bytes per packet.
     */
    public static int MAXIMUM_RECOMMENDED_PACKET_LENGTH = MAXIMUM_RECOMMENDED_LINK_LOCAL_IPv4_ONLY_PACKET_LENGTH;

    /**
     * Mutable and static like the length above; it is overridden by "max-packet-rate", reported by
     * networkLayerMaxPacketCharacteristics and printed as the upper bound of the rate range in
     * printSyntaxHelp.
     */
    public static int MAXIMUM_RECOMMENDED_PACKET_RATE = MAXIMUM_RECOMMENDED_LINK_LOCAL_WIFI_PACKET_RATE;

    /**
     * Milliseconds a terminated socketless (UDP) peer stays in the penalty box. For example, a
     * termination at 10000 stores 14000, and the first timer tick at or after 14000 lets that
     * address connect again.
     */
    private static final int PENALTY_BOX_TIMEOUT = 4000;

    /**
     * Once true, static initialization is skipped until networkLayerIsFunctional clears it.
     */
    private static boolean NETWORK_LAYER_PERFORMED_STATIC_INITIALIZATION = false;
    /**
     * JSON text with "ipaddrv4" and, when readable, "macaddr" of the default interface; it stays
     * null when no address could be described.
     */
    private static String  NETWORK_LAYER_IS_FUNCTIONAL = null;

    /**
     * Runs the static set-up at most once per reset and always returns true once it completes. It
     * applies the packet-limit options, makes sure a default interface is recorded, and stores a
     * JSON description of it in NETWORK_LAYER_IS_FUNCTIONAL. Being a static synchronized method,
     * it is serialized with networkLayerIsFunctional.
     */
    public static
    synchronized
    boolean
    networkLayerShouldPerformStaticInitialization(
        final PrintStream ps,
        final String      strOptions
        )
        {
        if (NETWORK_LAYER_PERFORMED_STATIC_INITIALIZATION)
            return true;

        // The flag is set before any work, so an exception later in this method still leaves it
        // set, and later calls return true without trying again.
        NETWORK_LAYER_PERFORMED_STATIC_INITIALIZATION = true;

        final Options options = new
            Options(
                strOptions
                );

        // These overrides change class-wide maxima, so they affect all instances, including ones
        // created earlier.
        if (options.containsKey("max-packet-rate"))
            MAXIMUM_RECOMMENDED_PACKET_RATE = Numbers.parseInt(options.get("max-packet-rate"));

        if (options.containsKey("max-packet-length"))
            MAXIMUM_RECOMMENDED_PACKET_LENGTH = Numbers.parseInt(options.get("max-packet-length"));

        // The tuple's first element is the interface and its second is its IPv4 address; either
        // may be missing.
        @SuppressWarnings("unchecked") Tuple<NetworkInterface,Inet4Address> ni = DeviceInformation.getDefaultNetworkInterface();

        // When no interface is known, a fallback is recorded and ni is replaced with whatever
        // setDefaultNetworkInterface returns.
        if (ni == null || ni.first == null)
            {
            try {ni = DeviceInformation.setDefaultNetworkInterface((Inet4Address)Inet4Address.getByAddress(new byte[] {}));} catch (final UnknownHostException ignored) {throw new UnsupportedOperationException("Could not create loopback address", ignored);}
            }

        // Without an address nothing is described, so NETWORK_LAYER_IS_FUNCTIONAL keeps its
        // current value, which is null after a reset.
        if (ni == null || ni.second == null)
            {
            try {DeviceInformation.setDefaultNetworkInterface((Inet4Address)Inet4Address.getByAddress(new byte[] {}));} catch (final UnknownHostException ignored) {throw new UnsupportedOperationException("Could not create loopback address", ignored);}
            }
        else {
            // Any failure while building the description, such as reading the hardware address,
            // only prints a warning; the stored description then stays as it was.
            try {
                final JSONObject json = new JSONObject();

                // The MAC address is optional, so an address-only description is still produced
                // when the interface is absent.
                if (ni.first != null)
                    json.put("macaddr", new EUI(ni.first.getHardwareAddress()).toString());

                json.put("ipaddrv4", ni.second.getHostAddress());

                NETWORK_LAYER_IS_FUNCTIONAL = json.toString();
            } catch (final Exception ignored) {
                if (ps != null)
                 synchronized (ps)
                    {
                    ps.println(String.format(Locale.ROOT,
                        "WARN:\tFailed to get EUI of default network interface"
                        ));

                    ignored.printStackTrace(ps);
                    }
                }
            }

        return true;
        }

    /**
     * Returns the JSON description from static initialization, or null. A true foldCase clears
     * both flags first, so options and interface are read again instead of the cached result being
     * returned.
     */
    public static
    synchronized
    String
    networkLayerIsFunctional(
        final PrintStream ps,
        final String      strOptions,
        final Boolean     foldCase
        )
        {
        if (foldCase != null && foldCase)
            {
            NETWORK_LAYER_PERFORMED_STATIC_INITIALIZATION = false;
            NETWORK_LAYER_IS_FUNCTIONAL = null;
            }

        networkLayerShouldPerformStaticInitialization(
            ps,
            strOptions
            );

        return NETWORK_LAYER_IS_FUNCTIONAL;
        }

    /**
     * Delegates with null factories, which the main constructor replaces with default ones.
     */
    public
    WiFiNetworkLayer(
        final String strOptions
        )
        {
        this(
            strOptions,
            null,
            null
            );
        }

    /**
     * Only parses and applies options here; no sockets or threads exist until advertising,
     * connecting or discovering is started.
     */
    public
    WiFiNetworkLayer(
        final String                strOptions,
        final TransportLayer.ClassFactory transportLayerClassFactory,
        final SessionLayer.ClassFactory   sessionLayerClassFactory
        )
        {
        super();

        this.options = new Options(
            strOptions
            );

        networkLayerShouldConfigureCommonOptions(
            this.options
            );

        // An explicit "packets-per-second" option is left to
        // networkLayerShouldConfigureCommonOptions; only its absence gets the default rate.
        if (!this.options.containsKey("packets-per-second"))
            {
            networkLayerPacketCharacteristics().setPacketsPerSecond(
                DEFAULT_PACKET_RATE
                );
            }

        // Single lock for sockets, maps, threads and flags; every background loop and public entry
        // point synchronizes on it.
        this.synchronizingObject = new Object();

        this.transportLayerClassFactory = transportLayerClassFactory != null ? transportLayerClassFactory : new TransportLayer.ClassFactory();
        this.sessionLayerClassFactory = sessionLayerClassFactory != null ? sessionLayerClassFactory : new SessionLayer.ClassFactory();

        // The "name" option is used when present, and the fallback applies when it is missing or
        // blank; the name is then used in every thread name.
        setName(
            Strings.fallbackIfNullOrWhiteSpace(
                this.options.get("name"),
                ""
                )
            );
        }

    /**
     * Copy stored by networkLayerShouldAdvertiseDeviceInformation, with the port actually bound;
     * null before advertising starts.
     */
    public
    DeviceInformation
    networkLayerAdvertisedDeviceInformation()
        {
        return this.devInfo;
        }

    /**
     * Starts the server role. It first stops anything running, then binds UDP and TCP on one port,
     * joins the advertising group if possible, and starts the datagram and accept threads plus the
     * packet timer. Returns false if the prior shutdown is still draining or did not end its
     * threads cleanly, or if binding fails.
     */
    public
    boolean
    networkLayerShouldAdvertiseDeviceInformation(
        final DeviceInformation devInfo
        )
        {
        synchronized (this.synchronizingObject)
            {
            // A graceful shutdown returns false while connections are still draining, so
            // advertising cannot restart on top of them.
            if (!networkLayerShouldShutdown(true))
                return false;

            this.threads = new ArrayList<Thread>();

            // The stored clone is the object later updated with the bound port and in-use state,
            // so the caller's instance is left unchanged.
            this.devInfo    = devInfo.clone();
            try {
                final Inet4Address ipAddr = devInfo.ipaddrv4() != null ? devInfo.ipaddrv4() : DeviceInformation.IPAddrV4.getDefaultIPAddrV4();
                this.datagramSocket = new DatagramSocket(devInfo.portNumber(), ipAddr != null ? ipAddr : (Inet4Address)Inet4Address.getByAddress(new byte[] {}));

                // Reading the port back covers a requested port of 0, where the system picks a
                // free one. For example, a request for 0 that is given 50123 makes the advertised
                // info say 50123, and the TCP server then binds 50123 too.
                final int portNumber = this.datagramSocket.getLocalPort();

                this.devInfo.setPortNumber(portNumber);

                // Backlog of 2 pending TCP connections, bound to the same address and port as the
                // UDP socket.
                this.serverSocket   = new ServerSocket(portNumber, 2, ipAddr != null ? ipAddr : (Inet4Address)Inet4Address.getByAddress(new byte[] {}));

                // A non-null connections map is the "running" marker that every background loop
                // and callback checks.
                this.connections = new TreeMap<PairingUrl,Connection>();

                this.penaltybox = new TreeMap<PairingUrl,Connection>();

                {
                this.advertisingSocket = new MulticastSocket(ADVERTISING_PAIRING_URL.port);

                this.advertisingSocket.setReuseAddress(true);

                boolean success = false;

                try {
                    this.advertisingSocket.joinGroup(
                        ADVERTISING_PAIRING_URL.toSocketAddress(),
                        (NetworkInterface)DeviceInformation.getDefaultNetworkInterface().first
                        );

                    success = true;
                    } catch (final Exception ignored) {}

                // Setting the next send time to now makes the first timer tick advertise at once.
                // On failure the socket is closed and nulled so ticks skip advertising, while UDP
                // and TCP serving still go on.
                if (success)
                    this.nextTimeToSendAdvertisingPacket = System.currentTimeMillis();
                else {
                    {
                    // Warning goes to the stream opened under "default"; nothing is printed when
                    // that returns null.
                    final PrintStream ps = PrintStreams.open("default");

                    if (ps != null)
                     synchronized (ps)
                        {
                        ps.println(String.format(Locale.ROOT,
                            "WARN: WiFiNetworkLayer: Could not join multicast group for advertisement: %s",
                            ADVERTISING_PAIRING_URL.getInetAddressString()
                            ));
                        }
                    }

                    try {this.advertisingSocket.close();} catch (final Exception ignoredException) {} finally {this.advertisingSocket = null;}
                    }
                }

                // Exceptions from the loop are turned into a status entry and a callback, so they
                // never escape the thread.
                final Thread thread1 = new Thread(
                    new Runnable()
                        {
                        public void run() {try {serverDatagramSocketThread();} catch (final Exception ignored) {DeviceStatus.Network.CURRENT.put(this, 65535, ignored); onNetworkLayerDidThrowExceptionInBackgroundFunction(ignored, "WiFiNetworkLayer.serverDatagramSocketThread");}}
                        },
                    String.format(Locale.ROOT,
                        "%s[%s]",
                        name(),
                        "WiFiNetworkLayer.serverDatagramSocketThread"
                        )
                    );

                // Threads inherit the caller's context class loader, so code they run resolves
                // classes as the caller would.
                thread1.setContextClassLoader(Thread.currentThread().getContextClassLoader());

                // Only threads in this list are killed by networkLayerShouldShutdown.
                this.threads.add(thread1);

                thread1.start();

                final Thread thread2 = new Thread(
                    new Runnable()
                        {
                        public void run() {try {serverStreamSocketThread();} catch (final Exception ignored) {DeviceStatus.Network.CURRENT.put(this, 65535, ignored); onNetworkLayerDidThrowExceptionInBackgroundFunction(ignored, "WiFiNetworkLayer.serverStreamSocketThread");}}
                        },
                    String.format(Locale.ROOT,
                        "%s[%s]",
                        name(),
                        "WiFiNetworkLayer.serverStreamSocketThread"
                        )
                    );

                thread2.setContextClassLoader(Thread.currentThread().getContextClassLoader());

                this.threads.add(thread2);

                thread2.start();

                // The timer drives networkLayerPacketTimerTicked, which sends the advertisements
                // scheduled above.
                networkLayerShouldStartPacketTimer();

                return true;
                } catch (final IOException ignored)
                    {
                    // Failure is reported through the background-exception callback as well as the
                    // false result.
                    onNetworkLayerDidThrowExceptionInBackgroundFunction(ignored, "WiFiNetworkLayer.networkLayerShouldAdvertiseDeviceInformation");

                    return false;
                    }
            }
        }

    /**
     * Shuts input down, then output, then closes, each in its own try, so a failure in one step
     * does not skip the rest.
     */
    private
    static
    void
    close(
        final Socket socket
        )
        {
        if (socket != null)
            {
            try {socket.shutdownInput();} catch (final IOException ignored) {}
            try {socket.shutdownOutput();} catch (final IOException ignored) {}
            try {socket.close();} catch (final IOException ignored) {}
            }
        }

    /**
     * Body of the direct-connection thread. It opens TCP to the URL outside the lock, then, under
     * the lock, registers a Connection with new transport and session layers, reports it, and
     * starts its reader thread. A failed connect reports code 1 and ends the thread without
     * touching the maps.
     */
    private
    void
    directClientConnectionThread(
        final PairingUrl pairingUrl
        )
        {
        DeviceStatus.Network.CURRENT.put(this, 4097, null);

        if (this.devInfo != null)
            this.devInfo.setInUse(true);

        onNetworkLayerDidStartDirectConnection(pairingUrl);

        onNetworkLayerWillAttemptOutboundConnection(pairingUrl);

        final Socket socket;

        try {
            socket = new Socket(pairingUrl.getInetAddress(), pairingUrl.port);
        } catch (final IOException ignored)
            {
            DeviceStatus.Network.CURRENT.put(this, 65535, ignored);

            onNetworkLayerDidFailToStartDirectConnection(pairingUrl, 1, null);

            return;
            }

        // The connect may take a while, so the state is checked again; a null map means shutdown
        // ran meanwhile, and the new socket is closed instead of registered.
        synchronized (this.synchronizingObject)
            {
            if (this.connections == null)
                {
                close(
                    socket
                    );

                return;
                }

            // A second connection to the same URL replaces the first, whose socket is closed and
            // reader thread killed.
            if (this.connections.containsKey(pairingUrl))
                {
                final Connection connection = this.connections.get(pairingUrl);

                this.connections.remove(pairingUrl);

                connection.close();
                }

            final TransportLayer transportLayer = this.transportLayerClassFactory.createTransportLayer(this);

            final SessionLayer sessionLayer = this.sessionLayerClassFactory.createSessionLayer(transportLayer);

            // Each transport layer gets the same options object this layer was built with.
            transportLayer.setOptions(this.options);

            final Connection connection = new Connection();

            connection.udp           = false;
            connection.pairingUrl    = pairingUrl;
            connection.socket        = socket;
            connection.transportLayer = transportLayer;

            this.connections.put(pairingUrl, connection);

            DeviceStatus.Network.CURRENT.put(this, 12289, null);

            if (this.devInfo != null)
                this.devInfo.setInUse(true);

            // Both notifications run while the lock is held and may terminate the connection,
            // which removes it from the map; the check that follows catches that.
            onNetworkLayerDidEstablishConnection(sessionLayer);

            transportLayer.networkLayerDidEstablishOutgoingConnection(this);

            // The reader thread starts only if the callbacks left the connection registered;
            // otherwise its socket is closed here.
            if (this.connections.containsKey(pairingUrl))
                {
                connection.thread = new Thread(
                    new Runnable()
                        {
                        public void run() {try {clientStreamSocketThread(pairingUrl);} catch (final Exception ignored) {DeviceStatus.Network.CURRENT.put(this, 65535, ignored); onNetworkLayerDidThrowExceptionInBackgroundFunction(ignored, String.format(Locale.ROOT, "WiFiNetworkLayer.clientStreamSocketThread(%s)", pairingUrl));}}
                        },
                    String.format(Locale.ROOT,
                        "%s[%s(%s)]",
                        name(),
                        "WiFiNetworkLayer.clientStreamSocketThread",
                        pairingUrl
                        )
                    );

                connection.thread.setContextClassLoader(Thread.currentThread().getContextClassLoader());

                connection.thread.start();

                // The timer starts only once a working connection exists, so its transport timer
                // tasks begin running.
                networkLayerShouldStartPacketTimer();
                }
            else connection.close();
            }
        }

    /**
     * Protocol 1 means a direct TCP connection to the URL's address; any other protocol starts
     * discovery aimed at the URL's EUI.
     */
    public
    boolean
    networkLayerShouldConnectToDevice(
        final PairingUrl pairingUrl
        )
        {
        if (pairingUrl.protocol == 1)
            return startDirectConnection(
                pairingUrl
                );

        return startDiscovering(
            pairingUrl
            );
        }

    /**
     * Stops anything running without waiting for connections to drain, sets up fresh maps, and
     * hands a private clone of the URL to the connection thread. Returns false only when that
     * shutdown did not end its threads cleanly.
     */
    private
    boolean
    startDirectConnection(
        final PairingUrl pairingUrl
        )
        {
        synchronized (this.synchronizingObject)
            {
            if (!networkLayerShouldShutdown(false))
                return false;

            // This clone is the one networkLayerPairingUrlUsedToStartConnection returns; the
            // thread gets its own clone.
            this.deviceConnectionPairingUrl = pairingUrl != null ? (PairingUrl)pairingUrl.clone() : null;

            this.threads = new ArrayList<Thread>();

            this.connections = new TreeMap<PairingUrl,Connection>();

            this.penaltybox = new TreeMap<PairingUrl,Connection>();

            final PairingUrl pairingUrlClone = (PairingUrl)pairingUrl.clone();

            final Thread thread = new Thread(
                new Runnable()
                    {
                    public void run() {try {directClientConnectionThread(pairingUrlClone);} catch (final Exception ignored) {DeviceStatus.Network.CURRENT.put(this, 65535, ignored); onNetworkLayerDidThrowExceptionInBackgroundFunction(ignored, String.format(Locale.ROOT, "WiFiNetworkLayer.directClientConnectionThread(%s)", pairingUrlClone));}}
                    },
                String.format(Locale.ROOT,
                    "%s[%s(%s)]",
                    name(),
                    "WiFiNetworkLayer.directClientConnectionThread",
                    pairingUrlClone
                    )
                );

            thread.setContextClassLoader(Thread.currentThread().getContextClassLoader());

            this.threads.add(thread);

            thread.start();

            return true;
            }
        }

    /**
     * Stops anything running, records the EUI to look for, opens a multicast listener on the
     * advertising port joined on the default interface, and starts clientThread. A failure to open
     * or join the listener is reported and returns false, with maps left unset.
     */
    private
    boolean
    startDiscovering(
        final PairingUrl pairingUrl
        )
        {
        synchronized (this.synchronizingObject)
            {
            if (!networkLayerShouldShutdown(false))
                return false;

            this.threads = new ArrayList<Thread>();

            // A null target EUI makes clientThread report every advertisement and never connect.
            this.discoveryTargetEui = pairingUrl != null ? pairingUrl.eui() : null;

            this.deviceConnectionPairingUrl = pairingUrl != null ? (PairingUrl)pairingUrl.clone() : null;

            try {
                this.discoverySocket = new MulticastSocket(ADVERTISING_PAIRING_URL.port);

                this.discoverySocket.setReuseAddress(true);

                this.discoverySocket.joinGroup(
                    ADVERTISING_PAIRING_URL.toSocketAddress(),
                    (NetworkInterface)DeviceInformation.getDefaultNetworkInterface().first
                    );

                this.connections = new TreeMap<PairingUrl,Connection>();

                this.penaltybox = new TreeMap<PairingUrl,Connection>();

                final Thread thread = new Thread(
                    new Runnable()
                        {
                        public void run() {try {clientThread();} catch (final Exception ignored) {DeviceStatus.Network.CURRENT.put(this, 65535, ignored); onNetworkLayerDidThrowExceptionInBackgroundFunction(ignored, "WiFiNetworkLayer.clientThread");}}
                        },
                    String.format(Locale.ROOT,
                        "%s[%s]",
                        name(),
                        "WiFiNetworkLayer.clientThread"
                        )
                    );

                thread.setContextClassLoader(Thread.currentThread().getContextClassLoader());

                this.threads.add(thread);

                thread.start();

                return true;
                } catch (final IOException ignored)
                    {
                    onNetworkLayerDidThrowExceptionInBackgroundFunction(ignored, "WiFiNetworkLayer.startDiscovering");

                    return false;
                    }
            }
        }

    /**
     * Discovery with no target: devices are only reported, and no connection is made.
     */
    public
    boolean
    networkLayerShouldDiscoverDevices()
        {
        return startDiscovering(
            null
            );
        }

    /**
     * Runs in two phases. First it reads multicast advertisements, reports each parsed one, and
     * stops when one carries the target EUI and an address. Then it opens a UDP socket connected
     * to that device, registers it as a connection, and feeds each valid incoming packet to its
     * transport layer until shutdown closes the socket.
     */
    private
    void
    clientThread()
        {
        PairingUrl targetUrl = null;

        DeviceStatus.Network.CURRENT.put(this, 4097, null);

        if (this.devInfo != null)
            this.devInfo.setInUse(true);

        onNetworkLayerDidStartDiscovery(this.discoveryTargetEui);

        // Advertisements are read into a 100-byte buffer; DatagramPacket drops any bytes of a
        // longer datagram beyond it.
        Packet packet = new Packet(100);

        SessionLayer sessionLayer = null;
        TransportLayer transportLayer = null;

        for (;;) {
            final MulticastSocket discoverySocket;

            synchronized (this.synchronizingObject)
                {
                discoverySocket = this.discoverySocket;
                }

            if (discoverySocket == null)
                break;

            // Clearing the buffer keeps bytes of an earlier, longer advertisement from trailing a
            // shorter one.
            Bits.setBytesToZero(packet.buffer, 0, packet.buffer.length);

            final DatagramPacket datagramPacket = new DatagramPacket(packet.buffer, 0, packet.buffer.length);

            try {
                // Blocks; shutdown closing the socket makes receive throw, which ends this phase.
                discoverySocket.receive(datagramPacket);
                } catch (final IOException ignored)
                    {
                    break;
                    }

            final JSONObject json = new JSONObject();

            // The sender's address and port are passed to AdvertisementData next to the packet
            // bytes.
            json.put("host", datagramPacket.getAddress().toString());

            {
            final byte[] ipAddr = datagramPacket.getAddress().getAddress();

            // Only 4-byte (IPv4) sender addresses get an "ipaddrv4" entry.
            if (ipAddr != null && ipAddr.length == 4)
                json.put("ipaddrv4", String.format(Locale.ROOT, "", Bits.getBytes(ipAddr, 0, 1), Bits.getBytes(ipAddr, 1, 1), Bits.getBytes(ipAddr, 2, 1), Bits.getBytes(ipAddr, 3, 1)));
            }

            json.put("port", datagramPacket.getPort());

            final AdvertisementData advertisementData = new AdvertisementData(
                packet,
                Double.NaN,
                json
                );

            // Datagrams that AdvertisementData cannot turn into device information are ignored.
            if (advertisementData.information == null)
                continue;

            final DeviceInformation devInfo = advertisementData.information;

            synchronized (this.synchronizingObject)
                {
                // A null map means shutdown happened while receive was blocked.
                if (this.connections == null)
                    break;

                DeviceStatus.Network.CURRENT.put(this, 4097, null);

                if (this.devInfo != null)
                    this.devInfo.setInUse(true);

                // Every parsed advertisement is reported, matching or not; the callback may shut
                // the layer down, hence the second check.
                onNetworkLayerDidDiscoverDevice(advertisementData);

                if (this.connections == null)
                    break;

                // Only a matching EUI ends discovery; with a null target the loop runs until
                // shutdown.
                if (this.discoveryTargetEui == null || !this.discoveryTargetEui.equals(devInfo.btaddr()))
                    continue;

                // IPv4 is preferred, and IPv6 is used only when the advertisement has no IPv4
                // address.
                InetAddress inetAddress = devInfo.ipaddrv4();

                if (inetAddress == null)
                    inetAddress = devInfo.ipaddrv6();

                if (inetAddress == null)
                    continue;

                // The device is contacted on the port it advertised, using protocol 1.
                targetUrl = new PairingUrl(inetAddress, devInfo.portNumber(), 1);

                break;
                }
            }

        if (targetUrl != null)
            {
            final PairingUrl pairingUrl = targetUrl;

            onNetworkLayerWillAttemptOutboundConnection(pairingUrl);

            synchronized (this.synchronizingObject)
                {
                if (this.connections != null)
                    {
                    try {
                        // The socket is unbound and connected to the device, so in this phase the
                        // shared datagramSocket receives from that peer only, and the send path
                        // uses it for this connection.
                        this.datagramSocket = new DatagramSocket();

                        this.datagramSocket.connect(pairingUrl.toSocketAddress());

                        networkLayerShouldStartPacketTimer();

                        // create the transport layer instance for this connection

                        transportLayer = this.transportLayerClassFactory.createTransportLayer(this);

                        sessionLayer = this.sessionLayerClassFactory.createSessionLayer(transportLayer);

                        transportLayer.setOptions(this.options);

                        final Connection connection = new Connection();

                        connection.udp           = true;
                        connection.pairingUrl    = pairingUrl;
                        connection.transportLayer = transportLayer;

                        // A UDP connection has no socket or thread of its own; its traffic goes
                        // through the shared datagramSocket.
                        this.connections.put(pairingUrl, connection);
                        } catch (final Exception ignored)
                            {
                            onNetworkLayerDidThrowExceptionInBackgroundFunction(ignored, "WiFiNetworkLayer.clientThread");

                            // Clearing both on failure keeps the notifications below from running
                            // and makes the layer report that discovery stopped without a session.
                            transportLayer = null;

                            sessionLayer = null;
                            }

                    if (transportLayer != null && sessionLayer != null)
                        {
                        DeviceStatus.Network.CURRENT.put(this, 12289, null);

                        if (this.devInfo != null)
                            this.devInfo.setInUse(true);

                        transportLayer.networkLayerDidEstablishOutgoingConnection(this);

                        onNetworkLayerDidEstablishConnection(sessionLayer);
                        }
                    }
                }
            }

        // The discovery listener is closed when the first phase ends, whether or not a device was
        // found.
        synchronized (this.synchronizingObject)
            {
            if (this.discoverySocket != null)
                {
                this.discoverySocket.close();

                this.discoverySocket = null;
                }
            }

        DeviceStatus.Network.CURRENT.put(this, 0, null);

        // sessionLayer is null when discovery stopped without a connection, and the thread then
        // ends here.
        onNetworkLayerDidStopDiscovery(this.discoveryTargetEui, sessionLayer);

        if (sessionLayer == null)
            return;

        // Second phase: the buffer size follows the transport layer's bytes per packet, and the
        // loop resizes it whenever that value changes.
        packet = new Packet(transportLayer.transportLayerPacketCharacteristics().bytesPerPacket());

        for (;;) {
            final DatagramSocket datagramSocket;

            synchronized (this.synchronizingObject)
                {
                datagramSocket = this.datagramSocket;
                }

            if (datagramSocket == null)
                break;

            final int bytesPerPacket = transportLayer.transportLayerPacketCharacteristics().bytesPerPacket();

            if (bytesPerPacket != packet.buffer.length)
                {
                packet = new Packet(
                    bytesPerPacket
                    );
                }

            // now read the incoming packet to pass to the transport layer

            final DatagramPacket datagramPacket = new DatagramPacket(packet.buffer, 0, packet.buffer.length);

            try {
                datagramSocket.receive(datagramPacket);
                } catch (final IOException ignored)
                    {
                    break;
                    }

            // Shorter datagrams are dropped. A longer one is cut down to the buffer by
            // DatagramPacket, so it passes this check and must then pass the checksum.
            if (datagramPacket.getLength() != packet.buffer.length)
                continue;

            if (!packet.verifyChecksum())
                continue;

            // The sender's address and port form the key used to find its connection.
            final PairingUrl pairingUrl = new PairingUrl(datagramPacket.getSocketAddress(), 1);

            synchronized (this.synchronizingObject)
                {
                if (this.connections == null)
                    break;

                final Connection connection = this.connections.get(pairingUrl);

                if (connection != null)
                    transportLayer = connection.transportLayer;
                }

            if (transportLayer == null)
                continue;

            // The simulation hook may return a different packet or null; null drops the packet,
            // and the checksum is checked again because the returned packet may differ.
            final Packet packetInUse = networkLayerShouldSimulateIncomingPacketProblems(
                packet
                );

            if (packetInUse != null)
                {
                if (packetInUse.verifyChecksum())
                    {
                    onNetworkLayerWillProcessIncomingPacketForConnection(packetInUse, transportLayer.sessionLayer());

                    transportLayer.networkLayerDidReceivePacket(this, packetInUse);
                    }
                else onNetworkLayerDidReceiveMalformedPacketFromConnection(packetInUse, packetInUse.buffer.length, transportLayer.sessionLayer());
                }
            }
        }

    /**
     * Reader loop for one TCP connection, started by the accept and direct-connect paths. It
     * gathers bytes into fixed-size packets, since a stream read can return part of a packet. Each
     * full packet is dispatched. The loop ends on end of stream, read error, or removal of the
     * connection, and the connection is then terminated.
     */
    private
    void
    clientStreamSocketThread(
        final PairingUrl pairingUrl
        )
        {
        final Socket socket;

        TransportLayer transportLayer = null;

        // Socket and transport are read under the lock; a connection already removed or replaced
        // ends the thread at once.
        synchronized (this.synchronizingObject)
            {
            final Connection connection = this.connections != null ? this.connections.get(pairingUrl) : null;

            if (connection != null)
                {
                socket = connection.socket;

                transportLayer = connection.transportLayer;
                }
            else socket = null;
            }

        if (socket == null || transportLayer == null)
            return;

        InputStream inputStream = null;

        try {inputStream = socket.getInputStream();} catch (final Exception ignored) {}

        if (inputStream != null)
            {
            Packet packet = new Packet(transportLayer.transportLayerPacketCharacteristics().bytesPerPacket());

            int offset = 0;

            for (;;) {
                int bytes;
                final int bytesPerPacket = transportLayer.transportLayerPacketCharacteristics().bytesPerPacket();

                // If the transport changed its packet size, the bytes gathered so far move into a
                // buffer of the new size before reading on.
                if (bytesPerPacket != packet.buffer.length)
                    {
                    final Packet replacementPacket = new Packet(
                        bytesPerPacket
                        );

                    Bits.copyBytes(replacementPacket.buffer, 0, packet.buffer, 0, offset);

                    packet = replacementPacket;
                    }

                // Each read asks only for the bytes still missing. For example, with 128-byte
                // packets, reads of 100 and then at most 28 complete one packet, and any further
                // bytes belong to the next.
                try {bytes = inputStream.read(packet.buffer, offset, packet.buffer.length - offset);} catch (final IOException ignored) {break;}

                // A result below 1 means end of stream, which ends the loop.
                if (bytes < 1)
                    break;

                offset += bytes;

                final int replacementBytesPerPacket = transportLayer.transportLayerPacketCharacteristics().bytesPerPacket();

                if (replacementBytesPerPacket != packet.buffer.length)
                    {
                    final Packet replacementPacket = new Packet(replacementBytesPerPacket);

                    Bits.copyBytes(replacementPacket.buffer, 0, packet.buffer, 0, offset);

                    packet = replacementPacket;
                    }

                // Keep reading until exactly one packet's worth is buffered.
                if (offset != packet.buffer.length)
                    continue;

                // Packets are dispatched only while the connection is still registered under this
                // URL.
                synchronized (this.synchronizingObject)
                    {
                    if (this.connections == null || !this.connections.containsKey(pairingUrl))
                        break;
                    }

                if (packet != null && transportLayer != null)
                    {
                    final Packet packetInUse = networkLayerShouldSimulateIncomingPacketProblems(
                        packet
                        );

                    if (packetInUse != null)
                        {
                        if (packetInUse.verifyChecksum())
                            {
                            onNetworkLayerWillProcessIncomingPacketForConnection(packetInUse, transportLayer.sessionLayer());

                            transportLayer.networkLayerDidReceivePacket(this, packetInUse);
                            }
                        else onNetworkLayerDidReceiveMalformedPacketFromConnection(packetInUse, offset, transportLayer.sessionLayer());
                        }
                    }

                // The same buffer is reused for the next packet, so it is cleared and the fill
                // offset reset.
                Bits.setBytesToZero(packet.buffer, 0, packet.buffer.length);

                offset = 0;
                }
            }

        // Deregisters on exit; if the connection was already removed, no connection is found and
        // nothing happens.
        synchronized (this.synchronizingObject)
            {
            networkLayerShouldTerminateConnectionForTransportLayer(
                transportLayer,
                "Clean disconnect from wifi network layer."
                );
            }
        }

    /**
     * Accept loop for the server's TCP socket. Each accepted socket becomes a Connection keyed by
     * its remote address with protocol 1, replacing any earlier one for that key, and gets its own
     * reader thread. The loop ends when shutdown closes the server socket, which makes accept
     * throw.
     */
    private
    void
    serverStreamSocketThread(
        )
        {
        for (;;) {
            final ServerSocket serverSocket;

            synchronized (this.synchronizingObject)
                {
                serverSocket = this.serverSocket;
                }

            if (serverSocket == null)
                break;

            final Socket socket;

            try {
                socket = serverSocket.accept();
                } catch (final Exception ignored) {
                    break;
                    }

            // A connection accepted while shutting down is closed, not registered, and the loop
            // stops.
            synchronized (this.synchronizingObject)
                {
                if (this.connections == null)
                    {
                    close(
                        socket
                        );

                    break;
                    }

                final PairingUrl pairingUrl = new PairingUrl(socket.getRemoteSocketAddress(), 1);

                if (this.connections.containsKey(pairingUrl))
                    {
                    final Connection connection = this.connections.get(pairingUrl);

                    this.connections.remove(pairingUrl);

                    connection.close();
                    }

                final TransportLayer transportLayer = this.transportLayerClassFactory.createTransportLayer(this);

                final SessionLayer sessionLayer = this.sessionLayerClassFactory.createSessionLayer(transportLayer);

                transportLayer.setOptions(this.options);

                final Connection connection = new Connection();

                connection.udp           = false;
                connection.pairingUrl    = pairingUrl;
                connection.socket        = socket;
                connection.transportLayer = transportLayer;

                this.connections.put(pairingUrl, connection);

                DeviceStatus.Network.CURRENT.put(this, 12289, null);

                if (this.devInfo != null)
                    this.devInfo.setInUse(true);

                // An accepted peer is reported to the transport as incoming, whereas the direct
                // path reports it as outgoing.
                transportLayer.networkLayerDidAcceptIncomingConnection(this);

                onNetworkLayerDidEstablishConnection(sessionLayer);

                // Callbacks may have terminated the connection already; the reader thread starts
                // only if it is still registered.
                if (this.connections.containsKey(pairingUrl))
                    {
                    connection.thread = new Thread(
                        new Runnable()
                            {
                            public void run() {try {clientStreamSocketThread(pairingUrl);} catch (final Exception ignored) {DeviceStatus.Network.CURRENT.put(this, 65535, ignored); onNetworkLayerDidThrowExceptionInBackgroundFunction(ignored, String.format(Locale.ROOT, "WiFiNetworkLayer.clientStreamSocketThread(%s)", pairingUrl));}}
                            },
                        String.format(Locale.ROOT,
                            "%s[%s(%s)]",
                            name(),
                            "WiFiNetworkLayer.clientStreamSocketThread",
                            pairingUrl
                            )
                        );

                    connection.thread.setContextClassLoader(Thread.currentThread().getContextClassLoader());

                    connection.thread.start();
                    }
                }
            }
        }

    /**
     * Called by the packet timer. Under the lock it releases expired penalty-box entries,
     * snapshots the connections and sends an advertisement when due. Outside the lock it runs each
     * transport layer's timer tasks. It does nothing once shutdown has nulled the connections map.
     */
    protected
    void
    networkLayerPacketTimerTicked(
        )
        {
        final long currentMs = networkLayerCurrentTimeMillis();

        final ArrayList<Connection> connections;

        synchronized (this.synchronizingObject)
            {
            if (this.connections == null)
                return;

            if (this.penaltybox != null)
                {
                // Expired keys are gathered first and removed afterwards, because removing from
                // the TreeMap while iterating its entries would break the iteration.
                ArrayList<PairingUrl> penaltybox = null;

                for (final Map.Entry<PairingUrl,Connection> connectionEntry : this.penaltybox.entrySet())
                    {
                    final long penaltyboxTimeOut = connectionEntry.getValue().penaltybox;

                    // Only entries with a stored expiry time at or before now are released.
                    if (penaltyboxTimeOut > 0 && penaltyboxTimeOut <= currentMs)
                        {
                        if (penaltybox == null)
                            penaltybox = new ArrayList<PairingUrl>();

                        penaltybox.add(connectionEntry.getKey());
                        }
                    }

                if (penaltybox != null)
                    {
                    for (final PairingUrl pairingUrl : penaltybox)
                        {
                        this.penaltybox.remove(pairingUrl);
                        }
                    }
                }

            // create a copy of all the connections so that we don't
            // lock the transport layer while updating it

            connections = new ArrayList<Connection>(this.connections.values());

            // now determine if we need to send an advertisement packet
            // if so, we build the packet and send it right away while
            // holding the synchronization object before finally giving
            // it up and processing the transport layers attached each
            // network layer object

            if (this.advertisingSocket != null)
                {
                if (this.nextTimeToSendAdvertisingPacket <= currentMs)
                    {
                    // The next send is scheduled from this tick's time, so a late tick pushes
                    // later sends back too. For example, a send due at 10000 that runs at 10040
                    // schedules the next one for 13540.
                    this.nextTimeToSendAdvertisingPacket = currentMs+ADVERTISING_INTERVAL_MILLIS;

                    // build the advertising packet and send it over
                    // the network using the advertising socket

                    final Packet packet = networkLayerAdvertisingPacket(
                        this.advertisingStatusPacket
                        );

                    // Flipping the flag alternates the two advertising packet variants.
                    this.advertisingStatusPacket = !this.advertisingStatusPacket;

                    final DatagramPacket datagramPacket = new DatagramPacket(packet.buffer, 0, packet.buffer.length, ADVERTISING_PAIRING_URL.getInetAddress(), ADVERTISING_PAIRING_URL.port);

                    try {
                        // A failed send is ignored; the next one is tried one interval later.
                        this.advertisingSocket.send(datagramPacket);
                        } catch (final Exception ignored) {}
                    }
                }
            }

        // Transports run without the lock, so they can call the send and terminate methods, which
        // take the lock themselves.
        if (connections != null)
          for (final Connection connection : connections)
            {
            // ask this transport layer to process all of its timed tasks

            connection.transportLayer.transportLayerShouldExecuteTimerTasks(
                this,
                currentMs
                );
            }
        }

    /**
     * Receive loop for the server's bound UDP socket. The first datagram from an unknown address
     * creates a UDP Connection for it, and datagrams from penalty-boxed addresses are dropped.
     * Each accepted datagram is copied into a packet sized for its transport and dispatched
     * outside the lock. The loop ends when shutdown closes or nulls the socket.
     */
    private
    void
    serverDatagramSocketThread()
        {
        DeviceStatus.Network.CURRENT.put(this, 1, null);

        if (this.devInfo != null)
            this.devInfo.setInUse(false);

        onNetworkLayerDidStartAdvertising(this.devInfo);

        // The buffer is reused on every receive, so its bytes are copied into a packet of their
        // own before the next receive.
        byte[] bytes = new byte[Packet.MTU.MAX_VALUE];

        for (;;) {
            final DatagramSocket datagramSocket;

            synchronized (this.synchronizingObject)
                {
                datagramSocket = this.datagramSocket;
                }

            if (datagramSocket == null)
                break;

            final DatagramPacket datagramPacket = new DatagramPacket(bytes, 0, bytes.length);

            try {
                datagramSocket.receive(datagramPacket);
                } catch (final IOException ignored) {
                    break;
                    }

            final PairingUrl pairingUrl = new PairingUrl(datagramPacket.getSocketAddress(), 1);

            TransportLayer transportLayer = null;

            Packet packet = null;

            synchronized (this.synchronizingObject)
                {
                if (this.connections == null)
                    break;

                // The continue leaves the synchronized block, so the lock is released before the
                // next receive.
                if (this.penaltybox != null && this.penaltybox.containsKey(pairingUrl))
                    continue;

                final Connection connection = this.connections.get(pairingUrl);

                if (connection != null)
                    transportLayer = connection.transportLayer;
                else transportLayer = null;

                if (transportLayer == null)
                    {
                    transportLayer = this.transportLayerClassFactory.createTransportLayer(this);

                    final SessionLayer sessionLayer = this.sessionLayerClassFactory.createSessionLayer(transportLayer);

                    transportLayer.setOptions(this.options);

                    final Connection datagramTrackingConnection = new Connection();

                    datagramTrackingConnection.udp           = true;
                    datagramTrackingConnection.pairingUrl    = pairingUrl;
                    datagramTrackingConnection.transportLayer = transportLayer;

                    this.connections.put(pairingUrl, datagramTrackingConnection);

                    DeviceStatus.Network.CURRENT.put(this, 12289, null);

                    if (this.devInfo != null)
                        this.devInfo.setInUse(true);

                    transportLayer.networkLayerDidAcceptIncomingConnection(this);

                    onNetworkLayerDidEstablishConnection(sessionLayer);

                    // Callbacks may have terminated the new connection at once; the datagram is
                    // then dropped.
                    if (!this.connections.containsKey(pairingUrl))
                        transportLayer = null;
                    }

                // create a packet and copy the incoming bytes to
                // it so that we won't hold-up the thread when we
                // begin processing of the packet

                if (transportLayer != null)
                    {
                    final int bytesPerPacket = transportLayer.transportLayerPacketCharacteristics().bytesPerPacket();

                    packet = new Packet(
                        bytesPerPacket
                        );

                    // At most one packet's worth is copied. For example, with 256-byte packets a
                    // 300-byte datagram gives 256 bytes, and a 200-byte one gives 200 bytes
                    // followed by the rest of the new buffer.
                    Bits.copyBytes(packet.buffer, 0, bytes, 0, Math.min(datagramPacket.getLength(), packet.buffer.length));
                    }
                }

            if (transportLayer == null)
                continue;

            final Packet packetInUse = networkLayerShouldSimulateIncomingPacketProblems(
                packet
                );

            if (packetInUse != null)
                {
                if (packetInUse.verifyChecksum())
                    {
                    onNetworkLayerWillProcessIncomingPacketForConnection(packetInUse, transportLayer.sessionLayer());

                    transportLayer.networkLayerDidReceivePacket(this, packetInUse);
                    }
                else onNetworkLayerDidReceiveMalformedPacketFromConnection(packetInUse, datagramPacket.getLength(), transportLayer.sessionLayer());
                }
            }

        // Runs once the loop ends, after shutdown, to reset the status and report that advertising
        // stopped.
        DeviceStatus.Network.CURRENT.put(this, 0, null);

        if (this.devInfo != null)
            this.devInfo.setInUse(false);

        onNetworkLayerDidStopAdvertising(null);
        }

    /**
     * Tears the layer down and returns whether every background thread ended. A graceful call
     * first closes the server socket. On the first graceful call it asks each transport to begin
     * shutting down, and if any agrees it returns false and keeps gracefulShutdown set; later
     * graceful calls return false until the connections map is empty. The teardown then swaps all
     * state to null under the lock, and does the closing and thread killing outside it.
     */
    public
    boolean
    networkLayerShouldShutdown(
        final boolean gracefully
        )
        {
        boolean serverSocketClosed = false;

        if (gracefully)
            {
            synchronized (this.synchronizingObject)
                {
                final ServerSocket serverSocket = this.serverSocket;

                this.serverSocket = null;

                if (serverSocket != null)
                    {
                    try {serverSocket.close();} catch (final IOException ignored) {} finally {serverSocketClosed = true;}
                    }

                if (!this.gracefulShutdown)
                    {
                    this.gracefulShutdown = true;

                    boolean requestedShutdown = false;

                    if (this.connections != null)
                     for (final Map.Entry<PairingUrl,Connection> entry : this.connections.entrySet())
                        {
                        if (entry.getValue().transportLayer.transportLayerShouldInitiateShutdown("WiFiNetworkLayer.networkLayerShouldShutdown"))
                            requestedShutdown = true;
                        }

                    // Connections still draining mean the layer is not shut down yet.
                    if (requestedShutdown)
                        return false;

                    // No transport needed to drain, so the flag is cleared and teardown goes ahead
                    // on this call.
                    this.gracefulShutdown = false;
                    }
                else if (this.connections != null && !this.connections.isEmpty())
                    return false;
                }
            }

        boolean shown = false;

        final ServerSocket serverSocket;
        final DatagramSocket datagramSocket;
        final MulticastSocket advertisingSocket;
        final MulticastSocket discoverySocket;
        final ArrayList<Thread> threads;
        final TreeMap<PairingUrl,Connection> connections;

        synchronized (this.synchronizingObject)
            {
            serverSocket = this.serverSocket;

            this.serverSocket = null;

            // Checked before the fields are cleared, so onNetworkLayerDidShutdown fires only when
            // something was actually running, not on repeated shutdowns of an idle layer.
            shown = serverSocketClosed || this.datagramSocket != null || this.advertisingSocket != null || this.discoverySocket != null || (this.connections != null && !this.connections.isEmpty());

            datagramSocket = this.datagramSocket;

            this.datagramSocket = null;

            advertisingSocket = this.advertisingSocket;

            this.advertisingSocket = null;

            discoverySocket = this.discoverySocket;

            this.discoverySocket = null;

            threads = this.threads;

            this.threads = null;

            // The timer is stopped under the lock, so no tick runs against half-cleared state.
            networkLayerShouldStopPacketTimer();

            connections = this.connections;

            // A null map is what every background loop checks to stop.
            this.connections = null;

            this.penaltybox = null;

            this.gracefulShutdown = false;
            }

        boolean cleanShutdown = true;

        // kill the connections, first

        if (connections != null)
            {
            // Each connection is terminated, reported and closed from the snapshot, outside the
            // lock.
            for (final Connection connection : connections.values())
                {
                final SessionLayer sessionLayer = connection.transportLayer.sessionLayer();

                connection.transportLayer.networkLayerDidTerminateConnection(this);

                onNetworkLayerDidAbolishConnection(sessionLayer);

                DeviceStatus.Network.CURRENT.put(this, 1, null);

                if (this.devInfo != null)
                    this.devInfo.setInUse(false);

                // Closing a connection also kills its reader thread, which is not in the threads
                // list.
                connection.close();
                }
            }

        // shutdown the datagram socket

        if (datagramSocket != null)
            datagramSocket.close();

        // shutdown the advertising socket

        if (advertisingSocket != null)
            advertisingSocket.close();

        // shutdown the discovery socket

        if (discoverySocket != null)
            discoverySocket.close();

        // shutdown the server socket

        if (serverSocket != null)
            {
            try {serverSocket.close();} catch (final IOException ignored) {}
            }

        // now wait for each of the threads to complete nicely

        if (threads != null)
            {
            for (final Thread thread : threads)
                {
                // A false result from Threads.kill for any thread marks the shutdown unclean,
                // which is returned and also passed to the callback as an exception.
                if (!Threads.kill(
                    thread,
                    1850
                    ))
                    cleanShutdown = false;
                }
            }

        if (shown)
            {
            DeviceStatus.Network.CURRENT.put(this, 0, null);

            onNetworkLayerDidShutdown(
                !cleanShutdown ? new IllegalStateException(
                    "Not all threads were shut down cleanly"
                    )
                : null
                );
            }

        return cleanShutdown;
        }

    /**
     * Finds the connection by identity of its transport layer with a linear scan, or returns null.
     * Callers already hold the lock, and re-entering it is allowed.
     */
    private
    Connection
    connectionForTransportLayer(
        final TransportLayer transportLayer
        )
        {
        synchronized (this.synchronizingObject)
            {
            if (this.connections != null)
             for (final Map.Entry<PairingUrl,Connection> entry : this.connections.entrySet())
                {
                final Connection connection = entry.getValue();

                if (connection.transportLayer == transportLayer)
                    return connection;
                }
            }

        return null;
        }

    /**
     * Sends a transport layer's packet to its peer. The checksum is set before the outgoing
     * simulation hook, so the receiver can detect simulated damage. UDP connections go through the
     * shared datagramSocket to the connection's URL, and TCP connections write to their own
     * socket. A write error terminates the connection, and with no registered connection the
     * packet is dropped.
     */
    public
    void
    networkLayerShouldSendPacketFromTransportLayer(
        final Packet         packet,
        final TransportLayer transportLayer
        )
        {
        packet.updateChecksum();

        final Packet packetInUse = networkLayerShouldSimulateOutgoingPacketProblems(
            packet
            );

        if (packetInUse != null)
            {
            // The whole send runs under the lock, so sends on every connection are serialized
            // against each other and against map changes.
            synchronized (this.synchronizingObject)
                {
                final Connection connection = connectionForTransportLayer(
                    transportLayer
                    );

                if (connection != null)
                    {
                    if (connection.udp)
                        {
                        // After shutdown datagramSocket is null, and UDP packets are then dropped
                        // without notice.
                        if (this.datagramSocket != null)
                            {
                            onNetworkLayerWillSendOutgoingPacketForConnection(packetInUse, transportLayer.sessionLayer());

                            try {
                                final DatagramPacket datagramPacket = new DatagramPacket(packetInUse.buffer, 0, packetInUse.buffer.length, connection.pairingUrl.toSocketAddress());

                                this.datagramSocket.send(datagramPacket);
                                } catch (final IOException ignored)
                                    {
                                    networkLayerShouldTerminateConnectionForTransportLayer(
                                        transportLayer,
                                        "IO Exception writing packet: "+ignored.getMessage()
                                        );
                                    }
                            }
                        }
                    else if (connection.socket != null)
                        {
                        onNetworkLayerWillSendOutgoingPacketForConnection(packetInUse, transportLayer.sessionLayer());

                        try {
                            connection.socket.getOutputStream().write(packetInUse.buffer, 0, packetInUse.buffer.length);
                            } catch (final IOException ignored)
                                {
                                networkLayerShouldTerminateConnectionForTransportLayer(
                                   transportLayer,
                                   "IO Exception writing packet: "+ignored.getMessage()
                                   );
                                }
                        }
                    }
                }
            }
        }

    /**
     * Removes the transport's connection, closes it, notifies the transport and the listener, and
     * resets the status. Socketless (UDP) connections also go to the penalty box for
     * PENALTY_BOX_TIMEOUT. A second call for the same transport finds nothing and does nothing.
     */
    public
    void
    networkLayerShouldTerminateConnectionForTransportLayer(
        final TransportLayer transportLayer,
        final String         message
        )
        {
        synchronized (this.synchronizingObject)
            {
            if (this.connections != null)
                {
                final Connection connection = connectionForTransportLayer(
                    transportLayer
                    );

                if (connection != null)
                    {
                    this.connections.remove(connection.pairingUrl);

                    if (connection.socket == null)
                        {
                        // The penalty box keeps a peer's next datagrams from creating a new
                        // connection in serverDatagramSocketThread right away; it is non-null
                        // whenever the connections map is.
                        this.penaltybox.put(connection.pairingUrl, connection);

                        connection.penaltybox = networkLayerCurrentTimeMillis()+PENALTY_BOX_TIMEOUT;
                        }

                    connection.close();

                    final SessionLayer sessionLayer = transportLayer.sessionLayer();

                    transportLayer.networkLayerDidTerminateConnection(this);

                    onNetworkLayerDidAbolishConnection(sessionLayer);

                    DeviceStatus.Network.CURRENT.put(this, 1, null);

                    if (this.devInfo != null)
                        this.devInfo.setInUse(false);
                    }
                }
            }
        }

    /**
     * Returns the URL of the transport's connection, or null when there is none or the layer is
     * stopped.
     */
    public
    PairingUrl
    networkLayerPairingUrlForTransportLayer(
        final TransportLayer transportLayer
        )
        {
        synchronized (this.synchronizingObject)
            {
            if (this.connections != null)
                {
                final Connection connection = connectionForTransportLayer(
                    transportLayer
                    );

                if (connection != null)
                    return connection.pairingUrl;
                }
            }

        return null;
        }

    /**
     * Returns a new list, empty when the layer is stopped; the caller may change it without
     * affecting this layer.
     */
    public
    List<TransportLayer>
    networkLayerGetActiveTransportLayers()
        {
        final ArrayList<TransportLayer> transportLayers = new ArrayList<TransportLayer>();

        synchronized (this.synchronizingObject)
            {
            if (this.connections != null)
                {
                for (final Connection connection : this.connections.values())
                    {
                    transportLayers.add(connection.transportLayer);
                    }
                }
            }

        return transportLayers;
        }

    /**
     * Clone recorded by startDirectConnection or startDiscovering, and null when discovery was
     * started without a URL.
     */
    public
    PairingUrl
    networkLayerPairingUrlUsedToStartConnection()
        {
        return this.deviceConnectionPairingUrl;
        }

    /**
     * Both the penalty box and the advertising schedule take their time from this method.
     */
    public
    long
    networkLayerCurrentTimeMillis()
        {
        return System.currentTimeMillis();
        }

    /**
     * Compares under the lock against the stored advertised copy, so it cannot interleave with
     * advertising restarts.
     */
    public
    boolean
    networkLayerShouldUpdateAdvertisedDeviceInformation(
        final DeviceInformation devInfo
        )
        {
        synchronized (this.synchronizingObject)
            {
            return networkLayerShouldUpdateAdvertisedDeviceInformation(
                devInfo,
                this.devInfo
                );
            }
        }

    /**
     * Starts from the base characteristics and replaces length and rate with the class-wide
     * maxima, which static initialization may have overridden.
     */
    public
    NetworkLayer.PacketCharacteristics
    networkLayerMaxPacketCharacteristics(
        )
        {
        final NetworkLayer.PacketCharacteristics packetCharacteristics = super.networkLayerMaxPacketCharacteristics();

        packetCharacteristics.setBytesPerPacket(MAXIMUM_RECOMMENDED_PACKET_LENGTH);
        packetCharacteristics.setPacketsPerSecond(MAXIMUM_RECOMMENDED_PACKET_RATE);

        return packetCharacteristics;
        }

    /**
     * Prints the accepted options. The rate range shows the current maximum packet rate, and the
     * padding text derives a payload minimum from the default MTU less the header field length
     * converted from bits to bytes.
     */
    public
    static
    void
    printSyntaxHelp(
        final PrintStream ps
        )
        {
        if (ps != null)
         synchronized (ps)
            {
            ps.println(
                    "== OPTIONS FOR com.fendevio.protocol.WiFiNetworkLayer =="
                );

            ps.println(
                    "\tString name : a descriptive name"
                );

            ps.println(
                    String.format(Locale.ROOT,
                        "\tint bytes-per-packet : total length (in bytes) of a packet; range=[%d,%d], default=%d",
                        Packet.MTU.MIN_VALUE,
                        Packet.MTU.MAX_VALUE,
                        Packet.MTU.DEFAULT_VALUE
                        )
                );

            ps.println(
                    String.format(Locale.ROOT,
                        "\tint packets-per-second : packet rate; range=[%d,%d], default=%d",
                        2,
                        MAXIMUM_RECOMMENDED_PACKET_RATE,
                        40
                        )
                );

            ps.println(
                    String.format(Locale.ROOT,
                        "\tbool allow-messages-to-span-packets : true if a message can be split across multiple packets; default=false but must be true if bytes-per-packet<%d",
                        Packet.MTU.DEFAULT_VALUE
                        )
                );

            ps.println(
                    String.format(Locale.ROOT,
                        "\tbool require-padding-packets : true if whenever non-standard packet sizes are used, send additional packets comprising solely padding as required to transmit a minimum of %d bytes of payload; default is false but has no effect when true if bytes-per-packet>%d",
                        (Packet.MTU.DEFAULT_VALUE-(Packet.Header.FIELD_LENGTH_BITS/8)),
                        Packet.MTU.DEFAULT_VALUE
                        )
                );
            }
        }

    /**
     * State of one peer. A TCP connection has a socket and reader thread, while a UDP connection
     * has neither and uses the layer's shared datagramSocket. penaltybox holds an expiry time only
     * while the connection sits in the penalty map.
     */
    private
    static
    class
    Connection
        {
        public PairingUrl     pairingUrl;
        public Socket       socket;
        public boolean       udp;
        public TransportLayer transportLayer;
        public long         penaltybox;

        public Thread thread;

        /**
         * Detaches socket and thread before acting on them, so a second call does nothing and
         * returns true. The socket is closed before the thread is killed, so a reader blocked on
         * it can end. Returns the Threads.kill result, or true when there was no thread.
         */
        public
        boolean
        close()
            {
            Socket socket = this.socket;

            this.socket = null;

            Thread thread = this.thread;

            this.thread = null;

            if (socket != null)
                WiFiNetworkLayer.close(socket);

            if (thread != null)
                return Threads.kill(thread, 1850);

            return true;
            }
        }

    private Options                        options;
    /**
     * Bound server socket while advertising, or a socket connected to the found device after
     * discovery; UDP sends for every connection use it, and null means stopped.
     */
    private DatagramSocket                   datagramSocket;
    private MulticastSocket                  advertisingSocket;
    private MulticastSocket                  discoverySocket;
    /**
     * Time in networkLayerCurrentTimeMillis terms at or after which the next advertisement goes
     * out.
     */
    private long                         nextTimeToSendAdvertisingPacket;
    /**
     * Chooses which advertising variant goes out next; flipped on every send.
     */
    private boolean                        advertisingStatusPacket;
    private ServerSocket                     serverSocket;
    private DeviceInformation                  devInfo;
    private Object                       synchronizingObject;
    /**
     * True from a graceful request that started draining until teardown runs; while set, graceful
     * calls refuse until no connections remain.
     */
    private boolean                        gracefulShutdown;
    /**
     * Top-level threads killed at shutdown; per-connection reader threads are tracked in their
     * Connection instead.
     */
    private ArrayList<Thread>              threads;
    private TransportLayer.ClassFactory transportLayerClassFactory;
    private SessionLayer.ClassFactory   sessionLayerClassFactory;
    private PairingUrl                    deviceConnectionPairingUrl;
    /**
     * Device EUI that ends discovery and triggers a connection; null means report only.
     */
    private EUI                   discoveryTargetEui;
    /**
     * Live connections keyed by peer URL; non-null only while the layer runs, and nulled by
     * shutdown to stop all loops.
     */
    private TreeMap<PairingUrl,Connection> connections;
    /**
     * Recently terminated UDP peers whose datagrams are ignored until their expiry; set and
     * cleared together with the connections map.
     */
    private TreeMap<PairingUrl,Connection> penaltybox;
    }
