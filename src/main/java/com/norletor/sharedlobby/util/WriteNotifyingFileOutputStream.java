/*
 * Adds a callback after each array write to the close-notifying stream. Its setListener takes the
 * narrower listener type, so it overloads the parent's method and stores the listener in a
 * separate field from the one close() reads.
 */
package com.norletor.sharedlobby.util;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Helper class to notify listeners about writes and stream closes
 */
public class WriteNotifyingFileOutputStream extends CloseNotifyingFileOutputStream
{
    private Listener listener;

    public WriteNotifyingFileOutputStream(File file) throws FileNotFoundException
    {
        super(file);
    }

    public WriteNotifyingFileOutputStream(File file, boolean append) throws FileNotFoundException
    {
        super(file, append);
    }

    public WriteNotifyingFileOutputStream(FileDescriptor fd)
    {
        super(fd);
    }

    public WriteNotifyingFileOutputStream(String name) throws FileNotFoundException
    {
        super(name);
    }

    public WriteNotifyingFileOutputStream(String name, boolean append) throws FileNotFoundException
    {
        super(name, append);
    }
    
    public void setListener(Listener listener)
    {
        this.listener = listener;
    }

    @Override
    public void write(byte[] buffer) throws IOException
    {
        super.write(buffer);
        // Fires only after super.write returns, so a write that throws sends no callback.
        if (listener != null) {
            listener.streamWritten();
        }
    }

    /**
     * Single-byte write(int) is not overridden here and sends no callback.
     */
    @Override
    public void write(byte[] buffer, int offset, int count) throws IOException
    {
        super.write(buffer, offset, count);
        if (listener != null) {
            listener.streamWritten();
        }
    }

    /**
     * streamWritten comes on top of the inherited streamClosed.
     */
    public interface Listener extends CloseNotifyingFileOutputStream.Listener
    {
        void streamWritten();
    }
}
