/*
 * Wraps a file output stream so one registered callback hears about the first close, just before
 * the underlying file is closed; the constructors only forward to FileOutputStream.
 */
package com.norletor.sharedlobby.util;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class CloseNotifyingFileOutputStream extends FileOutputStream
{
    private Listener listener;

    public CloseNotifyingFileOutputStream(File file) throws FileNotFoundException
    {
        super(file);
    }

    public CloseNotifyingFileOutputStream(File file, boolean append) throws FileNotFoundException
    {
        super(file, append);
    }

    public CloseNotifyingFileOutputStream(FileDescriptor fd)
    {
        super(fd);
    }

    public CloseNotifyingFileOutputStream(String name) throws FileNotFoundException
    {
        super(name);
    }

    public CloseNotifyingFileOutputStream(String name, boolean append) throws FileNotFoundException
    {
        super(name, append);
    }
    
    public void setListener(Listener listener)
    {
        this.listener = listener;
    }

    @Override
    public void close() throws IOException
    {
        // Notifies while the stream is still open, then drops the listener so a repeated close()
        // goes straight to super.close() and the callback fires at most once.
        if (listener != null) {
            listener.streamClosed();
            listener = null;
        }
        super.close();
    }

    public interface Listener
    {
        void streamClosed();
    }
}
