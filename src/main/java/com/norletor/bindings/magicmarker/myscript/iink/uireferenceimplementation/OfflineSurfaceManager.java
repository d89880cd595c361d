/*
 * Hands out integer ids for ARGB_8888 bitmaps held in a map, so callers refer to offline surfaces
 * by id. create allocates a bitmap, getBitmap looks one up, and the two release methods either
 * drop one entry or recycle and drop them all. Every method is synchronized on the instance, which
 * keeps the id counter and the map consistent across threads.
 */
package com.norletor.bindings.magicmarker.myscript.iink.uireferenceimplementation;

import android.graphics.Bitmap;
import android.util.SparseArray;

/**
 * This is the simplest possible implementation of an offline surface manager.
 * In this simple implementation, each offline surface is backed by a real
 * {@link android.graphics.Bitmap}.
 */
public class OfflineSurfaceManager
{
  private int nextID = 0;
  private final SparseArray<Bitmap> offlineSurfaces = new SparseArray<>();

  public synchronized int create(int width, int height, boolean withAlpha)
  {
    // Ids count up from 0 and are taken before allocation. A failed create therefore still uses up
    // an id, and ids are never reused.
    final int id = nextID++;
    final Bitmap bitmap;
    try
    {
      bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    }
    catch (Exception e)
    {
      // Any failure, such as a non-positive size, is reported as -1, and release ignores -1.
      return -1;
    }
    catch (OutOfMemoryError e)
    {
      return -1;
    }

    offlineSurfaces.put(id, bitmap);

    return id;
  }

  public synchronized void release(int id)
  {
    if (id < 0)
    {
      return;
    }

    final Bitmap bitmap = offlineSurfaces.get(id);

    if (bitmap == null)
    {
      return;
    }

    offlineSurfaces.remove(id);
  }

  /**
   * Returns null for an unknown, released or negative id.
   */
  public synchronized Bitmap getBitmap(int id)
  {
    return offlineSurfaces.get(id);
  }

  public synchronized void release()
  {
    Bitmap bitmap;

    for (int i = 0; i < offlineSurfaces.size(); i++)
    {
      int key = offlineSurfaces.keyAt(i);
      bitmap = offlineSurfaces.get(key);
      // Recycling frees the pixel memory, so a Bitmap that getBitmap returned earlier can no
      // longer be drawn.
      bitmap.recycle();
    }

    offlineSurfaces.clear();
  }
}
