/*
 * Holds named options in a sorted map and fills it from three sources: a semicolon-separated
 * string ("a=1;b:2;c"), a command-line style argument array ("--name value", bare words, "--xargs
 * file"), or a file read line by line and then parsed as an argument array. Each parser can pass
 * every option name through a NameSubstitution callback before storing it. Parsing returns this
 * map, so calls can be chained, and a later call overwrites or merges into what earlier calls
 * stored. Formatter writes the map back out as text, including shell-quoted command lines through
 * the DOS or BASH escapers.
 */
package com.fendevio.core;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public class Options
	extends TreeMap<String, String>
	implements Cloneable
{

	private static final long serialVersionUID = 2847350784739177416L;

	public Options()
	{
		// The comparator given to the TreeMap decides key equality and ordering, so two names it
		// compares as equal share one entry and the later put wins.
		super( StringComparer.InvariantCultureIgnoreCase );
	}
	
	public Options( String pairs )
	{
		this( pairs, true );
	}
	
	public Options( String pairs, boolean allowNullValues )
	{
		this( pairs, allowNullValues, null );
	}
	
	public Options( String pairs, boolean allowNullValues, NameSubstitution nameSubstitution )
	{
		this();
		
		this.parse( pairs, allowNullValues, nameSubstitution );
	}
	
	public Options( String[] arguments )
		throws FileNotFoundException
	{
		this( arguments, true );
	}
	
	public Options( String[] arguments, boolean allowNullValues )
		throws FileNotFoundException
	{
		this( arguments, allowNullValues, null );
	}
	
	public Options( String[] arguments, boolean allowNullValues, NameSubstitution nameSubstitution )
		throws FileNotFoundException
	{
		this();
		
		this.parse( arguments, allowNullValues, nameSubstitution );
	}
	
	public Options parse( String pairs, boolean allowNullValues )
	{
		return parse( pairs, allowNullValues, null );
	}
	
	/**
	 * Splits at each ';', trims every segment and skips empty ones, so "a=1; ;b:2;c" yields a→1,
	 * b→2 and c→c; a null or whitespace-only string leaves the map unchanged.
	 */
	public Options parse( String pairs, boolean allowNullValues, NameSubstitution nameSubstitution )
	{
		if( !Strings.isNullOrWhiteSpace( pairs ) )
		{
			for( int i = 0; i < pairs.length(); )
			{
				int j = pairs.indexOf( ';', i );
				if( j < 0 )
				{
					j = pairs.length();
				}
				else if( j == i )
				{
					// A ';' right at the cursor means an empty segment, so it steps past that one
					// character.
					i++;
					continue;
				}
				
				String pair = pairs.substring( i, j ).trim();
				if( pair.length() == 0 )
				{
					i = j + 1;
					continue;
				}
				int k = pair.indexOf( '=' );
				// An '=' at index 0 does not split, because the name would be empty; "=x" has no
				// usable ':' either, so it becomes the switch "=x".
				if( k < 1 )
				{
					k = pair.indexOf( ':' );
					if( k < 1 )
					{
						// There is no equal sign and no colon.
						// The option is a Boolean switch that is turned on.
						// We will map the name of the option to itself,
						// or to null when allowNullValues is false.
						String name = pair.toLowerCase( Locale.ROOT ).trim();
						if( nameSubstitution != null )
						{
							// Only switch names are lowercased, and the substitution sees the
							// lowercased name; names split at ':' or '=' keep their case.
							name = nameSubstitution.optionShouldSubstituteName( name );
						}
						put( name, allowNullValues
							? name
							: null
						);
					}
					else
					{
						// There is no equal sign, but there is a colon.
						String name = pair.substring( 0, k ).trim();
						if( nameSubstitution != null )
						{
							name = nameSubstitution.optionShouldSubstituteName( name );
						}
						put( name, pair.substring( k + 1 ).trim() );
					}
				}
				else
				{
					// There is an equality sign.
					// There may or may not be a colon as well.
					// We will split at the equality sign.
					String name = pair.substring( 0, k ).trim();
					if( nameSubstitution != null )
					{
						name = nameSubstitution.optionShouldSubstituteName( name );
					}
					put( name, pair.substring( k + 1 ).trim() );
				}
				
				i = j + 1;
			}
		}
		
		return this;
	}
	
	public Options load( String xargsPath )
		throws FileNotFoundException
	{
		return load( xargsPath, true );
	}
	
	public Options load( String xargsPath, boolean allowNullValues )
		throws FileNotFoundException
	{
		return load( xargsPath, allowNullValues, null );
	}
	
	/**
	 * Throws FileNotFoundException when the file cannot be opened; after that it reads as far as
	 * it can, keeps each trimmed, non-blank line as one argument, and hands the array to
	 * parse(String[]).
	 */
	public Options load( String xargsPath, boolean allowNullValues, NameSubstitution nameSubstitution )
		throws FileNotFoundException
	{
		ArrayList<String> lines = new ArrayList<String>();

		BufferedReader reader = new BufferedReader( new InputStreamReader(
			new FileInputStream( Filesystems.canonicalize( xargsPath ) ), UTF8.CHARSET
		) );
		
		for( ;; )
		{
			String line = null;
			
			// A read failure leaves line null, which ends the loop, so the lines read so far are
			// still parsed.
			try
			{
				line = reader.readLine();
			}
			catch ( Exception e )
			{
			}
			if( line == null )
			{
				break;
			}
			if( Strings.isNullOrWhiteSpace( line ) )
			{
				continue;
			}
			
			line = line.trim();
			// A '#' as the first non-blank character marks a comment line, which is dropped.
			if( line.charAt( 0 ) == '#' )
			{
				continue;
			}
			
			lines.add( line.trim() );
		}
		
		try
		{
			reader.close();
		}
		catch ( Exception e )
		{
		}
		
		String[] arguments = new String[lines.size()];
		lines.toArray( arguments );
		
		// Each line is a separate argument, so a name and its value go on two lines ("--out" then
		// "dir"), and a line holding "--out dir" becomes the single name "out dir".
		return parse( arguments, allowNullValues, nameSubstitution );
	}
	
	public Options parse( String[] arguments )
		throws FileNotFoundException
	{
		return parse( arguments, true );
	}
	
	public Options parse( String[] arguments, boolean allowNullValues )
		throws FileNotFoundException
	{
		return parse( arguments, allowNullValues, null );
	}
	
	/**
	 * Walks the arguments left to right, so a later argument overwrites an earlier one of the same
	 * name unless the ';' merge below applies, and options from a --xargs file land where that
	 * flag appears.
	 */
	public Options parse( String[] arguments, boolean allowNullValues, NameSubstitution nameSubstitution )
		throws FileNotFoundException
	{
		// The counter is local to each call, so the bare words in a loaded --xargs file number
		// again from $1 and can overwrite positional entries of the outer call.
		int nextNonNamedArgument = 1;
		
		for( int i = 0; i < arguments.length; i++ )
		{
			if( Strings.isNullOrWhiteSpace( arguments[ i ] ) )
			{
				continue;
			}
			
			// --xargs followed by a path consumes that argument, and the file's
			// options are merged at this point in the order.
			if( StringComparer.InvariantCultureIgnoreCase.compare( arguments[ i ], "--xargs" ) == 0 && i + 1 < arguments.length )
			{
				// process xargs file
				load( arguments[ ++i ], allowNullValues, nameSubstitution );
			}
			else if( !arguments[ i ].startsWith( "--" ) )
			{
				// Bare words are stored in order as "$1", "$2" and so on; for {"in.txt", "--v",
				// "out.txt"} the entries are $1→in.txt and v→out.txt.
				put( String.format( Locale.ROOT, "$%d", nextNonNamedArgument++ ), arguments[ i ] );
			}
			else
			{
				String name = arguments[ i ].substring( 2 );
				if( nameSubstitution != null )
				{
					name = nameSubstitution.optionShouldSubstituteName( name );
				}
				
				// A "--name" that is last, or followed by another "--" argument, is a switch; a
				// "--xargs" with nothing after it ends up here too, as the switch "xargs".
				if(	( arguments.length <= i + 1 )
				||	arguments[ i + 1 ].startsWith( "--" ) )
				{
					put( name, allowNullValues
						? name
						: null
					);
				}
				else
				{
					// The next argument is taken as the value even if it is blank, since only a
					// "--" prefix stops it from being used.
					String value = arguments[ ++i ];
					
					if( !containsKey( name ) )
					{
						put( name, value );
					}
					else
					{
						String oldValue = get( name );
						// A ';' prefix on either side joins the two values instead of replacing:
						// "--p a --p ;b" gives "a;b", and "--p ;b --p a" also gives "a;b".
						if( oldValue != null && value.startsWith( ";" ) )
						{
							value = oldValue + value ;
						}
						else if( oldValue != null && oldValue.startsWith( ";" ) )
						{
							value = value + oldValue;
						}
						put( name, value );
					}
				}
			}
		}
		
		return this;
	}
	
	public String toString()
	{
		return format( Formatter.OBJECT_INITIALIZER );
	}
	
	/**
	 * Writes the entries in the map's sorted order, putting the pair delimiter only between
	 * entries, so {a→1, b→2} with OBJECT_INITIALIZER becomes "a=1;b=2".
	 */
	public String format( Formatter formatter )
	{
		StringBuffer returnValue = new StringBuffer();
		
		boolean emittedPair = false;
		
		for( Map.Entry<String, String> pair : entrySet() )
		{
			if( emittedPair )
			{
				returnValue.append( formatter.keyValuePairDelimiter );
			}
			else
			{
				emittedPair = true;
			}
			
			formatter.write( returnValue, pair.getKey(), pair.getValue() );
		}
		
		return returnValue.toString();
	}
	
	/**
	 * Builds a new instance with the same comparator and copies every entry into it, so later puts
	 * on either map do not show in the other.
	 */
	public Options clone()
	{
		Options returnValue = new Options();
		
		for( Map.Entry<String, String> pair : entrySet() )
		{
			returnValue.put( pair.getKey(), pair.getValue() );
		}
		
		return returnValue;
	}
	
	/**
	 * Called with each option name just before it is stored; the returned string becomes the key.
	 */
	public static interface NameSubstitution
	{
		public java.lang.String optionShouldSubstituteName( java.lang.String name );
	}
	
	/**
	 * Describes how one entry is written: an optional key prefix and suffix, an optional escaper
	 * for keys and one for values, the text between key and value, and the text between entries.
	 */
	public static class Formatter
	{
		public static interface Escaper
		{
			public String escape( String input );
		}
	
		public static abstract class ShellEscaper
			implements Escaper
		{
			/**
			 * Tells whether a character needs special treatment; escape(String) relies on it to
			 * choose between quoting and copying the input as it is.
			 */
			protected abstract boolean escapable( char oneCharacter );
			
			/**
			 * May append a prefix to output and returns the character to append after it; a zero
			 * return appends nothing.
			 */
			protected abstract char escape( StringBuffer output, char oneCharacter );
			
			@Override
			public String escape( String input )
			{
				if( input == null )
				{
					return null;
				}
				
				final int inputLength = input.length();
				
				boolean mustEscapeCharacters = false;
				boolean containsWhitespace = false;
				// The first pass only sets flags; a whitespace character that is also escapable,
				// such as a BASH tab, counts as escapable and not as whitespace.
				for( int i = 0; i < inputLength; i++ )
				{
					char inputCharacter = input.charAt( i );
					
					if( escapable( inputCharacter ) )
					{
						mustEscapeCharacters = true;
					}
					else if( Strings.isWhiteSpace( inputCharacter ) )
					{
						containsWhitespace = true;
					}
				}
				
				if( mustEscapeCharacters || containsWhitespace )
				{
					StringBuffer returnValue = new StringBuffer();
					
					// Whitespace wraps the whole value in double quotes, and each escaped
					// character closes and reopens them. BASH turns a b into "a b" and a$b into a\$b.
					if( containsWhitespace )
					{
						returnValue.append( '"' );
					}
					for( int i = 0; i < inputLength; i++ )
					{
						// Inside a quoted value each escapable character is written between a
						// closing and a reopening quote, so with BASH the input "a b$" becomes "a
						// b"\$"".
						boolean outsideQuotes = containsWhitespace && escapable( input.charAt( i ) );
						if( outsideQuotes )
						{
							returnValue.append( '"' );
						}
						char c = escape( returnValue, input.charAt( i ) );
						
						if( c != 0 )
						{
							returnValue.append( c );
						}
						if( outsideQuotes )
						{
							returnValue.append( '"' );
						}
					}
					if( containsWhitespace )
					{
						returnValue.append( '"' );
					}
					
					return returnValue.toString();
				}
				else
				{
					return input;
				}
			}
		}
		
		/**
		 * '&', '^', '|', '(' and ')' get a '^' prefix, so a&b becomes a^&b.
		 */
		public static final ShellEscaper DOS
			= new ShellEscaper() {
			@Override
			protected boolean escapable( char oneCharacter )
			{
				switch( oneCharacter )
				{
					case '&':
					case '^':
					case '|':
					case '(':
					case ')':
						return true;
					default:
						return false;
				}
			}
			
			@Override
			protected char escape( StringBuffer output, char oneCharacter )
			{
				switch( oneCharacter )
				{
					case '&':
					case '^':
					case '|':
					case '(':
					case ')':
						output.append( '^' );
						break;
				}
				
				return oneCharacter	;
			}
		};
		
		/**
		 * Tab, newline and carriage return become $'\t', $'\n' and $'\r'. Every other listed character gets
		 * a backslash prefix, so a;b becomes a\;b.
		 */
		public static final ShellEscaper BASH
			= new ShellEscaper() {
			@Override
			protected boolean escapable( char oneCharacter )
			{
				switch( oneCharacter )
				{
					case '\t':
					case '\n':
					case '\r':
					case '"':
					case '\'':
					case '(':
					case ')':
					case '*':
					case '[':
					case ']':
					case '%':
					case '{':
					case '}':
					case '<':
					case '>':
					case ';':
					case '$':
					case '&':
					case '#':
					case '~':
					case '?':
					case '^':
					case '|':
					case '`':
					case '!':
					case '\\':
						return true;
					default:
						return false;
				}
			}
			
			@Override
			protected char escape( StringBuffer output, char oneCharacter )
			{
				// Tab, newline and carriage return write $'\ plus a letter and return a closing
				// quote, so the whole sequence is $'\t' and similar.
				char returnValue = oneCharacter;
				boolean needsEscape = false;
				
				switch( oneCharacter )
				{
					case '\t':
						output.append( "$'\\t" );
						returnValue = '\'';
						break;
					case '\n':
						output.append( "$'\\n" );
						returnValue = '\'';
						break;
					case '\r':
						output.append( "$'\\r" );
						returnValue = '\'';
						break;
					case '"':
					case '\'':
					case '(':
					case ')':
					case '*':
					case '[':
					case ']':
					case '%':
					case '{':
					case '}':
					case '<':
					case '>':
					case ';':
					case '$':
					case '&':
					case '#':
					case '~':
					case '?':
					case '^':
					case '|':
					case '`':
					case '!':
					case '\\':
						needsEscape = true;
						break;
				}
				
				if( needsEscape )
				{
					output.append( '\\' );
				}
				
				return returnValue;
			}
		};
		
		public static final Formatter SHELL;
		
		static
		{
			// If the os.name property contains "windows", ignoring case, DOS escaping is used;
			// otherwise, including when the property is missing, BASH is used.
			String os = System.getProperty( "os.name" );
			if( os == null )
			{
				os = "";
			}
			os = os.toLowerCase();
			
			Formatter.ShellEscaper escaper = os.indexOf( "windows" ) != -1
				? Formatter.DOS
				: Formatter.BASH;
				
			// Writes each key as "--key", a space, then the escaped value, with a space between
			// entries, which matches the form parse(String[]) reads; keys are not escaped.
			SHELL = new Formatter(
				" ",
				" ",
				"--",
				null,
				null,
				null,
				null,
				escaper
			);
		}
		
		/**
		 * Writes entries as "color: red; margin: 0".
		 */
		public static final Formatter CSS
			= new Formatter(
				": ", // key-value delimiter
				"; "  // key-value pair delimiter
			);
		
		/**
		 * Writes entries as "a=1;b=2"; parse(String) reads this form back, and a switch stored as
		 * c→c comes out as "c=c".
		 */
		public static final Formatter OBJECT_INITIALIZER
			= new Formatter(
				"=", // key-value delimiter
				";"  // key-value pair delimiter
			)
		;
		
		public final String keyPrefix;
		public final String keyValueDelimiter;
		public final String keySuffix;
		public final Escaper keyEscaper;
		public final String valuePrefix;
		public final String keyValuePairDelimiter;
		public final String valueSuffix;
		public final Escaper valueEscaper;
		
		/**
		 * Leaves every prefix, suffix and escaper null, so write outputs only the raw key, the
		 * delimiter and the raw value.
		 */
		public Formatter(
			String keyValueDelimiter,
			String keyValuePairDelimiter
		)
		{
			this.keyValueDelimiter = keyValueDelimiter;
			this.keyValuePairDelimiter = keyValuePairDelimiter;
			keyPrefix = null;
			keySuffix = null;
			keyEscaper = null;
			valuePrefix = null;
			valueSuffix = null;
			valueEscaper = null;
		}
		
		public Formatter(
			String keyValueDelimiter,
			String keyValuePairDelimiter,
			String keyPrefix,
			String keySuffix,
			Escaper keyEscaper,
			String valuePrefix,
			String valueSuffix,
			Escaper valueEscaper
		)
		{
			this.keyValueDelimiter = keyValueDelimiter;
			this.keyValuePairDelimiter = keyValuePairDelimiter;
			this.keyPrefix = keyPrefix;
			this.keySuffix = keySuffix;
			this.keyEscaper = keyEscaper;
			this.valuePrefix = valuePrefix;
			this.valueSuffix = valueSuffix;
			this.valueEscaper = valueEscaper;
		}
		
		public void write( StringBuffer output, String key, String value )
		{
			if( keyPrefix != null )
			{
				output.append( keyPrefix );
			}
			
			output.append( keyEscaper != null ? keyEscaper.escape( key ) : key );
			
			if( keySuffix != null )
			{
				output.append( keySuffix );
			}
			
			// The value is escaped before the null check, so an escaper that returns null for a
			// value drops that value.
			if( valueEscaper != null )
			{
				value = valueEscaper.escape( value );
			}
			
			// A null value writes the key alone, without the key-value delimiter, which is how a
			// switch stored with allowNullValues false is written.
			if( value != null )
			{
				output.append( keyValueDelimiter );
				
				if( valuePrefix != null )
				{
					output.append( valuePrefix );
				}
				
				output.append( value );
				
				if( valueSuffix != null )
				{
					output.append( valueSuffix );
				}
			}
		}
	}
}
