/*
 * Turns concurrent multiwrite strokes into a one-at-a-time sequence for subclass hooks. One
 * contact number is live ("uncached"). Its messages go straight to the protected hooks and, when
 * recording, are cloned into replay. Messages for other contacts are cloned into per-stroke cache
 * items, queued in arrival order. When the live stroke ends, the oldest cached item is fed back
 * through play, and its STROKE_BEGIN makes it the new live stroke. Out-of-order begins, ends,
 * paths, shapes, snapshots and sync ends throw IllegalStateException. SNAPSHOT by default replays
 * the recorded messages with recording off.
 */
package com.fendevio.protocol;

import java.io.IOException;
import java.util.ArrayDeque;
import java.util.ArrayList;

public abstract class BareBonesConcurrentMultiwritePresentationLayer extends PresentationLayer {
  protected BareBonesConcurrentMultiwritePresentationLayer() {
    super();
  }

  @Override public void presentationLayerDidBeginReceivingSync(SyncBegin syncBegin) throws IOException {
    super.presentationLayerDidBeginReceivingSync(syncBegin);
  }
  @Override public void presentationLayerDidEndReceivingSync(SyncEnd syncEnd) throws IOException {
    // A sync may not end while a stroke is live or any stroke is still queued.
    if (multiwriteUncached >= 0 || !multiwriteCache.isEmpty()) throw new IllegalStateException("SYNC_END without preceding STROKE_END");
    super.presentationLayerDidEndReceivingSync(syncEnd);
  }

  /**
   * Dispatch methods called by your implementation of PresentationLayer.  In general, you should only need to override those methods
   * you need to implement.
   */
  protected void strokeBegin(StrokeBegin strokeBegin) throws IOException {}
  protected void strokeEnd(StrokeEnd strokeEnd) throws IOException {}
  protected void linePath(LinePath linePath) throws IOException {}
  protected void curvePath(CurvePath curvePath) throws IOException {}
  protected void ellipseShape(EllipseShape ellipseShape) throws IOException {}
  protected void circleShape(CircleShape circleShape) throws IOException {}
  protected void deviceStatus(DeviceStatus s) throws IOException {}

  @Override public void presentationLayerDidReceiveContentMessage(Message message) throws IOException {
    super.presentationLayerDidReceiveContentMessage(message);
    // Messages arriving from the layer are dispatched with recording enabled.
    play(message, true);
  }

  /**
   * May be overridden by subclasses to handle SNAPSHOT messages.
   * By default, replays the recorded messages.
   */
  protected void snapshot(Snapshot snapshot) throws IOException {
    // Passing false keeps replayed messages out of replay; appending to the list during this
    // for-each would make its iterator throw ConcurrentModificationException.
    for (Message message : replay) play(message, false);
  }

  /**
   * Dispatch the given message using the appropriate Presentation Layer interface, handling multiwrite
   * strokes as they come.
   */
  protected void play(Message message, boolean allowRecord) throws IOException {
    switch (message.type()) {
    case STROKE_BEGIN: {
      final StrokeBegin strokeBegin = (StrokeBegin)message;
      // No stroke is live, so this one becomes the live stroke and is dispatched immediately.
      if (multiwriteUncached < 0) {
        multiwriteUncached = strokeBegin.contactNumber();
        if (allowRecord) replay.add(strokeBegin.clone());
        strokeBegin(strokeBegin);
      } else if (multiwriteUncached == strokeBegin.contactNumber()) {
        throw new IllegalStateException("Two STROKE_BEGINs without an intervening STROKE_END");
      } else {
        MultiwriteCacheItem cacheItem = null;
        // Only unended items count as conflicts. A finished stroke for the same contact may still
        // be queued, so a new stroke for that contact can queue behind it: contact 1 live, contact
        // 2 begins and ends, then contact 2 begins again gives two queued items.
        for (MultiwriteCacheItem item : multiwriteCache) {
          if (item.contactNumber == strokeBegin.contactNumber() && !item.ended) {
            cacheItem = item;
            break;
          }
        }
        if (cacheItem != null) throw new IllegalStateException("Two STROKE_BEGINs with the same contactNumber without an intervening STROKE_END");
        multiwriteCache.addLast(new MultiwriteCacheItem(strokeBegin));
      }
    } break;
    case STROKE_END: {
      if (multiwriteUncached < 0) throw new IllegalStateException("STROKE_END without preceding STROKE_BEGIN");
      final StrokeEnd strokeEnd = (StrokeEnd)message;
      if (strokeEnd.contactNumber() == multiwriteUncached) {
        if (allowRecord) replay.add(strokeEnd.clone());
        strokeEnd(strokeEnd);
        // The live stroke is cleared before draining, so the next cached STROKE_BEGIN takes the
        // no-live-stroke branch.
        multiwriteUncached = -1; // No active unlocked stroke
        if (!multiwriteCache.isEmpty()) {
          // Example: contact 1 live, contact 2 cached as begin, line, end, and contact 3 cached as
          // begin, line. Ending 1 replays all of 2. Its replayed end recursively drains 3's begin
          // and line, and 3 stays live for messages still to come.
          final MultiwriteCacheItem item = multiwriteCache.removeFirst();
          for (Message innerMessage : item.messages) this.play(innerMessage, allowRecord);
        }
      } else {
        // A non-live stroke's end is cached and marks its item ended, so its messages wait until
        // the item reaches the front.
        MultiwriteCacheItem cacheItem = null;
        for (MultiwriteCacheItem item : multiwriteCache) {
          if (item.contactNumber == strokeEnd.contactNumber() && !item.ended) {
            cacheItem = item;
            break;
          }
        }
        if (cacheItem == null) throw new IllegalStateException("STROKE_END without preceding STROKE_BEGIN with same contactNumber");
        cacheItem.messages.add(strokeEnd.clone());
        cacheItem.ended = true;
      }
    } break;
    case SNAPSHOT: {
      // A snapshot is allowed only with no live or queued stroke, so replay runs from a clean
      // multiwrite state.
      if (!multiwriteCache.isEmpty() || multiwriteUncached >= 0) throw new IllegalStateException("SNAPSHOT without preceding STROKE_END");
      this.snapshot((Snapshot)message);
    } break;
    case LINE_PATH: {
      if (multiwriteUncached < 0) throw new IllegalStateException("LINE_PATH without preceding STROKE_BEGIN");
      final LinePath linePath = (LinePath)message;
      // Messages for the live contact are dispatched and recorded. Any other contact's message
      // must go to that contact's open cache item, otherwise the state is invalid.
      if (linePath.contactNumber() == multiwriteUncached) {
        if (allowRecord) replay.add(linePath.clone());
        linePath(linePath);
      } else {
        MultiwriteCacheItem cacheItem = null;
        for (MultiwriteCacheItem item : multiwriteCache) {
          if (item.contactNumber == linePath.contactNumber() && !item.ended) {
            cacheItem = item;
            break;
          }
        }
        if (cacheItem == null) throw new IllegalStateException("LINE_PATH without preceding STROKE_BEGIN with same contactNumber");
        cacheItem.messages.add(linePath.clone());
      }
    } break;
    case CURVE_PATH: {
      if (multiwriteUncached < 0) throw new IllegalStateException("CURVE_PATH without preceding STROKE_BEGIN");
      final CurvePath curvePath = (CurvePath)message;
      // Same routing as LINE_PATH, applied to curve segments.
      if (curvePath.contactNumber() == multiwriteUncached) {
        if (allowRecord) replay.add(curvePath.clone());
        curvePath(curvePath);
      } else {
        MultiwriteCacheItem cacheItem = null;
        for (MultiwriteCacheItem item : multiwriteCache) {
          if (item.contactNumber == curvePath.contactNumber() && !item.ended) {
            cacheItem = item;
            break;
          }
        }
        if (cacheItem == null) throw new IllegalStateException("CURVE_PATH without preceding STROKE_BEGIN with same contactNumber");
        cacheItem.messages.add(curvePath.clone());
      }
    } break;
    case CIRCLE_SHAPE: {
      if (multiwriteUncached < 0) throw new IllegalStateException("CIRCLE_SHAPE without preceding STROKE_BEGIN");
      final CircleShape circleShape = (CircleShape)message;
      // Same routing as LINE_PATH; CircleShape reports contact 0 when its payload has no contact
      // byte.
      if (circleShape.contactNumber() == multiwriteUncached) {
        if (allowRecord) replay.add(circleShape.clone());
        circleShape(circleShape);
      } else {
        MultiwriteCacheItem cacheItem = null;
        for (MultiwriteCacheItem item : multiwriteCache) {
          if (item.contactNumber == circleShape.contactNumber() && !item.ended) {
            cacheItem = item;
            break;
          }
        }
        if (cacheItem == null) throw new IllegalStateException("CIRCLE_SHAPE without preceding STROKE_BEGIN with same contactNumber");
        cacheItem.messages.add(circleShape.clone());
      }
    } break;
    case ELLIPSE_SHAPE: {
      if (multiwriteUncached < 0) throw new IllegalStateException("ELLIPSE_SHAPE without preceding STROKE_BEGIN");
      final EllipseShape ellipseShape = (EllipseShape)message;
      // Same routing as LINE_PATH, applied to ellipse shapes.
      if (ellipseShape.contactNumber() == multiwriteUncached) {
        if (allowRecord) replay.add(ellipseShape.clone());
        ellipseShape(ellipseShape);
      } else {
        MultiwriteCacheItem cacheItem = null;
        for (MultiwriteCacheItem item : multiwriteCache) {
          if (item.contactNumber == ellipseShape.contactNumber() && !item.ended) {
            cacheItem = item;
            break;
          }
        }
        if (cacheItem == null) throw new IllegalStateException("ELLIPSE_SHAPE without preceding STROKE_BEGIN with same contactNumber");
        cacheItem.messages.add(ellipseShape.clone());
      }
    } break;
    // Any other message type is ignored by play.
    default:
      break;
    }
  }

  /**
   * Local storage for supporting the multiwrite protocol.
   */
  protected static class MultiwriteCacheItem {
    /**
     * Cloned messages of one stroke in arrival order, always starting with its STROKE_BEGIN.
     */
    public ArrayList<Message> messages;
    public final  int         contactNumber;
    /**
     * Set when the stroke's STROKE_END is cached; an ended item takes no more messages and no
     * longer blocks a new begin for its contact.
     */
    public        boolean     ended;

    public MultiwriteCacheItem(StrokeBegin begin) {
      contactNumber = begin.contactNumber();
      messages = new ArrayList<>();
      messages.add(begin.clone());
    }
  }
  protected ArrayDeque<MultiwriteCacheItem> multiwriteCache = new ArrayDeque<>(); // Waiting strokes, in order of arrival
  /**
   * -1 means no stroke is currently live.
   */
  protected int                             multiwriteUncached = -1;              // Contact number that isn't sitting in the cache as the top layer
  /**
   * Clones of live-dispatched messages, read by the default snapshot.
   */
  protected ArrayList<Message>              replay = new ArrayList<>();
}
