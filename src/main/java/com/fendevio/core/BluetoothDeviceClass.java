/*
 * Decodes a Bluetooth class-of-device integer into nested JSON. When the two low bits are zero,
 * parse first adds a "service" object with the masked service bits and the names of the set flags.
 * It then always adds a "device" object whose "major" and "minor" children each carry a masked raw
 * field and, where a case matches, a readable label. All bit reading goes through the Bits helpers
 * testFlag and getBits.
 */
package com.fendevio.core;

import java.util.Locale;

public class BluetoothDeviceClass
{
  /**
   * Builds a new object on each call and never changes btv. Unknown major or minor numbers are not
   * errors: they leave the "major" or "minor" label key out, so callers must treat those keys as
   * optional.
   */
  public static JSONObject parse(int btv)
  {
    final JSONObject jso = new JSONObject();
    JSONObject jsob, jsov, jsoo;
    JSONArray jsoa;

    // Any nonzero value in the two low bits skips the whole "service" key, so btv 0x200001 yields
    // only "device".
    if ((btv & 3) == 0)
    {
      // Service class flags are stored in bits 13 to 23 of the class value
      jsoa = new JSONArray();
      // Index i names bit 13 + i, so the null entries leave bits 14 and 15 unnamed; btv 0x200000
      // sets only bit 21, i = 8, which gives ["Audio"].
      String [] sa = new String [] { "Limited Discoverable Mode", null, null, "Positioning", "Networking", "Rendering", "Capturing", "Object Transfer", "Audio", "Telephony", "Information" };
      for (int i = 0; i < 11; i++)
        if ((sa[i] != null) && Bits.testFlag(btv, 13 + i))
          jsoa.put(sa[i]);

      jsob = new JSONObject();
      // The mask 0x7ff << 13 keeps the eleven bits 13 to 23 in place, and the value is also passed
      // as eight-digit hex text, so 0x200000 gives "0x00200000".
      jsob.put("value", (btv & (0x7ff << 13)), String.format(Locale.ROOT, "0x%08x", (btv & (0x7ff << 13))));
      // An empty list is left out rather than stored as an empty array.
      if (jsoa.length() > 0)
        jsob.put("services", jsoa);
      jso.put("service", jsob);
    }

    // jsob now points to a fresh object; the service object is already stored under "service", so
    // it stays unchanged.
    jsob = new JSONObject();
    jsov = new JSONObject();
    jsoo = new JSONObject();
    // The major value masks bits 8 to 12 without shifting, so major number 1 in that field shows
    // as 0x00000100.
    jsov.put("value", (btv & (0x1f << 8)), String.format(Locale.ROOT, "0x%08x", (btv & (0x1f << 8))));
    // The 0xff mask also keeps the two low bits tested above, so this value is the whole low byte,
    // not only the minor field.
    jsoo.put("value", (btv & (0xff)), String.format(Locale.ROOT, "0x%08x", (btv & (0xff))));
    // Numbers without a case, such as 10 to 30, leave jsov with only its "value" key and jsoo
    // without a label.
    switch (Bits.getBits(btv, 12, 5))
    {
      case 0:
        jsov.put("major", "Miscellaneous");
        break;
      case 1:
        jsov.put("major", "Computer");
        // Only subtype numbers 0 to 7 have labels here; any other number leaves "minor" unset.
        switch (Bits.getBits(btv, 7, 6))
        {
          case 0: jsoo.put("minor", "Uncategorized"); break;
          case 1: jsoo.put("minor", "Desktop workstation"); break;
          case 2: jsoo.put("minor", "Server-class computer"); break;
          case 3: jsoo.put("minor", "Laptop"); break;
          case 4: jsoo.put("minor", "Handheld PC/PDA"); break;
          case 5: jsoo.put("minor", "Palm-size PC/PDA"); break;
          case 6: jsoo.put("minor", "Wearable computer"); break;
          case 7: jsoo.put("minor", "Tablet"); break;
        }
        break;
      case 2:
        jsov.put("major", "Phone");
        switch (Bits.getBits(btv, 7, 6))
        {
          case 0: jsoo.put("minor", "Uncategorized"); break;
          case 1: jsoo.put("minor", "Cellular"); break;
          case 2: jsoo.put("minor", "Cordless"); break;
          case 3: jsoo.put("minor", "Smartphone"); break;
          case 4: jsoo.put("minor", "Wired modem or voice gateway"); break;
          case 5: jsoo.put("minor", "Common ISDN access"); break;
        }
        break;
      case 3:
        jsov.put("major", "LAN/Network Access Point");
        // Unlike the other classes, this one calls getBits with 7, 3 rather than 7, 6; its eight
        // cases grade the load from fully available to no service.
        switch (Bits.getBits(btv, 7, 3))
        {
          case 0: jsoo.put("minor", "Fully available"); break;
          case 1: jsoo.put("minor", "1% to 17% utilized"); break;
          case 2: jsoo.put("minor", "17% to 33% utilized"); break;
          case 3: jsoo.put("minor", "33% to 50% utilized"); break;
          case 4: jsoo.put("minor", "50% to 67% utilized"); break;
          case 5: jsoo.put("minor", "67% to 83% utilized"); break;
          case 6: jsoo.put("minor", "83% to 99% utilized"); break;
          case 7: jsoo.put("minor", "No service available"); break;
        }
        break;
      case 4:
        jsov.put("major", "Audio/Video");
        // Numbers 3 and 17 have no case, so they get no label.
        switch (Bits.getBits(btv, 7, 6))
        {
          case 0: jsoo.put("minor", "Uncategorized"); break;
          case 1: jsoo.put("minor", "Wearable Headset Device"); break;
          case 2: jsoo.put("minor", "Hands-free Device"); break;
          case 4: jsoo.put("minor", "Microphone"); break;
          case 5: jsoo.put("minor", "Loudspeaker"); break;
          case 6: jsoo.put("minor", "Headphones"); break;
          case 7: jsoo.put("minor", "Portable Audio"); break;
          case 8: jsoo.put("minor", "Car audio"); break;
          case 9: jsoo.put("minor", "Set-top box"); break;
          case 10: jsoo.put("minor", "HiFi Audio Device"); break;
          case 11: jsoo.put("minor", "VCR"); break;
          case 12: jsoo.put("minor", "Video Camera"); break;
          case 13: jsoo.put("minor", "Camcorder"); break;
          case 14: jsoo.put("minor", "Video Monitor"); break;
          case 15: jsoo.put("minor", "Video Display and Loudspeaker"); break;
          case 16: jsoo.put("minor", "Video Conferencing"); break;
          case 18: jsoo.put("minor", "Gaming/Toy"); break;
        }
        break;
      case 5:
        jsov.put("major", "Peripheral");

        // The subtype comes from getBits(btv, 5, 4), apart from bits 6 and 7, which are reported
        // below as the keyboard and pointing flags.
        switch (Bits.getBits(btv, 5, 4))
        {
          case 0: jsoo.put("minor", "Uncategorized"); break;
          case 1: jsoo.put("minor", "Joystick"); break;
          case 2: jsoo.put("minor", "Gamepad"); break;
          case 3: jsoo.put("minor", "Remote control"); break;
          case 4: jsoo.put("minor", "Sensing device"); break;
          case 5: jsoo.put("minor", "Digitizer tablet"); break;
          case 6: jsoo.put("minor", "Card Reader"); break;
          case 7: jsoo.put("minor", "Digital Pen"); break;
          case 8: jsoo.put("minor", "Handheld scanner"); break;
          case 9: jsoo.put("minor", "Handheld gestural input device"); break;
        }

        // Both flags are always stored, as true or false, whereas the imaging flags below are
        // stored only when set.
        jsoo.put("keyboard", Bits.testFlag(btv, 6));
        jsoo.put("pointing", Bits.testFlag(btv, 7));
        break;
      case 6:
        jsov.put("major", "Imaging");
        // s holds the label: the first set flag among bits 4 to 7 names the device, and any
        // further set flag turns it into "Multifunction".
        String s = null;

        if (Bits.testFlag(btv, 4))
        {
          jsoo.put("display", true);
          s = "Display";
        }

        if (Bits.testFlag(btv, 5))
        {
          jsoo.put("camera", true);
          // With bits 5 and 7 set, camera and printer are true and the label is "Multifunction";
          // bit 6 alone gives "Scanner".
          s = (s == null ? "Camera" : "Multifunction");
        }

        if (Bits.testFlag(btv, 6))
        {
          jsoo.put("scanner", true);
          s = (s == null ? "Scanner" : "Multifunction");
        }

        if (Bits.testFlag(btv, 7))
        {
          jsoo.put("printer", true);
          s = (s == null ? "Printer" : "Multifunction");
        }

        // If none of bits 4 to 7 is set, neither flags nor a minor label are stored.
        if (s != null)
          jsoo.put("minor", s);

        break;
      case 7:
        jsov.put("major", "Wearable");
        // Wearable here, and Toy below, have no case 0, so a zero subtype leaves the label out.
        switch (Bits.getBits(btv, 7, 6))
        {
          case 1: jsoo.put("minor", "Wristwatch"); break;
          case 2: jsoo.put("minor", "Pager"); break;
          case 3: jsoo.put("minor", "Jacket"); break;
          case 4: jsoo.put("minor", "Helmet"); break;
          case 5: jsoo.put("minor", "Glasses"); break;
        }
        break;
      case 8:
        jsov.put("major", "Toy");
        switch (Bits.getBits(btv, 7, 6))
        {
          case 1: jsoo.put("minor", "Robot"); break;
          case 2: jsoo.put("minor", "Vehicle"); break;
          case 3: jsoo.put("minor", "Doll / Action figure"); break;
          case 4: jsoo.put("minor", "Controller"); break;
          case 5: jsoo.put("minor", "Game"); break;
        }
        break;
      case 9:
        jsov.put("major", "Health");
        switch (Bits.getBits(btv, 7, 6))
        {
          case 0: jsoo.put("minor", "Undefined"); break;
          case 1: jsoo.put("minor", "Blood Pressure Monitor"); break;
          case 2: jsoo.put("minor", "Thermometer"); break;
          case 3: jsoo.put("minor", "Weighing Scale"); break;
          case 4: jsoo.put("minor", "Glucose Meter"); break;
          case 5: jsoo.put("minor", "Pulse Oximeter"); break;
          case 6: jsoo.put("minor", "Heart/Pulse Rate Monitor"); break;
          case 7: jsoo.put("minor", "Health Data Display"); break;
          case 8: jsoo.put("minor", "Step Counter"); break;
          case 9: jsoo.put("minor", "Body Composition Analyzer"); break;
          case 10: jsoo.put("minor", "Peak Flow Monitor"); break;
          case 11: jsoo.put("minor", "Medication Monitor"); break;
          case 12: jsoo.put("minor", "Knee Prosthesis"); break;
          case 13: jsoo.put("minor", "Ankle Prosthesis"); break;
          case 14: jsoo.put("minor", "Generic Health Manager"); break;
          case 15: jsoo.put("minor", "Personal Mobility Device"); break;
        }
        break;
      // 31 is the only major number above 9 that has a label.
      case 31:
        jsov.put("major", "Uncategorized");
        break;
    }

    jsob.put("major", jsov);
    jsob.put("minor", jsoo);
    jso.put("device", jsob);
    return jso;
  }
}
