/*
 * Recognises one hand-drawn stroke as a shape with a handwriting engine and reports it back
 * asynchronously. init builds the shared static engine if needed, then a renderer, an editor bound
 * to a "Diagram" part in a new content package, and a background handler thread. processShape
 * replays the points as one pen stroke on that thread, waits for recognition, exports the result
 * as JIIX, parses it with MyShape.ShapeParser and posts the shape to the listener through
 * uiHandler. release tears down handlers, thread, part, package, editor and renderer, but keeps
 * the static engine for later init calls.
 */
package com.norletor.smartink.globalacetates.MyScript;

import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.DisplayMetrics;
import android.util.Log;

import com.evtatec.iink.Configuration;
import com.evtatec.iink.ContentBlock;
import com.evtatec.iink.ContentPackage;
import com.evtatec.iink.ContentPart;
import com.evtatec.iink.Editor;
import com.evtatec.iink.Engine;
import com.evtatec.iink.IEditorListener;
import com.evtatec.iink.MimeType;
import com.evtatec.iink.ParameterSet;
import com.evtatec.iink.PointerEvent;
import com.evtatec.iink.Renderer;
import com.evtatec.iink.graphics.Rectangle;
import com.evtatec.iink.graphics.Style;
import com.evtatec.iink.text.IFontMetricsProvider;
import com.evtatec.iink.text.Text;
import com.evtatec.iink.text.TextSpan;
import com.norletor.smartink.globalacetates.MyScript.certificate.MyCertificate;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MyScriptWrapper {
	private static final String TAG = "MyScriptWrapper";

	/**
	 * Strokes with fewer points than this are dropped by processShape before they reach the
	 * engine.
	 */
	private static final int MIN_GESTURE_SIZE = 10;
	/**
	 * Static, so it is created once per process and shared by every wrapper; release never closes
	 * it, so a later init reuses it.
	 */
	private static Engine engine = null;

	private Handler uiHandler;
	private Handler bgHandler;
	private HandlerThread handlerThread;

	private IMyScriptListener myScriptListener;

	private Editor editor;
	private ContentPackage pkg;
	private ContentPart part;
	private Renderer renderer;

	private ParameterSet exportParams;

	private boolean logEnabled;

	/**
	 * Setup runs before the handlers and thread are created, so a failed init calls release and
	 * leaves editor null, which makes processShape return at once.
	 */
	public boolean init(Context context, IMyScriptListener myScriptListener, boolean enableLog){
		this.myScriptListener = myScriptListener;
		this.logEnabled = enableLog;

		if(logEnabled) { Log.d(TAG, "init ..."); }

		if(!initMyScript(context)){
			if(logEnabled) { Log.w(TAG, "init failed ... go to release"); }
			release();
			return false;
		}

		// The no-argument Handler binds to the looper of the calling thread, so init must run on a
		// thread with a looper, normally the main thread.
		uiHandler = new Handler();

		handlerThread = new HandlerThread("MyScriptThread");
		handlerThread.start();

		bgHandler = new Handler(handlerThread.getLooper());

		if(logEnabled) { Log.d(TAG, "init ok"); }

		return true;
	}

	private boolean initMyScript(Context context){
		// create engine
		if(engine == null) {
			try {
				// If creation throws, engine stays null and the next init tries again.
				engine = Engine.create(MyCertificate.getBytes());
			} catch (Exception e) {
				Log.e(TAG, e.toString());
				return false;
			}
		}

		try {
			// Configuration
			Configuration conf = engine.getConfiguration();
			// Points the configuration search path at the assets/conf folder inside the installed
			// APK, read in place as a zip.
			String confDir = "zip://" + context.getPackageCodePath() + "!/assets/conf";
			conf.setStringArray("configuration-manager.search-path", new String[]{confDir});
			String tempDir = context.getFilesDir() + File.separator + "tmp";
			conf.setString("content-package.temp-folder", tempDir);

			engine.getConfiguration().setBoolean("text.guides.enable",false);

			engine.getConfiguration().setBoolean("diagram.enable-sub-blocks",false);

			// Renderer
			DisplayMetrics dm = context.getResources().getDisplayMetrics();
			// The renderer's pixel size is later passed to the parser as the divisor for every
			// exported coordinate.
			renderer = engine.createRenderer(dm.xdpi, dm.ydpi, null);

			// Editor
			editor = engine.createEditor(renderer);
			editor.addListener(editorListener);

			new HashMap<>();
			// The provider below returns no character boxes and a fixed size of 1 for every style.
			editor.setFontMetricsProvider(fontMetricsProvider);
			editor.setViewSize(dm.widthPixels  , dm.heightPixels);

			// create export parameters
			exportParams = editor.getEngine().createParameterSet();
			// Of these optional JIIX parts only primitives stay enabled, which keeps the export
			// small.
			exportParams.setBoolean("export.jiix.strokes",false);
			exportParams.setBoolean("export.jiix.bounding-box",false);
			exportParams.setBoolean("export.jiix.glyphs",false);
			exportParams.setBoolean("export.jiix.primitives",true);
			exportParams.setBoolean("export.jiix.style",false);
			exportParams.setBoolean("export.jiix.chars",false);
			exportParams.setBoolean("export.jiix.text.words",false);

			// create content package
			pkg = engine.createPackage("shape.iink");

			// A single part receives every stroke; processShape clears it before each new one.
			part = pkg.createPart("Diagram");
			editor.setPart(part);
		} catch (Exception e) {
			Log.e(TAG, e.toString());
			return false;
		}

		return true;
	}

	public void release(){
		if(logEnabled) { Log.d(TAG, "release"); }

		// remove callbacks
		if (bgHandler != null) {
			// Queued runnables are dropped and the listener is cleared, so no queued result
			// reaches the caller after release.
			bgHandler.removeCallbacksAndMessages(null);
			bgHandler = null;
		}
		if (uiHandler != null) {
			uiHandler.removeCallbacksAndMessages(null);
			uiHandler = null;
		}
		if(handlerThread != null){
			// quitSafely lets messages that are already due finish before the looper stops.
			handlerThread.quitSafely();
			handlerThread = null;
		}
		myScriptListener = null;

		// Every resource is null-checked and then nulled, so calling release again, or after a
		// partial init, does nothing further.
		if(part != null){
			part.close();
			part = null;
		}

		if(pkg != null){
			pkg.close();
			pkg = null;
		}

		// The editor is detached from its listener, part and font provider before it is closed.
		if (editor != null && !editor.isClosed()) {
			editor.removeListener(editorListener);
			editor.setPart(null);
			editor.setFontMetricsProvider(null);
			editor.close();
			editor = null;
		}

		if (renderer != null && !renderer.isClosed()) {
			renderer.close();
			renderer = null;
		}
	}

	/**
	 * The list is read later on the background thread, so the caller must not change it after this
	 * call.
	 */
	public void processShape(final ArrayList<Point> shape){
		// check
		if(editor == null || shape.size() < MIN_GESTURE_SIZE){
			if(logEnabled) { Log.d(TAG, "processShape skipped"); }
			return;
		}

		if(logEnabled) { Log.d(TAG, "processShape"); }

		bgHandler.post(new Runnable() {
			@Override
			public void run() {
				// prepare event
				final ArrayList<PointerEvent> events = new ArrayList<>(shape.size());

				Point first = shape.get(0);
				Point last = shape.get(shape.size() - 1);

				// Down at the first point, a move for every point including both ends, then up at
				// the last; 10 points give 12 events.
				events.add(new PointerEvent().down(first.x, first.y));
				for(Point pt : shape){
					events.add(new PointerEvent().move(pt.x, pt.y));
				}
				events.add(new PointerEvent().up(last.x, last.y));

				// send events
				editor.clear();
				editor.pointerEvents(events.toArray(new PointerEvent[0]), false);
				// Blocks the background thread until recognition ends, so getRootBlock sees the
				// finished result.
				editor.waitForIdle();


				// parse shape
				ContentBlock contentBlock = editor.getRootBlock();
				if(contentBlock != null) {
					try {
						String jiix = editor.export_(contentBlock, MimeType.JIIX, exportParams);
						if(logEnabled) { Log.d(TAG, "Shape export: " + jiix); }

						// parse never returns null; input with no usable node yields a shape of
						// type unknown.
						final MyShape shape = MyShape.ShapeParser.parse(new JSONObject(jiix), renderer.getPixelSize());

						uiHandler.post(new Runnable() {
							@Override
							public void run() {
								if(logEnabled) { Log.d(TAG, "Shape detected: " + shape.toString()); }

								if(myScriptListener != null){
									myScriptListener.onShape(shape);
								}
							}
						});

					} catch  (JSONException | IOException e) {
						// Export and parsing errors are reported from the background thread, not
						// posted through uiHandler.
						final Exception _e = e;
						if(myScriptListener != null){
							myScriptListener.onError(_e.toString());
						}
					}
				} else {
					if(myScriptListener != null){
						myScriptListener.onError("No shape found");
					}

				}
			}
		});
	}

	/**
	 * Only onError acts; the part and content callbacks are empty.
	 */
	IEditorListener editorListener = new IEditorListener() {
		@Override
		public void partChanging(Editor editor, ContentPart contentPart, ContentPart contentPart1) {
		}
		@Override
		public void partChanged(Editor editor) {
		}
		@Override
		public void contentChanged(Editor editor, String[] strings) {

		}
		@Override
		public void onError(Editor editor, String s, final String s1) {
			// Clears the editor and joins both strings as "s | s1" before posting it to the
			// listener.
			editor.clear();
			final String error = s + " | " + s1;

			uiHandler.post(new Runnable() {
				@Override
				public void run() {
					if(logEnabled) { Log.e(TAG, error); }
					if(myScriptListener != null){
						myScriptListener.onError(error);
					}
				}
			});
		}
	};

	IFontMetricsProvider fontMetricsProvider = new IFontMetricsProvider(){
		@Override
		public Rectangle[] getCharacterBoundingBoxes(Text text, TextSpan[] textSpans) {
			return new Rectangle[0];
		}

		@Override
		public float getFontSizePx(Style style) {
			return 1;
		}
	};

	/**
	 * onShape may receive a shape of type unknown with an empty rectangle when nothing was
	 * recognised.
	 */
	public interface IMyScriptListener{
		void onShape(MyShape myShape);
		void onError(String error);
	}
}
