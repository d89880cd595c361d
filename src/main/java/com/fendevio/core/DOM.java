/*
 * Builds, parses and serializes W3C DOM documents through the DOM Level 3 bootstrap and Load/Save
 * APIs. createDocument and its XML and HTML wrappers get an implementation from
 * DOMImplementationRegistry using a space-separated feature string and create an empty document.
 * load and parse first get an LS-capable implementation, then run a byte stream or a string
 * through a synchronous LSParser configured to read nothing from outside the input. serialize and
 * format work the other way: they take the LS feature from the node's own document and write
 * through an LSSerializer, to bytes or to a String.
 */
package com.fendevio.core;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import org.w3c.dom.DOMConfiguration;
import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.bootstrap.DOMImplementationRegistry;
import org.w3c.dom.ls.DOMImplementationLS;
import org.w3c.dom.ls.LSInput;
import org.w3c.dom.ls.LSOutput;
import org.w3c.dom.ls.LSParser;
import org.w3c.dom.ls.LSResourceResolver;
import org.w3c.dom.ls.LSSerializer;

public class DOM {
  /**
   * Feature names use the "name version" form the registry expects. In DEFAULT, the leading "+" on
   * XPath is DOM Level 3 feature-string syntax for a feature reached through getFeature rather
   * than by casting the implementation.
   */
  public static class Features {
    public static final String Core="Core 3.0";
    public static final String LS="LS 3.0";
    public static final String XML="XML 3.0";
    public static final String XPath="XPath 3.0";
    public static final String Events="Events 3.0";
    public static final String[] DEFAULT=new String[] {Core, XML, LS, "+"+XPath};
  }

  /**
   * These are sentinel ids for createDocument. They are compared by reference, so only these exact
   * String objects, and not equal text, turn a doctype id into null.
   */
  public static String NO_DOCTYPE_PUBLIC_ID = "com.fendevio.core.DOM.NO_DOCTYPE_PUBLIC_ID";
  public static String NO_DOCTYPE_SYSTEM_ID = "com.fendevio.core.DOM.NO_DOCTYPE_SYSTEM_ID";

  /**
   * The requested features, or DEFAULT when none are given, are joined into one string such as
   * "Core 3.0 XML 3.0 LS 3.0 +XPath 3.0". A doctype is created only when doctypeName has non-blank
   * text. Any exception during lookup or creation is rethrown as UnsupportedOperationException
   * naming that feature string.
   */
  public static Document createDocument(String qualifiedName, String namespaceURI, String doctypeName, String doctypePublicId, String doctypeSystemId, String... features) {
    String finalFeatures=Strings.join((features==null||features.length==0)?Features.DEFAULT:features, " ");
    try {
      DOMImplementation implementation=DOMImplementationRegistry.newInstance().getDOMImplementation(finalFeatures);
      Document ret = implementation.createDocument(namespaceURI, qualifiedName, Strings.isNullOrWhiteSpace(doctypeName) ? null : implementation.createDocumentType(doctypeName, (doctypePublicId == NO_DOCTYPE_PUBLIC_ID) ? null : doctypePublicId, (doctypeSystemId == NO_DOCTYPE_SYSTEM_ID) ? null : doctypeSystemId));
      return ret;
    } catch (Exception e) {
      throw new UnsupportedOperationException(String.format(Locale.ROOT, "Exception thrown getting DOMImplementation registered for features: %s", finalFeatures), e);
    }
  }
  public static Document createXMLDocument(String qualifiedName, String namespaceURI, String... features) {
    return createDocument(qualifiedName, namespaceURI, null, null, null, features);
  }
  /**
   * Creates an html root with no namespace and the doctype <!DOCTYPE html SYSTEM
   * "about:legacy-compat">. The public-id sentinel becomes null, so only the system id is written.
   */
  public static Document createHTMLDocument(String... features) {
    return createDocument("html", null, "html", NO_DOCTYPE_PUBLIC_ID, "about:legacy-compat", features);
  }

  /**
   * Makes the feature string request LS so the cast to DOMImplementationLS can hold. If no entry
   * starts with "LS" in any letter case, "LS 3.0" is appended to a new array; for example, {"Core
   * 3.0"} becomes "Core 3.0 LS 3.0". The caller's array is left unchanged.
   */
  private static DOMImplementationLS getDOMImplementationLS(String[] features) {
    if (features == null || features.length==0)
      features = Features.DEFAULT;
    boolean foundLS = false;
    for (int i = 0; i < features.length && !foundLS; i++) {
      foundLS = features[i].toUpperCase(Locale.ROOT).startsWith("LS");
    }
    if (!foundLS) {
      ArrayList<String> newFeatures = new ArrayList<String>();
      newFeatures.addAll(Arrays.asList(features));
      newFeatures.add("LS 3.0");
      features = newFeatures.toArray(new String[0]);
    }

    String finalFeatures = Strings.join(features, " ");

    DOMImplementationLS implementation = null;
    try {
      implementation = (DOMImplementationLS) DOMImplementationRegistry.newInstance().getDOMImplementation(finalFeatures);
    } catch (Exception e) {
      throw new UnsupportedOperationException(String.format(Locale.ROOT, "Exception thrown getting DOMImplementation registered for features: %s", finalFeatures), e);
    }
    return implementation;
  }

  public static Document load(InputStream stream, String... features) {
    return load(null, stream, features);
  }

  /**
   * systemId may be null. It becomes the input's system id, which the parser uses as the
   * document's base URI.
   */
  public static Document load(String systemId, InputStream stream, String... features) {
    DOMImplementationLS implementation = getDOMImplementationLS(features);

    LSInput in = implementation.createLSInput();
    in.setByteStream(stream);
    in.setSystemId(systemId);

    // In synchronous mode, parse returns the finished Document. The null schema type requests no
    // schema.
    LSParser parser = implementation.createLSParser(DOMImplementationLS.MODE_SYNCHRONOUS, null);
    configureParser(implementation, parser);
    return parser.parse(in);
  }

  public static Document parse(String data, String... features) {
    return parse(null, data, features);
  }
  /**
   * Works the same as load, but the input is already text, so the parser does no byte decoding.
   */
  public static Document parse(String systemId, String data, String... features) {
    DOMImplementationLS implementation = getDOMImplementationLS(features);

    LSInput in = implementation.createLSInput();
    in.setStringData(data);
    in.setSystemId(systemId);

    LSParser parser = implementation.createLSParser(DOMImplementationLS.MODE_SYNCHRONOUS, null);
    configureParser(implementation, parser);
    return parser.parse(in);
  }

  /**
   * Each parameter is set only when canSetParameter accepts it, so an implementation that does not
   * know a name keeps its default rather than throwing a DOMException. The three settings turn off
   * external general entities, external parameter entities and external DTD loading.
   */
  private static void configureParser(final DOMImplementationLS implementation, LSParser parser) {
    DOMConfiguration cfg = parser.getDomConfig();
    String[] disabled = {"http://xml.org/sax/features/external-general-entities", "http://xml.org/sax/features/external-parameter-entities", "http://apache.org/xml/features/nonvalidating/load-external-dtd"};
    for (String name : disabled) {
      if (cfg.canSetParameter(name, Boolean.FALSE))
        cfg.setParameter(name, Boolean.FALSE);
    }
    // Any external resource the parser still asks for resolves to empty string content, so nothing
    // outside the input is read.
    LSResourceResolver resolver = new LSResourceResolver() {
      @Override
      public LSInput resolveResource(String type, String namespaceURI, String publicId, String systemId, String baseURI) {
        LSInput empty = implementation.createLSInput();
        empty.setStringData("");
        return empty;
      }
    };
    if (cfg.canSetParameter("resource-resolver", resolver))
      cfg.setParameter("resource-resolver", resolver);
  }

  public static void serialize(Node rootNode, OutputStream output, boolean isXML, boolean prettyPrint) {
    serialize(rootNode, output, isXML, prettyPrint, UTF8.CHARSET);
  }

  private static DOMImplementationLS getDOMImplementationLS(Node node) {
    // A Document has no owner document, so it is used directly; any other node goes through its
    // owner's implementation.
    return (DOMImplementationLS) ((node.getNodeType()==Node.DOCUMENT_NODE?(Document)node:node.getOwnerDocument()).getImplementation().getFeature("LS", "3.0"));
  }

  /**
   * The charset name sets the output byte encoding. isXML controls whether an XML declaration is
   * written.
   */
  public static void serialize(Node rootNode, OutputStream output, boolean isXML, boolean prettyPrint, Charset charset) {
    DOMImplementationLS implementation=getDOMImplementationLS(rootNode);
    LSOutput out = implementation.createLSOutput();
    out.setEncoding(charset.name());
    out.setByteStream(output);
    LSSerializer serializer = implementation.createLSSerializer();
    DOMConfiguration cfg = serializer.getDomConfig();
    cfg.setParameter("xml-declaration", isXML);
    cfg.setParameter("format-pretty-print", prettyPrint);
    serializer.write(rootNode, out);
  }

  /**
   * Writes to a character stream, so no byte encoding applies and the returned String holds the
   * serialized text, with a declaration only when isXML is true.
   */
  public static String format(Node rootNode, boolean isXML, boolean prettyPrint) {
    DOMImplementationLS implementation=getDOMImplementationLS(rootNode);
    LSOutput out = implementation.createLSOutput();
    StringWriter output = new StringWriter();
    out.setCharacterStream(output);
    LSSerializer serializer = implementation.createLSSerializer();
    DOMConfiguration cfg = serializer.getDomConfig();
    cfg.setParameter("xml-declaration", isXML);
    cfg.setParameter("format-pretty-print", prettyPrint);
    serializer.write(rootNode, out);
    return output.toString();
  }
}
