/*
 * Loads a JSON hardware description from the file "hw.json" once, keeps its parsed root in a
 * static reference, and answers path lookups against it. shared() builds one instance. Its
 * constructor records the first Context, and open() starts an asynchronous read through HwData.
 * When the read finishes, open sets the loaded and availability flags under gSync and posts the
 * queued callbacks to the main-thread handler. Callbacks registered with ready or notAvailable
 * before that point are queued, and later ones run at once. A HwData installed through mock()
 * replaces the service-backed one for the load and for file reads.
 */
package com.norletor.iq;

import android.content.Context;
import android.util.Log;

import com.norletor.iq.hwdata.i.IHwData;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;

import org.json.JSONException;

public class Hw {
  static final String TAG = "iq-core";

  /**
   * Makes the loaded check in ready/notAvailable atomic with the flag update in open, so a
   * callback is either queued before the flags flip (and drained by the posted ready) or sees them
   * set; without it a callback could be added after the drain and never run.
   */
  private static final Object gSync = new Object();

  /**
   * Starts as JsonObject.NULL, so lookups made before loading, or after a failed load, go through
   * that object instead of hitting null.
   */
  private static final AtomicReference<JsonObject> gRoot
      = new AtomicReference<>(JsonObject.NULL);

  private static final AtomicBoolean gRooted = new AtomicBoolean(false);
  /**
   * Set by the first open and never reset, so every later open returns early even while the first
   * read is still pending.
   */
  private static final AtomicBoolean gRooting = new AtomicBoolean(false);
  /**
   * True only when the read of hw.json finished without an exception.
   */
  private static final AtomicBoolean gAvailable = new AtomicBoolean(false);

  private static final ConcurrentLinkedQueue<Runnable> gReady
      = new ConcurrentLinkedQueue<>();

  private static final ConcurrentLinkedQueue<Runnable> gNotAvailable
      = new ConcurrentLinkedQueue<>();

  private static final AtomicReference<Hw> gShared = new AtomicReference<>();
  private static final AtomicReference<Context> gContext = new AtomicReference<>();

  public static void mock(IHwData mock, Context context) {
    gHwDataMock.set(new HwData(mock, context));
  }

  /**
   * Two threads may each build an Hw here; only the compareAndSet winner calls open, and the loser
   * returns the stored instance.
   */
  public static Hw shared(Context context) {
    Hw hw = gShared.get();

    if (hw == null) {
      hw = new Hw(context);

      if (!gShared.compareAndSet(null, hw)) {
        hw = gShared.get();
      } else {
        hw.open();
      }
    }

    return hw;
  }

  /**
   * Clears the shared instance only for the Context that was recorded; root and flags stay set, so
   * a later shared() does not reload.
   */
  public static void shutdown(Context context) {
    if (gContext.compareAndSet(context, null)) {
      gShared.set(null);
    }
  }

  public Hw(Context context) {
    // Only the first Context is kept; later ones are ignored while one is recorded.
    gContext.compareAndSet(null, context);
  }

  // mock
  private static final AtomicReference<HwData> gHwDataMock = new AtomicReference<>();

  static HwData getHwData() {
    final HwData mock = gHwDataMock.get();

    if (mock != null) {
      return mock;
    }

    // Without a mock, each call builds a new HwData with its own connection and reference count.
    return new HwData(gContext.get());
  }

  void open() {
    if (gRooted.get() || gRooting.getAndSet(true)) {
      return;
    }

    final HwData hwData = getHwData();

    hwData.read("hw.json").whenComplete((Hw_json, e) -> {
      if (e == null) {
        try {
          // On a parse error gRoot keeps its previous value; availability below depends only on
          // the read's outcome.
          gRoot.set(JsonObject.parse(StandardCharsets.UTF_8.decode(ByteBuffer.wrap(Hw_json)).toString()));
        } catch (IOException|JSONException e2) {
          Log.e(TAG, "failed to load hw.json", e2);
        }
      }

      synchronized (gSync) {
        gAvailable.set(e == null);
        gRooted.set(true);

        if (e == null) {
          // On failure notAvailable is posted before ready, and the handler runs posts in order,
          // so failure listeners fire first; ready runs in both cases.
          hwData.handler().post(Hw::ready);
        } else {
          hwData.handler().post(Hw::notAvailable);
          hwData.handler().post(Hw::ready);
        }
      }

    });
  }

  private static void ready() {
    // Each callback's exception is logged so the rest still run; the queue is cleared after the
    // pass.
    for (Runnable ready : gReady) {
      try {
        ready.run();
      } catch (Exception e) {
        Log.e(TAG, "exception in ready callback", e);
      }
    }

    gReady.clear();
  }

  public static void ready(Runnable l) {
    synchronized (gSync) {
      if (!gRooted.get()) {
        gReady.add(l);
        return;
      }
    }

    // Once loading is done, the callback runs synchronously on the caller's thread, outside the
    // lock.
    l.run();
  }

  public static <U> CompletableFuture<U> ready(Supplier<U> supplier) {
    CompletableFuture<U> future = new CompletableFuture<>();
    ready(() -> {
      try {
        future.complete(supplier.get());
      } catch (Exception ex) {
        future.completeExceptionally(ex);
      }
    });
    return future;
  }

  public static void notAvailable() {
    for (Runnable notAvailable : gNotAvailable) {
      try {
        notAvailable.run();
      } catch (Exception e) {
        Log.e(TAG, "exception in notAvailable callback", e);
      }
    }

    gNotAvailable.clear();
  }

  public static void notAvailable(Runnable l) {
    synchronized (gSync) {
      if (!gRooted.get()) {
        gNotAvailable.add(l);
        return;
      }
      // After a successful load the callback is dropped and never runs.
      if (gAvailable.get()) {
        return;
      }
    }

    l.run();
  }

  /**
   * When the data loaded successfully, the returned future is never completed.
   */
  public static <U> CompletableFuture<U> notAvailable(Supplier<U> supplier) {
    CompletableFuture<U> future = new CompletableFuture<>();
    notAvailable(() -> {
      try {
        future.complete(supplier.get());
      } catch (Exception ex) {
        future.completeExceptionally(ex);
      }
    });
    return future;
  }

  public static JsonObject root() {
    return gRoot.get();
  }

  public static JsonValue v(String path) {
    return root().v(path);
  }

  /**
   * nv may return null, which ns and no pass on as null; v's result is used with no null check.
   */
  public static JsonValue nv(String path) {
    return root().nv(path);
  }

  public static boolean b(String path) {
    return v(path).b();
  }

  public static int i(String path) {
    return v(path).i();
  }

  public static long l(String path) {
    return v(path).l();
  }

  public static String s(String path) {
    return v(path).s();
  }

  public static String ns(String path) {
    JsonValue v = nv(path);
    return v != null ? v.ns() : null;
  }

  public static JsonObject o(String path) {
    return v(path).o();
  }

  public static JsonObject no(String path) {
    JsonValue v = nv(path);
    return v != null ? v.no() : null;
  }

  public static HwStatus st(String path) {
    return v(path).st();
  }

  /**
   * Goes through getHwData, so each call uses a fresh HwData unless a mock is set.
   */
  public CompletableFuture<InputStream> open(String filename) {
    return getHwData().open(filename);
  }

  public CompletableFuture<byte[]> read(String filename) {
    return getHwData().read(filename);
  }

  public static JsonValue vi(
      String path, JsonObject head, String inhPath) {
    final JsonValue root
        = xvi(path, head, inhPath, "", false);

    // Turns a failed lookup into JsonValue.NULL, where nvi returns null.
    return root != null ? root : JsonValue.NULL;
  }

  // Looks up path in head, then follows the object named by inhPath up the inheritance chain.
  static JsonValue xvi(
      String path, JsonObject head, String inhPath, String deviceVariant, boolean nullable) {
    JsonValue v = head.nv(path);

    if (v != null) {
      return v;
    }

    // Example: head lacks "x" and head[inhPath] is "devA"; o("devA") fetches "devA" from the
    // global root, and the search repeats there until "x" is found or a parent resolves to the
    // null object.
    deviceVariant = head.v(inhPath).s();

    final JsonObject parent = o(deviceVariant);

    if (parent.isNull()) {
      return nullable ? null : JsonValue.NULL;
    }

    return xvi(path, parent, inhPath, deviceVariant, nullable);
  }

  public static JsonValue nvi(
      String path, JsonObject head, String inhPath) {
    return xvi(path, head, inhPath, "", true);
  }
}
