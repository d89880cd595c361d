/*
 * Sets and reads the snapshot encoding format; each format constant carries an integer, 0 for
 * Version_1 and 1 for Version_2.
 */
package com.norletor.bindings.kappprotocol;

public interface ISnapshotCreatorConfigurator {
    public enum EncodingFormat {
        Version_1(0),
        Version_2(1);

        EncodingFormat(int value)
        {
            this.value = value;
        }

        int value;
    };

    public void setEncodingFormat(EncodingFormat encodingFormat);
    public EncodingFormat getEncodingFormat();

}
