/*
 * Builds and caches vector icons made of SVGPath shapes, each with a translation (Tx, Ty) and a
 * size (Sx, Sy). An icon is built either in code, through the numeric constructors plus push, or
 * from an SVG resource that getResource parses and the Element constructor turns into paths.
 * lookup fills one shared, lock-guarded map from name to icon lazily on first request, and
 * register lets callers put their own icon under a name. Parsed paths keep their geometry, but
 * their fill and stroke are replaced with url(#...) references built from the icon and path ids.
 */
package com.fendevio.core;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class SVGIcon {
	/**
	 * These are names passed to lookup; getResource lowercases each one and appends ".svg" to find
	 * the resource file.
	 */
	public final static String
		BLUETOOTH_LOGO = "BLUETOOTH_LOGO",
		COLOUR_ICON = "COLOUR_ICON",
		WIFI_LOGO = "WIFI_LOGO",
		CAMERA_ICON = "CAMERA_ICON",
		PAN_ICON = "PAN_ICON",
		POINTER_ICON = "POINTER_ICON",
		SCRIBBLE_ICON = "SCRIBBLE_ICON",
		STATUS_ICON = "STATUS_ICON",
		SMART_KAPP_LOGO = "SMART_KAPP_LOGO",
		TETHER_ICON = "TETHER_ICON",
		WIRELESS_ICON = "WIRELESS_ICON",
		USBKEY_ICON = "USBKEY_ICON";
	
	/**
	 * Shared cache for lookup and register; every read and write of it happens inside
	 * synchronized(icons).
	 */
	private static HashMap<String,SVGIcon> icons = new HashMap<String,SVGIcon>();
	
	public final String name;
	public final double Tx, Ty, Sx, Sy;
	public final ArrayList<SVGPath> paths;
	
	public SVGIcon(double Tx, double Ty, double Sx, double Sy) {
		this(null, Tx, Ty, Sx, Sy);
	}
	
	public SVGIcon(String name, double Tx, double Ty, double Sx, double Sy) {
		this.name = name;
		this.Tx = Tx; this.Ty = Ty; this.Sx = Sx; this.Sy = Sy;
		paths = new ArrayList<SVGPath>();
	}
	
	public SVGIcon(Element svg) {
		this.Tx = 0; this.Ty = 0;
		// Width and height become the icon size, and the translation stays zero.
		Sx = new CssDimension(svg.getAttribute("width")).dimension;
		Sy = new CssDimension(svg.getAttribute("height")).dimension;
		
		name = svg.getAttribute("id");
		final String tprefix = name.toLowerCase(Locale.ROOT);
		paths = new ArrayList<SVGPath>();
		
		// Only direct children that are SVG-namespace path elements are taken, so paths nested
		// inside groups are skipped.
		for (Node n = svg.getFirstChild(); null != n; n = n.getNextSibling()) {
			if (n.getNodeType() != Node.ELEMENT_NODE) continue;
			if (!"http://www.w3.org/2000/svg".equals(n.getNamespaceURI())) continue;
			if (!"path".equals(n.getLocalName())) continue;
			
			SVGPath pth = new SVGPath((Element)n);
			String suffix = "";
			// For example, icon id "WIFI_LOGO" with path id "bars.2" gives suffix ".bars", so the
			// fill becomes url(#wifi_logo.bars.fill). A blank path id, or one starting with
			// "path", gives no suffix: url(#wifi_logo.fill).
			if (!Strings.isNullOrWhiteSpace(pth.id) && !pth.id.startsWith("path")) {
				int dot = pth.id.lastIndexOf('.');
				suffix = (dot > 0) ?
					"." + pth.id.substring(0, dot) :
					"." + pth.id;
			}
			
			pth = pth.clone(new CssColor("url(#" + tprefix + suffix + ".fill)"),
				new CssBorder("url(#" + tprefix + suffix + ".stroke)"),
				pth.id);
			paths.add(pth);
		}
	}
	
	public boolean isEmpty() {
		return paths.isEmpty();
	}
	
	public int size() {
		return paths.size();
	}
	
	public double aspectRatio() {
		return Sx / Sy;
	}
	
	public SVGPath get(int i) {
		return paths.get(i);
	}
	
	public SVGIcon push(SVGPath li) {
		paths.add(li);
		return this;
	}
	
	public static SVGIcon lookup(String name) {
		if (null != icons) {
			synchronized (icons) {
				// A hit returns the cached icon. A failed load is not cached, so the next call
				// tries again. Parsing runs under the lock, so concurrent lookups wait for it.
				if (icons.containsKey(name)) return icons.get(name);
				Document d = getResource(name);
				if (null != d) {
					SVGIcon svg = new SVGIcon(d.getDocumentElement());
					icons.put(name, svg);
					return svg;
				}
			}
		}
		return null;
	}
	
	public static SVGIcon register(String name, SVGIcon icon) {
		if (null != icons) {
			synchronized (icons) {
				// Returns the icon previously registered under this name, or null if there was
				// none.
				SVGIcon result = icons.get(name);
				icons.put(name, icon);
				return result;
			}
		}
		return null;
	}
	
	private static Document getResource(String resourceName) {
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			dbf.setValidating(false);
			dbf.setNamespaceAware(true);
			// Never resolve external entities or DTDs.
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			// The resource path is relative, so it resolves inside this class's package. Any
			// failure, including a missing file or a wrong root element, is printed to stderr and
			// yields null.
			Document d = dbf.newDocumentBuilder().parse(SVGIcon.class.getResourceAsStream(resourceName.toLowerCase(Locale.ROOT) + ".svg"));
			Element e = d.getDocumentElement();
			if (!"http://www.w3.org/2000/svg".equals(e.getNamespaceURI()) || !"svg".equals(e.getLocalName()))
				throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected document element to be name <%s>svg, both got <%s>%s", "http://www.w3.org/2000/svg", e.getNamespaceURI(), e.getLocalName()));
			return d;
		} catch(Exception ex) {
			ex.printStackTrace(System.err);
		}
		return null;
	}
}
