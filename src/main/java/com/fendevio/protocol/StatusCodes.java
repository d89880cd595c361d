package com.fendevio.protocol;

import java.io.PrintStream;
import java.util.Locale;

public class StatusCodes
	{
	/**
	 * Each code splits into colour, illumination and condition. OK_ACTIVE 0x3001 is GREEN (00),
	 * SOLID (11), condition 0x001. CATASTROPHIC_FAILURE 0xFFFF is RED, SOLID, condition 0xFFF.
	 */
	public static final int UNDEFINED							= 0x0000;
	public static final int CATASTROPHIC_FAILURE				= 0xFFFF;
	public static final int OK_INACTIVE							= 0x0001;
	public static final int OK_ACTIVE							= 0x3001;
	/**
	 * 0x1001 is GREEN, BLINK. OK_DEACTIVATING 0x5001 differs only in colour: BLUE, BLINK.
	 */
	public static final int OK_ACTIVATING						= 0x1001;
	public static final int OK_DEACTIVATING						= 0x5001;
     
	/**
	 * This is the width of a whole status code. Every field position below is derived from it,
	 * through Color, Illumination and Condition in that order.
	 */
	public static final int	FIELD_LENGTH_BITS	= Short.SIZE;
	
	/**
	* Converts an int to its binary string representation, left-padded with zeros.
	* 
	* @param value - The int to represent as a binary string.
	* @param width - The minimum number of digits of the result.
	* @return - The binary representation of the value, padded with zeros to the given width.
	*/	
	private static String zeroPaddedBinaryString(int value, int width)
		{
		StringBuffer padding = new StringBuffer();
		String s = Integer.toBinaryString(value);
		// The width is a minimum, not a limit: (5, 2) returns "101" unchanged, and negative values
		// give all 32 digits.
		if(s.length() >= width) return s;
		
		// Example: (1, 2) adds one zero, giving "01".
		for(int i = width - s.length(); i > 0; --i) padding.append('0');
		
		return padding.append(s).toString();
		}	
	
	/**
	* True if, and only if, the string is either null or an empty String ("").
	* 
	* @param s - The string to test.
	* @return - True if the string is either null or empty.
	*/
	private static boolean isNullOrEmpty(String s)
		{ return (s == null || s.length() == 0); }

	/**
	* Tests two strings for language equality, treating null and empty strings as equivalent.  The comparison is
	* case-insensitive.
	* 
	* @param lang1 - The first string
	* @param lang2 - The second string
	* @return - Less than zero if the first string is less than the second
	* - Greater than zero if the first string is greater than the second
	* - zero if the strings are equivalent
	*/
	private static int compareLanguage(String lang1, String lang2)
		{
		// Null and "" count as equal and sort before any non-empty string. The parse methods
		// therefore never match null or "", since every ROOT name they compare against is
		// non-empty.
		if(isNullOrEmpty(lang1))
			{
			if(isNullOrEmpty(lang2)) return 0;
			else return -1;
			}
		else if(isNullOrEmpty(lang2)) return 1;
		else return lang1.compareToIgnoreCase(lang2);
		}	
		
	/**
	* The LED colour field of a status code.
	*/
	public static class Color
		{
		/**
		 * The StatusCodes qualifier is needed because inside Color the bare FIELD_LENGTH_BITS is
		 * Color's own 2-bit width, which would give 1 instead of 15. Colour takes the top two
		 * bits, 15 and 14.
		 */
		public static final	int	FIELD_MSB_INDEX = (StatusCodes.FIELD_LENGTH_BITS - 1);
		public static final	int	FIELD_LENGTH_BITS	= 2;
		
		/**
		* Returns an array of all possible LED color values.  The values do not represent any particlar
		* ordering.
		* @return The array of LED color values.
		 */
		public static int[] values()
			{
			// A new array is built on each call, so a caller may change it without affecting later
			// calls.
			int [] ordinals = { Color.GREEN, Color.BLUE, Color.AMBER, Color.RED };
			return ordinals;
			}
		
		/**
		* LED illuminated green - not an error condition
		* 00
		*/
		public static final int GREEN			= 0;
		
		/**
		* LED illuminated blue - not an error condition
		* 01
		*/
		public static final int BLUE			= 1;
		
		/**
		* LED illuminated amber - an error condition
		* 10
		*/
		public static final int AMBER			= 2;
		
		/**
		* LED illuminated red - an error condition
		* 11
		*/
		public static final int RED				= 3;
		
		public static String toString(int color)
			{ return Color.toString(Locale.ROOT, color); }
		
		public static String toString(Locale locale, int color)
			{
			// Locale.ROOT has no language, so compareLanguage never matches it with English and
			// ROOT would reach the name branch even without the ROOT test. Any English locale,
			// such as en_GB, matches, because only the language is compared.
			if(locale != null && locale != Locale.ROOT && compareLanguage(locale.getLanguage(), Locale.ENGLISH.getLanguage()) == 0) switch(color)
				{
				case GREEN:		
				// GREEN and BLUE share one English text, as do AMBER and RED, so English output
				// cannot be parsed back. parse uses the ROOT names.
				case BLUE:		return "not an error condition";
				case AMBER:		
				case RED:		return "an error condition";
				// Unlike StatusCodes.toString, a value outside 0 to 3 throws here instead of
				// getting a placeholder name.
				default:		throw new IllegalArgumentException(String.format(Locale.ROOT, "Illegal LED color: %d", color));
				}
			else switch(color)
				{
				case GREEN:		return "GREEN";
				case BLUE:		return "BLUE";
				case AMBER:		return "AMBER";
				case RED:		return "RED";
				default:		throw new IllegalArgumentException(String.format(Locale.ROOT, "Illegal LED color: %d", color));
				}
			}
		
		/**
		 * Attempts to parse the specified string into a status code representing a color id.
		 * @param color - The case-insensitive string representation of a color id.
		 * @return - The id of the color represented by the string.
		 * @throws IllegalArgumentException - If the string does not represent a valid color id.
		 */
		public static int parse(String color)
			{
			// Matching is case-insensitive, so "green" and "GREEN" both give GREEN. English
			// descriptions are not accepted.
			for(int column : Color.values())
				if(compareLanguage(color, Color.toString(Locale.ROOT, column)) == 0) return column;
			
			throw new IllegalArgumentException(String.format("Illegal color: \"%s\"", color));
			}
		}
	
	/**
	 * The LED illumination field of a status code.
	 */
	public static class Illumination
		{
		/**
		 * 15 - 2 = 13, so illumination takes bits 13 and 12, directly below colour.
		 */
		public static final	int	FIELD_MSB_INDEX = (Color.FIELD_MSB_INDEX - Color.FIELD_LENGTH_BITS);
		public static final	int	FIELD_LENGTH_BITS	= 2;
		
		/**
		 * @return The array of all illumination values.
		 */
		public static int[] values()
			{
			int[] ordinals = { OFF, BLINK, PATTERN, SOLID };
			return ordinals;
			}
		
		/**
		 * The LED is unlit (00)
		 */
		public static final int OFF = 0;
		
		/**
		 * The LED blinks at a fixed frequency (01)
		 */
		public static final int BLINK = 1;
		
		/**
		 * The LED toggles between lit and unlit states according to the pattern described by the condition code (10)
		 */
		public static final int PATTERN = 2;

		/**
		 * The LED is permanetly lit (11).
		 */
		public static final int SOLID = 3;

		public static String toString(int style)
			{ return Illumination.toString(Locale.ROOT, style); }
		
		public static String toString(Locale locale, int style)
			{
			if(locale != null && locale != Locale.ROOT && compareLanguage(locale.getLanguage(), Locale.ENGLISH.getLanguage()) == 0) switch(style)
				{
				case OFF: 		return "unlit";
				case BLINK:		return "toggle between lit/unlit states at a fixed frequency";				
				case PATTERN:	return "toggle between lit/unlit states according to pattern described by condition code";
				case SOLID:		return "lit";
				default:		throw new IllegalArgumentException(String.format(Locale.ROOT, "Illegal illumination: %d", style));
				}
			else switch(style)
				{
				case OFF:		return "OFF";
				case BLINK:		return "BLINK";				
				case PATTERN:	return "PATTERN";
				case SOLID:		return "SOLID";
				default: throw new IllegalArgumentException(String.format(Locale.ROOT, "Illegal illumination style: %d", style));
				}
			}
		
		public static int parse(String illuminated)
			{			
			for(int value : values())
				if(compareLanguage(illuminated, toString(Locale.ROOT, value)) == 0) return value;
			
			throw new IllegalArgumentException(String.format("Illegal illumination: \"%s\"", illuminated));
			}
		}
	
	/**
	 * The condition field of a status code.
	 */
	public static class Condition
		{
		/**
		 * 13 - 2 = 11. With 12 bits the condition is bits 11 to 0, so the three fields fill
		 * exactly the 16 bits of FIELD_LENGTH_BITS.
		 */
		public static final int FIELD_MSB_INDEX = (Illumination.FIELD_MSB_INDEX - Illumination.FIELD_LENGTH_BITS);
		public static final	int	FIELD_LENGTH_BITS	= 12;
		}
		
	/**
	 * Remediations suggested to the user for a status code.
	 */
	public static class Remediation
		{		
		/**
		* Suggests contacting technical support.  Used for conditions that don't map to another
		* remediation, or for which a remediation is unknown.
		*/
		public static final int CONTACT_TECHNICAL_SUPPORT = -1;
	
		/**
		* No remediation action is required.
		*/
		public static final int NONE = 0;
	
		/**
		* Suggests that the board requires cleaning.
		*/
		public static final int BOARD_NEEDS_CLEANING = 1;
	
		/**
		* Suggests that the user should remove the USB drive and use a different one.
		*/
		public static final int USE_DIFFERENT_USB_DRIVE = 2;
	
		/**
		* Suggests that the user should remove any object from the board's bezel.
		*/
		public static final int OBJECT_BLOCKING_BEZEL = 3;
	
		/**
		* Suggests that the user should retry the firmware update.
		*/
		public static final int RETRY_FIRMWARE_UPDATE = 4;
	
		/**
		* Suggests that camera maintenance is required.
		*/
		public static final int CAMERA_MAINTENANCE_REQUIRED = 5;
	
		/**
		* Suggests that the board needs to be restarted.
		*/
		public static final int BOARD_NEEDS_RESTART = 6;

		/**
		* Indicates that the connection is taking too long.
		*/
		public static final int CONNECTION_TAKING_TOO_LONG = 7;

		/**
		* An array of all possible remediation values.
		*/
		public static final int values[] = 	{ 	NONE,
													CONTACT_TECHNICAL_SUPPORT,
													BOARD_NEEDS_CLEANING,
													USE_DIFFERENT_USB_DRIVE,
													OBJECT_BLOCKING_BEZEL,
													RETRY_FIRMWARE_UPDATE,
													CAMERA_MAINTENANCE_REQUIRED,
													BOARD_NEEDS_RESTART,
													CONNECTION_TAKING_TOO_LONG
												};
	
		/**
		* Converts the specified remediation to its self-reported name.
		* @param remediation Remediation to be converted.
		* @return String Self-reported name of the specified remediation.	
		*/
		public static final String toString(int remediation)
			{ return Remediation.toString(Locale.ROOT, remediation) ; }
		
		public static String toString(Locale locale, int remediation)
			{
			if(locale != null && compareLanguage(locale.getLanguage(), Locale.ENGLISH.getLanguage()) == 0) switch(remediation)
				{
				// NONE reads as empty text in English. printSchema never prints NONE.
				case NONE:								return "";
				case BOARD_NEEDS_CLEANING:				return "Board needs cleaning";
				case USE_DIFFERENT_USB_DRIVE:			return "Use different USB drive";
				case OBJECT_BLOCKING_BEZEL:				return "Remove object from bezel";
				case RETRY_FIRMWARE_UPDATE:				return "Retry firmware update";
				case CAMERA_MAINTENANCE_REQUIRED:		return "Camera maintenance required";
				case BOARD_NEEDS_RESTART:				return "Board needs restart";
				case CONNECTION_TAKING_TOO_LONG:		return "Connection taking too long";
				// The default covers both CONTACT_TECHNICAL_SUPPORT (-1) and any unknown value.
				default:								return "Contact technical support";
				}
			else switch(remediation)
				{
				case NONE:								return "NONE";
				case BOARD_NEEDS_CLEANING:				return "BOARD_NEEDS_CLEANING";
				case USE_DIFFERENT_USB_DRIVE:			return "USE_DIFFERENT_USB_DRIVE";
				case OBJECT_BLOCKING_BEZEL:				return "OBJECT_BLOCKING_BEZEL";
				case RETRY_FIRMWARE_UPDATE:				return "RETRY_FIRMWARE_UPDATE";
				case CAMERA_MAINTENANCE_REQUIRED:		return "CAMERA_MAINTENANCE_REQUIRED";
				case BOARD_NEEDS_RESTART:				return "BOARD_NEEDS_RESTART";
				case CONNECTION_TAKING_TOO_LONG:		return "CONNECTION_TAKING_TOO_LONG";
				case CONTACT_TECHNICAL_SUPPORT:			return "CONTACT_TECHNICAL_SUPPORT";
				// All 32 bits are shown here, so -2 gives UNKNOWN_HELP_0xfffffffe.
				default:	return String.format(Locale.ROOT, "UNKNOWN_HELP_0x%08x", remediation);
				}
			} 
		}

	/**
	 * Answers an array of all the commonly shared status code singleton values.  This array
	 * does not include errors defined by any of the specific classifications.  
	 * 
	 * @return The array of valid, commonly shared status codes.
	 */
	public static int[] values()
		{
		// A new array is built on each call. The subsystem-specific codes are listed only in their
		// own classes.
		int values[] =	{
							UNDEFINED,
							CATASTROPHIC_FAILURE,
							OK_INACTIVE,
							OK_ACTIVATING,
							OK_ACTIVE,
							OK_DEACTIVATING
						};
		return values;
		}
	
	/**
	 * Attempts to parse the specified string into a generic status code
	 * 
	 * @param status String representation of the status code to convert to an integer.
	 * @return The integer value representing the parsed string if successful.
	 * 
	 * @throws IllegalArgumentException if the string representation of the status code
	 * cannot be parsed to a valid value.
	 */
	public static int parse(String status)
		{
		// Only codes in values() can be parsed, matched case-insensitively against their ROOT
		// names. If two listed codes shared a name, the first one in values() would be returned.
		for(int code : StatusCodes.values())
			if(compareLanguage(status, StatusCodes.toString(Locale.ROOT, code)) == 0) return code;
		
		throw new IllegalArgumentException(String.format("Illegal generic status code: \"%s\"", status));	
		}
	
	/**
	 * Converts the specified status code to its string equivalent
	 * @param status The integer code to convert
	 * @return The self-reported name of the status code.
	 */
	public static String toString(int status)
		{ return StatusCodes.toString(Locale.ROOT, status); }	
		
	public static String toString(Locale locale, int status) 
		{
		// Neither switch has a default, so an unmatched code falls out of both branches to the
		// placeholder below, whatever the locale.
		if(locale != null && compareLanguage(locale.getLanguage(), Locale.ENGLISH.getLanguage()) == 0) switch(status)
			{
			case UNDEFINED:							return "feature is absent";
			case CATASTROPHIC_FAILURE:				return "feature is not working";
			case OK_INACTIVE:						return "feature is present but not in use";
			case OK_ACTIVE:							return "feature is working normally";
			case OK_ACTIVATING:						return "feature is starting up";
			case OK_DEACTIVATING:					return "feature is shutting down";
			}
		else switch(status)
			{
			case UNDEFINED:							return "UNDEFINED";
			case CATASTROPHIC_FAILURE:				return "CATASTROPHIC_FAILURE";
			case OK_INACTIVE:						return "OK_INACTIVE";
			case OK_ACTIVE:							return "OK_ACTIVE";
			case OK_ACTIVATING:						return "OK_ACTIVATING";
			case OK_DEACTIVATING:					return "OK_DEACTIVATING";
			}
		
		// Only the low 16 bits are shown, so 0x1ABCD prints as UNKNOWN_STATUS_CODE_0xabcd.
		return String.format(Locale.ROOT, "UNKNOWN_STATUS_CODE_0x%04x", status & 0xFFFF);
		}
	
	/**
	 * The shift is 13 - 2 + 1 = 12 and the mask is 0b11. Example: 0xEFFC >> 12 is 0xE, and 0xE & 3
	 * is 2, PATTERN.
	 */
	public static int illuminationOf(int status)
		{ return ((status >> (Illumination.FIELD_MSB_INDEX - Illumination.FIELD_LENGTH_BITS + 1)) & ((1 << Illumination.FIELD_LENGTH_BITS) - 1)); }

	/**
	 * No shift is needed only because the condition is the lowest field. Example: 0xEFFC & 0xFFF
	 * is 0xFFC.
	 */
	public static int conditionOf(int status)
		{ return (status & ((1 << Condition.FIELD_LENGTH_BITS) - 1)); }
	
	/**
	 * The shift is 15 - 2 + 1 = 14 and the mask keeps only bits 15 and 14. Example: 0xEFFC gives
	 * 3, RED.
	 */
	public static int colorOf(int status)
		{ return ((status >> (Color.FIELD_MSB_INDEX - Color.FIELD_LENGTH_BITS + 1)) & ((1 << Color.FIELD_LENGTH_BITS) - 1)); }

	/**
	 * Replaces the colour and illumination fields of a status code.
	 * 
	 * @param status The status code whose condition field is kept.
	 * @param color The LED colour.
	 * @param illumination The LED illumination.
	 * @return The combined status code.
	 */
	public static int withConditionColorIllumination(int status, int color, int illumination)
		{
		 // The - binds tighter than the &, so the first term is status & 0xFFF. Only the condition
		 // survives from status, and any bits above 15 are dropped. Colour and illumination are
		 // masked to two bits, so out-of-range values wrap with no error; colour 5 becomes BLUE.
		 // Example: (0xEFFC, GREEN, SOLID) gives 0x0FFC | 0x3000 = 0x3FFC.
		 return ((status & (1 << Condition.FIELD_LENGTH_BITS) - 1) 
				 | ((color & ((1 << Color.FIELD_LENGTH_BITS) - 1)) << (Color.FIELD_MSB_INDEX - Color.FIELD_LENGTH_BITS + 1))
				 | ((illumination & ((1 << Illumination.FIELD_LENGTH_BITS) - 1)) << (Illumination.FIELD_MSB_INDEX - Illumination.FIELD_LENGTH_BITS + 1)));
		}
	
	/**
	 * Tests whether the high bit (bit 15) or any higher bit of the status code is set.
	 * 
	 * @param status_code
	 * @return True if the specified status code represents an error condition, otherwise false.
	 */
	public static boolean isErrorCondition(int status_code)
		{ return ((status_code & 0xFFFF8000) != 0); }
	
	/**
	 * Generic remediation: status codes with bit 11 set call for technical support, all others need none.
	 * 
	 * @param status_code
	 * @return The remediation for the status code.
	 */
	public static int remediationFor(int status_code)
		{
		// Bit 11 is the top bit of the condition field. CATASTROPHIC_FAILURE (0xFFFF) has it set
		// and gets CONTACT_TECHNICAL_SUPPORT. The OK_ codes, whose condition is 0x001, get NONE.
		// The subsystem remediationFor methods fall back here for every code they do not list.
		if((status_code & 0x800) == 0) return Remediation.NONE;
		return Remediation.CONTACT_TECHNICAL_SUPPORT;
		}
	
	public static class Storage
		{		
		/**
		 * An error, the USB subsystem is not working, possibly due to a hardware error with the USB port
		 * and controller.
		 */
		public static final int STORAGE_SUBSYSTEM_STATUS_INIT_FAILURE			= 0xFFF1;
	
		/**
		 * An error, the attached USB device is not a USB mass storage device.
		 */
		public static final int STORAGE_SUBSYSTEM_STATUS_INVALID_DEVICE			= 0xDFFB;
	
		/**
		 * An error, the attached USB mass storage device does not use the MBR partition scheme or does not
		 * have a writable FAT file system, and as such cannot be used to save files.
		 */
		public static final int STORAGE_SUBSYSTEM_STATUS_INVALID_MEDIA			= 0xDFFA;

		/**
		 * An error, the attached USB mass storage device does not have sufficient free space, and as such
		 * cannot be used to save files.
		 */
		public static final int STORAGE_SUBSYSTEM_STATUS_MEDIA_FULL				= 0xDFF9;
	
		/**
		 * An error, a write operation to the mass storage device failed.
		 */
		public static final int STORAGE_SUBSYSTEM_STATUS_SAVE_FAILURE			= 0xDFF4;

		public static int[] values()
			{
			int values[] = {
							OK_INACTIVE,
							OK_ACTIVE,
							CATASTROPHIC_FAILURE,
							STORAGE_SUBSYSTEM_STATUS_INVALID_DEVICE,
							STORAGE_SUBSYSTEM_STATUS_INVALID_MEDIA,
							STORAGE_SUBSYSTEM_STATUS_MEDIA_FULL,
							STORAGE_SUBSYSTEM_STATUS_SAVE_FAILURE,
							STORAGE_SUBSYSTEM_STATUS_INIT_FAILURE
							};
			return values;
			}
		
		/**
		 * Attempts to parse the specified string into a storage status code
		 * 
		 * @param status String representation of the status code to convert to an integer.
		 * @return The integer value representing the parsed string if successful.
		 * 
		 * @throws IllegalArgumentException if the string representation of the status code
		 * cannot be parsed to a valid value.
		 */
		public static int parse(String status)
			{
			// Storage.parse("UNDEFINED") throws, because UNDEFINED is not in Storage.values() even
			// though toString names it.
			for(int code : Storage.values())
				if(compareLanguage(status, Storage.toString(Locale.ROOT, code)) == 0) return code;
			
			throw new IllegalArgumentException(String.format("Illegal storage status code: \"%s\"", status));	
			}
		
		public static String toString(int status)
			{ return Storage.toString(Locale.ROOT, status); }
		
		public static String toString(Locale locale, int status)
			{ 
			if(locale != null && compareLanguage(locale.getLanguage(), Locale.ENGLISH.getLanguage()) == 0) switch(status)
				{
				case CATASTROPHIC_FAILURE:						return "the USB subsystem is totally inoperable";
				case OK_INACTIVE:								return "the system is working normally ready to accept a USB device";
				case OK_ACTIVE:									return "the system is working normally and is ready to save to the attached USB mass storage device";
				case STORAGE_SUBSYSTEM_STATUS_INVALID_DEVICE:	return "the attached USB device is not a USB mass storage device";
				case STORAGE_SUBSYSTEM_STATUS_INVALID_MEDIA:	return "the attached USB mass storage device can't be used because it does not use the MBR partition scheme or does not have a writable FAT file system";
				case STORAGE_SUBSYSTEM_STATUS_MEDIA_FULL:		return "the attached USB mass storage device can't be used because it does not have sufficient free space";
				case STORAGE_SUBSYSTEM_STATUS_SAVE_FAILURE:		return "a write operation to the attached USB mass storage failed, likely due to a hardware error with the USB drive itself";
				case STORAGE_SUBSYSTEM_STATUS_INIT_FAILURE:		return "the USB subsystem is not working, possibly due to a hardware error with the USB port and controller";
				// Unlisted codes get the generic English wording, so OK_ACTIVATING reads "feature
				// is starting up".
				default:										return StatusCodes.toString(locale, status);
				}
			else switch(status)
				{
				case UNDEFINED:									return "UNDEFINED";
				case CATASTROPHIC_FAILURE:						return "CATASTROPHIC_FAILURE";
				case OK_INACTIVE:								return "OK_INACTIVE";
				case OK_ACTIVE:									return "OK_ACTIVE";				
				case STORAGE_SUBSYSTEM_STATUS_INVALID_DEVICE:	return "STORAGE_SUBSYSTEM_STATUS_INVALID_DEVICE";
				case STORAGE_SUBSYSTEM_STATUS_INVALID_MEDIA:	return "STORAGE_SUBSYSTEM_STATUS_INVALID_MEDIA";
				case STORAGE_SUBSYSTEM_STATUS_MEDIA_FULL:		return "STORAGE_SUBSYSTEM_STATUS_MEDIA_FULL";
				case STORAGE_SUBSYSTEM_STATUS_SAVE_FAILURE:		return "STORAGE_SUBSYSTEM_STATUS_SAVE_FAILURE";
				case STORAGE_SUBSYSTEM_STATUS_INIT_FAILURE:		return "STORAGE_SUBSYSTEM_STATUS_INIT_FAILURE";
				}
			
			// Only the ROOT branch reaches this line, because the English switch has a default.
			// Codes it misses, such as OK_ACTIVATING, get the generic name or the UNKNOWN
			// placeholder.
			return StatusCodes.toString(status);
			}
		
		public static int remediationFor(int status_code)
			{
			// The whole code must match exactly, including the colour and illumination bits.
			switch(status_code)
				{
				case STORAGE_SUBSYSTEM_STATUS_MEDIA_FULL:		
				case STORAGE_SUBSYSTEM_STATUS_INVALID_MEDIA:	
				case STORAGE_SUBSYSTEM_STATUS_INVALID_DEVICE:	return Remediation.USE_DIFFERENT_USB_DRIVE;				
				// A failed write also asks for a different drive, not for support.
				case STORAGE_SUBSYSTEM_STATUS_SAVE_FAILURE:		return Remediation.USE_DIFFERENT_USB_DRIVE;
				case STORAGE_SUBSYSTEM_STATUS_INIT_FAILURE:		return Remediation.CONTACT_TECHNICAL_SUPPORT;
				// Unlisted codes use the bit 11 rule, so CATASTROPHIC_FAILURE maps to
				// CONTACT_TECHNICAL_SUPPORT.
				default:										return StatusCodes.remediationFor(status_code);
				}
			}
		}

	/**
	 * Enumerates all of the commonly defined status codes generated and reported
	 * by the General subsystem of the board.
	 */
	public static class General
		{
		/**
		 * An error, the touch subsystem won't work at all since the LEDs have thus far been found to be 
		 * inoperative.
		 */
		public static final int GENERAL_SYSTEM_STATUS_BAD_LED					= 0xEFFC;

		/**
		 * An error, the touch subsystem won't work at all since the cameras have thus far been found to be 
		 * inoperative.
		 */
		public static final int GENERAL_SYSTEM_STATUS_BAD_CAMERA				= 0xEFFD;
	
		/**
		 * An error, touch performance is impaired because the auto-calibration procedure didn't complete
		 * successfully, most likely due to an object occluding the retro-reflective bezel.
		 */
		public static final int GENERAL_SYSTEM_STATUS_BAD_CALIBRATION			= 0xAFF3;
	
		/**
		 * An error, the touch subsystem is not working because of an object occluding the retro-reflective
		 * bezel.
		 */
		public static final int GENERAL_SYSTEM_STATUS_OCCLUDED_BEZEL			= 0xAFF7;

		/**
		 * An error, performance may improve if the retro-reflective bezel is cleaned.
		 */
		public static final int GENERAL_SYSTEM_STATUS_CLEANING_REQUIRED			= 0xBFFE;
	
		/**
		 * An error, the most recently attempted firmware update failed.
		 */
		public static final int GENERAL_SYSTEM_STATUS_FIRMWARE_UPDATE_FAILURE	= 0xDFF6;

		/**
		 * An error, touch tracking performance may be impaired.
		 */
		public static final int GENERAL_SYSTEM_STATUS_ORIENT_FAILURE			= 0xAFF5;

		/**
		 * An error, the touch subsystem won't work at all since the ADC's have thus far been found to be 
		 * inoperative.
		 */
		public static final int GENERAL_SYSTEM_STATUS_BAD_ADC					= 0xEFEF;

		/**
		 * An error, touch performance is impaired due to a malfunctioning camera.
		 */
		public static final int GENERAL_SYSTEM_STATUS_CAMERA_FAILURE			= 0xBFF2;

		/**
		 * Returns an array of all possible General subsystem status fields.  This array is
		 * useful when some intelligent agent needs to iterate over the list of possible values without using
		 * parsing from a string.
		 * 
		 * @return Array of possible status code return values that will be reported by the General subsystem.
		 */
		public static int[] values()
			{
			int ops[] =	{
							OK_ACTIVE,
							CATASTROPHIC_FAILURE,
							GENERAL_SYSTEM_STATUS_CLEANING_REQUIRED,
							GENERAL_SYSTEM_STATUS_BAD_CAMERA,
							GENERAL_SYSTEM_STATUS_BAD_LED,
							GENERAL_SYSTEM_STATUS_OCCLUDED_BEZEL,
							GENERAL_SYSTEM_STATUS_FIRMWARE_UPDATE_FAILURE,
							GENERAL_SYSTEM_STATUS_ORIENT_FAILURE,
							GENERAL_SYSTEM_STATUS_BAD_CALIBRATION,
							GENERAL_SYSTEM_STATUS_CAMERA_FAILURE,
							GENERAL_SYSTEM_STATUS_BAD_ADC
						};
			return ops;
			}
		
		public static int parse(String status)
			{
			// General.parse("OK_INACTIVE") throws. toString names OK_INACTIVE, but it is absent
			// from General.values().
			for(int code : General.values())
				if(compareLanguage(status, General.toString(Locale.ROOT, code)) == 0) return code;
			
			throw new IllegalArgumentException(String.format("Illegal general status code: \"%s\"", status));
			}
		
		public static String toString(int status)
			{ return General.toString(Locale.ROOT, status) ; }
		
		public static String toString(Locale locale, int status)
			{ 
			if(locale != null && compareLanguage(locale.getLanguage(), Locale.ENGLISH.getLanguage()) == 0) switch(status)
				{
				case OK_INACTIVE:								return                 	"the system is not powered on";
				case OK_ACTIVATING:								return                 	"the system is starting up";
				case CATASTROPHIC_FAILURE:						return                 	"the system is totally inoperable";
				case GENERAL_SYSTEM_STATUS_CLEANING_REQUIRED:	return                 	"touch subsystem performance is impaired due to debris on the retroreflective bezel";
				case GENERAL_SYSTEM_STATUS_BAD_CAMERA:			return                 	"touch subsystem is not working becuase of a defective camera";
				case GENERAL_SYSTEM_STATUS_BAD_LED:				return                 	"touch subsystem failure likely due to a malfunctioning LED";
				case GENERAL_SYSTEM_STATUS_OCCLUDED_BEZEL:		return					"touch subsystem is not working because of an object occluding the retroreflective bezel";
				case GENERAL_SYSTEM_STATUS_FIRMWARE_UPDATE_FAILURE:	return				"the most recently attempted firmware update failed";
				case OK_ACTIVE:									return                 	"the system is working normally";
				case GENERAL_SYSTEM_STATUS_ORIENT_FAILURE:		return                 	"touch subsystem performance is impaired because the auto-orient procedure didn't complete successfully, most likely due to an object occluding the retroreflective bezel";
				case GENERAL_SYSTEM_STATUS_BAD_CALIBRATION:		return                 	"touch subsystem performance is impaired because the auto-calibration procedure didn't complete successfully, most likely due to an object occluding the retroreflective bezel";
				case GENERAL_SYSTEM_STATUS_CAMERA_FAILURE:		return                 	"touch subsystem performance is impaired due to a malfunctioning camera";
				case GENERAL_SYSTEM_STATUS_BAD_ADC:				return                 	"touch subsystem failure likely due to a malfunctioning ADC";
				default:										return					StatusCodes.toString(locale, status);
				}
			else switch(status)
				{
				case CATASTROPHIC_FAILURE:						return "CATASTROPHIC_FAILURE";
				case GENERAL_SYSTEM_STATUS_CLEANING_REQUIRED:	return "GENERAL_SYSTEM_STATUS_CLEANING_REQUIRED";
				case GENERAL_SYSTEM_STATUS_BAD_CAMERA:			return "GENERAL_SYSTEM_STATUS_BAD_CAMERA";
				case GENERAL_SYSTEM_STATUS_BAD_LED:				return "GENERAL_SYSTEM_STATUS_BAD_LED";
				case GENERAL_SYSTEM_STATUS_OCCLUDED_BEZEL:		return "GENERAL_SYSTEM_STATUS_OCCLUDED_BEZEL";
				case GENERAL_SYSTEM_STATUS_FIRMWARE_UPDATE_FAILURE:	return "GENERAL_SYSTEM_STATUS_FIRMWARE_UPDATE_FAILURE";
				case OK_ACTIVE:									return "OK_ACTIVE";
				case GENERAL_SYSTEM_STATUS_ORIENT_FAILURE:		return "GENERAL_SYSTEM_STATUS_ORIENT_FAILURE";
				case GENERAL_SYSTEM_STATUS_BAD_CALIBRATION:		return "GENERAL_SYSTEM_STATUS_BAD_CALIBRATION";
				case GENERAL_SYSTEM_STATUS_CAMERA_FAILURE:		return "GENERAL_SYSTEM_STATUS_CAMERA_FAILURE";
				case GENERAL_SYSTEM_STATUS_BAD_ADC:				return "GENERAL_SYSTEM_STATUS_BAD_ADC";
				}
	
			// OK_INACTIVE and OK_ACTIVATING are not in the ROOT switch, so they get their names
			// here from the generic toString.
			return StatusCodes.toString(status);
			}
		
		public static int remediationFor(int status_code)
			{
			switch(status_code)
				{				
				case GENERAL_SYSTEM_STATUS_ORIENT_FAILURE:		return Remediation.CAMERA_MAINTENANCE_REQUIRED;
				case GENERAL_SYSTEM_STATUS_BAD_CALIBRATION:		return Remediation.OBJECT_BLOCKING_BEZEL;				
				case GENERAL_SYSTEM_STATUS_CLEANING_REQUIRED:	return Remediation.BOARD_NEEDS_CLEANING;
				case GENERAL_SYSTEM_STATUS_OCCLUDED_BEZEL:		return Remediation.OBJECT_BLOCKING_BEZEL;
				case GENERAL_SYSTEM_STATUS_FIRMWARE_UPDATE_FAILURE:	return Remediation.RETRY_FIRMWARE_UPDATE;
				case GENERAL_SYSTEM_STATUS_CAMERA_FAILURE:		return Remediation.BOARD_NEEDS_RESTART;
				case GENERAL_SYSTEM_STATUS_BAD_LED:				return Remediation.CONTACT_TECHNICAL_SUPPORT;
				case GENERAL_SYSTEM_STATUS_BAD_CAMERA:			return Remediation.CONTACT_TECHNICAL_SUPPORT;
				case GENERAL_SYSTEM_STATUS_BAD_ADC:				return Remediation.CONTACT_TECHNICAL_SUPPORT;
				default:										return StatusCodes.remediationFor(status_code);
				}
			}
		}

	/**
	 * Enumerates all of the commonly defined status codes generated and reported
	 * by the Network subsystem of the board (including both Wi-Fi and Bluetooth).
	 */
	public static class Network
		{
		/**
		 * Indicates the board can't accept connections, most likely due to an error initializing the
		 * Bluetooth stack.
		 */
		public static final int NETWORK_SUBSYSTEM_STATUS_BLUETOOTH_INIT_FAILURE =	0xFFF0;

		/**
		 * Indicates the client-side application performed an invalid operation that violated the wireless
		 * protocol specification.
		 */
		public static final int NETWORK_SUBSYSTEM_PROTOCOL_VIOLATION	=			0xFFF8;

		/**
		 * Indicates the on-board Wi-Fi radio is inoperative.
		 */
		public static final int NETWORK_SUBSYSTEM_STATUS_WIFI_RADIO_FAILURE		=	0xEFEC;

		/**
		 * Indicates the on-board Bluetooth radio is inoperative.
		 */
		public static final int NETWORK_SUBSYSTEM_STATUS_BLUETOOTH_RADIO_FAILURE =	0xEFED;

		/**
		 * Indicates the on-board UART is inoperative.
		 */
		public static final int NETWORK_SUBSYSTEM_STATUS_UART_FAILURE	=			0xEFEE;


		/**
		 * Attempts to parse the specified string into a network status code
		 * 
		 * @param status String representation of the status code to convert to an integer.
		 * @return The integer value representing the parsed string if successful.
		 * 
		 * @throws IllegalArgumentException if the string representation of the status code
		 * cannot be parsed to a valid value.
		 */
		public static int parse(String status)
			{
			// CATASTROPHIC_FAILURE and the OK_ codes still round-trip, because their ROOT names
			// come from the generic fallback.
			for(int code : Network.values())
				if(compareLanguage(status, Network.toString(Locale.ROOT, code)) == 0) return code;
			
			throw new IllegalArgumentException(String.format("Illegal network status code: \"%s\"", status));	
			}

		/**
		 * Answers the self-reported, internal name for the specified network status code.
		 * 
		 * @param status The integer value to represent as a self-reporting string.
		 */
		public static String toString(int status)
			{ return Network.toString(Locale.ROOT, status); }
		
		public static String toString(Locale locale, int status)
			{
			// Neither switch has a default, so unmatched codes in both branches reach the generic
			// fallback below with the same locale. In English, CATASTROPHIC_FAILURE then reads
			// "feature is not working".
			if(locale != null && compareLanguage(locale.getLanguage(), Locale.ENGLISH.getLanguage()) == 0) switch(status)
				{
				case OK_INACTIVE:									return "the system is ready to accept in-bound app connections";
				case OK_ACTIVATING:									return "the system is presently in the process of negotiating a connection with an app";
				case OK_ACTIVE:										return "the system is already connected to an app";
				case OK_DEACTIVATING:								return "the system is presently in the process of shutting down an app connection";
				case NETWORK_SUBSYSTEM_STATUS_BLUETOOTH_INIT_FAILURE:return "can't accept connections at this time, most likely due to an error initializing the Bluetooth stack";
				case NETWORK_SUBSYSTEM_PROTOCOL_VIOLATION:			return"the connected app did not conform to the SMART kapp Wireless Protocol Specification implemented by this board";

				case NETWORK_SUBSYSTEM_STATUS_WIFI_RADIO_FAILURE:	return "can't accept connections at this time due to an error with the on-board Wi-Fi radio";
				case NETWORK_SUBSYSTEM_STATUS_BLUETOOTH_RADIO_FAILURE:return "can't accept connections at this time due to an error with the on-board Bluetooth radio";
				case NETWORK_SUBSYSTEM_STATUS_UART_FAILURE:			return "can't accept connections at this time due to an error with the on-board UART";
				}
			else switch(status)
				{
				case NETWORK_SUBSYSTEM_STATUS_BLUETOOTH_INIT_FAILURE:return "NETWORK_SUBSYSTEM_STATUS_BLUETOOTH_INIT_FAILURE";
				case NETWORK_SUBSYSTEM_PROTOCOL_VIOLATION:			return "NETWORK_SUBSYSTEM_PROTOCOL_VIOLATION";

				case NETWORK_SUBSYSTEM_STATUS_WIFI_RADIO_FAILURE:	return "NETWORK_SUBSYSTEM_STATUS_WIFI_RADIO_FAILURE";
				case NETWORK_SUBSYSTEM_STATUS_BLUETOOTH_RADIO_FAILURE:return "NETWORK_SUBSYSTEM_STATUS_BLUETOOTH_RADIO_FAILURE";
				case NETWORK_SUBSYSTEM_STATUS_UART_FAILURE:			return "NETWORK_SUBSYSTEM_STATUS_UART_FAILURE";
				}
			
			return StatusCodes.toString(locale, status);
			}
		
		public static int remediationFor(int status_code)
			{
			switch(status_code)
				{
				case NETWORK_SUBSYSTEM_STATUS_BLUETOOTH_INIT_FAILURE:return Remediation.BOARD_NEEDS_RESTART;
				case NETWORK_SUBSYSTEM_PROTOCOL_VIOLATION:			return Remediation.BOARD_NEEDS_RESTART;
				case NETWORK_SUBSYSTEM_STATUS_WIFI_RADIO_FAILURE:	return Remediation.CONTACT_TECHNICAL_SUPPORT;
				case NETWORK_SUBSYSTEM_STATUS_BLUETOOTH_RADIO_FAILURE:return Remediation.CONTACT_TECHNICAL_SUPPORT;
				case NETWORK_SUBSYSTEM_STATUS_UART_FAILURE:			return Remediation.CONTACT_TECHNICAL_SUPPORT;
				default:											return StatusCodes.remediationFor(status_code);
				}
			}

	
		/**
		 * Returns an array of all possible network status fields.  This array is
		 * useful when some intelligent agent needs to iterate over the list of possible values without using
		 * parsing from a string.
		 * 
		 * @return The array of possible network status code return values that will be reported by the
		 * board.
		 */
		public static int[] values()
			{
			int values[] =	{
							OK_INACTIVE,
							OK_ACTIVE,
							CATASTROPHIC_FAILURE,
							OK_ACTIVATING,
							OK_DEACTIVATING,

							NETWORK_SUBSYSTEM_PROTOCOL_VIOLATION,
							NETWORK_SUBSYSTEM_STATUS_BLUETOOTH_INIT_FAILURE,

							NETWORK_SUBSYSTEM_STATUS_UART_FAILURE,
							NETWORK_SUBSYSTEM_STATUS_BLUETOOTH_RADIO_FAILURE,
							NETWORK_SUBSYSTEM_STATUS_WIFI_RADIO_FAILURE
							};
			return values;
			}

		}
	
	
	/**
	* Return value from the resolve() method that contains the problem description.
	* 
	*/
	public static class Problem
		{
		/**
		 * Enumerates the possible classifications of problems represented by status codes.
		 */
		public static class Kind
			{
			/**
			 * Indicates a problem is not present.
			 */
			public static final int NO_PROBLEM = 0;
		
			/**
			 * Indicates a general problem is present.
			 */
			public static final int GENERAL = 1;
	
			/**
			 * Indicates a storage problem is present.
			 */
			public static final int STORAGE	= 2;
	
			/**
			 * Indicates a network problem is present.
			 */
			public static final int NETWORK = 3;
			
			public static String toString(int kind)
				{
				switch(kind)
					{
					case Kind.GENERAL: return "GENERAL";
					case Kind.STORAGE: return "STORAGE";
					case Kind.NETWORK: return "NETWORK";
					case Kind.NO_PROBLEM: return "";
						
					// NO_PROBLEM maps to empty text, and any value outside 0 to 3 throws.
					default: throw new IllegalArgumentException(String.format("Invalid problem kind: %d", kind));
					}
				}
			}
	
		/**
		* The subsystem potentially responsible for the problem.
		 */
		public final int kind;

		/**
		* The status code representing the problem.
		 */
		public final int status;

		/**
		* The remediation associated with the problem.
		 */
		public final int remediation;
	
		/**
		* Creates a new Problem object from the indicated type, status code, and remediation.
		*/
		public Problem(int kind, int status, int remediation)
			{
			// No value is checked; all three are stored as given.
			this.kind			= kind;
			this.status	= status;
			this.remediation	= remediation;
			}
		
		/**
		 * Examines the raw status values from the Network, Storage, and General subsystems
		 * in order to assign both a relative ranking and a problem classification to each.
		 * 
		 * @param general_status
		 * @param storage_status
		 * @param network_status
		 * @return The highest ranked problem, or null if no subsystem reports a problem.
		 */
		public static Problem resolve(int general_status, int storage_status, int network_status)
			{
			// Each subsystem falls back to the generic bit 11 rule for codes it does not list. An
			// unknown code with bit 11 set therefore still counts as CONTACT_TECHNICAL_SUPPORT.
			// The winner is never a demoted value, so the returned remediation always comes from a
			// remediationFor call.
			int	rco = General.remediationFor(general_status),
				rcs = Storage.remediationFor(storage_status),
				rcn = Network.remediationFor(network_status);

			/*
			* A negative remediation (contact technical support) takes precedence: the
			* remediations of the other subsystems are pushed below it.  Otherwise the
			* highest remediation wins, with ties going to GENERAL, then STORAGE, then NETWORK.
			*/
			
			if(	rco < 0 )
				{
				// Integer.MIN_VALUE sits below the -1 of CONTACT_TECHNICAL_SUPPORT, so a demoted
				// subsystem can never win. A subsystem that also reports -1 keeps it, and the tie
				// then goes to GENERAL.
				if( rcs >= 0 ) rcs = 0x80000000;
				if( rcn >= 0 ) rcn = 0x80000000;
				}
			else if(	rcs < 0 )
				{
				// This branch is only reached when GENERAL is non-negative, so GENERAL is always
				// demoted here. NETWORK keeps a -1 of its own, and STORAGE still wins that tie
				// below.
				rco = 0x80000000;

				if( rcn >= 0 ) rcn = 0x80000000;
				}
			else if ( rcn < 0 )
				{
				// Neither GENERAL nor STORAGE is negative here, so both are demoted and NETWORK's
				// -1 becomes the only maximum.
				rco = 0x80000000;
				rcs = 0x80000000;
				}
			
			// Demoted values and -1 are nonzero, so the OR is zero only when all three
			// remediations are NONE. Any subsystem that needs an action yields a Problem.
			if ( (rco | rcs | rcn) == 0 ) return null;

			// The winner is the largest number, so precedence follows the numeric values of the
			// Remediation constants, and renumbering them changes which subsystem is reported. For
			// example, general 0xBFFE gives BOARD_NEEDS_CLEANING (1) and storage 0xDFF9 gives
			// USE_DIFFERENT_USB_DRIVE (2), so STORAGE wins. The >= lets GENERAL win any tie.
			if( rco >= rcs && rco >= rcn )
				return new Problem(Kind.GENERAL, general_status, rco );
			// The >= gives STORAGE any tie with NETWORK.
			if( rcs  >= rcn )
				return new Problem(Kind.STORAGE, storage_status, rcs );

			// NETWORK is returned only when its remediation is strictly greater than both others.
			return new Problem(Kind.NETWORK, network_status, rcn );
			}
		}
	
	/**
	 * Prints a formatted generic status code field definition in a binary representation to the specified
	 * print stream.
	 * 
	 * @param s The PrintStream to which the formatted output should be written.
	 */
	public static void printSchema(PrintStream s)
		{
		/* Print the main schema description header... */
		s.println("== GENERIC DEVICE_STATUS STATUS CODE FIELD DEFINITION ==");
		s.println();
		
		// The diagram is fixed text and must be kept in step with the FIELD_ constants by hand:
		// colour is bits 15-14, illumination 13-12, condition 11-0.
		s.println("\tBit : msb                                                  lsb");
		s.println("\t      +--------------+--------------+------------------------+");
		s.println("\t      |  LED COLOUR  | ILLUMINATION |        CONDITION       |");
		s.println("\t      |    2 bits    |    2 bits    |         12 bits        |");
		s.println("\t      +--------------+--------------+------------------------+");
		
		s.println();
		
		s.println("\t== LED COLOUR ==");
		for(int ordinal : Color.values())
			s.println(String.format(Locale.ROOT, "\t\t%s      %-10s  %s", zeroPaddedBinaryString(ordinal, Color.FIELD_LENGTH_BITS), Color.toString(Locale.ROOT, ordinal), Color.toString(Locale.ENGLISH, ordinal)));
				
		s.println("\t== ILLUMINATION ==");
		for(int ordinal : Illumination.values())
			s.println(String.format(Locale.ROOT, "\t\t%s      %-10s  %s", zeroPaddedBinaryString(ordinal, Illumination.FIELD_LENGTH_BITS), Illumination.toString(Locale.ROOT, ordinal), Illumination.toString(Locale.ENGLISH, ordinal)));

		s.println("\t== GENERIC CODES ==");
		for(int ordinal : values())
			{
			// Locale.ROOT keeps the hex digits independent of the default locale, and %-50s pads
			// the name column.
			s.println(String.format(Locale.ROOT, "\t\t0x%04X  %-50s  %s", ordinal, toString(Locale.ROOT, ordinal), toString(Locale.ENGLISH, ordinal)));
			
			// A Help line is printed only when a remediation is not NONE. Each section uses its
			// own remediationFor so that its subsystem mappings apply.
			int remediation = remediationFor(ordinal);
			if(remediation != Remediation.NONE)
				s.println(String.format(Locale.ROOT, "\t\t\tHelp: %s (%s)", Remediation.toString(remediation), Remediation.toString(Locale.ENGLISH, remediation)));
			}
		
		s.println();
		
		s.println("\t== GENERAL CODES ==");
		for(int ordinal : General.values())
			{
			s.println(String.format(Locale.ROOT, "\t\t0x%04X  %-50s  %s", ordinal, General.toString(Locale.ROOT, ordinal), General.toString(Locale.ENGLISH, ordinal)));
			
			int remediation = General.remediationFor(ordinal);
			if(remediation != Remediation.NONE)
				s.println(String.format(Locale.ROOT, "\t\t\tHelp: %s (%s)", Remediation.toString(remediation), Remediation.toString(Locale.ENGLISH, remediation)));
			}
		
		s.println();
				
		s.println("\t== STORAGE CODES ==");
		for(int ordinal : Storage.values())
			{
			s.println(String.format(Locale.ROOT, "\t\t0x%04X  %-50s  %s", ordinal, Storage.toString(Locale.ROOT, ordinal), Storage.toString(Locale.ENGLISH, ordinal)));
			
			int remediation = Storage.remediationFor(ordinal);
			if(remediation != Remediation.NONE)
				s.println(String.format(Locale.ROOT, "\t\t\tHelp: %s (%s)", Remediation.toString(remediation), Remediation.toString(Locale.ENGLISH, remediation)));
			}

		s.println();

		s.println("\t== NETWORK CODES ==");
		for(int ordinal : Network.values())
			{
			s.println(String.format(Locale.ROOT, "\t\t0x%04X  %-50s  %s", ordinal, Network.toString(Locale.ROOT, ordinal), Network.toString(Locale.ENGLISH, ordinal)));
			
			int remediation = Network.remediationFor(ordinal);
			if(remediation != Remediation.NONE)
				s.println(String.format(Locale.ROOT, "\t\t\tHelp: %s (%s)", Remediation.toString(remediation), Remediation.toString(Locale.ENGLISH, remediation)));
			}
		}
	}
