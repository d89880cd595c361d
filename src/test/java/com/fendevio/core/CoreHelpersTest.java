package com.fendevio.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

/**
 * The core helpers the codec and the app rely on, one family per test.
 */
public class CoreHelpersTest {

    @Test
    public void bitsReadAndWriteBigEndianFieldsAndTextForms() {
        byte[] b = new byte[6];
        Bits.setBytes(0xABCD, b, 1, 2);
        Bits.setSignedBytes(-2, b, 3, 1);
        assertEquals(0xABCD, Bits.getBytes(b, 1, 2));
        assertEquals(-2, Bits.getSignedBytes(b, 3, 1));
        assertEquals(0xFE, Bits.getBytes(b, 3, 1));
        // A 12-bit field in bits 11..0: 0xFFF is -1 signed.
        assertEquals(-1, Bits.getSignedBits(0x001FFF, 11, 12));
        assertEquals(0x5A0, Bits.setBits(0, 0x5A, 11, 8));

        // Up to 256 bytes are hex, more are base64; UTF-8: text is taken as it is.
        assertEquals("00abcdfe0000", Bits.encode(b));
        byte[] big = new byte[257];
        big[256] = 1;
        String encoded = Bits.encode(big);
        assertTrue(encoded.startsWith("base64:"));
        assertArrayEquals(big, Bits.decode(encoded));
        assertArrayEquals(b, Bits.decode("00abcdfe0000"));
        assertArrayEquals(UTF8.encode("hé"), Bits.decode("UTF-8:hé"));
        assertEquals(0, Bits.decode(null).length);
        try {
            Bits.getBytes(b, 5, 2);
            fail("reading past the end");
        } catch (ArrayIndexOutOfBoundsException expected) {
        }
    }

    @Test
    public void hexAndBase64RoundTrip() {
        byte[] data = {0, 1, (byte) 0x7F, (byte) 0x80, (byte) 0xFF};
        assertEquals("00017f80ff", Hex.encode(data));
        assertArrayEquals(data, Hex.decode("00:01:7F:80:FF"));
        // An odd digit count puts the last digit in the high nibble.
        assertArrayEquals(new byte[]{(byte) 0xAB, (byte) 0xC0}, Hex.decode("a:b:c"));

        assertEquals("TWFu", Base64.encode("Man".getBytes()));
        assertEquals("TWE=", Base64.encode("Ma".getBytes()));
        assertArrayEquals("Ma".getBytes(), Base64.decode("TWE="));
        assertArrayEquals(data, Base64.decode(Base64.encode(data)));
        assertEquals(0, Base64.decode("  ").length);
    }

    @Test
    public void checksumsAndHashesMatchKnownVectors() {
        assertEquals(0x29B1, CRC.CRC16_CCITT("123456789".getBytes()));
        assertEquals(CRC.CRC16_CCITT_SEED, CRC.CRC16_CCITT(new byte[0]));
        assertEquals("900150983cd24fb0d6963f7d28e17f72", MD5.hash("abc"));
        assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad", SHA.hash("abc"));
        assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", Hex.encode(SHA.hash(SHA.SHA1, "abc".getBytes())));
    }

    @Test
    public void jsonTextReadsBackWithCommentsAndRejectsMalformedText() {
        JSONObject json = new JSONObject();
        json.put("dx", 125, "12.5 mm");
        json.put("name", "a \"quoted\"\nline</b>");
        json.put("list", new int[]{1, 2});
        json.put("none", JSONObject.NULL);
        json.put("ratio", 0.25);
        json.put("gone", null);
        assertEquals("{\"dx\":125,\"name\":\"a \\\"quoted\\\"\\nline<\\/b>\",\"list\":[1,2],\"none\":null,\"ratio\":0.25}", json.toString());
        String pretty = json.toString(2);
        assertTrue(pretty, pretty.contains("\"dx\": 125 /* 12.5 mm */"));

        JSONObject back = new JSONObject(pretty);
        assertEquals(125, back.get("dx"));
        assertEquals("a \"quoted\"\nline</b>", back.getString("name"));
        assertEquals(2, back.getJSONArray("list").getInt(1));
        assertTrue(back.isNull("none"));
        assertEquals(0.25, back.get("ratio"));
        assertEquals(json.toString(), back.toString());

        assertEquals(12L, ((Number) JSON.parse(" 12 ")).longValue());
        assertEquals("x", JSON.parse("\"x\""));
        assertSame(Boolean.TRUE, JSONObject.stringToValue("true"));
        assertEquals(3000000000L, JSONObject.stringToValue("3000000000"));
        assertEquals(255, Numbers.parseInt("0xff"));
        assertEquals(-7, Numbers.parseInt("-7.9"));
        assertEquals("12.5", Numbers.toString(12.5));
        assertEquals("3", Numbers.toString(3.0));

        long t = 1714564800123L;
        assertEquals(t, Dates.parse(Dates.toString(t)));
        for (String bad : new String[]{"{\"a\":}", "{\"a\":1", "[1 2]", "{a:1}"}) {
            try {
                new JSONObject(bad);
                fail(bad);
            } catch (IllegalArgumentException expected) {
            }
        }
        try {
            back.get("missing");
            fail("missing key");
        } catch (IllegalArgumentException expected) {
        }
        try {
            Numbers.parseLong("2024-05-01", null);
            fail("not a number");
        } catch (NumberFormatException expected) {
        }
    }

    @Test
    public void identifiersNeedEveryCharacterOfTheirFormat() {
        try {
            Identifiers.parse("12345");
            fail("shorter than its format");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void rasterizeRunsFromFirstToLastPointInSteps() {
        Splines.Point2 p0 = new Splines.Point2(0, 0);
        Splines.Point2 p3 = new Splines.Point2(100, 0);
        // A straight curve 100 units long in steps of 40: 3 segments, 4 points.
        List<Splines.Point2> points = new ArrayList<>();
        for (Splines.Point2 p : Splines.rasterize(p0, new Splines.Point2(100.0 / 3, 0), new Splines.Point2(200.0 / 3, 0), p3, 40)) {
            points.add(p);
        }
        assertEquals(4, points.size());
        assertSame(p0, points.get(0));
        assertSame(p3, points.get(3));
        assertEquals(100.0 / 3, points.get(1).x, 1e-9);

        // A bent curve is longer than its chord, so it gets more points than the chord would.
        int bent = 0;
        for (Splines.Point2 ignored : Splines.rasterize(p0, new Splines.Point2(0, 100), new Splines.Point2(100, 100), p3, 40)) {
            bent++;
        }
        assertTrue(String.valueOf(bent), bent > 4);

        int two = 0;
        for (Splines.Point2 ignored : Splines.rasterize(p0, p0, p3, p3, 0)) {
            two++;
        }
        assertEquals(2, two);
    }

    @Test
    public void cssColorsParseTheirTextForms() {
        assertEquals(0xFF00FF00L, new CssColor("#0f0").argb);
        assertEquals(0xFF112233L, new CssColor("#112233").argb);
        assertEquals(0x80112233L, new CssColor("#80112233").argb);
        CssColor translucent = new CssColor("rgba(255,0,0,0.5)");
        assertEquals(255, translucent.red());
        assertEquals(128, translucent.alpha());
        CssColor green = new CssColor("hsl(120,100%,25%)");
        assertEquals("#008000", green.toString());
        assertEquals(120, green.hue());
        assertEquals(100, green.saturation());
        assertEquals(25, green.lightness());
        assertEquals(0xFF00FFFFL, new CssColor("aqua").argb);
        try {
            new CssColor("#0f08");
            fail("four hex digits");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void optionsParsePairsAndArguments() throws Exception {
        Options pairs = new Options("Name = Board ;Verbose;; port:4000", false);
        assertEquals("Board", pairs.get("Name"));
        assertEquals("4000", pairs.get("port"));
        assertTrue(pairs.containsKey("verbose"));
        assertEquals("Name=Board;port=4000;verbose", pairs.toString());
        assertEquals(pairs, new Options(pairs.toString(), false));

        Options arguments = new Options(new String[]{"in.txt", "--x", "1", "--flag", "--p", "a", "--p", ";b"}, true);
        assertEquals("in.txt", arguments.get("$1"));
        assertEquals("flag", arguments.get("flag"));
        assertEquals("a;b", arguments.get("p"));
        assertEquals("--Name Board --port 4000 --verbose", pairs.format(Options.Formatter.SHELL));
        try {
            new Options(new String[]{"--xargs", "/nonexistent/options.txt"});
            fail("missing xargs file");
        } catch (FileNotFoundException expected) {
        }
    }

    @Test
    public void dataTableTrimMovesCellsWithTheirClasses() {
        DataTable table = new DataTable().put(2, 3, "total");
        table.cell(2, 3, false).setClasses("sum");
        table.trim();
        assertEquals("total", table.get(0, 0));
        assertEquals("sum", table.cell(0, 0, false).classes());
    }

    @Test
    public void bitmapInfoSkipsWholeSegmentsOfABufferedStream() throws Exception {
        // A comment segment, then a frame header of 200 x 100. The small buffer holds only part
        // of the comment, so one skip call passes over fewer bytes than the segment has.
        byte[] jpeg = {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xFE, 0, 10, 1, 2, 3, 4, 5, 6, 7, 8,
                (byte) 0xFF, (byte) 0xC0, 0, 17, 8, 0, 100, 0, (byte) 200, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        Bitmaps.Info info = Bitmaps.getInfo(new BufferedInputStream(new ByteArrayInputStream(jpeg), 8));
        assertEquals("image/jpeg", info.format());
        assertEquals(200, info.nativeWidth());
    }
}
