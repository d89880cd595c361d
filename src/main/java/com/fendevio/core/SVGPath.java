/*
 * Holds one SVG path as a list of drawing commands plus an optional fill and stroke, and replays
 * it to a caller-supplied PathIterator. init tokenizes a path-data string into Command objects,
 * one per command letter, collecting the numbers that follow as arguments. iterate walks those
 * commands, tracks the current point and turns relative forms into absolute segment calls. A path
 * is built from an SVG path element (reading its style attribute), from strings, or empty and then
 * filled with add or push. toString writes the path back out as an SVG path element, and the clone
 * methods copy the command list while letting fill, stroke and id be swapped.
 */
package com.fendevio.core;

import java.util.ArrayList;
import java.util.Locale;

import org.w3c.dom.Element;

public class SVGPath implements Cloneable {
	public static final String XMLNS_SVG = "http://www.w3.org/2000/svg";
	
	/**
	 * One path command: its letter and a flat argument list holding every coordinate group that
	 * followed it. The two extra letters CIRCLE and ELLIPSIS are not SVG path letters; iterate
	 * reads them as a centre plus radius groups.
	 */
	public static class Command {
		public static final char CIRCLE = '\u25cb', ELLIPSIS = '\u2026';
		/**
		 * Gives the size of one argument group, which toString uses to print groups as
		 * comma-joined runs. Letters not listed, such as arc, Z and unknown letters, return 0 and
		 * are printed as plain space-separated numbers.
		 */
		public static int arglist(char c) {
			switch (c) {
			case 'M': case 'm': case 'L': case 'l': return 2;
			case 'H': case 'h': case 'V': case 'v': return 1;
			case 'C': case 'c': return 6;
			case CIRCLE: return 3;
			case ELLIPSIS: return 4;
			default: return 0;
			}
		}
		
		public final char cmd;
		public final ArrayList<Double> args;

		public Command(char _cmd) { this.cmd = _cmd; args = new ArrayList<Double>(); }
		public Command(char _cmd, double arg0) { this.cmd = _cmd; args = new ArrayList<Double>(); args.add(arg0); }
		public Command(char _cmd, double arg0, double arg1) { this.cmd = _cmd; args = new ArrayList<Double>(); args.add(arg0); args.add(arg1); }
		public Command(char _cmd, double arg0, double arg1, double arg2) { this.cmd = _cmd; args = new ArrayList<Double>(); args.add(arg0); args.add(arg1); args.add(arg2); }
		public Command(char _cmd, double arg0, double arg1, double arg2, double arg3) { this.cmd = _cmd; args = new ArrayList<Double>(); args.add(arg0); args.add(arg1); args.add(arg2); args.add(arg3); }
		public Command(char _cmd, double arg0, double arg1, double arg2, double arg3, double arg4, double arg5) {
			this.cmd = _cmd; args = new ArrayList<Double>();
			args.add(arg0); args.add(arg1); args.add(arg2); args.add(arg3); args.add(arg4); args.add(arg5);
		}
	}
	
	/**
	 * Receiver for iterate: beginPath comes first, then one call per segment in order, then fill
	 * and stroke if they are set. Every segment call carries its start point as well as its end,
	 * so implementers need not track position.
	 */
	public interface PathIterator {
		void beginPath(SVGPath path);
		void closePath();
		void moveTo(double from_x, double from_y, double to_x, double to_y);
		void arcTo(double from_x, double from_y, double rx, double ry, double rotation, boolean large_arc, boolean sweep, double to_x, double to_y);
		void ellipse(double cx, double cy, double rx, double ry);
		void lineTo(double from_x, double from_y, double to_x, double to_y);
		void curveTo(double from_x, double from_y, double ctl_p1_x, double ctl_p1_y, double ctl_p2_x, double ctl_p2_y, double to_x, double to_y);
		void fill(CssColor fillColour);
		void stroke(CssBorder strokeColour);
	}
	
	/**
	 * id is null or the element's id attribute; fill and stroke are null when the path is not
	 * filled or not stroked.
	 */
	public final String id;
	public final CssColor fill;
	public final CssBorder stroke;
	public final ArrayList<Command> commands;
	
	/**
	 * Replays commands in absolute coordinates from (0,0), passing each segment's start point. For
	 * example, "M 10 10 l 5 0" gives lineTo(10,10,15,10). Letters without a case here emit
	 * nothing. An argument count that is not a multiple of the group size throws
	 * IndexOutOfBoundsException.
	 */
	public void iterate(PathIterator iter) {
		iter.beginPath(this);
		double current_x = 0.0, current_y = 0.0;
		for (Command cmd : commands) {
			// CIRCLE groups are cx, cy, r and give a circle as an ellipse with rx = ry = r.
			// Ellipse calls do not move the current point.
			if (cmd.cmd == Command.CIRCLE) {
				for (int i = 0; i < cmd.args.size(); i+=3) {
					double cx = cmd.args.get(i).doubleValue(), cy = cmd.args.get(i+1).doubleValue();
					double rx = cmd.args.get(i+2).doubleValue(), ry = rx;
					iter.ellipse(cx, cy, rx, ry);
				}
			} else if (cmd.cmd == Command.ELLIPSIS) {
				for (int i = 0; i < cmd.args.size(); i+=4) {
					double cx = cmd.args.get(i).doubleValue(), cy = cmd.args.get(i+1).doubleValue();
					double rx = cmd.args.get(i+2).doubleValue(), ry = cmd.args.get(i+3).doubleValue();
					iter.ellipse(cx, cy, rx, ry);
				}
			} else if (cmd.cmd == 'z' || cmd.cmd == 'Z') {
				iter.closePath();
			} else {
				switch (cmd.cmd) {
				// Lower-case letters are offsets from the current point and upper-case letters are
				// absolute. Each argument or group advances the current point, so "h 5 5" from x 0
				// gives two segments, 0→5 and 5→10.
				case 'h':
					for (int i = 0; i < cmd.args.size(); ++i) {
						double to_x = current_x + cmd.args.get(i).doubleValue();
						iter.lineTo(current_x, current_y, to_x, current_y);
						current_x = to_x;
					}
					break;
				case 'v':
					for (int i = 0; i < cmd.args.size(); ++i) {
						double to_y = current_y + cmd.args.get(i).doubleValue();
						iter.lineTo(current_x, current_y, current_x, to_y);
						current_y = to_y;
					}
					break;
				case 'H':
					for (int i = 0; i < cmd.args.size(); ++i) {
						double to_x = cmd.args.get(i).doubleValue();
						iter.lineTo(current_x, current_y, to_x, current_y);
						current_x = to_x;
					}
					break;
				case 'V':
					for (int i = 0; i < cmd.args.size(); ++i) {
						double to_y = cmd.args.get(i).doubleValue();
						iter.lineTo(current_x, current_y, current_x, to_y);
						current_y = to_y;
					}
					break;
				case 'M':
					for (int i = 0; i < cmd.args.size(); i += 2) {
						double to_x = cmd.args.get(i).doubleValue();
						double to_y = cmd.args.get(i+1).doubleValue();
						iter.moveTo(current_x, current_y, to_x, to_y);
						current_x = to_x;
						current_y = to_y;
					}
					break;
				case 'm': // Only applies to first pair; after that is an implied L command.
					for (int i = 0; i < cmd.args.size(); i += 2) {
						double to_x = current_x + cmd.args.get(i).doubleValue();
						double to_y = current_y + cmd.args.get(i+1).doubleValue();
						iter.moveTo(current_x, current_y, to_x, to_y);
						current_x = to_x;
						current_y = to_y;
					}
					break;
				case 'L':
					for (int i = 0; i < cmd.args.size(); i += 2) {
						double to_x = cmd.args.get(i).doubleValue();
						double to_y = cmd.args.get(i+1).doubleValue();
						iter.lineTo(current_x, current_y, to_x, to_y);
						current_x = to_x;
						current_y = to_y;
					}
					break;
				case 'l':
					for (int i = 0; i < cmd.args.size(); i += 2) {
						double to_x = current_x + cmd.args.get(i).doubleValue();
						double to_y = current_y + cmd.args.get(i+1).doubleValue();
						iter.lineTo(current_x, current_y, to_x, to_y);
						current_x = to_x;
						current_y = to_y;
					}
					break;
				case 'C':
					for (int i = 0; i < cmd.args.size(); i += 6) {
						double ctl_p1_x = cmd.args.get(i).doubleValue();
						double ctl_p1_y = cmd.args.get(i+1).doubleValue();
						double ctl_p2_x = cmd.args.get(i+2).doubleValue();
						double ctl_p2_y = cmd.args.get(i+3).doubleValue();
						double to_x = cmd.args.get(i+4).doubleValue();
						double to_y = cmd.args.get(i+5).doubleValue();
						iter.curveTo(current_x, current_y, ctl_p1_x, ctl_p1_y, ctl_p2_x, ctl_p2_y, to_x, to_y);
						current_x = to_x;
						current_y = to_y;
					}
					break;
				// In relative curves, both control points and the end are offsets from the
				// segment's start, not from each other. From (10,10), "c 1 0 2 0 3 0" gives
				// controls (11,10) and (12,10) and end (13,10).
				case 'c':
					for (int i = 0; i < cmd.args.size(); i += 6) {
						double ctl_p1_x = current_x + cmd.args.get(i).doubleValue();
						double ctl_p1_y = current_y + cmd.args.get(i+1).doubleValue();
						double ctl_p2_x = current_x + cmd.args.get(i+2).doubleValue();
						double ctl_p2_y = current_y + cmd.args.get(i+3).doubleValue();
						double to_x = current_x + cmd.args.get(i+4).doubleValue();
						double to_y = current_y + cmd.args.get(i+5).doubleValue();
						iter.curveTo(current_x, current_y, ctl_p1_x, ctl_p1_y, ctl_p2_x, ctl_p2_y, to_x, to_y);
						current_x = to_x;
						current_y = to_y;
					}
					break;
				// Arc groups have seven values: rx, ry, rotation, the two flags passed through
				// Booleans.parse, then the end point. Only the end point is relative for 'a';
				// radii and rotation are used as given.
				case 'a':
					for (int i = 0; i < cmd.args.size(); i += 7) {
						double rx = cmd.args.get(i).doubleValue();
						double ry = cmd.args.get(i+1).doubleValue();
						double rotation = cmd.args.get(i+2).doubleValue();
						boolean large_arc = Booleans.parse(cmd.args.get(i+3));
						boolean sweep = Booleans.parse(cmd.args.get(i+4));
						double to_x = current_x + cmd.args.get(i+5).doubleValue();
						double to_y = current_y + cmd.args.get(i+6).doubleValue();
						iter.arcTo(current_x, current_y, rx, ry, rotation, large_arc, sweep, to_x, to_y);
						current_x = to_x;
						current_y = to_y;
					}
					break;
				case 'A':
					for (int i = 0; i < cmd.args.size(); i += 7) {
						double rx = cmd.args.get(i).doubleValue();
						double ry = cmd.args.get(i+1).doubleValue();
						double rotation = cmd.args.get(i+2).doubleValue();
						boolean large_arc = Booleans.parse(cmd.args.get(i+3));
						boolean sweep = Booleans.parse(cmd.args.get(i+4));
						double to_x = cmd.args.get(i+5).doubleValue();
						double to_y = cmd.args.get(i+6).doubleValue();
						iter.arcTo(current_x, current_y, rx, ry, rotation, large_arc, sweep, to_x, to_y);
						current_x = to_x;
						current_y = to_y;
					}
					break;
				}
			}
		}
		
		// Fill is reported before stroke, so a renderer painting in call order draws the outline
		// on top of the fill.
		if (null != fill) iter.fill(fill);
		if (null != stroke) iter.stroke(stroke);
	}
	
	/**
	 * Makes an empty path with id "" and no fill or stroke, whereas the (fill, stroke) constructor
	 * leaves id null.
	 */
	public SVGPath() { this("", null, null, null); }
	public SVGPath(CssColor fill, CssBorder stroke) { this.id = null; commands = new ArrayList<Command>(); this.fill = fill; this.stroke = stroke; }
	public SVGPath(Element el) {
		commands = new ArrayList<Command>();
		if (null == el) {
			id = null; fill = null; stroke = null;
		} else {
			id = el.getAttribute("id");
			Options options = new Options(el.getAttribute("style"));
			String sFill = options.get("fill");
			// A missing, blank or "none" fill, in any letter case, means no fill.
			if (Strings.isNullOrWhiteSpace(sFill) || (0 == StringComparer.InvariantCultureIgnoreCase.compare("none", sFill)))
				this.fill = null;
			else
				this.fill = new CssColor(sFill);
			String sStroke = options.get("stroke");
			String sStrokeWidth = options.get("stroke-width");
			// A stroke needs both a colour and a width. For example, stroke "#000" with width "2"
			// becomes the border "2px solid #000" when CssDimension reports no units for the
			// width.
			if (Strings.isNullOrWhiteSpace(sStroke) || (0 == StringComparer.InvariantCultureIgnoreCase.compare("none", sStroke)) ||
				Strings.isNullOrWhiteSpace(sStrokeWidth))
				this.stroke = null;
			else {
				if (Strings.isNullOrWhiteSpace((new CssDimension(sStrokeWidth)).units)) sStrokeWidth+= "px";
				this.stroke = new CssBorder(sStrokeWidth + " solid " + sStroke);
			}
			init(el.getAttribute("d"));
		}
	}
	/**
	 * Blank fill or stroke text means none, and d is parsed by init.
	 */
	public SVGPath(String d, String fill, String stroke, String id) {
		this.id = id;
		commands = new ArrayList<Command>();
		this.fill = Strings.isNullOrWhiteSpace(fill) ? null : new CssColor(fill);
		this.stroke = Strings.isNullOrWhiteSpace(stroke) ? null : new CssBorder(stroke);
		init(d);
	}
	
	/**
	 * Splits path data into commands: any character that is neither a number character nor a
	 * separator starts a new Command, and runs of digits, '.', signs and e/E form one number. A
	 * number is stored only when the next non-number character arrives or the string ends, and
	 * numbers before the first letter are dropped. For example, "M10,20 L5 5" gives M[10,20] and
	 * L[5,5].
	 */
	private void init(String d) {
		if (!Strings.isNullOrWhiteSpace(d)) {
			StringBuffer sbNumber = new StringBuffer();
			Command curCmd = null;
			for (int i = 0; i < d.length(); ++i) {
				char c = d.charAt(i);
				
				if ((c >= '0' && c <= '9') ||
					'.' == c || '-' == c || '+' == c ||
					'e' == c || 'E' == c) {
					sbNumber.append(c);
				} else {
					String sNum = sbNumber.toString();
					if ((null != curCmd) && (!Strings.isNullOrWhiteSpace(sNum))) {
						curCmd.args.add(new Double(Double.parseDouble(sNum)));
						sbNumber.delete(0, sbNumber.length());
						// A third number on M/m is moved into a new L/l command (the letter code
						// minus one), and later numbers go there. So "M 1 2 3 4" becomes M[1,2]
						// then L[3,4], matching SVG's implied lineto.
						if ((curCmd.cmd == 'M' || curCmd.cmd == 'm') && (curCmd.args.size() == 3)) { // Convert to M/m + L/l
							Command next = new Command((char)(curCmd.cmd - 1));
							commands.add(next);
							next.args.add(curCmd.args.remove(2)); // Migrate superfluous coord pair.
							curCmd = next;
						}
					}
					if ((' ' == c) || ('\t' == c) || ('\r' == c) || ('\n' == c) || (',' == c)) {
						/* Ignore, except as separator. */
					} else {
						curCmd = new Command(c);
						commands.add(curCmd);
					}
				}
			}
			// Flushes the trailing number, since the loop only stores a number when a later
			// character ends it.
			String sNum = sbNumber.toString();
			if ((null != curCmd) && (!Strings.isNullOrWhiteSpace(sNum))) {
				curCmd.args.add(new Double(Double.parseDouble(sNum)));
			}
		}
	}
	
	/**
	 * Takes the list as given, without copying it; the clone methods pass in a fresh copy.
	 */
	private SVGPath(ArrayList<Command> commands, CssColor fill, CssBorder stroke, String id) {
		this.id = id;
		this.commands = commands;
		this.fill = fill;
		this.stroke = stroke;
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public Object clone() {
		// ArrayList.clone copies the list but not the Command objects in it, so the clone and this
		// path share their commands' argument lists.
		return new SVGPath((ArrayList<Command>)commands.clone(), fill, stroke, id);
	}
	
	@SuppressWarnings("unchecked")
	public SVGPath clone(CssColor fill, CssBorder stroke, String id) {
		return new SVGPath((ArrayList<Command>)commands.clone(), fill, stroke, id);
	}
	
	@Override
	public String toString() {
		return toString(null);
	}
	
	/**
	 * A null prefix writes <svg:path with its own xmlns:svg declaration, and a blank prefix writes
	 * an unprefixed <path. Any other prefix is used without declaring it.
	 */
	public String toString(String prefix) {
		boolean defaultPrefix = false;
		if (null == prefix) {
			prefix = "svg";
			defaultPrefix = true;
		}
		StringBuffer sb = new StringBuffer();
		
		if (defaultPrefix) {
			sb.append(String.format("<%1$s:path xmlns:%1$s=\"%2$s\"", prefix, XMLNS_SVG));
		} else {
			sb.append(String.format("<%1$s%2$spath", prefix, Strings.isNullOrWhiteSpace(prefix) ? "" : ":"));
		}
		
		sb.append(" d=\"");
		for (int i = 0; i < commands.size(); ++i) {
			if (i > 0) sb.append(' ');
			Command cmd = commands.get(i);
			sb.append(cmd.cmd); int step = Command.arglist(cmd.cmd);
			switch (step) {
			case 0:
			case 1:
				for (int j = 0; j < cmd.args.size(); ++j) {
					sb.append(' ');
					sb.append(Numbers.toString(cmd.args.get(j)));
				}
				break;
			default:
				// Prints arguments in groups of step joined by commas, with j as the last index of
				// each group. So M[10,20,30,40] prints "M 10,20 30,40", and a trailing incomplete
				// group is not written.
				for (int j = (step - 1); j < cmd.args.size(); j += step) {
					sb.append(' ');
					for (int k = 0; k < step; ++k) {
						if (k > 0) sb.append(',');
						sb.append(Numbers.toString(cmd.args.get(j - step + 1 + k)));
					}
				}
				break;
			}
		}
		sb.append("\"");
		// style is written only when fill or stroke is set, and the missing part is written as
		// none.
		if (null != fill || null != stroke) {
			sb.append(" style=\"");
			sb.append(String.format(Locale.ROOT, "fill: %s; ", Strings.fallbackIfNull(fill, "none")));
			if (null != stroke) {
				// A stroke colour with alpha is written opaque, and its alpha goes to
				// stroke-opacity as alpha/255 with three decimals; for example, 128 gives 0.502.
				if (stroke.color.hasAlpha())
					sb.append(String.format(Locale.ROOT, "stroke: %s; stroke-opacity: %.3f; stroke-width: %s; stroke-linecap: round",
						stroke.color.colorWithDifferentAlpha(1.0), stroke.color.alpha() / 255.0, stroke.lineWidth));
				else
					sb.append(String.format(Locale.ROOT, "stroke: %s; stroke-width: %s; stroke-linecap: round",
						stroke.color, stroke.lineWidth));
			} else sb.append("stroke: none");
			sb.append("\"");
		}
		sb.append(" />");
		
		return sb.toString();
	}
	
	public boolean isEmpty() {
		return (null == commands) || commands.isEmpty();
	}
	
	public int size() {
		return null == commands ? 0 : commands.size();
	}
	
	public Command get(int i) {
		return (null == commands) ? null : commands.get(i);
	}
	
	public SVGPath add(Command li) {
		commands.add(li);
		return this;
	}
	
	/**
	 * Same as add, returning this for chaining.
	 */
	public SVGPath push(Command li) {
		return add(li);
	}
}
