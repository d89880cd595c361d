/*
 * Finds or loads a BouncyCastle security provider, once per process, and registers it with
 * java.security.Security. getBouncyCastleProvider first tries the platform class name on the
 * default class loader. If that fails, it extracts the bundled jar resources into a temporary
 * directory, chains a URLClassLoader over each jar and tries again, then creates and registers an
 * instance. The static PROVIDER and PROVIDER_CLASS_NAME fields hold the result and mark the
 * attempt, and both public methods synchronize on the class to guard them. getPreferredProvider
 * returns the cached provider, or else the first installed provider that matches the requested
 * names, falling back to the BouncyCastle loader.
 */
package com.fendevio.core;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.security.Provider;
import java.security.Security;
import java.util.HashMap;
import java.util.Locale;

public class BouncyCastle
{
  private static boolean thisPlatformIsAndroid()
  {
    // Lower-casing with Locale.ROOT keeps the "android" match independent of the default locale.
    String vendor = System.getProperty("java.vendor").toLowerCase(Locale.ROOT);
    return (vendor.indexOf("android") >= 0);
  }

  /**
   * On Android no jar is listed, so the extraction loop has nothing to do and no temporary
   * directory is created.
   */
  private static String[] getJarFileResourcesForThisPlatform()
  {
    if (thisPlatformIsAndroid())
      return new String [] { };
    else
      return new String[] { "bcprov-jdk15on-151.jar" };
  }

  public static String getBouncyCastleProviderClassNameForThisPlatform()
  {
    if (thisPlatformIsAndroid())
      return "org.spongycastle.jce.provider.BouncyCastleProvider";
    else
      return "org.bouncycastle.jce.provider.BouncyCastleProvider";
  }

  /**
   * PROVIDER caches the registered provider; a non-null PROVIDER_CLASS_NAME marks that loading was
   * already tried, so a failed attempt is not repeated and later calls return null.
   */
  private static Provider PROVIDER;
  private static String PROVIDER_CLASS_NAME;

  public static synchronized Provider getBouncyCastleProvider()
  {
    if ((PROVIDER == null) && (PROVIDER_CLASS_NAME == null))
    {
      // try to instantiate the provider in the normal way first
      Class cls = null;
      // Set before any attempt so the guard above stays false on later calls, even when loading
      // fails.
      PROVIDER_CLASS_NAME = getBouncyCastleProviderClassNameForThisPlatform();
      ClassLoader parentClassLoader = Classes.getDefaultClassLoader();

      try
      {
        // Passing true initializes the class; any failure leaves cls null and falls through to the
        // bundled jars.
        cls = Class.forName(getBouncyCastleProviderClassNameForThisPlatform(), true, parentClassLoader);
      }
      catch (Exception e)
      { // do nothing on purpose
      }

      if (cls == null)
      {
        try
        {
          // Extract the bundled jar files to a temporary folder and load the provider through a class loader over them
          boolean jarFileResourceIsExtracted = false;
          String[] jarFileResources = getJarFileResourcesForThisPlatform();
          File workingDir = (jarFileResources.length > 0) ? Files.createTempDirectory("com.norletor.kapp.core.BouncyCastle").toFile() : null;

          if (workingDir != null)
            workingDir.deleteOnExit();

          byte[] buffer = null;

          for (String jarFileResource : jarFileResources)
          {
            File jarFile = new File(workingDir, jarFileResource);

            // A resource that cannot be found is skipped, and that jar adds nothing to the loader
            // chain.
            if (!jarFile.exists())
            {
              InputStream inputStream = BouncyCastle.class.getResourceAsStream(jarFileResource);

              if (inputStream != null)
              {
                try
                {
                  jarFile = new File(workingDir, jarFileResource);
                  if (jarFile.exists()) jarFile.delete();

                  OutputStream outputStream = new FileOutputStream(jarFile);

                  try
                  {
                    // len starts at 1 only to enter the loop, which ends once read returns no
                    // bytes; every jar is copied through one shared 4096-byte buffer.
                    for (int len = 1; len > 0; )
                    {
                      if (buffer == null)
                        buffer = new byte[4096];

                      len = inputStream.read(buffer, 0, buffer.length);

                      if (len > 0)
                        outputStream.write(buffer, 0, len);
                    }
                  }
                  finally
                  {
                    outputStream.close();
                  }
                }
                finally
                {
                  inputStream.close();
                }
              }
            }

            if (jarFile.exists())
            {
              jarFile.deleteOnExit();
              // Each extracted jar wraps the previous loader, so classes in it can resolve those
              // of earlier jars and of the default loader.
              parentClassLoader = new URLClassLoader(new URL[] { jarFile.toURI().toURL() }, parentClassLoader);
              jarFileResourceIsExtracted = true;
            }
          }

          // If no jar was extracted, cls stays null and no provider is created.
          if (jarFileResourceIsExtracted)
            cls = Class.forName(PROVIDER_CLASS_NAME, true, parentClassLoader);
        }
        catch (Exception e)
        {
          // The error is printed to the "default" stream when that stream opens and is then
          // dropped, so the method returns null.
          PrintStream out = PrintStreams.open("default");

          if (out != null)
          {
            synchronized (out)
            {
              e.printStackTrace(out);
            }

            PrintStreams.close(out);
          }

          cls = null;
        }
      }

      if (cls != null)
      {
        Provider newProvider = null;

        try
        {
          // The provider is registered before it is cached; if creating or registering it throws,
          // PROVIDER stays null.
          Provider createdProvider = (Provider)cls.newInstance();
          Security.addProvider(createdProvider);
          newProvider = createdProvider;
        }
        catch (Exception e)
        {
          PrintStream out = PrintStreams.open("default");

          if (out != null)
          {
            synchronized (out)
            {
              e.printStackTrace(out);
            }

            PrintStreams.close(out);
          }
        }

        PROVIDER = newProvider;
      }
    }

    return PROVIDER;
  }

  public static synchronized Provider getPreferredProvider(String ... preferredProviderNames)
  {
    // A cached provider wins over any requested names.
    if (PROVIDER != null)
      return PROVIDER;

    HashMap<String, String> filter = new HashMap<String, String>();

    // Each name becomes a filter key with an empty value, such as "Cipher.AES", so a provider must
    // offer every named service and algorithm to match.
    for (String cryptoAlgorithm : preferredProviderNames)
      filter.put(cryptoAlgorithm, "");

    Provider [] providers = Security.getProviders(filter);

    // Security.getProviders returns null when nothing matches, and BouncyCastle loading is tried
    // then.
    return ((providers != null) && (providers.length > 0)) ? providers[0] : getBouncyCastleProvider();
  }
}
