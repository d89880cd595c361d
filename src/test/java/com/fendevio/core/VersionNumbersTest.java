package com.fendevio.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

/**
 * The command line turns an ISO-8601 time into the version of that day.
 */
public class VersionNumbersTest {

    @Test
    public void commandLinePrintsTheVersionOfATime() {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            // Quarters count from April 2014: May 2024 is in quarter 41, and 1 May is its day 31.
            VersionNumbers.main(new String[]{"2024-05-01T12:00:00Z"});
            VersionNumbers.main(new String[]{"2015-10-26T12:34:56Z"});
        } finally {
            System.setOut(out);
        }
        assertEquals("41.31.1200\n7.26.1234\n", printed.toString().replace("\r\n", "\n"));
        assertEquals(0x291F04B0L, VersionNumbers.versionFromTimestamp(Dates.parse("2024-05-01T12:00:00Z")));
        assertEquals(0x291F04B0L, VersionNumbers.parse("41.31.1200"));

        try {
            VersionNumbers.main(new String[0]);
            fail("no time given");
        } catch (ArrayIndexOutOfBoundsException expected) {
        }
    }
}
