/*
 * Implements a connection-oriented transport between a network layer below and a session layer
 * above. Outgoing messages are queued, serialized into packets, given sequence numbers as the
 * window allows, optionally encrypted, and then sent or retransmitted by periodic calls to
 * transportLayerShouldExecuteTimerTasks. Incoming packets drive a handshake and close state
 * machine, are reordered by sequence number, and have their messages rebuilt and handed to the
 * session layer, mostly on a single dispatcher thread. Nearly all connection state is guarded by
 * synchronizingObject, and listeners receive a callback at each step. Packet characteristics come
 * only from setNetworkLayer or transportLayerShouldResumePacketGeneration, and most paths
 * dereference them, so one of these must run before packets are built or received.
 */
package com.fendevio.protocol;

import com.fendevio.core.AES;
import com.fendevio.core.Bits;
import com.fendevio.core.Booleans;
import com.fendevio.core.Logging;
import com.fendevio.core.Numbers;
import com.fendevio.core.Options;
import com.fendevio.core.Strings;

import java.io.PrintStream;
import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.ConcurrentModificationException;
import java.util.Locale;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Cipher;

/**
 *
 * Provides a reliable, bidirectional data pipe over the network layer, with optional encryption of packets, flow
 * control by window size and an adaptive packet rate.
 *
 */
public class TransportLayer
{

  /**
   * Handles one received packet. It decrypts the packet, appends its payload to the shared
   * reassembly buffer, deserializes every message the buffered bytes now complete, and passes each
   * message to the session layer. Any exception is reported through the network layer's
   * background-error callback rather than thrown. It runs either on the messageDispatcher thread
   * or inline on the receiving thread, and each run reads and updates incomingPacketPayloads and
   * incomingPacketPayloadLength of the enclosing layer.
   */
  private class MessageDispatcher implements Runnable
  {
    /**
     * Set by dispatchMessagesInPacket from packet.clone() before run. Its buffer is decrypted in
     * place.
     */
    public Packet packet;
    public NetworkLayer nl;
    /**
     * Messages deserialized by run. After an inline run, dispatchMessagesInPacket also reads this
     * list to name the message types in its slow-processing warning.
     */
    public ArrayList<Message> list = new ArrayList<Message>();

    @Override
    public void run()
    {
      try
      {
        // Only the bytes after the header field are decrypted, so the header is still readable.
        // Cipher.update continues the CBC chain across calls, so each packet's plaintext depends
        // on the packets decrypted before it with the same cipher.
        if (incomingPacketCipher != null)
        {
          byte[] decrypted = incomingPacketCipher.update(packet.buffer, Packet.Header.FIELD_LENGTH_BITS / 8, packet.buffer.length - Packet.Header.FIELD_LENGTH_BITS / 8);
          Bits.swapBytes(packet.buffer, Packet.Header.FIELD_LENGTH_BITS / 8, decrypted, 0, packet.buffer.length - Packet.Header.FIELD_LENGTH_BITS / 8);
          // Listeners see the packet after its buffer holds the decrypted bytes.
          onTransportLayerDidDecryptIncomingPacket(packet, decrypted);
        }

        // Appends this packet's payload after any bytes left over from earlier packets, so a
        // message split across packets is rebuilt once its last piece arrives.
        Bits.copyBytes(incomingPacketPayloads, incomingPacketPayloadLength, packet.buffer, packet.payloadIndex(), packet.payloadLength());
        incomingPacketPayloadLength += packet.payloadLength();
        // Zeroes the unused tail so deserialization never sees stale bytes from earlier, longer
        // contents.
        Bits.setBytesToZero(incomingPacketPayloads, incomingPacketPayloadLength, incomingPacketPayloads.length - incomingPacketPayloadLength);

        // The return value is used as the number of leading bytes taken up by complete messages.
        // For example, with 300 bytes buffered and whole messages of 120 and 100 bytes, consumed
        // is 220, and the remaining 80 bytes are moved to offset 0 for the next packet.
        int consumed = Message.deserialize(incomingPacketPayloads, 0, incomingPacketPayloadLength, list);
        if (consumed > 0)
        {
          // Goodput counts only bytes that formed complete messages, not raw payload bytes.
          goodput.next().payloadBytesReceived += consumed;
          if (consumed < incomingPacketPayloadLength)
          {
            Bits.copyBytes(incomingPacketPayloads, 0, incomingPacketPayloads, consumed, incomingPacketPayloadLength - consumed);
            incomingPacketPayloadLength -= consumed;
          }
          else
          {
            incomingPacketPayloadLength = 0;
          }
        }

        for (Message m : list)
        {
          // The overridable routing hook runs before the null test, so a subclass sees every
          // message even when no session is attached.
          if (transportLayerShouldRouteMessageToSessionLayer(m, session) && session != null)
          {
            session.transportLayerDidReceiveMessage(m, TransportLayer.this, nl);
          }
        }
      }
      catch (Exception e)
      {
        // Without a network layer the exception is not reported.
        if (nl != null)
        {
          nl.onNetworkLayerDidThrowExceptionInBackgroundFunction(e, "Transport layer message dispatcher");
        }
      }
    }
  }

  /**
   * Empty implementation of every listener callback, so a subclass can override only the events it
   * needs. transportLayerIsTooBusy answers false, which makes the session timer restart its idle
   * clock after a busy report.
   */
  public static class EventAdapter implements EventListener
  {
    @Override
    public void transportLayerDidUpdateDynamicPacketRate(final TransportLayer tl, int rateAdjustment, int resultingPacketsPerSecond, String adjustmentReason)
    {
    }

    @Override
    public void transportLayerDidUpdateGoodputStatistics(final TransportLayer tl, final Goodput.Statistics goodput)
    {
    }

    @Override
    public boolean transportLayerIsTooBusy(final TransportLayer tl, final long idleMillis)
    {
      return false;
    }

    @Override
    public void transportLayerWillSendMessageImmediately(final TransportLayer tl, final Message m)
    {
    }

    @Override
    public void transportLayerWillSendPacketImmediately(final TransportLayer tl, final Packet p)
    {
    }

    @Override
    public void transportLayerDidInitializeEncryptionForOutgoingPackets(final TransportLayer tl)
    {
    }

    @Override
    public void transportLayerDidInitializeDecryptionForIncomingPackets(final TransportLayer tl)
    {
    }

    @Override
    public void transportLayerDidEncryptOutgoingPacket(final TransportLayer tl, final Packet p, final byte[] encrypted)
    {
    }

    @Override
    public void transportLayerDidDecryptIncomingPacket(final TransportLayer tl, final Packet p, final byte[] decrypted)
    {
    }

    @Override
    public void transportLayerDidTimeoutWhileSendingPacket(final TransportLayer tl, final Packet p)
    {
    }

    @Override
    public void transportLayerDidReceiveAcknowledgementForSentPackets(final TransportLayer tl, final ArrayList<Packet> acknowledged, final Packet acknowledgement)
    {
    }

    @Override
    public void transportLayerWillSendMessageLater(final TransportLayer tl, final Message m)
    {
    }

    @Override
    public void transportLayerWillSendPacketLater(final TransportLayer tl, final Packet p)
    {
    }

    @Override
    public void transportLayerWillDispatchMessagesInPacket(final TransportLayer tl, final Packet p)
    {
    }
  }

  /**
   * Callbacks are invoked synchronously on the thread doing the work. Several of them are made
   * while synchronizingObject is held, including the send-later, send-immediately, encrypt and
   * acknowledgement callbacks.
   */
  public interface EventListener
  {
    void transportLayerWillSendMessageLater(final TransportLayer tl, final Message m);
    void transportLayerWillSendPacketLater(final TransportLayer tl, final Packet p);
    void transportLayerWillSendMessageImmediately(final TransportLayer tl, final Message m);
    void transportLayerWillSendPacketImmediately(final TransportLayer tl, final Packet p);
    void transportLayerDidUpdateDynamicPacketRate(final TransportLayer tl, int rateAdjustment, int resultingPacketRatePerSecond, final String adjustmentReason);
    void transportLayerDidUpdateGoodputStatistics(final TransportLayer tl, final Goodput.Statistics goodput);
    void transportLayerDidTimeoutWhileSendingPacket(final TransportLayer tl, final Packet p);
    /**
     * The session timer asks this after more than 35 seconds without an idle tick. If every
     * listener returns false, the busy period restarts and the tick is treated as idle.
     */
    boolean transportLayerIsTooBusy(final TransportLayer tl, long idleTimeMillis);
    void transportLayerDidEncryptOutgoingPacket(final TransportLayer tl, final Packet p, final byte[] encrypted);
    void transportLayerDidDecryptIncomingPacket(final TransportLayer tl, final Packet p, final byte[] decrypted);
    void transportLayerDidInitializeEncryptionForOutgoingPackets(final TransportLayer tl);
    void transportLayerDidInitializeDecryptionForIncomingPackets(final TransportLayer tl);
    void transportLayerDidReceiveAcknowledgementForSentPackets(final TransportLayer tl, final ArrayList<Packet> acknowledged, final Packet acknowledgement);
    void transportLayerWillDispatchMessagesInPacket(final TransportLayer tl, final Packet p);
  }

  /**
   * Defaults reported by printSyntaxHelp. The instance fields below start from the same literal
   * values, and setOptions can override them.
   */
  public static final long ABORT_DUE_INTERVAL_MILLIS = 4000L;
  public static final long DELAYED_ACK_INTERVAL_MILLIS = 500L;
  public static final long REDUNDANT_ACK_INTERVAL_MILLIS = 5500L;
  public static final long REDUNDANT_DATA_INTERVAL_MILLIS = 0L;
  public static final int RETRY_COUNT = 2;
  public static final long RETRY_INTERVAL_MILLIS = 12000L;
  public static final long SUPERVISION_TIMEOUT_MILLIS = 30000L;
  public static final long SYN_REPEAT_INTERVAL_MILLIS = 1000L;
  /**
   * Bounds on the interval count passed to the session's timer tasks on each session timer tick.
   */
  private static final int TIMER_TASK_MAXIMUM_INTERVAL_COUNT = 30;
  private static final int TIMER_TASK_MINIMUM_INTERVAL_COUNT = 1;
  static int MA;
  static int MB;

  /**
   * Indicates the approximate number of milliseconds that should pass before a device which is not transport-layer
   * saturated should fire a DEVICE_STATUS notification indicating that it is operational.
   */
  private Long deviceStatusInterval;

  /**
   * Maximum number of milliseconds to wait in the connecting and closing states.
   */
  long abortDueInterval = 4000L;
  /**
   * Time at which the connection is aborted, or 0 if none is scheduled.
   */
  long abortDueTime;
  /**
   * If > 0 indicates that packets other than the one with this sequence number are not sent.
   */
  private int suspendPacketGeneration;
  /**
   * Current connection state, one of the constants below. Most writes happen under
   * synchronizingObject, but transportLayerState and networkLayerDidEstablishOutgoingConnection
   * read it without the lock.
   */
  int state;
  /**
   * The numeric values do not follow the order of the handshake, so code must compare states by
   * name, never by ordering.
   */
  public static final int CLOSED = 0;
  public static final int LISTENING = 2;
  public static final int SYN_SENT = 1;
  public static final int SYN_RECEIVED = 3;
  public static final int ESTABLISHED = 4;
  public static final int FIN_WAIT_1 = 5;
  public static final int FIN_WAIT_2 = 6;
  public static final int TIME_WAIT = 8;
  public static final int CLOSE_WAIT = 9;
  public static final int CLOSING = 7;
  public static final int LAST_ACK = 10;
  /**
   * Sequence number the next in-order data packet must carry. resetTransportLayer sets it to -1,
   * and it becomes valid once a SYN or SYN-ACK is accepted.
   */
  int nextExpectedIncomingSeqNo;
  /**
   * Received packets held until the gap before them is filled. The list is re-sorted on every
   * arrival by forward distance from nextExpectedIncomingSeqNo.
   */
  ArrayList<Packet> incomingPacketReorderingQueue = new ArrayList<>();
  /**
   * Sequence number for the next packet that enters the window. It is reset to 4095 and set to the
   * characteristics' initial sequence number when a connection starts.
   */
  int nextOutgoingSeqNo;
  /**
   * Packets waiting for room in the window.
   */
  ArrayDeque<Packet> outgoingPacketsBeyondCurrentWindow = new ArrayDeque<>();
  /**
   * Packets inside the window. State 1 means ready to send and state 2 means sent and waiting for
   * its due time. A packet leaves this list when an incoming packet acknowledges it, or right
   * after sending when it has sequence number 0.
   */
  ArrayList<Packet> outgoingPacketsInFlight = new ArrayList<>();
  private ArrayDeque<Message> outgoingMessages = new ArrayDeque<>();
  /**
   * Serialization fills at most 2 * MTU.MAX_VALUE bytes of this buffer. The third MTU leaves room
   * for padding up to a whole packet.
   */
  private byte[] outgoingPacketPayloadBuffer = new byte[Packet.MTU.MAX_VALUE * 3];
  private int outgoingPacketPayloadBufferLen = 0;
  /**
   * Reassembly buffer for message bytes that span packets. setNetworkLayer allocates it as two
   * MTUs plus one packet, which discards any partial bytes.
   */
  private byte[] incomingPacketPayloads;
  private int incomingPacketPayloadLength;
  /**
   * Time at which an ACK is due, or 0 if none is due.
   */
  long outgoingAckDueTime;
  /**
   * Counts in-order data packets received since the last packet was sent. Once it reaches 2 *
   * windowSize / 5, the ACK delay drops to zero. For example, a window of 10 gives a threshold of
   * 4.
   */
  int outgoingAckCount;
  /**
   * Longest wait before acknowledging received data while outgoingAckCount is below its threshold.
   */
  private long delayedAckInterval = 500;
  /**
   * After each send, the next ACK is scheduled this far ahead, so the peer keeps getting
   * acknowledgements on an otherwise quiet link. A value of 0 or less disables this.
   */
  private long redundantAckInterval = 5500L;
  /**
   * When above 0, sending a sequenced packet pushes redundantDataTimeout this far ahead. After
   * that time has passed, a due ACK is generated as a sequenced packet instead of a pure ACK.
   */
  private long redundantDataInterval = 0L;
  /**
   * Time after which ACK generation switches to a sequenced packet. A value of 0 means it was
   * never set.
   */
  private long redundantDataTimeout;
  /**
   * Milliseconds to wait for a SYN response before sending another SYN.
   */
  long synRepeatInterval = 1000L;
  /**
   * Milliseconds to wait before retransmitting a packet.
   */
  long retryInterval = 12000L;
  /**
   * Same value as the 35000 literal that transportLayerSessionTimerTicked uses for busy reporting.
   */
  private static final long CHANNEL_TOO_BUSY_TIMEOUT_MILLIS = 35000L;
  /**
   * Earliest time at which the next too-busy report may be made.
   */
  private long channelTooBusyReportTime;
  /**
   * Time of the last session timer tick whose load was within the idle limit. A value of 0 means
   * no idle tick has been seen yet, and busy reporting stays off until one is.
   */
  private long lastIdleTimestamp;
  /**
   * Set when a packet is received from the network layer.
   */
  private long lastPacketReceivedTimestamp;
  /**
   * If no packet has arrived for this long, transportLayerShouldExecuteTimerTasks sets
   * abortDueTime to now and aborts.
   */
  long supervisionTimeout = 30000L;
  /**
   * A due packet whose transmissions reach retryCount + 1 aborts the connection. For example, with
   * 2 the connection is aborted when the third transmission comes due again. New pool packets are
   * created with this count.
   */
  int retryCount = 2;
  /**
   * Sequence number written into the ack field of outgoing packets. The ack flag is set only for
   * values 1 to 4094, so the -1 set on reset sends no acknowledgement.
   */
  int nextOutgoingAckNo;
  /**
   * Held weakly, so this layer does not keep its network layer reachable. networkLayer() returns
   * null once the reference is cleared or collected.
   */
  private WeakReference<NetworkLayer> networkRef;
  private SessionLayer session = null;
  /**
   * When true, every accepted data packet makes the ACK due immediately instead of after
   * delayedAckInterval.
   */
  private boolean fastAck = false;
  /**
   * ShutdownType code describing how the connection ended or is ending. Several paths set it only
   * while it is NOT_SHUTDOWN, which keeps the first cause. resetTransportLayer leaves it
   * unchanged, so it can still be read after a reset.
   */
  private int shutdown;
  /**
   * Cipher transformation used for packet encryption and decryption.
   */
  public static final String CIPHER_ALGORITHM = "AES/CBC/NoPadding";
  /**
   * Null until enableDecryptionForIncomingPackets runs. While null, incoming payloads are used as
   * received.
   */
  private Cipher incomingPacketCipher;
  private boolean useStrongDecryption;
  /**
   * Null until enableEncryptionForOutgoingPackets runs. After that, every packet with a non-zero
   * sequence number is encrypted when it enters the window.
   */
  private Cipher outgoingPacketCipher;
  private boolean useStrongEncryption;

  private boolean requestStrongCryptography;
  /**
   * A private clone of the network layer's characteristics. It sets the packet size, window size,
   * padding, spanning and rate behaviour used throughout.
   */
  private NetworkLayer.PacketCharacteristics packetCharacteristics;
  /**
   * Recycled packets, locked on the deque itself rather than on synchronizingObject. It is cleared
   * whenever the packet characteristics are replaced, and relinquishPacketBackToPool refuses
   * buffers of the wrong length.
   */
  private ArrayDeque<Packet> packetAcquireReleasePool = new ArrayDeque<>();
  /**
   * When non-empty, transportLayerShouldInstantiateNewExchangeData picks the cipher key identifier
   * at random from this array. Set by setOptions.
   */
  short[] coerceCipherKeyIdentifier;
  /**
   * Same as coerceCipherKeyIdentifier, but for the signature key identifier.
   */
  short[] coerceSignatureKeyIdentifier;
  /**
   * Lock for connection state, queues and sequence numbers. Java monitors are reentrant, so
   * helpers that lock again while called under it do not deadlock.
   */
  private Object synchronizingObject = new Object();

  /**
   * Copy-on-write, so listeners can be added or removed while callbacks iterate over a snapshot.
   */
  private CopyOnWriteArrayList<EventListener> listeners = new CopyOnWriteArrayList<>();

  public TransportLayer()
  {
    // Starts in CLOSED with empty queues. Packet characteristics stay unset until setNetworkLayer.
    this.resetTransportLayer();
  }

  /**
   * A priority listener is inserted first and therefore gets each callback before the others. The
   * same listener may be added more than once.
   */
  public void addEventListener(final EventListener listener, boolean priority)
  {
    if (priority)
    {
      this.listeners.add(0, listener);
    }
    else
    {
      this.listeners.add(listener);
    }
  }

  /**
   * Because duplicates are allowed, first chooses whether the earliest or the latest registration
   * is removed. A listener that is not registered is ignored.
   */
  public void removeEventListener(final EventListener listener, boolean first)
  {
    int index = (first ? this.listeners.indexOf(listener) : this.listeners.lastIndexOf(listener));
    if (index >= 0)
    {
      this.listeners.remove(index);
    }
  }

  /**
   * Reuses a pooled packet when one is available, otherwise allocates one sized to the current
   * bytesPerPacket. Callers assign the sequence number and flags afterwards.
   */
  private Packet acquirePacketFromPool()
  {
    Packet p;
    synchronized (packetAcquireReleasePool)
    {
      if (this.packetAcquireReleasePool.isEmpty())
      {
        // Create a fresh packet with the correct buffer length.  Remember to set the retry count for this packet so that
        // future pool entrants will automatically have this value.
        p = new Packet(this.packetCharacteristics.bytesPerPacket()).setRetryCount(retryCount);
      }
      else
      {
        // There is an available packet in the pool, and so reset it so that we may use it.
        p = this.packetAcquireReleasePool.pop().reset();
        if (p.header() != 0)
        {
          p = null;
        }
      }
    }
    return p;
  }

  /**
   * Traffic counters for the current reporting period. Code on many threads increments fields of
   * goodput.next(), and transportLayerShouldExecuteTimerTasks closes each period via tick.
   */
  Goodput goodput = new Goodput();

  /**
   * Maximum number of packets allowed in outgoingPacketsInFlight. Later packets wait in
   * outgoingPacketsBeyondCurrentWindow.
   */
  public int transportLayerWindowSize()
  {
    return this.packetCharacteristics.windowSize();
  }

  public int transportLayerPacketsInFlight()
  {
    return this.outgoingPacketsInFlight.size();
  }

  /**
   * Estimates how many packets the queued messages will need by rounding their total length up to
   * whole packet payloads. For example, with 96 payload bytes per packet and 200 bytes queued,
   * (200 + 95) / 96 gives 3.
   */
  public int transportLayerPacketsInOutgoingMessages()
  {
    if (this.outgoingMessages.isEmpty())
    {
      // Situation very common, no lock required.
      return 0;
    }
    int totalBytes = 0;
    synchronized (this.synchronizingObject)
    {
      for (Message msg : this.outgoingMessages)
      {
        totalBytes += msg.length;
      }
    }
    // Payload space is the packet size minus the header field. This matches the per-packet payload
    // used by packetizeOutgoingMessages.
    int packetDataSize = this.packetCharacteristics.bytesPerPacket() - Packet.Header.FIELD_LENGTH_BITS / 8;
    return (totalBytes + packetDataSize - 1) / packetDataSize;
  }

  public int transportLayerShutdownType()
  {
    return this.shutdown;
  }

  /**
   * Puts a packet into the window if there is room, otherwise parks it behind the window. It
   * returns the same packet so callers can chain setOrigin. A parked packet keeps sequence number
   * 4095 and is neither numbered nor encrypted until populateOutgoingPacketsInFlight moves it in.
   */
  private Packet addPacketToOutgoingPacketsInFlight(Packet packet)
  {
    if (this.outgoingPacketsInFlight.size() >= this.transportLayerWindowSize())
    {
      // The window is full: hold the packet until there is room, its sequence number is assigned when it enters the
      // window.
      this.outgoingPacketsBeyondCurrentWindow.add(packet);
      for (EventListener l : this.listeners)
      {
        l.transportLayerWillSendPacketLater(this, packet);
      }
    }
    else
    {
      // State 1 marks the packet as ready for the timer to send.
      packet.setState(1);
      // First, assign a sequence number if one is not assigned.
      if (packet.seqNum() == 4095)
      {
        // Numbers are handed out in window-entry order, so sequence order matches the order
        // packets become sendable and the order they pass through the encryption chain.
        packet.setSeqNum(this.nextOutgoingSeqNo);
        this.nextOutgoingSeqNo = Packet.SeqNum.increment(this.nextOutgoingSeqNo);
      }

      // Pure ACK packets, which have sequence number 0, are not encrypted. The cipher chains
      // across calls, so packets are encrypted in the order they enter the window.
      if (packet.seqNum() != 0 && this.outgoingPacketCipher != null)
      {
        byte[] encrypted = this.outgoingPacketCipher.update(packet.buffer, Packet.Header.FIELD_LENGTH_BITS / 8, packet.buffer.length - Packet.Header.FIELD_LENGTH_BITS / 8);
        Bits.swapBytes(packet.buffer, Packet.Header.FIELD_LENGTH_BITS / 8, encrypted, 0, packet.buffer.length - Packet.Header.FIELD_LENGTH_BITS / 8);
        // The checksum is recomputed after encryption, so it covers the bytes actually sent.
        packet.updateChecksum();
        this.onTransportLayerDidEncryptOutgoingPacket(packet, encrypted);
      }

      // A time of 0 tells the timer to stamp the first transmission time. Acknowledgement latency
      // is then measured from that stamp.
      packet.setTime(0);
      this.outgoingPacketsInFlight.add(packet);
      for (EventListener l : this.listeners)
      {
        l.transportLayerWillSendPacketImmediately(this, packet);
      }
    }
    return packet;
  }

  /**
   * Collects every in-flight packet covered by the incoming packet's ack number and removes those
   * packets from the window. Each removal records an ack latency in goodput. It returns null when
   * the packet has no ack flag or acknowledges nothing.
   */
  private ArrayList<Packet> consumeAcknowledgementsInPacket(Packet packet, long timestamp)
  {
    ArrayList<Packet> ackList = null;
    if (packet.ackFlag())
    {
      synchronized (this.synchronizingObject)
      {
        int an = packet.ackNum();
        for (Packet p : this.outgoingPacketsInFlight)
        {
          // Forward distance from the packet's sequence number to the ack number, wrapped by 4095.
          // For example, ack 10 against seq 8 gives 2 and the packet is acknowledged. Ack 10
          // against seq 12 gives -2 + 4095 = 4093, which is skipped. Ack 3 against seq 4090 gives
          // -4087 + 4095 = 8, which is acknowledged.
          int distance = an - p.seqNum();
          if (distance < 0 || distance >= 2047)
          {
            distance += 4095;
            if (distance >= 2047)
            {
              continue;
            }
          }
          // The packet has been acknowledged.
          if (ackList == null)
          {
            ackList = new ArrayList<>();
          }
          ackList.add(p);
          // Latency runs from the first-transmission stamp to the receive time and is clamped at
          // zero.
          goodput.next().ack(Math.max(0, timestamp - p.time()));
        }
        if (ackList != null)
        {
          for (EventListener l : listeners)
          {
            l.transportLayerDidReceiveAcknowledgementForSentPackets(this, ackList, packet);
          }
          // Listeners are told before removal, so during the callback the acknowledged packets are
          // still in outgoingPacketsInFlight.
          this.outgoingPacketsInFlight.removeAll(ackList);
        }
      }
    }
    return ackList;
  }

  /**
   * Copies the field once, so a concurrent setNetworkLayer(null) cannot clear it between the test
   * and get.
   */
  public NetworkLayer networkLayer()
  {
    WeakReference<NetworkLayer> networkRef = this.networkRef;
    return networkRef != null ? networkRef.get() : null;
  }

  /**
   * Passive open. The layer waits in LISTENING for a SYN, and the timer aborts if none arrives
   * within abortDueInterval.
   */
  public void networkLayerDidAcceptIncomingConnection(NetworkLayer network)
  {
    synchronized (this.synchronizingObject)
    {
      if (this.state != CLOSED)
      {
        throw new IllegalStateException("Transport layer must be in the CLOSED state to accept an incoming connection.");
      }
      this.nextOutgoingSeqNo = this.transportLayerPacketCharacteristics().initialSeqNum();
      this.abortDueTime = network.networkLayerCurrentTimeMillis() + this.abortDueInterval;
      this.state = LISTENING;
    }
  }

  /**
   * Active open. It moves to SYN_SENT and immediately builds one SYN packet, which carries as many
   * queued messages as fit. The timer then sends it and repeats it every synRepeatInterval until a
   * SYN-ACK or the abort time.
   */
  public void networkLayerDidEstablishOutgoingConnection(final NetworkLayer network)
  {
    // Outgoing connection can be initiated only from the closed state.
    if (this.state != CLOSED)
    {
      throw new IllegalStateException("Transport layer must be in the CLOSED state to accept an incoming connection.");
    }
    this.nextOutgoingSeqNo = this.transportLayerPacketCharacteristics().initialSeqNum();
    this.abortDueTime = network.networkLayerCurrentTimeMillis() + this.abortDueInterval;
    this.state = SYN_SENT;
    if (this.session != null)
    {
      this.session.transportLayerWillInitiateStartup(this);
    }
    this.packetizeOutgoingMessages(true, "SYN/networkLayerDidEstablishOutgoingConnection", 1);
  }

  /**
   * Returns the first packet in the list that has the FIN flag, or null for a null list or when
   * none has it. Callers use it to tell whether their own FIN was acknowledged.
   */
  private static Packet selectPacketWithFinFlag(ArrayList<Packet> packets)
  {
    Packet packetWithFinFlag = null;
    if (packets != null)
    {
      for (Packet p : packets)
      {
        if (p.finFlag())
        {
          packetWithFinFlag = p;
          break;
        }
      }
    }
    return packetWithFinFlag;
  }

  /**
   * Makes an ACK due at once, so the next timer pass tells the peer where this side stands.
   */
  public void networkLayerDidRecoverConnection(NetworkLayer network)
  {
    synchronized (this.synchronizingObject)
    {
      this.outgoingAckDueTime = network.networkLayerCurrentTimeMillis();
    }
  }

  /**
   * Handles a packet received from the network layer according to the current connection state: drives the
   * connection state machine, consumes acknowledgements, reorders packets by sequence number and dispatches their
   * messages to the session layer.
   */
  public void networkLayerDidReceivePacket(NetworkLayer network, Packet packet)
  {
    // Counted before any state checks, so dropped packets also count as received.
    this.goodput.next().packetsReceived++;
    long delta;
    synchronized (this.synchronizingObject)
    {
      long now = network.networkLayerCurrentTimeMillis();
      // Any packet, even one dropped below, resets the supervision timeout.
      this.lastPacketReceivedTimestamp = now;
      if (this.state == LISTENING)
      {
        // A FIN while listening closes at once without acknowledging it, because
        // outgoingAckDueTime is left unset.
        if (packet.finFlag())
        {
          // Reject the connection and return to the CLOSED state immediately.
          this.shutdown = ShutdownType.ABORTIVE_REMOTELY_INITIATED;
          // Notice that we're not setting the ack-due time so that we won't send even an ACK for the FIN packet.
          this.abortDueTime = 0;
          this.state = CLOSED;
          if (this.session != null)
          {
            this.session.transportLayerDidBecomeClosed(this);
          }
          network.networkLayerShouldTerminateConnectionForTransportLayer(this, "Remote peer requested connection be terminated with fin flag, listening state..");
        }
        else if (!packet.synFlag() || packet.ackFlag())
        {
          // Acknowledgement packets are ignored because they are meaningless without an established connection.
          this.goodput.next().packetsDropped++;
        }
        else
        {
          // Received a SYN packet.  This packet, being the first, must be processed irrespective of sequence number.
          this.nextOutgoingAckNo = packet.seqNum();
          // The SYN's own sequence number becomes the first one acknowledged, and data is then
          // expected from the next number.
          this.nextExpectedIncomingSeqNo = Packet.SeqNum.increment(packet.seqNum());
          this.outgoingAckDueTime = now;
          this.abortDueTime = now + this.abortDueInterval;
          // In SYN_RECEIVED, the SYN's messages are dispatched inline and a SYN-ACK is built at
          // once. The timer sends the SYN-ACK with the ack flag set, because nextOutgoingAckNo is
          // now valid.
          this.state = SYN_RECEIVED;
          if (this.session != null)
          {
            this.session.transportLayerDidAcceptIncomingConnecting(this);
          }
          // Deliver the messages carried by the SYN packet.
          this.dispatchMessagesInPacket(packet, network, "handling SYN i.e., moving from LISTENING to SYN-RECEIVED", false);
          // Send the SYN-ACK.
          this.packetizeOutgoingMessages(true, "SYN-ACK/newtorkLayerDidReceivePacket", 1);
        }
      }
      else if (this.state == SYN_SENT)
      {
        if (packet.finFlag())
        {
          // Reject the connection attempt and return to the closed state with no delay.
          this.shutdown = ShutdownType.ABORTIVE_REMOTELY_INITIATED;
          this.abortDueTime = 0;
          this.state = CLOSED;
          if (this.session != null)
          {
            this.session.transportLayerDidBecomeClosed(this);
          }
          network.networkLayerShouldTerminateConnectionForTransportLayer(this,
              "Remote peer requested connection be terminated with fin flag, syn sent state.");
        }
        else if (!packet.synFlag() || !packet.ackFlag())
        {
          // Only a SYN-ACK is accepted in this state.
          this.goodput.next().packetsDropped++;
        }
        else
        {
          // Received a SYN-ACK packet.  Retrieve the acknowledgement.
          ArrayList<Packet> ackPackets = this.consumeAcknowledgementsInPacket(packet, now);
          // The handshake is accepted only if the first packet this SYN-ACK acknowledges is this
          // side's SYN. Otherwise the attempt is rejected as locally initiated.
          Packet acks = (ackPackets == null || ackPackets.isEmpty() ? null : ackPackets.get(0));
          if (acks == null || !acks.synFlag())
          {
            // Reject the attempt.
            this.shutdown = ShutdownType.ABORTIVE_LOCALLY_INITIATED;
            this.abortDueTime = 0;
            this.state = CLOSED;
            if (this.session != null)
            {
              this.session.transportLayerDidBecomeClosed(this);
            }
            network.networkLayerShouldTerminateConnectionForTransportLayer(this, "Locally initiated disconnect on unset syn flag.");
          }
          else
          {
            // The SYN-ACK's sequence number starts the incoming sequence, and an ACK is made due
            // immediately to finish the handshake.
            this.nextOutgoingAckNo = packet.seqNum();
            this.nextExpectedIncomingSeqNo = Packet.SeqNum.increment(packet.seqNum());
            // Acknowledge the SYN-ACK immediately.
            this.outgoingAckDueTime = now;
            this.abortDueTime = 0;
            this.state = ESTABLISHED;
            if (this.session != null)
            {
              this.session.transportLayerDidBecomeEstablished(this);
            }
            // Runs asynchronously, unlike the SYN dispatch in LISTENING, because the connection is
            // now established.
            this.dispatchMessagesInPacket(packet, network, "handling SYN-ACK i.e., moving from SYN-SENT to ESTABLISHED", true);
          }
        }
      }
      else if (this.state == SYN_RECEIVED)
      {
        if (packet.finFlag())
        {
          // Reject the connection attempt and return to the closed state with no delay.
          this.shutdown = ShutdownType.ABORTIVE_REMOTELY_INITIATED;
          this.abortDueTime = 0;
          this.state = CLOSED;
          if (this.session != null)
          {
            this.session.transportLayerDidBecomeClosed(this);
          }
          network.networkLayerShouldTerminateConnectionForTransportLayer(this,
              "Remote peer requested termination with fin flag, syn received state");
        }
        else if (packet.synFlag() || !packet.ackFlag()
            || packet.seqNum() != this.nextExpectedIncomingSeqNo && packet.seqNum() != 0)
        {
          // Only an in-sequence ACK is accepted in this state.
          this.goodput.next().packetsDropped++;
        }
        else
        {
          // The only thing we can receive in the SYN-RECEIVED state is an ACK packet.  From the packet we can retrieve
          // the acknowledgement.
          ArrayList<Packet> ackPackets = this.consumeAcknowledgementsInPacket(packet, now);
          // The peer's ACK must acknowledge the SYN-ACK sent from this state. That packet carries
          // both flags, since the timer set the ack flag when it sent it.
          Packet acks = (ackPackets == null || ackPackets.isEmpty() ? null : ackPackets.get(0));
          if (acks == null || !acks.synFlag() || !acks.ackFlag())
          {
            // Reject the attempt.
            this.shutdown = ShutdownType.ABORTIVE_LOCALLY_INITIATED;
            this.abortDueTime = 0;
            this.state = CLOSED;
            if (this.session != null)
            {
              this.session.transportLayerDidBecomeClosed(this);
            }
            network.networkLayerShouldTerminateConnectionForTransportLayer(this,
                "Locally-initiated disconnect, syn received state");
          }
          else
          {
            this.abortDueTime = 0;
            this.state = ESTABLISHED;
            // An ACK with sequence number 0 carries no data. A numbered one may carry data, so it
            // is counted and acknowledged like a data packet.
            if (packet.seqNum() != 0)
            {
              this.nextOutgoingAckNo = packet.seqNum();
              this.nextExpectedIncomingSeqNo = Packet.SeqNum.increment(packet.seqNum());
              // Remember that an ACK packet may carry data.
              ++this.outgoingAckCount;
              // Keeps any ACK already due earlier. For example, with a window of 10 the threshold
              // is 4, so the first data packet makes the ACK due at min(existing, now + 500).
              long limit = (this.outgoingAckDueTime > 0 ? this.outgoingAckDueTime : Long.MAX_VALUE);
              delta = (this.outgoingAckCount < 2 * this.packetCharacteristics.windowSize() / 5 ? this.delayedAckInterval : 0);
              this.outgoingAckDueTime = Math.min(limit, now + delta);
              if (this.fastAck)
              {
                this.outgoingAckDueTime = now;
              }
            }
            // Let the session respond to the newly established connection.
            if (this.session != null)
            {
              this.session.transportLayerDidBecomeEstablished(this);
            }
            this.dispatchMessagesInPacket(packet, network, "handling ACK after SYN-ACK i.e., moving from SYN-RECEIVED to ESTABLISHED", true);
          }
        }
      }
      else if (this.state != CLOSED)
      {
        // A SYN packet is not expected once the handshake is done, so drop it.
        if (packet.synFlag())
        {
          this.goodput.next().packetsDropped++;
        }
        else
        {
          // Ensure that the packet's sequence number is in range before processing the packet.
          int seqNum = packet.seqNum();
          // Pure ACKs, which have sequence number 0, skip the range check. They carry no data to
          // place in order.
          if (seqNum != 0)
          {
            // Forward distance from the expected number, wrapped by 4095. For example, expecting
            // 4094 and receiving 2 gives -4092 + 4095 = 3, which is accepted. Expecting 100 and
            // receiving 99 gives 4094, so the packet is dropped and re-acknowledged, which answers
            // a peer retransmitting data whose ACK was lost.
            delta = seqNum - this.nextExpectedIncomingSeqNo;
            if (delta < 0)
            {
              delta += 4095;
            }
            if (delta >= 2047)
            {
              // Out of range: acknowledge immediately and drop the packet.
              this.outgoingAckDueTime = now;
              this.goodput.next().packetsDropped++;
              // Returning here also releases synchronizingObject.
              return;
            }
          }
          if (seqNum != 0)
          {
            // A sequence number already in the queue is a retransmitted copy, so the new copy is
            // dropped.
            for (Packet queued : this.incomingPacketReorderingQueue)
            {
              if (queued.seqNum() == seqNum)
              {
                // Already waiting in the reordering queue, so drop this copy.
                this.goodput.next().packetsDropped++;
                return;
              }
            }
          }
          // Insert the packet into the reordering queue (an array list) and pull out packets in the correct order.
          this.incomingPacketReorderingQueue.add(packet);
          // Capture a final copy of the next expected incoming sequence number so that the comparator can use it.
          final int inseq = this.nextExpectedIncomingSeqNo;
          // Orders the queue by forward distance from the expected number, with unnumbered packets
          // first. The loop below can then deliver from the head only.
          Collections.sort(this.incomingPacketReorderingQueue, new Comparator<Packet>()
          {
            @Override
            public int compare(Packet o1, Packet o2)
            {
              int d1, d2, result;
              if (o1.seqNum() == 0)
              {
                // Place packets with sequence number zero at the beginning.
                result = (o2.seqNum() == 0 ? 0 : -1);
              }
              else if (o2.seqNum() == 0)
              {
                // Place packets with sequence number zero at the beginning.
                result = 1;
              }
              else
              {
                // For example, with inseq 4094, seq 1 gives d1 = 1 - 4094 + 4095 = 2, and seq 4095
                // gives d2 = 1, so 4095 sorts before 1.
                d1 = o1.seqNum() - inseq;
                if (d1 < 0)
                {
                  d1 += 4095;
                }
                d2 = o2.seqNum() - inseq;
                if (d2 < 0)
                {
                  d2 += 4095;
                }
                result = d1 - d2;
              }
              return result;
            }
          });
          // Delivers packets from the head while they are unnumbered or carry exactly the expected
          // number. It stops at the first gap and leaves later packets queued.
          while (!this.incomingPacketReorderingQueue.isEmpty())
          {
            seqNum = this.incomingPacketReorderingQueue.get(0).seqNum();
            if (seqNum == this.nextExpectedIncomingSeqNo || seqNum == 0)
            {
              // From here on, packet refers to the queue head being delivered, which may differ
              // from the packet that just arrived.
              packet = this.incomingPacketReorderingQueue.remove(0);
              ArrayList<Packet> ackPackets = this.consumeAcknowledgementsInPacket(packet, now);
              if (seqNum != 0)
              {
                this.nextOutgoingAckNo = seqNum;
                // The counter is incremented before the comparison. For example, with a window of
                // 10 the fourth unacknowledged data packet gives a delay of 0, which makes the ACK
                // due now.
                long limit = (++this.outgoingAckCount >= 2 * this.packetCharacteristics.windowSize() / 5 ? 0 : this.delayedAckInterval);
                this.outgoingAckDueTime = Math.min((this.outgoingAckDueTime > 0 ? this.outgoingAckDueTime : Long.MAX_VALUE),
                    now + limit);
                if (this.fastAck)
                {
                  this.outgoingAckDueTime = now;
                }
                // Advancing the expected number lets the next loop iteration release a packet that
                // was waiting behind this one.
                this.nextExpectedIncomingSeqNo = Packet.SeqNum.increment(packet.seqNum());
              }
              // State handling uses the acknowledgements just consumed from this packet to tell
              // whether this side's FIN was acknowledged.
              if (this.state == ESTABLISHED)
              {
                if (packet.finFlag())
                {
                  // Set the shutdown flag so that the session knows that a remotely-initiated disconnect is taking place.
                  if (this.shutdown == ShutdownType.NOT_SHUTDOWN)
                  {
                    this.shutdown = ShutdownType.GRACEFUL_REMOTELY_INITIATED;
                  }
                  // Acknowledge the FIN immediately.
                  this.outgoingAckDueTime = now;
                  this.abortDueTime = now + this.abortDueInterval;
                  this.state = CLOSE_WAIT;
                  // Issue a transport-shutdown callback to the session layer and if doesn't support half-open state, then
                  // initiate transport-layer shutdown.
                  if (this.session == null || !this.session.transportLayerWillShutdown(this))
                  {
                    // The lock is held here and taken again inside, which is allowed because it is
                    // reentrant. In CLOSE_WAIT, that call queues this side's FIN and moves to
                    // LAST_ACK.
                    this.transportLayerShouldInitiateShutdown("TransportLayer.networkLayerDidReceivePacket");
                  }
                }
              }
              else if (this.state == FIN_WAIT_1)
              {
                // In FIN_WAIT_1, the next state depends on whether this side's FIN was
                // acknowledged and whether the peer also sent a FIN.
                ArrayList<Packet> acks = ackPackets;
                Packet packetWithFinFlag = TransportLayer.selectPacketWithFinFlag(acks);
                if (packetWithFinFlag != null)
                {
                  if (packet.finFlag())
                  {
                    // We both are shutting down at around the same time.  Acknowledge the FIN immediately.
                    this.outgoingAckDueTime = now;
                    this.abortDueTime = now + this.abortDueInterval;
                    this.state = TIME_WAIT;
                  }
                  else
                  {
                    // Our FIN has been acknowledged; wait for the peer's FIN until the abort due interval passes.
                    this.abortDueTime = now + this.abortDueInterval;
                    this.state = FIN_WAIT_2;
                  }
                }
                else if (packet.finFlag())
                {
                  // Acknowledge the FIN immediately.
                  this.outgoingAckDueTime = now;
                  this.abortDueTime = now + this.abortDueInterval;
                  this.state = CLOSING;
                }
              }
              else if (this.state == FIN_WAIT_2)
              {
                if (packet.finFlag())
                {
                  // the last ACK for our FIN packet.
                  this.outgoingAckDueTime = now;
                  this.abortDueTime = now + this.abortDueInterval;
                  this.state = TIME_WAIT;
                }
                // else ignore packets until the abort timeout interval passes, which will cause us to abort the
                // connection.
              }
              else if (this.state == TIME_WAIT)
              {
                if (packet.finFlag())
                {
                  // The peer retransmitted its FIN, so acknowledge it again.
                  this.outgoingAckDueTime = now;
                }
              }
              else if (this.state == CLOSE_WAIT)
              {
                // In CLOSE_WAIT, every delivered packet is acknowledged at once.
                this.outgoingAckDueTime = now;
              }
              else if (this.state == CLOSING)
              {
                ArrayList<Packet> acks = ackPackets;
                // Are we finally receiving an acknowledgement for our FIN?
                Packet packetWithFinFlag = TransportLayer.selectPacketWithFinFlag(acks);
                if (packetWithFinFlag != null)
                {
                  this.abortDueTime = now + this.abortDueInterval;
                  this.state = TIME_WAIT;
                }
              }
              else if (this.state == LAST_ACK)
              {
                ArrayList<Packet> acks = ackPackets;
                Packet packetWithFinFlag = TransportLayer.selectPacketWithFinFlag(acks);
                if (packetWithFinFlag != null)
                {
                  // Our FIN has been acknowledged, so close and ask the network layer to terminate the connection.
                  this.abortDueTime = 0;
                  this.state = CLOSED;
                  if (this.session != null)
                  {
                    this.session.transportLayerDidBecomeClosed(this);
                  }
                  network.networkLayerShouldTerminateConnectionForTransportLayer(this, "Terminating connection from LAST_ACK state.");
                }
              }
              // Clean up any acknowledged packets.
              if (ackPackets != null)
              {
                // Acknowledged packets are reset to state 0 and returned to the pool. The pool
                // keeps them only if their buffer length still matches the packet size.
                for (Packet p : ackPackets)
                {
                  p.setState(0);
                  this.relinquishPacketBackToPool(p);
                }
              }
              // In TIME_WAIT or CLOSED no more messages are passed up. Other states, including
              // CLOSE_WAIT, still dispatch.
              if (this.state == TIME_WAIT || this.state == CLOSED)
              {
                // The connection is closing or closed, so don't dispatch the packet to the session.
              }
              else
              {
                // Pass the packet, or its payload anyway, to the session layer if one is appropriate.
                this.dispatchMessagesInPacket(packet, network, "handling normal packet in ESTABLISHED state", true);
              }
            }
            else
            {
              // Wait for a packet to be received that can extend the sequence of packets that we can deliver to the
              // session layer in sequence number order.
              break;
            }
          }
        }
      }
    }
  }

  /**
   * Called by MessageDispatcher after each in-place decryption. Subclasses may override it.
   */
  protected void onTransportLayerDidDecryptIncomingPacket(Packet p, byte[] decrypted)
  {
    for (final EventListener listener : this.listeners)
    {
      listener.transportLayerDidDecryptIncomingPacket(this, p, decrypted);
    }
  }

  /**
   * Records a network-initiated abort unless a shutdown cause is already set, then clears all
   * connection state.
   */
  public void networkLayerDidTerminateConnection(NetworkLayer network)
  {
    if (this.shutdown == ShutdownType.NOT_SHUTDOWN)
    {
      this.shutdown = ShutdownType.ABORTIVE_NETWORK_INITIATED;
    }
    this.resetTransportLayer();
  }

  /**
   * Fills free window slots from parked packets before packetizing new messages, so older packets
   * get sequence numbers first. intervals caps how many packetize passes run.
   */
  private void populateOutgoingPacketsInFlight(int intervals)
  {
    // Move packets that no longer violate the flow control window size into the outgoingPacketsInFlight list, which
    // has retransmission functionality.
    synchronized (this.synchronizingObject)
    {
      while (!this.outgoingPacketsBeyondCurrentWindow.isEmpty()
          && this.outgoingPacketsInFlight.size() < this.transportLayerWindowSize())
      {
        this.addPacketToOutgoingPacketsInFlight(this.outgoingPacketsBeyondCurrentWindow.pop());
      }
      // Take packets from the messages
      this.packetizeOutgoingMessages(false, "DATA/populateOutgoingPacketsInFlight", intervals);
    }
  }

  /**
   * Serializes queued messages into the payload buffer, cuts that buffer into packets and feeds
   * them to the window, then notifies listeners and the session about each message that was fully
   * serialized. With send1Packet, exactly one SYN packet is produced on the first pass, even when
   * there is no data.
   */
  private void packetizeOutgoingMessages(boolean send1Packet, String origin, int maximumNumberOfPackets)
  {
    ArrayList<Message> completed = new ArrayList<>();

    // Run at most maximumNumberOfPackets times, and only while there is something to send.
    for (int i = 0; i < maximumNumberOfPackets
        && (send1Packet || !this.outgoingMessages.isEmpty() || this.outgoingPacketPayloadBufferLen > 0); ++i)
    {
      Packet firstPacket = null;
      synchronized (this.synchronizingObject)
      {
        // Serialize as many queued messages as fit into the payload buffer.
        completed.clear();
        // Zeroes everything past the carried-over bytes, so padding and short last packets contain
        // zeros.
        Bits.setBytesToZero(this.outgoingPacketPayloadBuffer, this.outgoingPacketPayloadBufferLen,
            this.outgoingPacketPayloadBuffer.length - this.outgoingPacketPayloadBufferLen);

        // Payload bytes available in each packet.
        int thisPayloadPerPacket = this.packetCharacteristics.bytesPerPacket() - Packet.Header.FIELD_LENGTH_BITS / 8;
        // Even when spanning is disabled, an oversized head message is allowed to span packets.
        // Otherwise it could never leave the queue.
        boolean allowSpanning = this.packetCharacteristics.allowMessagesToSpanPackets();
        if (!allowSpanning
            && !this.outgoingMessages.isEmpty()
            && this.outgoingMessages.peek().length > thisPayloadPerPacket)
        {
          // The next message is bigger than allowed without allowing spanning, so temporarily allow spanning
          // so that it can be dispatched properly.
          allowSpanning = true;
        }
        // With spanning, up to two MTUs may be buffered. Without it, one packet's payload is the
        // limit. The room passed to serialize subtracts the bytes carried over from the previous
        // pass.
        int outgoingBufferLimit = (allowSpanning ? 2 * Packet.MTU.MAX_VALUE : thisPayloadPerPacket);
        // completed receives the messages that were fully written. The return value is the number
        // of bytes appended.
        int num_serialized = Message.serialize(this.outgoingMessages, this.outgoingPacketPayloadBuffer,
            this.outgoingPacketPayloadBufferLen, outgoingBufferLimit - this.outgoingPacketPayloadBufferLen, completed);
        this.outgoingPacketPayloadBufferLen += num_serialized;
        // Rounds the buffered length up to whole payloads. For example, with 96 payload bytes per
        // packet and 150 bytes buffered, (150 + 95) / 96 * 96 gives 192, so 42 zero bytes are
        // added.
        if (this.packetCharacteristics.requirePaddingPackets())
        {
          // Pad the buffer to a whole number of packet payloads.
          int newBackedUp = (this.outgoingPacketPayloadBufferLen + thisPayloadPerPacket - 1) / thisPayloadPerPacket
              * thisPayloadPerPacket;
          if (newBackedUp > this.outgoingPacketPayloadBufferLen)
          {
            Bits.setBytesToZero(outgoingPacketPayloadBuffer, this.outgoingPacketPayloadBufferLen,
                newBackedUp - this.outgoingPacketPayloadBufferLen);
            this.outgoingPacketPayloadBufferLen = newBackedUp;
          }
        }

        boolean emptyOutgoingMessageQueue = this.outgoingMessages.isEmpty();
        int in = 0;
        // A packet is cut while a SYN is owed, while at least bytesPerPacket bytes remain past in,
        // or while any bytes remain and either the queue is empty or spanning is off. In any other
        // case the tail waits in the buffer for more messages.
        while (send1Packet || in + this.packetCharacteristics.bytesPerPacket() <= this.outgoingPacketPayloadBufferLen
            || (in < this.outgoingPacketPayloadBufferLen && (emptyOutgoingMessageQueue
                || !this.packetCharacteristics.allowMessagesToSpanPackets())))
        {
          // Sequence number 4095 means that one is assigned when the packet enters the window.
          Packet p = this.acquirePacketFromPool().setSeqNum(4095);
          if (send1Packet)
          {
            p.setSynFlag(true);
            send1Packet = false;
          }
          // The last packet may be only partly filled. in still advances by a full payload, which
          // pushes it to or past the buffered length and ends the loop.
          int chunk = Math.min(this.outgoingPacketPayloadBufferLen - in, p.payloadLength());
          Bits.copyBytes(p.buffer, p.payloadIndex(), this.outgoingPacketPayloadBuffer, in, chunk);
          in += p.payloadLength();
          // Counts only real buffered bytes, not the unused remainder of a short packet.
          goodput.next().payloadBytesSent += chunk;
          p.updateChecksum();
          // Each packet either gets a sequence number and enters the window, or is parked behind
          // it.
          this.addPacketToOutgoingPacketsInFlight(p).setOrigin(origin);
          // The first packet of this pass is reported to the session for every message completed
          // in the pass.
          if (firstPacket == null)
          {
            firstPacket = p;
          }
        }
        // Keep the bytes that were not sent at the start of the buffer.
        if (in < this.outgoingPacketPayloadBufferLen)
        {
          // Bytes that did not fill a packet are kept at the start of the buffer for the next
          // pass.
          Bits.copyBytes(this.outgoingPacketPayloadBuffer, 0, this.outgoingPacketPayloadBuffer, in,
              this.outgoingPacketPayloadBufferLen - in);
          this.outgoingPacketPayloadBufferLen -= in;
        }
        else
        {
          this.outgoingPacketPayloadBufferLen = 0;
        }
      }
      // Allow callbacks to occur from all serialized messages
      for (Message h : completed)
      {
        // Notify listeners that the message has been completed.
        for (EventListener l : this.listeners)
        {
          // Callbacks run after the lock is released, so listeners and the session may queue
          // further messages.
          l.transportLayerWillSendMessageImmediately(this, h);
        }
        // Notify session layer that the message has been completed.
        if (this.session != null)
        {
          this.session.transportLayerDidPacketizeMessage(h, this, firstPacket);
        }
      }
    }
  }

  /**
   * Notifies listeners that an outgoing packet has been encrypted.
   */
  private void onTransportLayerDidEncryptOutgoingPacket(Packet p, byte[] encrypted)
  {
    for (final EventListener listener : this.listeners)
    {
      listener.transportLayerDidEncryptOutgoingPacket(this, p, encrypted);
    }
  }

  /**
   * True for a FIN packet with options whose buffer is all zeros after the header field and
   * offset. Such a packet carries no messages to dispatch.
   */
  private static boolean couldThisBeAnEmptyFinPacket(Packet p)
  {
    return p != null
        && p.finFlag()
        && p.hasOptions()
        && Bits.testBytesAreZero(p.buffer, Packet.Header.FIELD_OFFSET_BYTES + Packet.Header.FIELD_LENGTH_BITS
            / 8, p.buffer.length - (Packet.Header.FIELD_OFFSET_BYTES + Packet.Header.FIELD_LENGTH_BITS / 8));
  }

  /**
   * Dispatches the messages in a numbered, non-empty packet. When allowAsync is set it queues the
   * work on the single dispatcher thread, which keeps dispatch order and reassembly serial.
   * Otherwise it runs inline on the caller's thread and logs a warning if the work takes too long.
   */
  private void dispatchMessagesInPacket(Packet packet, NetworkLayer network, String origin, boolean allowAsync)
  {
    if (packet.seqNum() != 0)
    {
      // Don't dispatch empty FIN packet, which could still have ACKs for a received message.  This is used to close gracefully.
      if (!TransportLayer.couldThisBeAnEmptyFinPacket(packet))
      {
        // Notify listeners that we're about to dispatch packet messages.
        for (EventListener listener : this.listeners)
        {
          listener.transportLayerWillDispatchMessagesInPacket(this, packet);
        }

        MessageDispatcher task = new MessageDispatcher();
        task.nl = network;
        // The dispatcher works on a clone, so in-place decryption and any later reuse of the
        // received packet do not affect each other.
        task.packet = packet.clone();
        synchronized (this.synchronizingObject)
        {
          // The executor is created lazily under the lock, so concurrent first dispatches share
          // one thread. resetTransportLayer shuts it down and clears the field.
          if (this.messageDispatcher == null)
          {
            this.messageDispatcher = Executors.newSingleThreadExecutor(Executors.privilegedThreadFactory());
          }
        }
        // Dispatch on the message dispatcher thread when allowed, otherwise inline while timing the processing.
        if (allowAsync)
        {
          this.messageDispatcher.submit(task);
        }
        else
        {
          // Inline processing is timed because it blocks the thread that delivered the packet.
          long start_ns = System.nanoTime();
          task.run();
          long taken_ns = System.nanoTime() - start_ns;
          this.assertEfficientProcessing(taken_ns, origin, task.list);
        }
      }
    }
  }

  /**
   * Single-threaded executor that dispatches incoming messages.
   */
  ExecutorService messageDispatcher;

  /**
   * Shuts the session timer down. Pending ticks are dropped because of the shutdown policies set
   * when it was started.
   */
  protected void transportLayerShouldStopSessionTaskTimer()
  {
    if (this.sessionTaskTimer != null)
    {
      this.sessionTaskTimer.shutdown();
      this.sessionTaskTimer = null;
    }
  }

  /**
   * Starts a single-thread scheduler that calls transportLayerSessionTimerTicked every 50 ms. Does
   * nothing if the timer is already running.
   */
  protected void transportLayerShouldStartSessionTaskTimer()
  {
    if (this.sessionTaskTimer == null)
    {
      this.sessionTaskTimer = new ScheduledThreadPoolExecutor(1, new ThreadFactory()
      {
        private AtomicInteger count = new AtomicInteger();

        @Override
        public Thread newThread(Runnable r)
        {
          return new Thread(r, "transport-layer-task-" + count.incrementAndGet());
        }
      })
      {
        @Override
        protected void afterExecute(Runnable r, Throwable t)
        {
          // Scheduled tasks run wrapped in futures, so t is null even when the task failed. The
          // failure can only be recovered through Future.get.
          super.afterExecute(r, t);
          if (t == null
              && r instanceof Future<?>)
          {
            try
            {
              Future<?> future = (Future<?>)r;
              // A periodic future is done only after it failed or was cancelled, so get here
              // yields the exception that ended it.
              if (future.isDone()
                  && !future.isCancelled())
              {
                future.get();
              }
            }
            catch (final CancellationException ce)
            {
              t = ce;
            }
            catch (final ExecutionException ee)
            {
              t = ee.getCause();
            }
            catch (final InterruptedException ie)
            {
              Thread.currentThread().interrupt(); // ignore/reset
            }
          }
          if (t != null)
          {
            DeviceStatus.General.CURRENT.put(this, 65535, t);
            // Failures go to the network layer's background-error callback when that layer is
            // still reachable, otherwise to standard error.
            NetworkLayer nl = TransportLayer.this.networkLayer();
            if (nl != null)
            {
              nl.onNetworkLayerDidThrowExceptionInBackgroundFunction(t, Thread.currentThread().getName());
            }
            else
            {
              t.printStackTrace(System.err);
            }
          }
        }
      };
      // On shutdown, queued delayed and periodic runs are discarded rather than executed.
      this.sessionTaskTimer.setContinueExistingPeriodicTasksAfterShutdownPolicy(false);
      this.sessionTaskTimer.setExecuteExistingDelayedTasksAfterShutdownPolicy(false);
      // A thrown exception ends a fixed-delay task. Catching ConcurrentModificationException keeps
      // ticking through that case, while any other exception stops the timer and afterExecute
      // reports it.
      this.sessionTaskTimer.scheduleWithFixedDelay(new Runnable()
      {
        @Override
        public void run()
        {
          try
          {
            TransportLayer.this.transportLayerSessionTimerTicked();
          }
          catch (ConcurrentModificationException cme)
          {
            // Report the exception and keep the timer running.
            cme.printStackTrace(System.err);
          }
        }

      }, 50L, 50L, TimeUnit.MILLISECONDS);
    }
  }

  /**
   * Runs only while ESTABLISHED with a session attached. It decides whether the link is idle and
   * how many intervals of work the session may add, then lets the session run its timer tasks.
   */
  private void transportLayerSessionTimerTicked()
  {
    long timestamp = System.currentTimeMillis();
    if (this.state == ESTABLISHED
        && this.session != null)
    {
      boolean is_idle;
      int currentLoadPackets = transportLayerPacketsInFlight();
      int currentLoadPackets2 = transportLayerPacketsInOutgoingMessages();
      // For example, a window of 10 with an idle load limit of 0.5 gives 5. With 2 packets in
      // flight and 2 queued, the load of 4 counts as idle.
      int currentIdleLimitPackets1 = (int)(transportLayerWindowSize() * this.packetCharacteristics.idleLoadLimit());
      is_idle = (currentLoadPackets + currentLoadPackets2 <= currentIdleLimitPackets1);
      if (is_idle)
      {
        // The load is within the idle limit.
        this.lastIdleTimestamp = timestamp;
        // Each idle tick pushes the earliest busy report 35 seconds ahead.
        this.channelTooBusyReportTime = timestamp + 35000L;
      }
      else if (this.lastIdleTimestamp > 0)
      {
        // This is time since the last idle tick, not idle time. A report needs more than 35
        // seconds of continuous load and an expired report time.
        long idle_time = timestamp - this.lastIdleTimestamp;
        // Complain to listeners at most every 35 seconds that channel is too busy.
        if (idle_time > 35000L && this.channelTooBusyReportTime < timestamp)
        {
          this.channelTooBusyReportTime = timestamp + 35000L;
          if (!this.onTransportLayerTooBusy(idle_time))
          {
            // No listener took action, so restart the busy period and report idle for this tick.
            this.lastIdleTimestamp = timestamp;
            this.channelTooBusyReportTime = timestamp + 35000L;
            is_idle = true;
          }
        }
      }

      // Number of intervals the session may fill in this tick, kept within the timer task bounds.
      int currentLoadPackets3 = currentIdleLimitPackets1 - (currentLoadPackets + currentLoadPackets2);
      // For example, an idle limit of 5 with a load of 4 leaves 1. An overloaded link would go
      // negative and is raised to 1, and a large surplus is capped at 30.
      currentLoadPackets3 = Math.max(currentLoadPackets3, TIMER_TASK_MINIMUM_INTERVAL_COUNT);
      currentLoadPackets3 = Math.min(currentLoadPackets3, TIMER_TASK_MAXIMUM_INTERVAL_COUNT);

      this.session.transportLayerWillExecuteTimerTasks(this, this.networkLayer(), is_idle,
          currentLoadPackets3);
    }
  }

  /**
   * Logs a warning when inline dispatch took more than 25 ms. The warning lists each message as
   * type/delivery, so slow message kinds can be identified.
   */
  private void assertEfficientProcessing(long taken_ns, String func, ArrayList<Message> msgs)
  {
    // Log a warning when processing the messages took too long.
    if (taken_ns > 25000000L
    /* 25 ms */)
    {
      StringBuffer list = null;
      if (msgs != null && !msgs.isEmpty())
      {
        String pre_message = "; ";
        for (Message msg : msgs)
        {
          if (list == null)
          {
            list = new StringBuffer();
            list.append(pre_message);
          }
          else
          {
            list.append(", ");
          }
          list.append(MessageType.toString(msg.rawType()));
          list.append('/');
          list.append(MessageDelivery.toString(msg.delivery()));
        }
      }
      String output = (list != null ? list.toString() : "");
      Logging.getDefault().retag("TransportLayer").w(func, "processing took too long, took %d ns%s", Long.valueOf(taken_ns), output).close();
    }
  }

  /**
   * Use this method to relinquish a packet for reuse, if its buffer length still matches the current number of bytes
   * per packet.
   */
  private void relinquishPacketBackToPool(Packet p)
  {
    // Uses the pool's own lock, the same one acquirePacketFromPool uses.
    synchronized (this.packetAcquireReleasePool)
    {
      // Packets built for an earlier packet size are dropped rather than pooled, so acquire never
      // hands out a buffer of the wrong length.
      if (p.buffer.length == this.packetCharacteristics.bytesPerPacket())
      {
        this.packetAcquireReleasePool.push(p);
      }
    }
  }

  /**
   * Returns the layer to CLOSED and empties every queue and sequence counter. The shutdown type,
   * the packet pool and both payload buffers are kept. The timer is stopped and the session
   * notified outside the lock.
   */
  private void resetTransportLayer()
  {
    this.transportLayerShouldStopSessionTaskTimer();
    SessionLayer s;
    synchronized (this.synchronizingObject)
    {
      this.state = CLOSED;

      this.incomingPacketReorderingQueue.clear();
      // The -1 values and 4095 leave no valid incoming or acknowledgement number until a handshake
      // sets them.
      this.nextExpectedIncomingSeqNo = -1;
      this.nextOutgoingSeqNo = 4095;
      this.nextOutgoingAckNo = -1;
      this.outgoingAckDueTime = 0;
      this.outgoingAckCount = 0;
      this.abortDueTime = 0;
      this.lastPacketReceivedTimestamp = 0;
      this.outgoingPacketsInFlight.clear();
      this.outgoingPacketsBeyondCurrentWindow.clear();

      this.outgoingMessages.clear();

      s = this.session;
      if (this.messageDispatcher != null)
      {
        // shutdown lets already queued dispatch tasks finish. Later dispatches create a new
        // executor.
        this.messageDispatcher.shutdown();
        this.messageDispatcher = null;
      }
    }
    // The session is notified after the lock is released, so its callback can call back into this
    // layer.
    if (s != null)
    {
      s.transportLayerDidBecomeClosed(this);
    }
  }

  public SessionLayer sessionLayer()
  {
    return this.session;
  }

  /**
   * Replaces the network layer and its characteristics. It falls back to the default
   * characteristics when there is no network layer or it supplies none. A fresh reassembly buffer
   * is sized for the new packet size, and any partial incoming message is lost.
   */
  public void setNetworkLayer(NetworkLayer network)
  {
    synchronized (this.synchronizingObject)
    {
      this.networkRef = (network != null ? new WeakReference<>(network) : null);
      NetworkLayer.PacketCharacteristics pc = (network != null ? network.networkLayerPacketCharacteristics() : null);
      NetworkLayer.PacketCharacteristics pc2 = (pc != null ? pc : NetworkLayer.PacketCharacteristics.DEFAULT_VALUE).clone();
      this.packetCharacteristics = pc2;
      this.incomingPacketPayloads = new byte[Packet.MTU.MAX_VALUE * 2 + this.packetCharacteristics.bytesPerPacket()];
      this.incomingPacketPayloadLength = 0;
    }
  }

  /**
   * Swaps the session layer. The old session is detached only if it still points at this layer,
   * and the new one is linked back to this layer. The timer start runs on any change, including a
   * change to null, and does nothing if the timer is already running.
   */
  public void setSessionLayer(SessionLayer pres)
  {
    synchronized (this.synchronizingObject)
    {
      SessionLayer tl = this.session;
      if (tl != pres)
      {
        // Detach the current session layer.
        this.session = null;
        if (tl != null && tl.transportLayer() == this)
        {
          tl.setTransportLayer(null);
        }
        this.session = pres;
        if (pres != null)
        {
          pres.setTransportLayer(this);
        }
        // Start timer.
        this.transportLayerShouldStartSessionTaskTimer();
      }
    }
  }

  /**
   * Main periodic step, called by the network layer. It adjusts the packet rate, fills the window,
   * reports goodput, enforces supervision and abort times, and picks up to pti packets to send or
   * resend. Packets are sent, or the connection is terminated, after the lock is released. Returns
   * true if a packet was queued for sending and the connection was not aborted.
   */
  public boolean transportLayerShouldExecuteTimerTasks(NetworkLayer network, long timestamp)
  {
    boolean executed = false;
    String disconnectReason = "Terminate network layer in timer tasks.";
    boolean abort = false;
    int adaptiveRate;
    ArrayList<Packet> stowLidForExpedience = null;
    synchronized (this.synchronizingObject)
    {
      // A closed layer reports no work. A listening layer reports true without doing anything.
      if (this.state == CLOSED)
      {
        // Nothing to do while closed.
        return false;
      }
      else if (this.state == LISTENING)
      {
        // Do nothing while we're listening for incoming connections.
        return true;
      }
      // Perform adaptive bandwidth adjustment for the previously completed time interval.
      adaptiveRate = this.packetCharacteristics.updateAdaptivePacketRate(timestamp);
      if (adaptiveRate != 0)
      {
        for (TransportLayer.EventListener l : this.listeners)
        {
          l.transportLayerDidUpdateDynamicPacketRate(this, adaptiveRate,
              this.packetCharacteristics.packetsPerSecond(), "normal operation");
        }
      }
      // pti is the number of send slots in this period. It caps both the packetize passes and the
      // packets sent below.
      int pti = this.packetCharacteristics.packetTimerNextPeriodIntervals(timestamp);
      this.populateOutgoingPacketsInFlight(pti);
      // Report the goodput statistics once a reporting period has passed.
      Goodput.Statistics gp = this.goodput.tick();
      // tick returns statistics only once a full reporting period has passed.
      if (gp != null)
      {
        if (this.listeners != null)
        {
          for (EventListener l : this.listeners)
          {
            l.transportLayerDidUpdateGoodputStatistics(this, gp);
          }
        }
      }
      // Abort when no packet has been received within the supervision timeout.
      if (this.lastPacketReceivedTimestamp > 0
          && timestamp > this.lastPacketReceivedTimestamp + this.supervisionTimeout)
      {
        // For example, with the last packet at 1000, a timeout of 30000 and a timestamp of 31001,
        // abortDueTime becomes 31001. The check below then aborts in this same call.
        this.abortDueTime = timestamp;
      }
      // Covers the supervision timeout and the handshake and close deadlines in one check.
      if (this.abortDueTime > 0
          && timestamp >= this.abortDueTime)
      {
        if (this.shutdown == ShutdownType.NOT_SHUTDOWN)
        {
          this.shutdown = ShutdownType.ABORTIVE_LOCALLY_INITIATED;
        }
        this.abortDueTime = 0;
        this.state = CLOSED;
        // Indicate that the connection should be terminated.
        abort = true;
        disconnectReason = "Locally-initiated disconnect due to no packet received in last "
            + (timestamp - this.lastPacketReceivedTimestamp) + " ms (end of loop exit)";
      }
      else
      {
        // Perform resend and disconnect logic.
        for (int pi = 0; pi < pti; ++pi)
        {
          // Linear search for a packet to send or resend.
          Packet bestCandidatePacket = null;
          // The first state-1 packet is chosen. Sent packets whose due time has passed are
          // switched back to state 1, which makes them candidates again.
          for (Packet p : this.outgoingPacketsInFlight)
          {
            if (p.state() == 2 && p.due() <= timestamp)
            {
              // Change the state of the packet so that it is ready to be sent again.
              p.setState(1);
              // transmissions counts sends so far, so the abort happens when a packet that has
              // already reached the limit comes due once more.
              if (p.transmissions() >= (this.retryCount + 1))
              {
                // The packet was sent too often without being acknowledged, so the connection is considered broken.
                for (EventListener l : this.listeners)
                {
                  l.transportLayerDidTimeoutWhileSendingPacket(this, p);
                }
                abort = true;
                this.abortDueTime = 0;
                this.state = CLOSED;
                executed = false;
                disconnectReason = "Locally-initiated disconnect packet retry count exceeded "
                    + p.transmissions() + " > " + this.retryCount;
                // Leaves only the packet scan. The CLOSED check below then stops the interval
                // loop, and abort stops anything from being sent.
                break;
              }
            }
            if (p.state() == 1 && bestCandidatePacket == null)
            {
              // While generation is suspended at a sequence number from 1 to 4094, only the packet
              // with that number may be sent.
              if (suspendPacketGeneration > 0 && suspendPacketGeneration < 4095 && suspendPacketGeneration != p.seqNum())
              {
                // Packet generation is suspended at another packet, so skip this one.
                continue;
              }
              bestCandidatePacket = p;
            }
          }
          // No packet to send, but an ACK is due: generate an ACK or redundant data packet.
          if (bestCandidatePacket == null
              && this.state != CLOSED
              && this.outgoingAckDueTime > 0
              && this.outgoingAckDueTime <= timestamp
              && this.nextOutgoingAckNo > 0
              && this.nextOutgoingAckNo < 4095)
          {
            bestCandidatePacket = this.acquirePacketFromPool();
            String origin;
            // After the redundant-data time passes, the packet gets a real sequence number and
            // will be acknowledged like data. Otherwise it is a pure ACK with sequence number 0.
            if (this.redundantDataTimeout > 0
                && this.redundantDataTimeout <= timestamp)
            {
              bestCandidatePacket.setSeqNum(4095);
              origin = "REDUNDANT-DATA/transportLayerShouldExecuteTimerTasks";
            }
            else
            {
              bestCandidatePacket.setSeqNum(0);
              origin = "ACK/transportLayerShouldExecuteTimerTasks";
            }
            bestCandidatePacket.setPayloadAndOptions(null, true, null);
            this.addPacketToOutgoingPacketsInFlight(bestCandidatePacket).setOrigin(origin);
          }
          if (bestCandidatePacket != null)
          {
            // Each sequenced packet sent pushes back the time when redundant data becomes due.
            if (this.redundantDataInterval > 0
                && bestCandidatePacket.seqNum() != 0)
            {
              this.redundantDataTimeout = timestamp + this.redundantDataInterval;
            }
            // Send the candidate packet, carrying the current acknowledgement.
            bestCandidatePacket.setState(2);
            int transmissions = bestCandidatePacket.transmissions();
            bestCandidatePacket.setTransmissions(transmissions + 1);
            bestCandidatePacket.setInterval(pi + 1); // value of 'pi' during this run-through
            bestCandidatePacket.setIntervals(pti); // total number of intervals in this period
            // SYN packets repeat at the shorter synRepeatInterval, 1000 ms by default, while other
            // packets use retryInterval, 12000 ms by default.
            bestCandidatePacket.setDue(timestamp
                + (bestCandidatePacket.synFlag() ? this.synRepeatInterval : this.retryInterval));
            // Every packet sent carries the latest acknowledgement. This is why outgoingAckDueTime
            // and outgoingAckCount are reset below.
            bestCandidatePacket.setAckFlag(this.nextOutgoingAckNo > 0
                && this.nextOutgoingAckNo < 4095);
            bestCandidatePacket.setAckNum(this.nextOutgoingAckNo);
            // With a positive redundant ACK interval the ACK is repeated later even if nothing
            // arrives. Otherwise no ACK is due until more data is received.
            this.outgoingAckDueTime = (this.redundantAckInterval > 0
                ? timestamp + this.redundantAckInterval : 0);
            this.outgoingAckCount = 0;
            bestCandidatePacket.updateChecksum();
            // Only the first transmission is stamped, so ack latency includes any retransmissions.
            if (bestCandidatePacket.time() <= 0)
            {
              bestCandidatePacket.setTime(timestamp);
            }
            // Queue the packet to send immediately.
            if (stowLidForExpedience == null)
            {
              stowLidForExpedience = new ArrayList<Packet>();
            }
            stowLidForExpedience.add(bestCandidatePacket);

            // Each retransmission counts as a sent packet and also slows the dynamic packet rate.
            if (transmissions == 0)
            {
              goodput.next().packetsSent++;
            }
            else
            {
              goodput.next().packetsSent++;
              goodput.next().packetsRetransmitted++;
              // Record the fact that we're decelerating the channel rate, and issue a notification to registered subscribers.
              this.transportLayerShouldDecelerateDynamicPacketRate(timestamp, "packet retransmission");
            }
            // Pure ACK packets (sequence number zero) are not acknowledged, so they don't stay in flight.
            if (bestCandidatePacket.seqNum() == 0)
            {
              // Pure ACKs are never acknowledged, so they leave the window as soon as they are
              // queued for sending.
              this.outgoingPacketsInFlight.remove(bestCandidatePacket);
            }
            executed = true;
          }
          // The connection may have closed during this pass, for example after a retry limit was
          // exceeded.
          if (this.state == CLOSED)
          {
            // The connection was closed, so stop here and terminate.
            executed = false;
            abort = true;
            break;
          }
          // Continue filling free slots in this time period (interval).
          if (bestCandidatePacket == null)
          {
            // No candidate means nothing is left in this period, so the remaining intervals are
            // skipped.
            break;
          }
        }
      }
    }
    if (abort)
    {
      // Terminate outside the synchronized block.
      network.networkLayerShouldTerminateConnectionForTransportLayer(this, disconnectReason);
      this.resetTransportLayer();
    }
    else
    {
      ArrayList<Packet> lid = stowLidForExpedience;
      if (lid != null)
      {
        // Packet transmission occurs outside the synchronized block.
        for (Packet p : lid)
        {
          // Sending happens outside the lock, in the order the packets were chosen.
          network.networkLayerShouldSendPacketFromTransportLayer(p, this);
        }
      }
    }
    return executed;
  }

  /**
   * Asks the listeners whether the channel is too busy.
   *
   * @param idleTimeMillis Milliseconds since the channel was last idle.
   * @return true if any listener returned true.
   */
  private boolean onTransportLayerTooBusy(long idleTimeMillis)
  {
    // Send out notifications to this effect.
    boolean decelerate = false;
    // Every listener is asked, with no early exit, so all of them see the busy notification.
    for (EventListener l : this.listeners)
    {
      boolean decfactor_result = l.transportLayerIsTooBusy(this, idleTimeMillis);
      if (decfactor_result)
      {
        decelerate = decfactor_result;
      }
    }
    return decelerate;
  }

  /**
   * Initiates the shutdown of the transport-layer connection.
   */
  public boolean transportLayerShouldInitiateShutdown()
  {
    // Same as passing a null reason, which adds no suffix to the FIN origin.
    return transportLayerShouldInitiateShutdown(null);
  }
  /**
   * @param reason A string that is appended to the origin of the FIN packet, unless it is null or whitespace.
   */
  public boolean transportLayerShouldInitiateShutdown(String reason)
  {
    // Behaviour depends on state. CLOSED and SYN_SENT terminate at once and drop the network
    // reference. ESTABLISHED queues a FIN and moves to FIN_WAIT_1. CLOSE_WAIT queues a FIN with
    // the ack flag and moves to LAST_ACK. Any other state, or a missing network layer, does
    // nothing and returns false.
    NetworkLayer network = this.networkLayer();
    boolean shutdown_eligible = false;
    String putReason = "FIN/transportLayerShouldInitiateShutdown" + (Strings.isNullOrWhiteSpace(reason) ? "" : ":" + reason);
    if (network != null)
    {
      // This branch runs without synchronizingObject. After the call the network reference is
      // null, so networkLayer() returns null.
      if (this.state == CLOSED
          || this.state == SYN_SENT)
      {
        // No connection to shut down gracefully, so terminate it.
        network.networkLayerShouldTerminateConnectionForTransportLayer(this, "transportLayerShouldInitiateShutdown: " + reason);
        this.networkRef = null;
        if (this.session != null)
        {
          this.session.transportLayerDidBecomeClosed(this);
        }
        shutdown_eligible = true;
      }
      else
      {
        synchronized (this.synchronizingObject)
        {
          if (this.state == ESTABLISHED)
          {
            if (this.shutdown == ShutdownType.NOT_SHUTDOWN)
            {
              this.shutdown = ShutdownType.GRACEFUL_LOCALLLY_INITIATED;
            }
            // The FIN goes through the window like data, so it is numbered after any packets
            // already queued and is retransmitted until acknowledged.
            Packet fin = this.acquirePacketFromPool().setSeqNum(4095);
            fin.setFinFlag(true);
            this.addPacketToOutgoingPacketsInFlight(fin).setOrigin(putReason);
            // The time-wait interval is the basic 'abort due' interval.
            this.abortDueTime = network.networkLayerCurrentTimeMillis() + this.abortDueInterval;
            this.state = FIN_WAIT_1;
            shutdown_eligible = true;
          }
          else if (this.state == CLOSE_WAIT)
          {
            // In CLOSE_WAIT the peer's FIN was already received, so this FIN also carries the ack
            // flag.
            Packet fin = this.acquirePacketFromPool().setSeqNum(4095);
            fin.setFinFlag(true);
            // Also acknowledge the FIN that was received from the peer.
            fin.setAckFlag(true);
            this.addPacketToOutgoingPacketsInFlight(fin).setOrigin(putReason);
            // The time-wait interval is the basic 'abort due' interval.
            this.abortDueTime = network.networkLayerCurrentTimeMillis() + this.abortDueInterval;
            this.state = LAST_ACK;
            shutdown_eligible = true;
          }
        }
      }
    }
    return shutdown_eligible;
  }

  /**
   * The message is only queued. It is serialized into packets on the next timer pass that
   * packetizes.
   */
  public void transportLayerShouldSendMessage(Message m)
  {
    synchronized (this.synchronizingObject)
    {
      this.outgoingMessages.add(m);
    }
    for (EventListener l : this.listeners)
    {
      l.transportLayerWillSendMessageLater(this, m);
    }
  }

  /**
   * @return The connection state.
   */
  public int transportLayerState()
  {
    return this.state;
  }

  /**
   * From now on, every numbered packet that enters the window is encrypted. Packets already in the
   * window or parked behind it keep their current contents until they enter. Not synchronized with
   * the timer.
   */
  public void enableEncryptionForOutgoingPackets(SecurityExchangeData sed, boolean useStrongEncryption)
  {
    this.useStrongEncryption = useStrongEncryption;
    this.outgoingPacketCipher = AES.getCipher(Cipher.ENCRYPT_MODE, SecurityExchangeData.getSecret(sed, useStrongEncryption),
        SecurityExchangeData.getIV(sed), TransportLayer.CIPHER_ALGORITHM);
    this.onTransportLayerDidInitializeEncryptionForOutgoingPackets();
  }

  protected void onTransportLayerDidInitializeEncryptionForOutgoingPackets()
  {
    for (EventListener listener : this.listeners)
    {
      listener.transportLayerDidInitializeEncryptionForOutgoingPackets(this);
    }
  }

  /**
   * Every later dispatch decrypts with this cipher. It is installed without the lock, so it takes
   * effect for the next packet dispatched.
   */
  public void enableDecryptionForIncomingPackets(SecurityExchangeData sed, boolean useStrongDecryption)
  {
    this.useStrongDecryption = useStrongDecryption;
    this.incomingPacketCipher = AES.getCipher(Cipher.DECRYPT_MODE, SecurityExchangeData.getSecret(sed, useStrongDecryption),
        SecurityExchangeData.getIV(sed), TransportLayer.CIPHER_ALGORITHM);
    this.onTransportLayerDidInitializeDecryptionForIncomingPackets();
  }

  protected void onTransportLayerDidInitializeDecryptionForIncomingPackets()
  {
    for (EventListener listener : this.listeners)
    {
      listener.transportLayerDidInitializeDecryptionForIncomingPackets(this);
    }
  }

  /**
   * Picks one identifier at random from each coerced list. 0 is used when a list is null or empty.
   */
  public SecurityExchangeData transportLayerShouldInstantiateNewExchangeData()
  {
    short sig = 0;
    if (this.coerceSignatureKeyIdentifier != null && this.coerceSignatureKeyIdentifier.length > 0)
    {
      // Math.random() is below 1, so the index is always within the array.
      sig = this.coerceSignatureKeyIdentifier[(int)(Math.random() * this.coerceSignatureKeyIdentifier.length)];
    }
    short enc = 0;
    if (this.coerceCipherKeyIdentifier != null && this.coerceCipherKeyIdentifier.length > 0)
    {
      enc = this.coerceCipherKeyIdentifier[(int)(Math.random() * this.coerceCipherKeyIdentifier.length)];
    }

    return new SecurityExchangeData(sig, enc);
  }

  public boolean transportLayerShouldUseStrongEncryption()
  {
    return this.useStrongEncryption;
  }

  public boolean transportLayerShouldUseStrongDecryption()
  {
    return this.useStrongDecryption;
  }

  public boolean transportLayerShouldRequestStrongCryptography()
  {
    return this.requestStrongCryptography;
  }

  public void transportLayerShouldRequestStrongCryptography(boolean request)
  {
    this.requestStrongCryptography = request;
  }

  /**
   * Asks the packet characteristics to slow the rate and tells listeners only when the rate
   * actually changed.
   */
  public void transportLayerShouldDecelerateDynamicPacketRate(long timestamp, final String decelerationReason)
  {
    int rateAdjustment = this.packetCharacteristics.dynamicPacketRateShouldDecelerate(timestamp);
    if (rateAdjustment != 0)
    {
      CopyOnWriteArrayList<EventListener> valueItems = this.listeners;
      if (valueItems != null)
      {
        for (EventListener l : valueItems)
        {
          l.transportLayerDidUpdateDynamicPacketRate(this, rateAdjustment, this.packetCharacteristics.packetsPerSecond(),
              decelerationReason);
        }
      }
    }
  }

  /**
   * Installs new characteristics and lifts any suspension. The pool is cleared because its buffers
   * may now be the wrong size. The reassembly buffer is not resized here.
   */
  public void transportLayerShouldResumePacketGeneration(NetworkLayer.PacketCharacteristics characteristics)
  {
    synchronized (this.synchronizingObject)
    {
      this.packetCharacteristics = characteristics.clone();
      this.packetAcquireReleasePool.clear();
      this.suspendPacketGeneration = 0;
    }
  }

  /**
   * Only the packet with this sequence number may be sent until
   * transportLayerShouldResumePacketGeneration clears it. A number outside 1 to 4094 suspends
   * nothing.
   */
  public void transportLayerShouldSuspendFurtherPacketGeneration(Packet suspendingPacket)
  {
    synchronized (this.synchronizingObject)
    {
      this.suspendPacketGeneration = suspendingPacket.seqNum();
    }
  }

  /**
   * Hook for subclasses to filter incoming messages. By default a message is routed whenever a
   * session is supplied.
   */
  protected boolean transportLayerShouldRouteMessageToSessionLayer(Message m, SessionLayer session)
  {
    return session != null;
  }

  /**
   * Bounds for a session timer period. The timer started in this class uses 50 ms, the minimum.
   */
  public static class SessionTaskTimerPeriodMillis
  {
    public static final int MIN_VALUE = 50;
    public static final int MAX_VALUE = 500;
  }

  /**
   * Holds the statistics for the current reporting period. next() returns the open period and
   * creates it lazily, and tick() closes the period once it is long enough and starts a new one.
   */
  public static class Goodput
  {
    /**
     * Seven seconds in nanoseconds, so a period can close on the first tick after seven seconds
     * have passed.
     */
    public static final long REPORTING_PERIOD_NANOS = 7 * 1000L * 1000L * 1000L;
    public static final int WINDOW_SIZE_PERIODS = 3;

    /**
     * Counters for one period, plus the rates and latency figures that finish computes. The rates
     * stay NaN until the period is finished.
     */
    public static class Statistics
    {
      private static final int ACK_LATENCY_ARRAY_SIZE = 200;

      public Statistics(long t)
      {
        this.periodBeginTimeNanos = t;
        this.packetsReceivedPerSecond = Double.NaN;
        this.packetsSentPerSecond = Double.NaN;
        this.packetsDroppedPerSecond = Double.NaN;
        this.packetsRetransmittedPerSecond = Double.NaN;
        this.receivedGoodputKbps = Double.NaN;
        this.sentGoodputKbps = Double.NaN;
        this.ackLatencies = new long[ACK_LATENCY_ARRAY_SIZE];
        this.maxAckLatency = Long.MAX_VALUE;
        this.minAckLatency = Long.MIN_VALUE;
        this.meanAckLatency = Double.NaN;
        this.stdevAckLatency = Double.NaN;
      }

      /**
       * @param l The latency.
       */
      public void ack(long l)
      {
        // The array grows by 200 slots whenever it fills. For example, storing the 200th latency
        // grows it from 200 to 400.
        this.ackLatencies[this.numAckLatencies] = l;
        if (++this.numAckLatencies >= this.ackLatencies.length)
        {
          this.ackLatencies = Arrays.copyOf(this.ackLatencies, this.ackLatencies.length + ACK_LATENCY_ARRAY_SIZE);
        }
      }

      /**
       * Finishes the period only if it lasted at least the minimum. For example, over 7.5 s with
       * 150 packets received and 15000 payload bytes, the rate is 20 packets/s and the goodput is
       * 15000 * 8 / 7500 = 16 kbps. Returns false and changes nothing if the period is too short.
       */
      public boolean finish(long periodEndTimeNanos, long minimumPeriodNanos)
      {
        boolean result = false;
        long actualPeriodNanos = periodEndTimeNanos - this.periodBeginTimeNanos;
        if (actualPeriodNanos >= minimumPeriodNanos)
        {
          this.periodEndTimeNanos = periodEndTimeNanos;
          result = true;
          double actualPeriodSecondsAsFloat = actualPeriodNanos / 1E09;
          this.packetsReceivedPerSecond = this.packetsReceived / actualPeriodSecondsAsFloat;
          this.packetsSentPerSecond = this.packetsSent / actualPeriodSecondsAsFloat;
          this.packetsDroppedPerSecond = this.packetsDropped / actualPeriodSecondsAsFloat;
          this.packetsRetransmittedPerSecond = this.packetsRetransmitted / actualPeriodSecondsAsFloat;
          this.receivedGoodputKbps = (this.payloadBytesReceived * 8) / (actualPeriodSecondsAsFloat * 1000.0);
          this.sentGoodputKbps = (this.payloadBytesSent * 8) / (actualPeriodSecondsAsFloat * 1000.0);
          // Latency figures are computed only when acks were recorded. Otherwise the mean stays
          // NaN, which hides the latency line in toString.
          if (this.numAckLatencies > 0)
          {
            long maxLatency = Long.MIN_VALUE, minLatency = Long.MAX_VALUE;
            double totalLatency = 0.0;
            for (int i = 0; i < this.numAckLatencies; ++i)
            {
              maxLatency = Math.max(maxLatency, ackLatencies[i]);
              minLatency = Math.min(minLatency, ackLatencies[i]);
              totalLatency += ackLatencies[i];
            }
            this.minAckLatency = minLatency;
            this.maxAckLatency = maxLatency;
            this.meanAckLatency = totalLatency / this.numAckLatencies;
            totalLatency = 0.0;
            for (int i = 0; i < this.numAckLatencies; ++i)
            {
              totalLatency += Math.pow(this.meanAckLatency - ackLatencies[i], 2);
            }
            // Population standard deviation: the sum of squared deviations divided by n, not n -
            // 1.
            this.stdevAckLatency = Math.sqrt(totalLatency / this.numAckLatencies);
            this.numAckLatencies = 0;
          }
        }
        return result;
      }

      @Override
      public String toString()
      {
        return this.toString("; ");
      }

      /**
       * Returns an empty string for a period with no traffic that was never finished. Kbps values
       * below 10 get two decimals, and larger values get one.
       */
      public String toString(String separator)
      {
        String result = "";
        if (this.periodEndTimeNanos > 0 || this.packetsReceived > 0 || this.packetsSent > 0)
        {
          StringBuffer sb = new StringBuffer();
          if (this.receivedGoodputKbps < 10.0)
          {
            sb.append(String.format(Locale.ROOT, "received: %d packets, %1.1f packets/second, %d bytes, %1.2f kbps good",
                this.packetsReceived, this.packetsReceivedPerSecond, this.payloadBytesReceived,
                this.receivedGoodputKbps));
          }
          else
          {
            sb.append(String.format(Locale.ROOT, "received: %d packets, %1.1f packets/second, %d bytes, %1.1f kbps good",
                this.packetsReceived, this.packetsReceivedPerSecond, this.payloadBytesReceived,
                this.receivedGoodputKbps));
          }
          sb.append(separator);
          if (this.sentGoodputKbps < 10.0)
          {
            sb.append(String.format(Locale.ROOT, "sent: %d packets, %1.1f packets/second, %d bytes useful data, %1.2f kbps",
                this.packetsSent, this.packetsSentPerSecond, this.payloadBytesSent,
                this.sentGoodputKbps));
          }
          else
          {
            sb.append(String.format(Locale.ROOT, "sent: %d packets, %1.1f packets/second, %d bytes useful data, %1.1f kbps",
                this.packetsSent, this.packetsSentPerSecond, this.payloadBytesSent,
                this.sentGoodputKbps));
          }
          if (this.packetsDropped > 0)
          {
            sb.append(separator);
            sb.append(String.format(Locale.ROOT, "dropped: %d packets, %1.2f packets/second", this.packetsDropped,
                this.packetsDroppedPerSecond));
          }
          if (this.packetsRetransmitted > 0)
          {
            sb.append(separator);
            sb.append(String.format(Locale.ROOT, "retransmitted: %d packets, %1.2f packets/second",
                this.packetsRetransmitted, this.packetsRetransmittedPerSecond));
          }
          if (!Double.isNaN(this.meanAckLatency))
          {
            sb.append(separator);
            sb.append(String.format(Locale.ROOT, "ack latency: %d \u2264 %1.1f\u00b1%1.1f \u2264 %d ms", this.minAckLatency,
                this.meanAckLatency, this.stdevAckLatency, this.maxAckLatency));
          }
          result = sb.toString();
        }
        return result;
      }

      public long periodBeginTimeNanos;
      public long periodEndTimeNanos;
      public long packetsReceived;
      public long packetsSent;
      public long packetsDropped;
      public long packetsRetransmitted;
      public double packetsReceivedPerSecond;
      public double packetsSentPerSecond;
      public double packetsDroppedPerSecond;
      public double packetsRetransmittedPerSecond;
      public long payloadBytesReceived;
      public long payloadBytesSent;
      public double receivedGoodputKbps;
      public double sentGoodputKbps;
      public long[] ackLatencies;
      public int numAckLatencies;
      public long maxAckLatency;
      public long minAckLatency;
      public double meanAckLatency;
      public double stdevAckLatency;
    }

    /**
     * tick and next share this object's lock. Statistics objects created here start their period
     * at the current nanoTime.
     */
    public synchronized Statistics tick()
    {
      Statistics result = null;
      final long now_nanoseconds = System.nanoTime();
      if (this.next != null
          && this.next.finish(now_nanoseconds, REPORTING_PERIOD_NANOS))
      {
        result = this.next;
        this.next = new Statistics(now_nanoseconds);
      }
      return result;
    }

    public synchronized Statistics next()
    {
      if (this.next == null)
      {
        this.next = new Statistics(System.nanoTime());
      }
      return this.next;
    }

    private Statistics next;
  }

  /**
   * Negative codes are abortive shutdowns and positive codes are graceful ones. 0 means no
   * shutdown has happened.
   */
  public static class ShutdownType
  {
    public static final int NOT_SHUTDOWN = 0;
    public static final int GRACEFUL_LOCALLLY_INITIATED = 1;
    public static final int ABORTIVE_LOCALLY_INITIATED = -1;
    public static final int GRACEFUL_REMOTELY_INITIATED = 2;
    public static final int ABORTIVE_REMOTELY_INITIATED = -2;
    public static final int ABORTIVE_NETWORK_INITIATED = -3;

    public static String toString(int shutdown)
    {
      String result;
      switch (shutdown)
      {
      case NOT_SHUTDOWN:
        result = "NOT_SHUTDOWN";
        break;
      case GRACEFUL_LOCALLLY_INITIATED:
        result = "GRACEFUL_LOCALLLY_INITIATED";
        break;
      case ABORTIVE_LOCALLY_INITIATED:
        result = "ABORTIVE_LOCALLY_INITIATED";
        break;
      case GRACEFUL_REMOTELY_INITIATED:
        result = "GRACEFUL_REMOTELY_INITIATED";
        break;
      case ABORTIVE_REMOTELY_INITIATED:
        result = "ABORTIVE_REMOTELY_INITIATED";
        break;
      case ABORTIVE_NETWORK_INITIATED:
        result = "ABORTIVE_NETWORK_INITIATED";
        break;
      default:
        // Unknown codes are shown as unsigned 32-bit hex. For example, -5 becomes
        // UNKNOWN_SHUTDOWN_TYPE_0xfffffffb.
        result = String.format(Locale.ROOT, "UNKNOWN_SHUTDOWN_TYPE_0x%x", 0x000000000FFFFFFFFL & shutdown);
      }
      return result;
    }
  }

  /**
   * Creates transport layers of a chosen class through its public no-argument constructor and
   * attaches a network layer to each.
   */
  public static class ClassFactory
  {
    public ClassFactory()
    {
      this(TransportLayer.class);
    }

    /**
     * @param transportLayerClass A subclass of TransportLayer with a public no-argument constructor.
     */
    public ClassFactory(Class<?> transportLayerClass)
    {
      // If no public no-argument constructor exists, the error is printed, ctor stays null and
      // createTransportLayer returns null.
      try
      {
        this.ctor = transportLayerClass.getConstructor();
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }

    public TransportLayer createTransportLayer(NetworkLayer nl)
    {
      TransportLayer result = null;
      if (this.ctor != null)
      {
        try
        {
          result = (TransportLayer)this.ctor.newInstance();
          // Connecting the network layer here sets up the packet characteristics and reassembly
          // buffer that the new instance needs.
          result.setNetworkLayer(nl);
        }
        catch (Exception e)
        {
          e.printStackTrace();
          result = null;
        }
      }
      return result;
    }

    private Constructor<?> ctor;
  }

  /**
   * Parses a comma-separated list of key identifiers, written in decimal or with a 0x prefix, into
   * 16-bit values. Zero entries are skipped, and an identifier not in knownKeys throws. For
   * example, "0x1F,3" gives {31, 3} if both are known. A null or blank string gives null, and a
   * list of only zeros gives an empty array.
   */
  static short[] getKeyIdentifierCoersion(String commaSeparatedListOfKeyIdentifiers, short[] knownKeys)
  {
    short[] result = null;
    if (!Strings.isNullOrWhiteSpace(commaSeparatedListOfKeyIdentifiers))
    {
      ArrayList<Short> keys = new ArrayList<>();
      for (String nm : Strings.split(commaSeparatedListOfKeyIdentifiers, new char[] { ',' }))
      {
        short id = Bits.U16(nm.startsWith("0x") ? Integer.parseInt(nm.substring(2), 16)
            : Integer.parseInt(nm));
        if (id != 0)
        {
          if (Keys.indexOf(id, knownKeys) >= 0)
          {
            keys.add(new Short(id));
          }
          else
          {
            throw new java.lang.IllegalArgumentException(String.format(Locale.ROOT,
                "Specified coersion key identifier \"%s\" is not a recognized key identifier", nm));
          }
        }
      }
      result = new short[keys.size()];
      for (int i = 0; i < keys.size(); ++i)
      {
        result[i] = keys.get(i);
      }
    }
    return result;
  }

  /**
   * Prints the option names and defaults that setOptions reads.
   */
  public static void printSyntaxHelp(PrintStream ps)
  {
    ps.println("== OPTIONS FOR com.fendevio.protocol.TransportLayer ==");
    ps.println(String.format(Locale.ROOT, "\tlong retry-interval : base retransmission interval, in milliseconds; default = %d",
        RETRY_INTERVAL_MILLIS));
    ps.println(String.format(Locale.ROOT, "\tint retry-count : number of times a packet may be retransmitted before connection timeout; default = %d",
        RETRY_COUNT));
    ps.println(String.format(Locale.ROOT, "\tlong abort-due-interval : maximum length of time to wait in FIN_WAIT_1, FIN_WAIT_2, CLOSE_WAIT, LAST_ACK or TIME_WAIT states, in milliseconds; default = %d",
        ABORT_DUE_INTERVAL_MILLIS));
    ps.println(String.format(Locale.ROOT, "\tlong superivision_timeout : maximum length of time to wait without receiving a well-formed packet before aborting the link, in milliseconds; default = %d",
        SUPERVISION_TIMEOUT_MILLIS));
    ps.println(String.format(Locale.ROOT, "\tString coerce-signature-key : comma-separated list of key identifiers; default is null which implies randomly selected from all known identifiers"));
    ps.println(String.format(Locale.ROOT, "\tString coerce-cipher-key : comma-separated list of key identifiers; default is null which implies randomly selected from all known identifiers"));
    ps.println(String.format(Locale.ROOT, "\tlong delayed-ack-interval : maximum time in milliseconds to wait before ACKing a packet; default = %d ms",
        DELAYED_ACK_INTERVAL_MILLIS));
    ps.println(String.format(Locale.ROOT, "\tlong redundant-ack-interval : time in milliseconds to wait before retransmitting the previously sent ACK -- set to \u2264 0 to disable redundant acking; default is %d",
        REDUNDANT_ACK_INTERVAL_MILLIS));
    ps.println(String.format(Locale.ROOT, "\tlong redundant-data-interval : time in milliseconds to wait before generating a data packet with no data -- set to \u2264 0 to disable redundant data; default is %d",
        REDUNDANT_DATA_INTERVAL_MILLIS));
    ps.println(String.format(Locale.ROOT, "\tlong device-status-interval : time in milliseconds to wait before generating a DEVICE_STATUS notification -- set to \u2264 0 to disable redundant data; default is %d",
        REDUNDANT_ACK_INTERVAL_MILLIS));
  }

  /**
   * Applies the options that are present and leaves the others unchanged. The two coerce-key lists
   * are reset to null when absent. The device status interval is always forwarded to the current
   * session, even when args is null.
   */
  public void setOptions(Options args)
  {
    if (args != null)
    {
      if (args.containsKey("retry-interval"))
      {
        this.retryInterval = Numbers.parseLong(args.get("retry-interval"));
      }
      if (args.containsKey("abort-due-interval"))
      {
        this.abortDueInterval = Numbers.parseLong(args.get("abort-due-interval"));
      }
      if (args.containsKey("syn-repeat-interval"))
      {
        this.synRepeatInterval = Numbers.parseLong(args.get("syn-repeat-interval"));
      }
      if (args.containsKey("retry-count"))
      {
        this.retryCount = Numbers.parseInt(args.get("retry-count"));
      }
      if (args.containsKey("supervision-timeout"))
      {
        // Parsed as an int, which is then widened into the long field.
        this.supervisionTimeout = Numbers.parseInt(args.get("supervision-timeout"));
      }
      if (args.containsKey("coerce-signature-key"))
      {
        this.coerceSignatureKeyIdentifier = TransportLayer.getKeyIdentifierCoersion(args.get("coerce-signature-key"),
            Keys.ECDSA_SIGNATURE_KEY_IDENTIFIERS);
      }
      else
      {
        this.coerceSignatureKeyIdentifier = null;
      }
      if (args.containsKey("coerce-cipher-key"))
      {
        this.coerceCipherKeyIdentifier = TransportLayer.getKeyIdentifierCoersion(args.get("coerce-cipher-key"),
            Keys.RSA_CIPHER_KEY_IDENTIFIERS);
      }
      else
      {
        this.coerceCipherKeyIdentifier = null;
      }
      if (args.containsKey("fast-ack"))
      {
        this.fastAck = Booleans.parse(args.get("fast-ack"));
      }
      if (args.containsKey("delayed-ack-interval"))
      {
        this.delayedAckInterval = Numbers.parseLong(args.get("delayed-ack-interval"));
      }
      if (args.containsKey("redundant-ack-interval"))
      {
        this.redundantAckInterval = Numbers.parseLong(args.get("redundant-ack-interval"));
      }
      if (args.containsKey("redundant-data-interval"))
      {
        this.redundantDataInterval = Numbers.parseLong(args.get("redundant-data-interval"));
      }
      if (args.containsKey("device-status-interval"))
      {
        this.deviceStatusInterval = Numbers.parseLong(args.get("device-status-interval"));
      }
    }
    // Pass options to subordinate layers.
    this.configureSessionLayer();
  }

  /**
   * Forwards the device status interval only when one was configured and a session is attached. A
   * session attached later does not receive it from here.
   */
  private void configureSessionLayer()
  {
    final SessionLayer session = this.session;
    if (session != null)
    {
      if (this.deviceStatusInterval != null)
      {
        session.setDeviceStatusUpdateIntervalMillis(this.deviceStatusInterval);
      }
    }
  }

  public NetworkLayer.PacketCharacteristics transportLayerPacketCharacteristics()
  {
    return this.packetCharacteristics;
  }

  /**
   * Null while stopped. transportLayerShouldStartSessionTaskTimer and
   * transportLayerShouldStopSessionTaskTimer set and clear it.
   */
  private ScheduledThreadPoolExecutor sessionTaskTimer;
}
