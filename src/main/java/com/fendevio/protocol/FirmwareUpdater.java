/*
 * Runs one side of a firmware transfer between two peers: a provider announces a local image and
 * serves byte ranges of it, and a requester accepts an announcement, fetches the image, checks its
 * MD5 and stores it. The version, length and hash come from the image's file name and contents.
 * Both sides work as a message pump: the owner calls send() to get the next outgoing message and
 * receive() for each incoming one, and the reply to the incoming message comes back from
 * receive(). A partial download lives in a ".download" sidecar whose trailer holds the encoded
 * metadata and the resume offset, so an interrupted transfer can continue later. Once a transfer
 * finishes, fails or aborts, awaitReopen stops all output until reopen() resets the session state.
 */
package com.fendevio.protocol;

import com.fendevio.core.Bits;
import com.fendevio.core.MD5;
import com.fendevio.core.Numbers;
import com.fendevio.core.Options;
import com.fendevio.core.Strings;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.Arrays;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lombok.SneakyThrows;

public class FirmwareUpdater {

    /**
     * Marker kept in the last 8 bytes of a download trailer; loadPartialFileDetails rejects any
     * file whose tail holds another value, and receive writes it when a download starts.
     */
    static private final long MAGIC = 7737589262317999361L;

    static private final long MAGIC_V1 = 7737589262317999361L;
    /**
     * Widths of the three fixed trailer fields; together they take 18 bytes, the smallest file
     * loadPartialFileDetails will accept.
     */
    static private final int MAGIC_LEN_BYTES = 8;
    private static final int STREAMING_OFFSET_LEN_BYTES = 8;
    private static final int METADATA_LENGTH_BYTES = 2;

    /**
     * Payload bytes per data response until setPacketLength derives a size from the link MTU.
     */
    static private final int DEFAULT_RESPONSE_DATA_LENGTH_BYTES = 94;

    /**
     * Matched against the lower-cased whole file name; groups 1 to 3 give major, minor and build,
     * and the optional group 4 keeps its leading dot, which is stripped before parsing.
     */
    static private Pattern FILENAME_PATTERN = Pattern.compile("\\d{4}-\\w+-(\\d+)\\.(\\d+)\\.(\\d+)(\\.\\d+)?-\\w+\\.bin");

    // kapp-iq-update-1.0.0.zip
    private static Pattern KAPP_IQ_FULL_PATTERN = Pattern.compile("^kapp-iq-update-(\\d{1,3}\\.)(\\d{1,3}\\.)(\\d{1,5}\\.)zip");

    // kapp-iq-update-3.0.3-3.0.4.zip
    private static Pattern KAPP_IQ_INCREMENTAL_PATTERN = Pattern.compile("^kapp-iq-update-\\d{1,3}\\.\\d{1,3}\\.\\d{1,5}-(\\d{1,3}\\.)(\\d{1,3}\\.)(\\d{1,5}\\.)zip");

    /**
     * Callbacks fired during a transfer. The boolean returns steer cleanup: true from the metadata
     * notification accepts the offer, true from completion deletes the data file, and false from
     * the hash-failure callback deletes it.
     */
    public interface EventListener {
        void firmwareUpdaterDidNotifyNewFirmwareAvailable(FirmwareUpdater firmwareUpdater);
        void firmwareUpdaterDidNotifyNewFirmwareComplete(FirmwareUpdater firmwareUpdater, NewFirmwareMetadata firmwareMetadata);
        boolean firmwareUpdaterDidReceiveNewFirmwareMetadataNotification(FirmwareUpdater firmwareUpdater, NewFirmwareMetadata metadata, boolean isNewer);
        void firmwareUpdaterDidStartNewDownload(FirmwareUpdater firmwareUpdater);
        void firmwareUpdaterDidResumePreviousDownload(FirmwareUpdater firmwareUpdater);
        void firmwareUpdaterDidAbortTransfer(FirmwareUpdater firmwareUpdater);
        void firmwareUpdaterDidMakeProgress(FirmwareUpdater firmwareUpdater, int totalBytesTransfered, int percentComplete, double goodputKbps, double packetsPerSecond);
        boolean firmwareUpdaterDidCompleteDownload(FirmwareUpdater firmwareUpdater, File downloadedFile, long totalBytesTransfered, int totalResponsesMade, long milliseconds, double goodputKbps, double packetsPerSecond);
        boolean firmwareUpdaterDidCompleteButHashFailed(FirmwareUpdater firmwareUpdater, byte[] expectedHash);
    }

    /**
     * Values for the constructor's provider flag: PROVIDE serves a local file, REQUEST downloads
     * into one.
     */
    public final static boolean PROVIDE = true;
    public final static boolean REQUEST = false;
    /**
     * Smallest gap between progress callbacks; noteProgress multiplies it by 1,000,000 to compare
     * it with System.nanoTime values.
     */
    public final static long PROGRESS_REPORTING_PERIOD = 7000L; // milliseconds

    private final boolean provider;
    private File dataFilePath;
    private NewFirmwareMetadata metadata;
    private RandomAccessFile dataFile;
    /**
     * Provider: the metadata announcement has gone out. Requester: the completion notification has
     * gone out.
     */
    private boolean didSendNotification;
    private File metaFilePath;
    /**
     * Requester only: a metadata offer was accepted, or the file was already complete at
     * construction; data requests are sent only after this is set.
     */
    private boolean metadataConfirmed;
    /**
     * Set when the single request for the remaining range goes out, so send() does not issue it
     * again while the responses arrive.
     */
    private boolean streamingRequestInFlight;
    /**
     * Requester's remaining range: the next byte to write and how many bytes are still expected;
     * both zero means nothing is pending.
     */
    private long streamingRequestOffset;
    private long streamingRequestLength;
    /**
     * Provider's remaining range for the current request; both are set to -1 when the range is
     * done or a read fails, which send() and the request check treat as idle.
     */
    private long streamingResponseOffset;
    private long streamingResponseLength;
    private RandomAccessFile metaFile;
    private Options options;
    private EventListener eventListener;
    /**
     * Once set, send() returns null until reopen() clears it; it is set after completion, hash
     * failure, an I/O error or an unknown message.
     */
    private boolean awaitReopen;
    private long downloadStartTime;
    private long lastLogDataRequestTimestamp;
    private int totalBytesTransfered;
    private int totalPacketsTransfered;
    private int lastLogBytesTransfered;
    private int lastLogPacketsTransfered;
    /**
     * NaN until noteProgress produces its first report.
     */
    private double goodputKbps = Double.NaN;
    /**
     * Taken from the "component" option, or from an accepted metadata offer; the provider stamps
     * it into its metadata and the requester into its requests.
     */
    private int component = 0;

    private int maxResponseDataLength = DEFAULT_RESPONSE_DATA_LENGTH_BYTES;

    /**
     * initFromArgs runs first because both branches need dataFilePath and component.
     */
    public FirmwareUpdater(boolean provider, String uriString, EventListener eventListener) throws IOException {
        this.provider = provider;
        initFromArgs(uriString);
        this.eventListener = eventListener;

        if (provider) {
            // The provider opens its image read-only and fails construction when the name matches
            // no supported pattern.
            dataFile = new RandomAccessFile(dataFilePath, "r");
            try {
                metadata = metadataFromDataFile(dataFilePath, dataFile);
                if (metadata == null) {
                    throw new IOException("Unsupported firmware file");
                }
            } catch (IOException e) {
                dataFile.close();
                dataFile = null;
                throw e;
            }
            metadata.setComponent(component);
        } else {
            // A requester whose target file is already a complete, recognisable image needs no
            // download.
            if ((metadata = metadataFromDataFile(dataFilePath)) != null) {
                dataFile = new RandomAccessFile(dataFilePath, "r");
                metadata.setComponent(component);

                // Confirmed metadata with a zero range makes the first send() emit a completion
                // notification instead of a data request.
                metadataConfirmed = true;
                streamingRequestOffset = 0;
                streamingRequestLength = 0;
            } else {
                // Otherwise it tries to resume from a partial download; on a first run this finds
                // nothing and leaves metadata null.
                loadPartialFileDetails();
            }
        }
    }

    public int component() {
        return component;
    }

    /**
     * Utility method to populate the firmware metadata from a local file.
     * @param forFile the data file that we need the metadata for
     * @return the metadata, if the firmware file is in a supported format; null otherwise
     */
    public static NewFirmwareMetadata metadataFromDataFile(final File forFile) {
        // Any failure, including a missing or unreadable file or an unsupported name, turns into a
        // null result.
        try {
            RandomAccessFile file = new RandomAccessFile(forFile, "r");
            try {
                return metadataFromDataFile(forFile, file);
            } finally {
                file.close();
            }
        } catch (Exception e) {
            return(null);
        }
    }

    // New Zip Pattern: kapp-iq-update-0.0.35-0.0.36.zip
    // [Who]-[Software]-[Current Version]-[Update Version].zip
    private static NewFirmwareMetadata metadataFromDataFile(final File forFile, RandomAccessFile file) throws IOException {
        // The name is lower-cased with Locale.ROOT so the patterns match whatever case the name
        // was written in, whatever the default locale.
        String fileName = forFile.getName().toLowerCase(Locale.ROOT);
        Matcher matcher = FILENAME_PATTERN.matcher(fileName);
        NewFirmwareMetadata metadata = new NewFirmwareMetadata();

        if (matcher.matches()) {
            // Filename format is "vvvv-<type>-<major>.<minor>.<build>[.<version>]-vvvv.bin"
            int major = Integer.parseInt(matcher.group(1));
            int minor = Integer.parseInt(matcher.group(2));
            int build = Integer.parseInt(matcher.group(3));
            String extra = matcher.group(4);
            if (!Strings.isNullOrWhiteSpace(extra)) {
                int version = Integer.parseInt(extra.substring(1));
                metadata.setVersion((major << 24) | (minor << 16) | (build << 8) | version);
            }
            else {
                // With no fourth part, build fills the low 16 bits, e.g. "1.2.3" packs to
                // 0x01020003.
                metadata.setVersion((major << 24) | (minor << 16) | build);
            }

            // The length is capped at the message field's maximum and the MD5 covers only that
            // prefix, so the hash always matches the advertised length.
            metadata.setLength(Math.min(NewFirmwareMetadata.Length.MAX_VALUE, file.length()));
            metadata.setMd5(MD5.hash(file, 0, metadata.length()));
            return metadata;
        }
        Matcher m = KAPP_IQ_INCREMENTAL_PATTERN.matcher(fileName);
        // `kapp-iq-update-1.0.3-2.0.3.zip` -> 2.0.3
        if (m.matches()) {
            // The groups keep their trailing dot, so it is removed before parsing; "2." becomes 2.
            int major = Integer.parseInt(m.group(1).replaceAll("[.]", ""));
            int minor = Integer.parseInt(m.group(2).replaceAll("[.]", ""));
            int patch = Integer.parseInt(m.group(3).replaceAll("[.]", ""));

            // For "kapp-iq-update-1.0.3-2.0.3.zip" this packs the target 2.0.3 as 0x02000003; the
            // first version is ignored.
            metadata.setVersion((major << 24) | (minor << 16) | patch);

            metadata.setLength(Math.min(NewFirmwareMetadata.Length.MAX_VALUE, file.length()));
            metadata.setMd5(MD5.hash(file, 0, metadata.length()));
            return metadata;
        }
        else if (KAPP_IQ_FULL_PATTERN.matcher(fileName).matches()) {
            // The text after the last hyphen, e.g. "1.0.0.zip", splits into ["1", "0", "0",
            // "zip"]; only the first three parts are used.
            String[] versions = fileName.substring(fileName.lastIndexOf('-') + 1).split("[.]");
            int major = Integer.parseInt(versions[0]);
            int minor = Integer.parseInt(versions[1]);
            int patch = Integer.parseInt(versions[2]);

            metadata.setVersion((major << 24) | (minor << 16) | patch);

            metadata.setLength(Math.min(NewFirmwareMetadata.Length.MAX_VALUE, file.length()));
            metadata.setMd5(MD5.hash(file, 0, metadata.length()));
            return metadata;
        } else {
            // Names that match none of the patterns are unsupported.
            return null;
        }
    }

    private void initFromArgs(String uriString) {
        // Only the first ';' splits the argument: the URI-decoded part before it becomes the data
        // path and the rest goes to Options.
        int qIdx = uriString.indexOf(';');
        String path, query;
        if (qIdx < 0) {
            path = uriString;
            dataFilePath = new File(Strings.decodeURIComponent(path));
            options = new Options();
        } else {
            path = uriString.substring(0, qIdx);
            query = uriString.substring(qIdx + 1);
            dataFilePath = new File(Strings.decodeURIComponent(path));
            options = new Options(query);
        }
        // Without the option, component stays 0.
        if (options.containsKey("component")) {
            component = Numbers.parseInt(options.get("component"));
        }
    }

    void loadPartialFileDetails() throws FileNotFoundException {
        // The sidecar sits beside the target with ".download" appended, e.g. "fw.bin" becomes
        // "fw.bin.download".
        metaFilePath = new File(dataFilePath.getAbsolutePath() + ".download");
        if (metaFilePath.exists()) {
            metaFile = new RandomAccessFile(metaFilePath, "rws");
        } else if (dataFilePath.exists()) {
            // With no sidecar, the target file itself is checked for a trailer, opened with
            // synchronous writes like the sidecar.
            metaFile = new RandomAccessFile(dataFilePath, "rws");
        }

        // Trailer layout: [data][metadata][metadata length][streaming offset][magic]
        if (metaFile != null) try {
            long length = metaFile.length();
            // Every field is read back from the end of the file, so the file must at least hold
            // the fixed trailer fields.
            if (length < MAGIC_LEN_BYTES + STREAMING_OFFSET_LEN_BYTES + METADATA_LENGTH_BYTES) {
                throw new IOException("Insufficient data");
            }

            metaFile.seek(length - MAGIC_LEN_BYTES);
            byte[] buf = new byte[8];
            metaFile.read(buf, 0, MAGIC_LEN_BYTES);
            long fileMagic = Bits.getBytes64(buf, 0, MAGIC_LEN_BYTES);
            if (fileMagic != MAGIC) {
                throw new IOException(String.format(Locale.ROOT, "Invalid download file magic: got: 0x%08x, expected: 0x%08x", fileMagic, MAGIC));
            }

            metaFile.seek(length - MAGIC_LEN_BYTES - STREAMING_OFFSET_LEN_BYTES);
            metaFile.read(buf, 0, STREAMING_OFFSET_LEN_BYTES);
            // The saved offset is how many data bytes were already written; a resumed download
            // requests from here.
            streamingRequestOffset = Bits.getBytes(buf, 0, STREAMING_OFFSET_LEN_BYTES);
            metaFile.seek(length - MAGIC_LEN_BYTES - STREAMING_OFFSET_LEN_BYTES - METADATA_LENGTH_BYTES);
            metaFile.read(buf, 0, METADATA_LENGTH_BYTES);
            int metadataLength = Bits.getBytes(buf, 0, METADATA_LENGTH_BYTES);
            // The encoded metadata sits just before its 2-byte length, so the file must be long
            // enough to hold it too.
            if (length < metadataLength + MAGIC_LEN_BYTES + STREAMING_OFFSET_LEN_BYTES + METADATA_LENGTH_BYTES) {
                throw new IOException("Insufficient data");
            }

            byte[] metadataBuf = new byte[metadataLength];
            metaFile.seek(length - MAGIC_LEN_BYTES - STREAMING_OFFSET_LEN_BYTES - METADATA_LENGTH_BYTES - metadataLength);
            metaFile.read(metadataBuf, 0, metadataLength);

            // The stored bytes are decoded as a generic message and cast to metadata.
            metadata = (NewFirmwareMetadata) Message.createWithContentsOfBuffer(metadataBuf, 0, metadataLength);
            // The data region comes first, so the file must hold metadata.length() data bytes
            // before the whole trailer.
            if (length < metadata.length() + metadataLength + MAGIC_LEN_BYTES + STREAMING_OFFSET_LEN_BYTES + METADATA_LENGTH_BYTES) {
                metadata = null;
                throw new IOException("Insufficient data");
            }

            // The resume offset must fall inside the data region; an offset equal to the length is
            // rejected as well.
            if (streamingRequestOffset < 0 || streamingRequestOffset >= metadata.length()) {
                metadata = null;
                throw new IOException("Bad received length indicator");
            }
        } catch (Exception ignored) {
            try {
                metaFile.close();
            } catch (Exception ignored2) {
            } finally {
                metaFile = null;
                try {
                    metaFilePath.delete();
                } catch (Exception ignored2) {
                }
            }
        }
    }

    /**
     * Shrinks or grows each data response payload to fit the MTU for the data message type; it
     * returns this so it can be chained after the constructor.
     */
    public FirmwareUpdater setPacketLength(int mtuLength) {
        this.maxResponseDataLength =  Packet.MTU.pdu(mtuLength, MessageType.NEW_FIRMWARE_DATA.intValue());
        return this;
    }

    /**
     * Releases both files and forgets the paths and metadata, so the instance cannot serve or
     * store data again afterwards.
     */
    public void close() {
        if (dataFile != null) {
            try {
                dataFile.close();
            } catch (Exception ignored) {
            } finally {
                dataFile = null;
            }
        }
        if (metaFile != null) {
            try {
                metaFile.close();
            } catch (Exception ignored) {
            } finally {
                metaFile = null;
            }
        }
        dataFilePath = metaFilePath = null;
        metadata = null;
    }

    public NewFirmwareMetadata metadata() {
        return(metadata);
    }

    /**
     * Clears the per-session state but keeps the files, metadata and component. A provider
     * therefore announces again, and a requester sends nothing until a new metadata offer is
     * accepted.
     */
    public void reopen() {
        awaitReopen = false;
        didSendNotification = false;
        metadataConfirmed = false;
        streamingRequestInFlight = false;
        streamingRequestOffset = streamingRequestLength = streamingResponseOffset = streamingResponseLength = 0;
        lastLogDataRequestTimestamp = downloadStartTime = 0;
        totalBytesTransfered = totalPacketsTransfered = lastLogBytesTransfered = lastLogPacketsTransfered = 0;
        goodputKbps = Double.NaN;
    }

    public Message send() {
        // A finished, failed or aborted session stays silent until reopen().
        if (awaitReopen) {
            return(null);
        }

        if (provider) {
            // The first call announces the image; the clone keeps the peer-bound message apart
            // from the stored metadata.
            if (metadata != null && !didSendNotification) {
                didSendNotification = true;
                if (eventListener != null) {
                    eventListener.firmwareUpdaterDidNotifyNewFirmwareAvailable(this);
                }
                return(metadata.clone());
            }
            // Each later call yields one chunk of the current request until the range is used up
            // and the fields turn to -1.
            if (streamingResponseOffset >= 0 && streamingResponseLength > 0) {
                return(getNextDataResponse());
            }
            return(null);
        } else {
            // First let's see if we have any outstanding request
            if (metaFilePath != null && metadataConfirmed && streamingRequestOffset >= 0 && streamingRequestLength > 0 && !streamingRequestInFlight) {
                // The whole remaining range goes out in one request; the provider answers it with
                // a stream of chunks.
                streamingRequestInFlight = true;
                NewFirmwareData dataRequest = new NewFirmwareData(1); // request
                dataRequest.setComponent(component);
                dataRequest.setVersion(metadata.version());
                dataRequest.setOffset(streamingRequestOffset);
                dataRequest.setLength(streamingRequestLength);
                return(dataRequest);
            } else if (metadata != null && metadataConfirmed && streamingRequestOffset == 0 && streamingRequestLength == 0 && !didSendNotification) {
                didSendNotification = true;
                NewFirmwareMetadata completed = new NewFirmwareMetadata(0); // notification
                completed.setComponent(component);
                completed.setVersion(metadata.version());
                completed.setMd5(metadata.md5());
                completed.setLength(metadata.length());
                if (eventListener != null) {
                    eventListener.firmwareUpdaterDidNotifyNewFirmwareComplete(this, completed);
                }
                return(completed);
            } else {
                return(null);
            }
        }
    }

    public int firmwareDownloadPercentComplete() {
        // The provider's position wins while positive; after a stream ends it is -1, so the
        // requester position is used. E.g. 512 of 2048 bytes gives 25.
        long totalOffset = streamingResponseOffset > 0 ? streamingResponseOffset : streamingRequestOffset;
        if (totalOffset <= 0) {
            return 0;
        } else if (metadata == null || metadata.length() == 0 || totalOffset >= metadata.length()) {
            // Zero or unknown length counts as done rather than dividing by zero.
            return 100;
        } else {
            return (int) ((100L * totalOffset) / metadata.length());
        }
    }

    public double goodput() {
        return goodputKbps;
    }

    /**
     * Updates the running totals for each chunk sent or written and fires a progress callback at
     * most once per reporting period.
     */
    private void noteProgress(int bytesTransferred) {
        totalBytesTransfered += bytesTransferred;
        lastLogBytesTransfered += bytesTransferred;
        totalPacketsTransfered += 1;
        lastLogPacketsTransfered += 1;
        long now = System.nanoTime();
        // The first chunk starts the clock only when no download start was recorded; this happens
        // on the provider side.
        if (downloadStartTime == 0) {
            downloadStartTime = lastLogDataRequestTimestamp = now;
        }
        // A zero last-report time passes this test, so on the requester, where receive sets only
        // downloadStartTime, the first chunk reports and measures from downloadStartTime.
        if (lastLogDataRequestTimestamp <= now - PROGRESS_REPORTING_PERIOD * 1_000_000L) {
            long duration = (now - (lastLogDataRequestTimestamp > 0 ? lastLogDataRequestTimestamp : downloadStartTime)) / 1_000_000L;
            // Bits per millisecond equal kilobits per second: 70,000 bytes in 7,000 ms give
            // 560,000 / 7,000 = 80 kbps.
            goodputKbps = lastLogBytesTransfered * 8.0 / duration;
            double pps = lastLogPacketsTransfered * 1e3 / duration;
            int percentComplete = firmwareDownloadPercentComplete();
            lastLogDataRequestTimestamp = now;
            lastLogBytesTransfered = lastLogPacketsTransfered = 0;
            if (eventListener != null) {
                eventListener.firmwareUpdaterDidMakeProgress(this, totalBytesTransfered, percentComplete, goodputKbps, pps);
            }
        }
    }

    /**
     * Reads the next slice of the requested range from the provider's file and advances the range.
     */
    private NewFirmwareData getNextDataResponse() {
        try {
            dataFile.seek(streamingResponseOffset);
            // With the default 94-byte payload, a 200-byte range goes out as 94, 94 and 12 bytes.
            int len = (int) Math.min(maxResponseDataLength, streamingResponseLength);
            byte[] data = new byte[len];

            // A short read, e.g. from a file that shrank, is treated as a failure.
            if (dataFile.read(data) < len) {
                throw new IOException("Too few bytes read");
            }

            NewFirmwareData response = new NewFirmwareData(2); // response
            response.setData(data, 0, len);
            streamingResponseOffset += len;
            // When the range is used up, both fields turn to -1 so send() stops streaming and a
            // new request is accepted.
            if ((streamingResponseLength -= len) <= 0) {
                streamingResponseOffset = streamingResponseLength = -1;
            }

            noteProgress(len);
            return(response);
        } catch (Exception e) {
            // Any failure ends the stream and returns a failure reply instead of data.
            streamingResponseOffset = streamingResponseLength = -1;
            return(new NewFirmwareData(3)); // failed
        }
    }

    /**
     * Lombok's SneakyThrows lets checked exceptions, e.g. from the final MD5 pass, escape without
     * a throws clause.
     */
    @SneakyThrows
    public Message receive(Message forMessage) {
        // Metadata messages are offers when a sidecar path exists, and otherwise confirmations of
        // the transfer this side announced.
        if (forMessage.isType(MessageType.NEW_FIRMWARE_METADATA)) {
            // Only a requester that had no complete file at construction has a sidecar path.
            if (metaFilePath != null) {
                NewFirmwareMetadata receivedMetadata = (NewFirmwareMetadata) forMessage;
                // The offer counts as newer only when a local image of the same component has a
                // lower version. Without a listener nothing is accepted.
                boolean shouldWant = eventListener != null && eventListener.firmwareUpdaterDidReceiveNewFirmwareMetadataNotification(this, receivedMetadata,  metadata != null && metadata.component() == receivedMetadata.component() && metadata.version() < receivedMetadata.version());

                if (shouldWant) {
                    component = receivedMetadata.component();
                    // A partial download of another version or hash is dropped, sidecar included,
                    // so the download starts anew below.
                    if (metadata != null && (metadata.version() != receivedMetadata.version() || !Arrays.equals(metadata.md5(), receivedMetadata.md5()))) {
                        metadata = null; // so it will start anew
                        if (metaFile != null) {
                            try {
                                metaFile.close();
                            } catch (Exception ignored) {
                            } finally {
                                metaFile = null;
                            }
                        }
                        if (metaFilePath.exists()) {
                            metaFilePath.delete();
                        }
                    }

                    metadataConfirmed = true;
                    if (metadata == null) {
                        // Check if there is a file of the right name and length
                        if (dataFilePath != null && dataFilePath.exists() && dataFilePath.length() == receivedMetadata.length()) {
                            // Check the hash
                            InputStream is = null;
                            try {
                                is = new FileInputStream(dataFilePath);
                                // A file of the right length and MD5 is already the offered image,
                                // so no data is requested.
                                if (Arrays.equals(MD5.hash(is), receivedMetadata.md5())) {
                                    // Already have it: notify completion
                                    if (eventListener != null && eventListener.firmwareUpdaterDidCompleteDownload(this, dataFilePath, totalBytesTransfered, totalPacketsTransfered, 0, 0, 0)) {
                                        try {
                                            dataFilePath.delete();
                                        } catch (Exception e) {}
                                    }
                                    if (metaFilePath != null && metaFilePath.exists()) {
                                        metaFilePath.delete();
                                    }
                                    // The session ends at once and the reply echoes the offered
                                    // version, length and hash.
                                    awaitReopen = true;
                                    metadata = new NewFirmwareMetadata();
                                    metadata.setVersion(receivedMetadata.version());
                                    metadata.setLength(receivedMetadata.length());
                                    metadata.setMd5(receivedMetadata.md5());
                                    return(metadata);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                if (is != null) {
                                    try {
                                        is.close();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }

                        // Start of a fresh download: the range covers the whole image from offset
                        // 0.
                        downloadStartTime = System.nanoTime();
                        // Start a download
                        metadata = new NewFirmwareMetadata();
                        metadata.setVersion(receivedMetadata.version());
                        metadata.setLength(receivedMetadata.length());
                        metadata.setMd5(receivedMetadata.md5());
                        streamingRequestOffset = 0;
                        streamingRequestLength = metadata.length();
                        try {
                            metaFile = new RandomAccessFile(metaFilePath, "rws");
                            // The sidecar is sized to the data region plus the trailer; the
                            // trailer is written right after the data region with offset 0, so an
                            // interruption can resume.
                            metaFile.setLength(metadata.length() + metadata.length + METADATA_LENGTH_BYTES + STREAMING_OFFSET_LEN_BYTES + MAGIC_LEN_BYTES);
                            metaFile.seek(metadata.length());
                            metaFile.write(metadata.buffer, metadata.index, metadata.length);
                            byte[] buf = new byte[8];
                            Bits.setBytes(metadata.length, buf, 0, METADATA_LENGTH_BYTES);
                            metaFile.write(buf, 0, METADATA_LENGTH_BYTES);
                            Bits.setBytes64(streamingRequestOffset, buf, 0, STREAMING_OFFSET_LEN_BYTES);
                            metaFile.write(buf, 0, STREAMING_OFFSET_LEN_BYTES);
                            Bits.setBytes64(MAGIC, buf, 0, MAGIC_LEN_BYTES);
                            metaFile.write(buf, 0, MAGIC_LEN_BYTES);
                            if (eventListener != null) eventListener.firmwareUpdaterDidStartNewDownload(this);
                            // send() now issues the data request for the whole range.
                            return(send());
                        } catch (Exception e) {
                            // Failing to create the sidecar closes everything and parks the
                            // session.
                            close();
                            awaitReopen = true;
                            return(null);
                        }
                    } else {
                        // Continue download
                        downloadStartTime = System.nanoTime();
                        // Resuming the same version and hash: the sidecar is closed so
                        // loadPartialFileDetails can reopen it and read the saved offset.
                        if (eventListener != null) eventListener.firmwareUpdaterDidResumePreviousDownload(this);
                        if (metaFile != null) {
                            try {
                                metaFile.close();
                            } catch (Exception ignored) {
                            } finally {
                                metaFile = null;
                            }
                        }
                        try {
                            loadPartialFileDetails();
                        } catch (FileNotFoundException ignored) {
                        }
                        // Only the bytes after the saved offset are requested.
                        streamingRequestLength = metadata.length() - streamingRequestOffset;
                        return(send());
                    }
                }
            } else if (metadata != null && didSendNotification) {
                // Confirmed completed download
                if (eventListener == null || eventListener.firmwareUpdaterDidCompleteDownload(this, dataFilePath, totalBytesTransfered, totalPacketsTransfered, 0, 0, 0)) {
                    try {
                        dataFilePath.delete();
                    } catch (Exception e) {
                    }
                }
                awaitReopen = true;
            }
            return(null);
        } else if (forMessage.isType(MessageType.NEW_FIRMWARE_DATA)) {
            // Requests arrive at the provider; responses arrive at the requester.
            if (forMessage.delivery() == MessageDelivery.REQUEST) {
                // Data request
                NewFirmwareData request = (NewFirmwareData) forMessage;
                // A request is served only for this component and version, within the image's
                // length, and when no other stream is running; 0 and -1 both count as idle.
                if (metadata != null && dataFile != null && request.component() == metadata.component() && request.version() == metadata.version() && request.offset() + request.length() <= metadata.length() && streamingResponseOffset <= 0 && streamingResponseLength <= 0) {
                    streamingResponseOffset = request.offset();
                    streamingResponseLength = request.length();
                    NewFirmwareData response = getNextDataResponse();
                    // The first chunk is the reply; send() delivers the remaining chunks one per
                    // call.
                    return(response != null ? response : new NewFirmwareData(3));
                } else {
                    // A mismatched or overlapping request gets a failure reply of the same raw
                    // type.
                    return(Message.createWithTypeAndDelivery(forMessage.rawType(), 3));
                }
            } else if (forMessage.delivery() == MessageDelivery.RESPONSE) {
                // Data response
                NewFirmwareData response = (NewFirmwareData) forMessage;
                // The payload is capped at the bytes still expected, so extra bytes never spill
                // into the trailer.
                int len = (int) Math.min(streamingRequestLength, response.payloadLength());
                try {
                    metaFile.seek(streamingRequestOffset);
                    metaFile.write(response.buffer, response.payloadIndex(), len);
                    streamingRequestOffset += len;
                    streamingRequestLength -= len;
                    // The offset slot lies after the data region, the encoded metadata and its
                    // 2-byte length; rewriting it after each chunk lets a restart resume here.
                    metaFile.seek(metadata.length() + metadata.length + 2);
                    byte[] buf = new byte[8];
                    Bits.setBytes64(streamingRequestOffset, buf, 0, STREAMING_OFFSET_LEN_BYTES);
                    metaFile.write(buf, 0, STREAMING_OFFSET_LEN_BYTES);
                    noteProgress(len);
                } catch (Exception e) {
                    // A write failure closes the files and parks the session, leaving the sidecar
                    // for a later resume.
                    close();
                    awaitReopen = true;
                    return(null);
                }
                // The whole range has arrived: the data region is hashed before the sidecar
                // becomes the target file.
                if (streamingRequestLength <= 0) {
                    streamingRequestInFlight = false;
                    // Check hash
                    byte[] hash = MD5.hash(metaFile, 0, metadata.length());
                    boolean hashOkay = Arrays.equals(hash, metadata.md5());
                    if (hashOkay) {
                        try {
                            // Cutting the file back to the data length drops the trailer, and the
                            // rename puts the image at the target path.
                            metaFile.setLength(metadata.length());
                            metaFile.close();
                            metaFile = null;
                            hashOkay = metaFilePath.renameTo(dataFilePath);
                        } catch (Exception e) {
                            hashOkay = false;
                        }
                    }
                    // The handle is still open only when the hash failed or closing failed; the
                    // sidecar is then deleted.
                    if (metaFile != null) {
                        try {
                            metaFile.close();
                        } catch (Exception ignored) {
                        } finally {
                            metaFile = null;
                            metaFilePath.delete();
                        }
                    }
                    if (hashOkay) {
                        // transfer complete
                        long endMillis = (System.nanoTime() - downloadStartTime) / 1_000_000L;
                        // Rates use the time since the download started: bytes × 8 per millisecond
                        // gives kbps, and responses × 1000 per millisecond gives responses per
                        // second.
                        int totalBytes = totalBytesTransfered;
                        int totalResponses = totalPacketsTransfered;
                        if (eventListener == null || eventListener.firmwareUpdaterDidCompleteDownload(this, dataFilePath, totalBytes, totalResponses, endMillis, totalBytes * 8.0 / endMillis, totalResponses * 1e3 / endMillis)) {
                            try {
                                dataFilePath.delete();
                            } catch (Exception ignored) {
                            }
                        }
                        // The session ends; the peer gets the metadata back as confirmation.
                        awaitReopen = true;
                        if (eventListener != null) {
                            eventListener.firmwareUpdaterDidNotifyNewFirmwareComplete(this, (NewFirmwareMetadata) metadata.clone());
                        }
                        return(metadata.clone());
                    } else {
                        // Hash mismatch
                        if (eventListener == null || !eventListener.firmwareUpdaterDidCompleteButHashFailed(this, hash)) {
                            try {
                                dataFilePath.delete();
                            } catch (Exception ignored) {
                            }
                        }
                        // The session ends after a hash failure too, and the metadata is still
                        // echoed to the peer.
                        awaitReopen = true;
                        return(metadata.clone());
                    }
                } else {
                    // While the request is still in flight, send() returns null here, so
                    // intermediate chunks get no reply.
                    return(send());
                }
            } else {
                // Data messages of any other delivery kind get no special handling; the next
                // outgoing message is returned.
                return(send());
            }
        }
        // Any other message type aborts the transfer and parks the session until reopen().
        if (eventListener != null) {
            eventListener.firmwareUpdaterDidAbortTransfer(this);
        }
        awaitReopen = true;
        return(null);
    }
}
