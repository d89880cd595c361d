/*
 * Identifies a protocol specification by level, revision and update, packed into one 32-bit code;
 * that code alone decides equality, hashing and cloning. Version converts a calendar date to a
 * 15-bit code through VersionNumbers and back again, so a whole specification can be rebuilt from
 * its code. RevisionHistory lists the known level 0 specifications, and L0_2 points at the update
 * of the later revision. When a specification's update equals its revision, it is shown as DRAFT
 * and the update is left out of its JSON.
 */
package com.fendevio.protocol;

import com.fendevio.core.Dates;
import com.fendevio.core.JSONObject;
import com.fendevio.core.VersionNumbers;

import java.util.GregorianCalendar;
import java.util.Locale;

public class ProtocolSpecification 
implements
		Cloneable
{
	
	public static final ProtocolSpecification L0_2 = RevisionHistory.L0.R20151026.U20151110; 

	public static class RevisionHistory {
		
		public static class L0 {
			
			public static class R20150801 {
				public static final ProtocolSpecification DRAFT = new ProtocolSpecification(0,new Version(2015,8,1));
				public static final ProtocolSpecification U20150810 = new ProtocolSpecification(0,new Version(2015,8,1),new Version(2015,8,10));
			}
			
			public static class R20151026 {
				public static final ProtocolSpecification DRAFT = new ProtocolSpecification(0,new Version(2015,10,26));
				public static final ProtocolSpecification U20151110 = new ProtocolSpecification(0,new Version(2015,10,26),new Version(2015,11,10));
			}
			
		}
		
	}
	
	public final int level;
	public final Version revision;
	public final Version update;
	public final int code;
	
	/**
	 * Uses the revision as the update, which marks the specification as DRAFT in toString and
	 * toJSON.
	 */
	public ProtocolSpecification(int level, Version revision) {
		this(level,revision,revision);
	}
	
	public ProtocolSpecification(int level, Version revision, Version update) {
		this.level = level;
		this.revision = revision;
		this.update = update;
		// Level takes bits 31..30, revision bits 29..15 and update bits 14..0, and each Version
		// code is already cut to 15 bits. Levels 2 and 3 set bit 31 and make the code negative;
		// the decoding constructor undoes this by masking after the shift.
		this.code = ((level & 0x03)<<30) | (revision.code<<15) | update.code;
	}
	
	public ProtocolSpecification(int code) {
		this.code = code;
		level = (code>>30) & 0x03;
		revision = new Version((code >> 15) & 0x07fff);
		update = new Version(code & 0x7fff);
	}
	
	@Override
	public String toString() {
		if(update.equals(revision))
			return String.format(Locale.ROOT,"Level %d, Revision %s, DRAFT (0x%08x)",
				level, revision, code);
		else
			return String.format(Locale.ROOT,"Level %d, Revision %s, Update %s (0x%08x)",
				level, revision, update, code);
	}
	
	@Override
	public int hashCode() {
		return code;
	}
	
	@Override
	public boolean equals(Object o) {
		// Only the packed code is compared, so specifications with equal codes are equal whichever
		// constructor built them.
		if(o instanceof ProtocolSpecification) {
			ProtocolSpecification spec = (ProtocolSpecification)o;
			return code == spec.code; 
		}
		return false;
	}
	
	public JSONObject toJSON() {
		JSONObject json = new JSONObject();
		json.put("code", code);
		json.put("specification", toString());
		json.put("revision", revision.toJSON());
		if(!update.equals(revision))
			json.put("update", update.toJSON());
		return json;
	}
	
	@Override
	public ProtocolSpecification clone() {
		// Rebuilds the clone from the code, so its Versions are recomputed from their codes rather
		// than shared.
		return new ProtocolSpecification(code);
	}
	
	public static class Version {
	
		public static final int FIELD_LENGTH_BITS = 15;
		
		public final int year;
		public final int month;
		public final int day;
		public final int quarter;
		public final int dayInQuarter;
		public final int code; 
	
		public Version(int year, int month, int day) {
			this.year = year;
			this.month = month;
			this.day = day;
			GregorianCalendar c = Dates.getISO8601Calendar();
			// Calendar months are zero-based, hence month-1, and the time is set to midnight. Only
			// the low 15 bits of the VersionNumbers result are kept.
			c.set(year,month-1,day,0,0,0);
			long v = c.getTimeInMillis();
			this.code = VersionNumbers.versionFromDate(v) & ((1<<FIELD_LENGTH_BITS)-1);
			this.quarter = VersionNumbers.quarterOf(v);
			this.dayInQuarter = VersionNumbers.dayInQuarterOf(v);
		}
		
		public Version(int code) {
			this.code = code & ((1<<FIELD_LENGTH_BITS)-1);
			// The 15-bit code is shifted left by 16 before VersionNumbers turns it into a
			// timestamp, and year, month and day are then read back from that timestamp.
			long v = VersionNumbers.timestampFromVersion(this.code<<(31-FIELD_LENGTH_BITS));
			GregorianCalendar c = Dates.getISO8601Calendar(v);
			this.year = c.get(GregorianCalendar.YEAR);
			this.month = c.get(GregorianCalendar.MONTH) + 1;
			this.day = c.get(GregorianCalendar.DATE);
			this.quarter = VersionNumbers.quarterOf(v);
			this.dayInQuarter = VersionNumbers.dayInQuarterOf(v);
		}
		
		@Override
		public String toString() {
			return String.format(Locale.ROOT,"%04d-%02d-%02d",year,month,day);
		}
		
		@Override
		public int hashCode() {
			return code;
		}
		
		@Override
		public boolean equals(Object o) {
			// Equality and hashCode use only the code; year, month, day and quarter are not
			// compared.
			if(o instanceof Version) {
				Version version = (Version)o;
				return code == version.code;
			}
			return false;
		}
		
		/**
		 * Reads the calendar fields from the timestamp and goes through the date constructor, so
		 * any time of day in the timestamp is dropped.
		 */
		public static Version fromDate(long timestamp) {
			GregorianCalendar cal = Dates.getISO8601Calendar(timestamp);
			Version v = new Version(
				cal.get(GregorianCalendar.YEAR),
				cal.get(GregorianCalendar.MONTH)+1,
				cal.get(GregorianCalendar.DATE)
			);
			return v;
		}

		public JSONObject toJSON() {
			JSONObject json = new JSONObject();
			json.put("version",toString());
			json.put("code",code);
			json.put("year",year);
			json.put("month",month);
			json.put("day",day);
			return json;
		}
		
	}
	
}
