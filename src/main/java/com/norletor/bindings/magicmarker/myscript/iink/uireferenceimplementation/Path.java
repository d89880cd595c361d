package com.norletor.bindings.magicmarker.myscript.iink.uireferenceimplementation;

import com.evtatec.iink.graphics.IPath;

import java.util.EnumSet;

/**
 * This is the simplest possible implementation of a {@link IPath}. In this
 * simple implementation, each ink segment is backed by a real {@link
 * android.graphics.Path}.
 */
public class Path extends android.graphics.Path implements IPath
{
  /**
   * ARC_OPS is declared unsupported so the caller avoids arcTo, which always throws.
   */
  @Override
  public EnumSet<IPath.OperationType> unsupportedOperations()
  {
    return EnumSet.of(IPath.OperationType.ARC_OPS);
  }

  /**
   * Maps to a cubic Bézier: (x1,y1) and (x2,y2) are control points and (x3,y3) is the end point.
   */
  @Override
  public void curveTo(float x1, float y1, float x2, float y2, float x3, float y3)
  {
    cubicTo(x1, y1, x2, y2, x3, y3);
  }

  @Override
  public void arcTo(float x1, float y1, float x2, boolean x3, boolean x4, float x5, float y1arc)
  {
    throw new UnsupportedOperationException("arcTo");
  }

  @Override
  public void closePath()
  {
    close();
  }
}
