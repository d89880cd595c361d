/*
 * Runs one HTTP request over HttpURLConnection, driven by the fields and callbacks inherited from
 * XMLHttpRequest. run opens the connection and copies the request headers. It streams any body,
 * then stores the status and headers and moves the ready state to 2. It then loads the response
 * body, moves the ready state to 4 and finishes with onLoad or raiseError. m_urlconn holds the
 * open connection so cancel can disconnect it while run is in progress. m_abort is checked between
 * steps so an abort takes effect at the next check.
 */
package com.fendevio.core;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class XMLHttpRequestBase extends XMLHttpRequest {
    /**
     * Null whenever no connection is open; set in run after opening, and cleared by clear, cancel
     * and run's finally.
     */
    private HttpURLConnection m_urlconn;
    private BaseFactory m_factory;

    /**
     * Each request it creates is passed through link and keeps this factory, which factory()
     * returns.
     */
    public static class BaseFactory extends XMLHttpRequest.Factory {
        public BaseFactory() {
        }

        public XMLHttpRequest createRequest() {
            return link(new XMLHttpRequestBase(this));
        }
    }

    XMLHttpRequestBase(BaseFactory factory) {
        m_factory = factory;
    }

    protected void clear() {
        m_urlconn = null;
    }

    /**
     * Reads the field once so the null check and the disconnect act on the same connection;
     * disconnecting breaks off any transfer run is waiting on.
     */
    protected void cancel() {
        HttpURLConnection urlconn;
        if ((urlconn = m_urlconn) != null) {
            urlconn.disconnect();
            m_urlconn = null;
        }
    }

    protected void run() {
        try {
            if (m_abort)
                return;

            // Credentials are refused before any connection is opened.
            if (!Strings.isNullOrEmpty(m_username) || !Strings.isNullOrEmpty(m_password))
                throw new UnsupportedOperationException("Username/password authentication is not " +
                        "supported by the Java-based implementation of XMLHttpRequest. Use the " +
                        "Apache implementation instead.");

            final HttpURLConnection urlconn = (HttpURLConnection)new URL(m_uri).openConnection();
            // Stored before the next abort check so cancel can reach this connection from here on.
            m_urlconn = urlconn;
            if (m_abort)
                return;

            urlconn.setRequestMethod(m_method);

            // Content-Length is applied through fixed-length streaming mode below.
            for (Map.Entry<String, String> header : m_requestHeaders.entrySet()) {
                // Names are compared without regard to case, so "content-length" is skipped too.
                if (StringComparer.InvariantCultureIgnoreCase.compare(
                        header.getKey(), "Content-Length") == 0)
                    continue;

                urlconn.setRequestProperty(header.getKey(), header.getValue());
            }

            if (m_requestData != null) {
                urlconn.setDoOutput(true);
                if (!System.getProperty("java.version").startsWith("1.6.")) {
                    // A body needs a numeric Content-Length header: if the header is absent,
                    // parseLong throws, and the outer catch reports it as an error.
                    final long contentLength = Long.parseLong(m_requestHeaders.get("Content-Length"));
                    // For example, 1024 uses the int overload; lengths from Integer.MAX_VALUE up
                    // go through the long overload found at runtime.
                    if (contentLength < Integer.MAX_VALUE) {
                        urlconn.setFixedLengthStreamingMode((int)contentLength);
                    } else {
                        // Use reflection, as the long overload is not available on every platform
                        try {
                            urlconn.getClass().getMethod("setFixedLengthStreamingMode", long.class).
                                invoke(urlconn, contentLength);
                        } catch (Exception err) {
                            // The request still goes on, only without a fixed length.
                            Logging.getDefault().retag("XMLHttpRequestBase").w("run", "HttpURLConnection.setFixedLengthStreamingMode(long) is not implemented on this platform");
                        }
                    }
                }
            }

            if (m_abort)
                return;

            urlconn.connect();
            // This finally disconnects and clears m_urlconn on every exit, including the early
            // returns on abort.
            try {
                if (m_abort)
                    return;

                if (m_requestData != null) {
                    OutputStream os = urlconn.getOutputStream();
                    try {
                        // The callback reports m_abort so the copy can be abandoned once an abort
                        // is requested.
                        Streams.transfer(m_requestData, urlconn.getOutputStream(), new Streams.AbortCallback() {
                            public boolean abortRequested() {
                                return m_abort;
                            }
                        }, null);
                    } finally {
                        os.close();
                        // Runs after the output stream is closed, whether or not the transfer
                        // completed.
                        close(true, false);
                    }
                }

                if (m_abort)
                    return;

                m_status = urlconn.getResponseCode();
                m_statusText = urlconn.getResponseMessage();

                if (m_abort)
                    return;

                // Fields with no values are dropped; several values are joined with ", ", so ["a",
                // "b"] becomes "a, b".
                m_responseHeaders = new TreeMap<String, String>(MimeHeaders.COMPARATOR);
                for (Map.Entry<String, List<String>> entry : urlconn.getHeaderFields().entrySet()) {
                    String name = entry.getKey();
                    List<String> value = entry.getValue();
                    int count = value.size();
                    if (count < 1)
                        continue;

                    if (count == 1)
                        m_responseHeaders.put(name, value.get(0));
                    else {
                        StringBuffer sb = new StringBuffer();
                        for (int i = 0; i < count; ++i) {
                            if (i > 0) {
                                sb.append(',');
                                sb.append(' ');
                            }

                            sb.append(value.get(i));
                        }

                        m_responseHeaders.put(name, sb.toString());
                    }
                }

                if (m_abort)
                    return;

                // Raised only after every header has been stored.
                changeReadyState(2); // headers received

                if (m_abort)
                    return;

                // Success responses are read from the input stream, all others from the
                // error stream.
                final InputStream is = m_status >= 200 && m_status <= 299 ?
                        urlconn.getInputStream() :
                        urlconn.getErrorStream();

                // getErrorStream can return null when there is no error body, in which case
                // loading is skipped.
                if (is != null) {
                    try {
                        // getContentLength gives -1 when the length is unknown; a false result
                        // returns without state 4 or any callback, though the stream is still
                        // closed.
                        if (!load(is, urlconn.getContentLength())) {
                            return;
                        }
                    } finally {
                        is.close();
                    }
                }

                if (m_abort)
                    return;

                changeReadyState(4); // done

                // Any three-digit status, 4xx and 5xx included, counts as loaded.
                if (m_status >= 100 && m_status <= 999)
                    onLoad();
                else
                    raiseError();
            } finally {
                urlconn.disconnect();
                m_urlconn = null;
            }
        } catch (Exception err) {
            // Covers the credentials exception and any parse or I/O failure.
            m_errorFlag = err;
            raiseError();
        }
    }

    public Factory factory() {
        return m_factory;
    }
}
