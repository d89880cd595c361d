/*
 * Holds a fixed table of board models, each with identifying codes, physical width and height, and
 * settings for diagnostic data and protocol upgrade. The static lookups search MODELS in order: by
 * name, by part number, where part numbers that share all but the last digit match, or by physical
 * size. equals and hashCode both rest on the part number, so models can serve as keys in hashed
 * collections. modelByPhysicalDimensions falls back from an exact size match to choosing the
 * smallest listed model that covers the requested width and height.
 */
package com.fendevio.protocol;

import com.fendevio.core.StringComparer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;

public class KappBoardModelInfo {

    public static final String DEFAULT_DIAGNOSTIC_DATA_FILENAME_EXTENSION = ".zip";
    public static final String DEFAULT_DIAGNOSTIC_DATA_CONTENT_TYPE = "application/zip";
    /**
     * Default used by the short constructor when no upgrade firmware version is given.
     */
    public static final int DEFAULT_PROTOCOL_UPGRADE_MINIMUM_SUPPORTED_VERSION = Integer.MAX_VALUE;

    public static class DiagnosticDataPostProcessing {

        public static final int NONE = 0;
        public static final int XTEA = 1;
    }

    /**
     * Order matters: every lookup returns the first match, and the size search gives MODELS[0]
     * priority and uses it as the starting largest model.
     */
    public static final KappBoardModelInfo[] MODELS = new KappBoardModelInfo[]{
            new KappBoardModelInfo("kapp42", 102449401L, "K", "F03", 5591, 9035, 0,
                    true, ".SMZ", "application/octet-stream", Integer.MAX_VALUE, DiagnosticDataPostProcessing.XTEA),
            new KappBoardModelInfo("kapp84", 102595606L, "Z", "G01", 17811, 11529, 0,
                    true, ".SMZ", "application/octet-stream", Integer.MAX_VALUE, DiagnosticDataPostProcessing.XTEA),
            new KappBoardModelInfo("kappIQ", 102567706L, "P", "K01", 14770, 8308, 0,
                    false, ".zip", "application/zip", 33685504, DiagnosticDataPostProcessing.NONE)
    };

    public final String name;
    public final long makeModelPartNumber;
    public final String serialNumberProductCode;
    public final String serialNumberVendorCode;
    public final int physicalWidth;
    public final int physicalHeight;
    public final int level;
    public final boolean analog;
    public final String diagnosticDataFilenameExtension;
    public final String diagnosticDataContentType;
    public final int protocolUpgradeSupportedFirmwareVersion;
    public final int diagnosticDataPostProcessing;

    public KappBoardModelInfo(String name, long makeModelPartNumber, String serialNumberProductCode, String serialNumberVendorCode, int physicalWidth, int physicalHeight, int level, boolean analog) {
        // Fills the four diagnostic and upgrade settings with the class defaults: ".zip",
        // "application/zip", Integer.MAX_VALUE and NONE.
        this(name, makeModelPartNumber, serialNumberProductCode, serialNumberVendorCode, physicalWidth, physicalHeight, level, analog, DEFAULT_DIAGNOSTIC_DATA_FILENAME_EXTENSION, DEFAULT_DIAGNOSTIC_DATA_CONTENT_TYPE, DEFAULT_PROTOCOL_UPGRADE_MINIMUM_SUPPORTED_VERSION, DiagnosticDataPostProcessing.NONE);
    }

    public KappBoardModelInfo(String name, long makeModelPartNumber, String serialNumberProductCode, String serialNumberVendorCode, int physicalWidth, int physicalHeight, int level, boolean analog, String diagnosticDataFilenameExtension, String diagnosticDataContentType, int protocolUpgradeSupportedFirmwareVersion, int diagnosticDataPostProcessing) {
        this.name = name;
        // Keeps only the low 32 bits as an unsigned value; for example, -1 is stored as
        // 4294967295.
        this.makeModelPartNumber = 0xFFFFFFFFL & makeModelPartNumber;
        this.serialNumberProductCode = serialNumberProductCode;
        this.serialNumberVendorCode = serialNumberVendorCode;
        this.physicalWidth = physicalWidth;
        this.physicalHeight = physicalHeight;
        this.level = level;
        this.analog = analog;
        this.diagnosticDataFilenameExtension = diagnosticDataFilenameExtension;
        this.diagnosticDataContentType = diagnosticDataContentType;
        this.protocolUpgradeSupportedFirmwareVersion = protocolUpgradeSupportedFirmwareVersion;
        this.diagnosticDataPostProcessing = diagnosticDataPostProcessing;
    }

    public static final KappBoardModelInfo modelByName(String name) {
        for (KappBoardModelInfo model : MODELS) {
            // Returns the first model for which the comparer reports 0, or null when none does.
            if (StringComparer.InvariantCultureIgnoreCase.compare(model.name, name) == 0) {
                return model;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return name;
    }

    @Override
    public boolean equals(Object obj) {
        // Equality rests on the part number alone; all other fields are ignored.
        return obj instanceof KappBoardModelInfo
                && this.makeModelPartNumber == ((KappBoardModelInfo) obj).makeModelPartNumber;
    }

    @Override
    public int hashCode() {
        // Part numbers that are equal also share the quotient by 10, so hashCode agrees with
        // equals; models matched by matchesPartNumber also fall into the same hash.
        return (int) (makeModelPartNumber / 10L);
    }

    public static final KappBoardModelInfo modelByPartNumber(long partNumber) {
        for (KappBoardModelInfo model : MODELS) {
            if (model.matchesPartNumber(partNumber)) {
                return model;
            }
        }
        return null;
    }

    // Part numbers differing only in the last digit refer to the same model.
    public boolean matchesPartNumber(long partNumber) {
        // For example, 102449401 and 102449409 both divide down to 10244940, so either matches the
        // first model.
        return partNumber == makeModelPartNumber
                || partNumber / 10 == makeModelPartNumber / 10;
    }

    public double area() {
        // For example, 5591 × 9035 / 100 gives 505146.85; the product is formed in double, so it
        // cannot overflow int.
        return (double) physicalWidth * physicalHeight / 100.0;
    }

    public static KappBoardModelInfo modelByPhysicalDimensions(final int physicalWidth, final int physicalHeight) {
        // An exact match on both dimensions wins at once; & evaluates both comparisons, which
        // gives the same result as && here.
        for (int i = 0; i < MODELS.length; ++i) {
            KappBoardModelInfo model = MODELS[i];
            if ((model.physicalWidth == physicalWidth) & (model.physicalHeight == physicalHeight)) {
                return model;
            }
        }
        KappBoardModelInfo widthMatched;
        KappBoardModelInfo heightMatched;
        KappBoardModelInfo largest = MODELS[0];
        ArrayList<KappBoardModelInfo> wt = new ArrayList<KappBoardModelInfo>(Arrays.asList(MODELS));
        // Sorts by width ascending, breaking ties by part number, so later scans that keep the
        // first maximum or minimum choose among ties in a stable order.
        Collections.sort(wt, new Comparator<KappBoardModelInfo>() {
            @Override
            public int compare(KappBoardModelInfo t0, KappBoardModelInfo t1) {
                long wd = t0.physicalWidth - t1.physicalWidth;
                if (wd == 0L) {
                    wd = t0.makeModelPartNumber - t1.makeModelPartNumber;
                }
                if (wd < 0L) {
                    return -1;
                } else if (wd > 0) {
                    return 1;
                } else {
                    return 0;
                }
            }
        });
        ArrayList<KappBoardModelInfo> ht = new ArrayList<KappBoardModelInfo>(Arrays.asList(MODELS));
        // The same ordering by height, used for the height candidate list.
        Collections.sort(ht, new Comparator<KappBoardModelInfo>() {
            @Override
            public int compare(KappBoardModelInfo t0, KappBoardModelInfo t1) {
                long hd = t0.physicalHeight - t1.physicalHeight;
                if (hd == 0L) {
                    hd = t0.makeModelPartNumber - t1.makeModelPartNumber;
                }
                if (hd < 0L) {
                    return -1;
                } else if (hd > 0) {
                    return 1;
                } else {
                    return 0;
                }
            }
        });
        for (int i = 1; i < MODELS.length; ++i) {
            // Strict > keeps the earliest of equal areas; with the current table, MODELS[1] has
            // the largest area (17811 × 11529).
            if (MODELS[i].area() > largest.area()) {
                largest = MODELS[i];
            }
        }
        // Keep only models at least as wide / as tall as requested.
        for (int i = wt.size() - 1; i >= 0; --i) {
            // Walks backwards so that removing an element does not shift the entries still to be
            // checked.
            if (wt.get(i).physicalWidth < physicalWidth) {
                wt.remove(i);
            }
        }
        for (int i = ht.size() - 1; i >= 0; --i) {
            if (ht.get(i).physicalHeight < physicalHeight) {
                ht.remove(i);
            }
        }
        // When no model is wide enough, picks the widest among those tall enough, or the largest
        // by area when neither list has a candidate; for example, 20000 × 5000 gives MODELS[1].
        if (wt.isEmpty()) {
            if (!ht.isEmpty()) {
                widthMatched = ht.get(0);
                for (int i = 1; i < ht.size(); ++i) {
                    if (ht.get(i).physicalWidth > widthMatched.physicalWidth) {
                        widthMatched = ht.get(i);
                    }
                }
            } else {
                widthMatched = largest;
            }
        } else if (ht.isEmpty()) {
            // Some models are wide enough but none tall enough, so the tallest of the wide ones is
            // chosen.
            widthMatched = wt.get(0);
            for (int i = 1; i < wt.size(); ++i) {
                if (wt.get(i).physicalHeight > widthMatched.physicalHeight) {
                    widthMatched = wt.get(i);
                }
            }
        } else if (wt.contains(MODELS[0]) && ht.contains(MODELS[0])) {
            // MODELS[0] is preferred whenever it covers both dimensions; for example, 5000 × 8000
            // returns MODELS[0].
            widthMatched = MODELS[0];
        } else {
            // Smallest model that covers both dimensions.
            heightMatched = null;
            for (int i = 0; i < wt.size(); ++i) {
                for (int j = 0; j < ht.size(); ++j) {
                    // Models are matched across the two lists by part number; once a match is
                    // found, the break ends the inner search.
                    if (wt.get(i).makeModelPartNumber == ht.get(j).makeModelPartNumber) {
                        // Strict < keeps the earliest in width order among equal areas; for
                        // example, 6000 × 9000 leaves only MODELS[1] in both lists.
                        if (heightMatched == null || wt.get(i).area() < heightMatched.area()) {
                            heightMatched = wt.get(i);
                        }
                        break;
                    }
                }
            }
            // If no model covers both dimensions, the result falls back to the largest by area.
            widthMatched = (heightMatched != null ? heightMatched : largest);
        }
        return widthMatched;
    }
}
