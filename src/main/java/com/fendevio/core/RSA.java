/*
 * Holds an RSA private key in CRT form and converts it to and from a PKCS#8 structure, optionally
 * passing each big-integer component through a caller-supplied byte transform. Static setup picks
 * signature and cipher algorithm names depending on whether BouncyCastle.getPreferredProvider
 * returned a provider. The static getters build JCA objects from that provider, or from the
 * platform default when there is none. The instance methods rebuild key objects through the
 * KeyFactory on each call and return Signature and Cipher objects already initialized for signing,
 * verifying, encrypting or decrypting.
 */
package com.fendevio.core;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.Signature;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.RSAPrivateCrtKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.util.ArrayList;
import java.util.Arrays;

import javax.crypto.Cipher;

public class RSA
{
	public static final String KEYFACTORY_ALGORITHM_NAME = "RSA";
	public static final String PREFERRED_SIGNATURE_ALGORITHM_NAME = "SHA1withRSAandMGF1";
	public static final String FALLBACK_SIGNATURE_ALGORITHM_NAME = "SHA1withRSA";
	public static final String PREFERRED_CIPHER_ALGORITHM_NAME = "RSA/ECB/OAEPWithSHA-1AndMGF1Padding";
	public static final String FALLBACK_CIPHER_ALGORITHM_NAME = "RSA/ECB/OAEPPadding";
	/**
	 * The PKCS#1 rsaEncryption identifier 1.2.840.113549.1.1.1, written as the algorithm in every
	 * encoded key.
	 */
	public static final ASN1.ObjectIdentifier rsaEncryption = new ASN1.ObjectIdentifier( "rsaEncryption", 1, 2, 840, 113549, 1, 1, 1 );
	
	public static final Provider PROVIDER = BouncyCastle.getPreferredProvider( "Signature." + PREFERRED_SIGNATURE_ALGORITHM_NAME, "Cipher." + PREFERRED_CIPHER_ALGORITHM_NAME );
	public static String SIGNATURE_ALGORITHM_NAME;
	public static String CIPHER_ALGORITHM_NAME;
	
	static
	{
		// Both names switch together: the preferred pair only when a provider was found, otherwise
		// the fallback pair looked up through the default providers.
		if( PROVIDER != null )
		{
			SIGNATURE_ALGORITHM_NAME = PREFERRED_SIGNATURE_ALGORITHM_NAME;
			CIPHER_ALGORITHM_NAME = PREFERRED_CIPHER_ALGORITHM_NAME;
		}
		else
		{
			SIGNATURE_ALGORITHM_NAME = FALLBACK_SIGNATURE_ALGORITHM_NAME;
			CIPHER_ALGORITHM_NAME = FALLBACK_CIPHER_ALGORITHM_NAME;
		}
	}

	public final ASN1.ObjectIdentifier algorithm;
	public final BigInteger modulus;
	/**
	 * Held as an int, so a public exponent outside int range cannot be represented.
	 */
	public final int publicExponent;
	public final BigInteger privateExponent;
	public final BigInteger prime1;
	public final BigInteger prime2;
	public final BigInteger exponent1;
	public final BigInteger exponent2;
	public final BigInteger coefficient;

	public static interface KeyComponentTransform
	{
		/**
		 * Rewrites count bytes of the array in place, starting at offset. It is applied both when
		 * parsing and when encoding, so the transform itself decides whether a round trip restores
		 * the original key.
		 */
		public abstract void transform( byte[] bytes, int offset, int count );
	}

	public RSA( ASN1.ObjectIdentifier algorithm, BigInteger modulus, int publicExponent, BigInteger privateExponent,
			BigInteger prime1, BigInteger prime2, BigInteger exponent1, BigInteger exponent2,
			BigInteger coefficient )
	{
		this.algorithm = algorithm;
		this.modulus = modulus;
		this.publicExponent = publicExponent;
		this.privateExponent = privateExponent;
		this.prime1 = prime1;
		this.prime2 = prime2;
		this.exponent1 = exponent1;
		this.exponent2 = exponent2;
		this.coefficient = coefficient;
	}

	public byte[] format( KeyComponentTransform transform )
	{
		return ASN1.format( encode( transform ) );
	}

	public byte[] format()
	{
		return ASN1.format( encode() );
	}

	public Object encode()
	{
		return encode( null );
	}

	private static BigInteger apply( KeyComponentTransform f, BigInteger x )
	{
		if( f != null )
		{
			byte[] b = x.toByteArray();
			b = Arrays.copyOf( b, b.length );
			// toByteArray is big-endian two's complement. When a zero sign byte leads, the
			// transform starts at index 2, otherwise at index 1, so the leading byte or two stay
			// as they are and the sign is kept. Example: the bytes 00 C3 5A 7F get only 5A 7F
			// transformed.
			if( b[ 0 ] == 0 )
				f.transform( b, 2, b.length - 2 );
			else
				f.transform( b, 1, b.length - 1 );
			// The transformed bytes are read back as two's complement.
			return new BigInteger( b );
		}
		else
		{
			return x;
		}
	}

	public Object encode( KeyComponentTransform transform )
	{
		// publicExponent is an int and is not transformed.
		BigInteger modulus = apply( transform, this.modulus );
		BigInteger privateExponent = apply( transform, this.privateExponent );
		BigInteger prime1 = apply( transform, this.prime1 );
		BigInteger prime2 = apply( transform, this.prime2 );
		BigInteger exponent1 = apply( transform, this.exponent1 );
		BigInteger exponent2 = apply( transform, this.exponent2 );
		BigInteger coefficient = apply( transform, this.coefficient );

		ArrayList<Object> rsaprivatekey = new ArrayList<Object>();
		// Version 0 of the inner RSAPrivateKey sequence, followed by n, e, d, p, q, dP, dQ and
		// qInv in PKCS#1 order.
		rsaprivatekey.add( Integer.valueOf( 0 ) );
		rsaprivatekey.add( modulus );
		rsaprivatekey.add( Integer.valueOf( publicExponent ) );
		rsaprivatekey.add( privateExponent );
		rsaprivatekey.add( prime1 );
		rsaprivatekey.add( prime2 );
		rsaprivatekey.add( exponent1 );
		rsaprivatekey.add( exponent2 );
		rsaprivatekey.add( coefficient );

		ArrayList<Object> algorithm = new ArrayList<Object>();
		algorithm.add( rsaEncryption );
		// The null entry stands for the AlgorithmIdentifier's absent parameters.
		algorithm.add( null );

		ArrayList<Object> result = new ArrayList<Object>();
		result.add( Integer.valueOf( 0 ) );
		result.add( algorithm );
		// The inner sequence is turned into bytes here and stored as the third element. parsePKCS8
		// reads that element back as byte[] and parses it a second time.
		result.add( ASN1.format( rsaprivatekey ) );

		return result;
	}

	public static RSA parsePKCS8( byte[] bytes )
	{
		return parsePKCS8( bytes, null );
	}
	
	@SuppressWarnings( "unchecked" )
	public static RSA parsePKCS8( byte[] bytes, KeyComponentTransform transform )
	{
		// Expects the nesting that encode produces: version, algorithm list, then the inner key
		// bytes. A different layout fails with ClassCastException or IndexOutOfBoundsException.
		ArrayList<Object> pkcs8 = ( ArrayList<Object> )ASN1.parse( bytes );
		Number n = ( Number )pkcs8.get( 0 );
		ArrayList<Object> alg = ( ArrayList<Object> )pkcs8.get( 1 );
		ASN1.ObjectIdentifier algorithm = ( ASN1.ObjectIdentifier )alg.get( 0 );
		byte[] rsaprivatekey = ( byte[] )pkcs8.get( 2 );

		ArrayList<Object> key = ( ArrayList<Object> )ASN1.parse( rsaprivatekey );
		Number n2 = ( Number )key.get( 0 );

		BigInteger modulus = ( BigInteger )key.get( 1 );
		// The parser must have produced an Integer here; if the exponent is decoded as any other
		// Number type, this cast throws.
		int publicExponent = ( ( Integer )key.get( 2 ) ).intValue();
		BigInteger privateExponent = ( BigInteger )key.get( 3 );
		BigInteger prime1 = ( BigInteger )key.get( 4 );
		BigInteger prime2 = ( BigInteger )key.get( 5 );
		BigInteger exponent1 = ( BigInteger )key.get( 6 );
		BigInteger exponent2 = ( BigInteger )key.get( 7 );
		BigInteger coefficient = ( BigInteger )key.get( 8 );

		modulus = apply( transform, modulus );
		privateExponent = apply( transform, privateExponent );
		prime1 = apply( transform, prime1 );
		prime2 = apply( transform, prime2 );
		exponent1 = apply( transform, exponent1 );
		exponent2 = apply( transform, exponent2 );
		coefficient = apply( transform, coefficient );

		// The identifier read from the input is not kept; the result always carries rsaEncryption.
		return new RSA( rsaEncryption, modulus, publicExponent, privateExponent, prime1, prime2, exponent1, exponent2, coefficient );
	}
	
	public static synchronized KeyFactory getKeyFactory()
	{
		try
		{
			return PROVIDER != null ? KeyFactory.getInstance( KEYFACTORY_ALGORITHM_NAME, PROVIDER ) : KeyFactory.getInstance( KEYFACTORY_ALGORITHM_NAME );
		}
		catch( NoSuchAlgorithmException e )
		{
			throw new UnsupportedOperationException( "No RSA cryptographic support in this Java runtime.", e );
		}
	}
	
	public static synchronized KeyPairGenerator getKeyPairGenerator()
	{
		try
		{
			KeyPairGenerator g = PROVIDER != null ? KeyPairGenerator.getInstance( KEYFACTORY_ALGORITHM_NAME, PROVIDER ) : KeyPairGenerator.getInstance( KEYFACTORY_ALGORITHM_NAME );
			// Generated key pairs are 2048 bits.
			g.initialize( 2048 );
			return g;
		}
		catch( Exception e )
		{
			throw new UnsupportedOperationException( "No RSA cryptographic support in this Java runtime.", e );
		}
	}
	
	public static synchronized Cipher getCipher()
	{
		try
		{
			// Uses CIPHER_ALGORITHM_NAME as set by the static block. Any lookup failure becomes
			// UnsupportedOperationException.
			return PROVIDER != null ? Cipher.getInstance( CIPHER_ALGORITHM_NAME, PROVIDER ) : Cipher.getInstance( CIPHER_ALGORITHM_NAME );
		}
		catch( Exception e )
		{
			throw new UnsupportedOperationException( "No RSA cryptographic support in this Java runtime.", e );
		}
	}

	public static synchronized Signature getSignature()
	{
		try
		{
			return PROVIDER != null ? Signature.getInstance( SIGNATURE_ALGORITHM_NAME, PROVIDER ) : Signature.getInstance( SIGNATURE_ALGORITHM_NAME );
		}
		catch( Exception e )
		{
			throw new UnsupportedOperationException( "No RSA cryptographic support in this Java runtime.", e );
		}
	}

	public RSAPrivateCrtKeySpec getPrivateKeySpec()
	{
		// The int exponent is widened to BigInteger, and the spec carries every CRT component.
		return new RSAPrivateCrtKeySpec( modulus, BigInteger.valueOf( publicExponent ), privateExponent, prime1, prime2, exponent1, exponent2, coefficient );
	}

	public RSAPrivateKey getPrivateKey()
	{
		try
		{
			// A new key object is generated from the spec on every call; nothing is cached.
			return ( RSAPrivateKey )getKeyFactory().generatePrivate( getPrivateKeySpec() );
		}
		catch( InvalidKeySpecException e )
		{
			throw new UnsupportedOperationException( "Failed to generate the RSA private key.", e );
		}
	}

	public RSAPublicKeySpec getPublicKeySpec()
	{
		return new RSAPublicKeySpec( modulus, BigInteger.valueOf( publicExponent ) );
	}

	public RSAPublicKey getPublicKey()
	{
		try
		{
			return ( RSAPublicKey )getKeyFactory().generatePublic( getPublicKeySpec() );
		}
		catch( InvalidKeySpecException e )
		{
			throw new UnsupportedOperationException( "Failed to generate the RSA public key.", e );
		}
	}

	public Signature getSignatureForSigning()
	{
		Signature signature = getSignature();
		
		try
		{
			// The private key is rebuilt for each call, and any failure, including an invalid key,
			// surfaces as UnsupportedOperationException.
			signature.initSign( getPrivateKey() );
		}
		catch( Exception e )
		{
			throw new UnsupportedOperationException( "No RSA (SHA-1 with RSA and MGF1) digital signature support in this Java runtime.", e );
		}
		return signature;
	}

	public Signature getSignatureForVerifying()
	{
		Signature signature = getSignature();
		try
		{
			signature.initVerify( getPublicKey() );
		}
		catch( Exception e )
		{
			throw new UnsupportedOperationException( "No RSA (SHA-1 with RSA and MGF1) digital signature support in this Java runtime.", e );
		}
		return signature;
	}

	public Cipher getCipherForEncryption()
	{
		Cipher cipher = getCipher();
		
		try
		{
			// Only n and e are used here, so encryption works whatever the private components
			// hold.
			cipher.init( Cipher.ENCRYPT_MODE, getPublicKey() );
		}
		catch( Exception e )
		{
			throw new UnsupportedOperationException( "Failed to generate the RSA encryption cipher from the public key.", e );
		}
		
		return cipher;
	}

	public Cipher getCipherForDecryption()
	{
		Cipher cipher = getCipher();
		
		try
		{
			// Needs every CRT component, since the key comes from getPrivateKeySpec.
			cipher.init( Cipher.DECRYPT_MODE, getPrivateKey() );
		}
		catch( Exception e )
		{
			throw new UnsupportedOperationException( "Failed to generate the RSA decryption cipher from the private key.", e );
		}
		
		return cipher;
	}
}
