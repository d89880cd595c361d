/*
 * An integer rectangle with origin x, y and size w, h; its max edges are origin plus size, and it
 * has no setters.
 */
package com.fendevio.core;

public class Bounds
{
  private int x;
  private int y;
  private int w;
  private int h;

  public Bounds()
  {
    x = y = w = h = 0;
  }

  public Bounds(int x0, int y0, int w, int h)
  {
    this.x = x0;
    this.y = y0;
    this.w = w;
    this.h = h;
  }

  public int minX()
  {
    return x;
  }

  public int minY()
  {
    return y;
  }

  public int maxX()
  {
    return x + w;
  }

  public int maxY()
  {
    return y + h;
  }

  public boolean equals(Object other)
  {
    if (!(other instanceof Bounds))
      return false;

    Bounds b = (Bounds)other;
    // All four fields must match, so two rectangles with the same edges compare equal.
    return (x == b.x) && (y == b.y) && (w == b.w) && (h == b.h);
  }

  public String toString()
  {
    return String.format("Bounds[(%d, %d) - (%d, %d)]", x, y, (x + w), (y + h));
  }

  /**
   * Edges count as inside, so a rectangle contains itself; (0,0,10,10) contains (2,2,8,8) because
   * 10 >= 10.
   */
  public boolean contains(Bounds other)
  {
    return (x <= other.x) &&
           (y <= other.y) &&
           ((x + w) >= (other.x + other.w)) &&
           ((y + h) >= (other.y + other.h));
  }
}
