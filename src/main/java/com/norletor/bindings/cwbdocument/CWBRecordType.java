/*
 * Maps record format versions 1 to 3 onto enum constants and back.
 */
package com.norletor.bindings.cwbdocument;

public enum CWBRecordType {
    CWBRecordTypeV1(1),
    CWBRecordTypeV2(2),
    CWBRecordTypeV3(3);

    private int version;

    private CWBRecordType(int version){
        this.version = version;
    }

    public int getVersion(){
        return this.version;
    }

    public static CWBRecordType fromVersion(int version){
        if(version > 3 || version < 1)
            throw new IllegalArgumentException("Invalid cwb record version");

        // Relies on declaration order matching the version, so version 2 gives values()[1],
        // CWBRecordTypeV2; reordering the constants would break this.
        return CWBRecordType.values()[version - 1];
    }
}
