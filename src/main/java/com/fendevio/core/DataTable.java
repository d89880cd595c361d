/*
 * Keeps a sparse grid of cells, addressed by row index and then column index, as a list of row
 * lists in which absent rows and cells are null. Each Cell holds a value plus optional CSS classes
 * and lazily created style Options. A Cell whose value is null still exists but counts as empty,
 * so width, height, row, column, clone and toHTML all pass over it. put and cell allocate storage
 * through putCell, which pads with nulls; removing a cell nulls its slot rather than shrinking
 * lists, and only trim rebuilds storage. toHTML walks the occupied extent and renders a table
 * element.
 */
package com.fendevio.core;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Locale;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class DataTable {

  /**
   * Inner class, so every cell belongs to a table instance; cells are created only by the table
   * and by clone.
   */
  public final class Cell implements Cloneable {
    private Object cellValue;
    private String cellClasses;
    private Options cellStyles;

    private Cell() {
    }

    @Override
    public Cell clone() {
      return clone(true);
    }
    /**
     * When the value is Cloneable, it is copied by calling its public no-argument clone
     * reflectively; any failure, such as clone not being public, falls back to sharing the same
     * object. The classes string is shared, while the styles are cloned.
     */
    public Cell clone(boolean deep) {
      Cell ret = new Cell();
      if (this.cellValue instanceof Cloneable) {
        try {
          ret.cellValue = this.cellValue.getClass().getMethod("clone").invoke(this.cellValue);
        } catch (Exception e) {
          ret.cellValue = this.cellValue;
        }
      } else
        ret.cellValue = this.cellValue;
      ret.cellClasses = this.cellClasses;
      ret.cellStyles = this.cellStyles == null ? null : this.cellStyles.clone();
      return ret;
    }

    public Object value() {
      return cellValue;
    }
    /**
     * Null is rejected because a null value means the cell is empty; put with null removes the
     * Cell object itself.
     */
    public Cell setValue(Object value) {
      if (value == null)
        throw new NullPointerException("Use DataTable.put(int, int, null) to remove cells.");
      this.cellValue = value;
      return this;
    }

    public String classes() {
      return cellClasses;
    }
    public Cell setClasses(String classes) {
      this.cellClasses = classes;
      return this;
    }

    /**
     * The Options object is created on first call, and synchronization stops two synchronized
     * callers from each creating one.
     */
    public synchronized Options styles() {
      if (cellStyles == null) {
        cellStyles = new Options();
      }
      return cellStyles;
    }
  }

  private String tableClasses;
  private Options stylesheet;
  /**
   * The outer list is indexed by row and each inner list by column. Either level may hold nulls,
   * and a list may run past the last valued cell.
   */
  private ArrayList<ArrayList<Cell>> data;

  public DataTable() {
    this.data = new ArrayList<ArrayList<Cell>>();
  }

  public DataTable setClasses(String classes) {
    this.tableClasses = classes;
    return this;
  }

  public String classes() {
    return tableClasses;
  }

  public synchronized Options styles() {
    if (stylesheet == null) {
      stylesheet = new Options();
    }
    return stylesheet;
  }

  /**
   * A null newCell never grows storage: it returns null as soon as the target row or column does
   * not exist. A non-null cell pads with nulls first; for example, putting a cell at (2,1) in an
   * empty table gives [null, null, [null, cell]].
   */
  private Cell putCell(int rowIndex, int colIndex, Cell newCell) {
    if (newCell == null && rowIndex >= data.size()) {
      return null;
    }
    while (rowIndex >= data.size()) {
      data.add(null);
    }
    ArrayList<Cell> row = data.get(rowIndex);
    if (newCell == null && row == null) {
      return null;
    }
    if (row == null) {
      row = new ArrayList<Cell>();
      data.set(rowIndex, row);
    }
    if (newCell == null && colIndex >= row.size()) {
      return null;
    }
    while (colIndex >= row.size()) {
      row.add(null);
    }
    row.set(colIndex, newCell);
    return newCell;
  }

  /**
   * Returns null both for absent cells and for cells with no value, and never creates a cell.
   */
  public Object get(int rowIndex, int colIndex) {
    Cell c = this.cell(rowIndex, colIndex, false);
    return c != null ? c.cellValue : null;
  }
  /**
   * With null, the slot is cleared if it exists. Otherwise the existing Cell is reused, keeping
   * its classes and styles, or a new one is created.
   */
  public DataTable put(int rowIndex, int colIndex, Object value) {
    if (value == null)
      putCell(rowIndex, colIndex, null);
    else
      this.cell(rowIndex, colIndex, true).setValue(value);
    return this;
  }
  /**
   * Returns a new list covering slots 0 up to the last valued column, in which earlier slots may
   * be null or valueless. For example, [a, null, emptyCell] gives [a]. Returns null when the row
   * holds no value.
   */
  public ArrayList<Cell> row(int rowIndex) {
    if (rowIndex < data.size()) {
      ArrayList<Cell> row = data.get(rowIndex);
      if (row != null) {
        for (int i = row.size() - 1; i >= 0; i--) {
          if (row.get(i) != null && row.get(i).cellValue != null) {
            ArrayList<Cell> ret = new ArrayList<Cell>();
            for (int j = 0; j <= i; j++) {
              ret.add(row.get(j));
            }
            return ret;
          }
        }
      }
    }
    return null;
  }
  /**
   * The result is indexed by row, padded with nulls, and ends at the last row with a value in this
   * column. For example, values in rows 1 and 3 give [null, c1, null, c3]. Returns null when no
   * row has one.
   */
  public ArrayList<Cell> column(int colIndex) {
    ArrayList<Cell> column = null;
    for (int i = 0; i < data.size(); i++) {
      ArrayList<Cell> row = data.get(i);
      if (row != null && row.size() > colIndex && row.get(colIndex) != null && row.get(colIndex).cellValue != null) {
        if (column == null)
          column = new ArrayList<Cell>();
        while (i >= column.size()) {
          column.add(null);
        }
        column.set(i, row.get(colIndex));
      }
    }
    return column;
  }
  /**
   * An existing cell is returned even when it has no value. With canCreate, a missing slot gets a
   * new valueless Cell, which width and height ignore until setValue is called.
   */
  public Cell cell(int rowIndex, int colIndex, boolean canCreate) {
    if (rowIndex < data.size()) {
      ArrayList<Cell> row = data.get(rowIndex);
      if (row != null && colIndex < row.size()) {
        Cell ret = row.get(colIndex);
        if (ret != null || !canCreate) {
          return ret;
        }
      }
    }
    return !canCreate ? null : putCell(rowIndex, colIndex, new Cell());
  }

  /**
   * Each row is scanned from its end for the last valued cell, and the widest row wins. For
   * example, rows [a] and [null, null, b] give 3.
   */
  public int width() {
    int w = 0;
    for (int i = 0; i < data.size(); i++) {
      ArrayList<Cell> row = data.get(i);
      if (row != null) {
        for (int j = row.size() - 1; j >= 0; j--) {
          if (row.get(j) != null && row.get(j).cellValue != null) {
            if (j >= w)
              w = j + 1;
            break;
          }
        }
      }
    }
    return w;
  }

  /**
   * Rows are scanned from the bottom up, so trailing rows without values do not count; the first
   * row found with any valued cell gives index+1.
   */
  public int height() {
    for (int i = data.size() - 1; i >= 0; i--) {
      ArrayList<Cell> row = data.get(i);
      if (row != null) {
        for (int j = 0; j < row.size(); j++) {
          if (row.get(j) != null && row.get(j).cellValue != null)
            return i + 1;
        }
      }
    }
    return 0;
  }

  /**
   * Worked cases: (byte)-1 becomes "0xff" because of the & 0xFF mask, BigInteger 255 becomes "ff",
   * Integer 42 becomes "42", true becomes "yes" and null becomes "".
   */
  public static String toString(Object value) {
    if (value == null) {
      return "";
    } else if (value instanceof Double || value instanceof Float) {
      return Numbers.toString(((Number) value).doubleValue());
    } else if (value instanceof Byte) {
      return String.format(Locale.ROOT, "0x%02x", ((Byte) value).byteValue() & 0xFF);
    } else if (value instanceof Short || value instanceof Integer || value instanceof Long) {
      return String.format(Locale.ROOT, "%d", ((Number) value).longValue());
    } else if (value instanceof BigInteger) {
      return ((BigInteger) value).toString(16);
    } else if (value instanceof Boolean) {
      return ((Boolean) value).booleanValue() ? "yes" : "no";
    } else {
      return value.toString();
    }
  }

  @Override
  public DataTable clone() {
    // clone takes the row bound before the column bound, so height goes to maxX and width to maxY.
    // The result holds only cells, not the table's classes or stylesheet.
    return this.clone(0, 0, this.height(), this.width(), true);
  }

  /**
   * Shifts the content so the first row and column holding values move to index 0. The cells move
   * with their classes and styles, and the table's classes and stylesheet are kept. Example: a
   * single value at (2,3) gives offX=2 and offY=3, leaving a 1x1 table.
   */
  public void trim() {
    int w = this.width();
    int h = this.height();

    int offX = 0;
    // offX counts leading rows with no value, and offY counts leading columns with no value.
    while (offX < h && this.row(offX) == null) {
      offX++;
    }

    int offY = 0;
    while (offY < w && this.column(offY) == null) {
      offY++;
    }

    w -= offY;
    h -= offX;

    DataTable newTable = new DataTable();
    if (w > 0 && h > 0) {
      for (int x = 0; x < h; x++) {
        for (int y = 0; y < w; y++) {
          // The same Cell objects move into the new grid. Null slots are passed as null, so they
          // never add storage.
          newTable.putCell(x, y, cell(x + offX, y + offY, false));
        }
      }
    }
    this.data = newTable.data;
  }

  /**
   * x and y are the starting row and column, and maxX and maxY are exclusive end bounds. For
   * example, clone(1,0,3,2,true) copies rows 1 to 2 and columns 0 to 1 to the origin. Only cells
   * holding values are copied, each through Cell.clone(cloneExtras).
   */
  public DataTable clone(int x, int y, int maxX, int maxY, boolean cloneExtras) {
    DataTable ret = new DataTable();
    int h = maxY - y;
    int w = maxX - x;
    for (int xx = 0; xx < w; xx++) {
      for (int yy = 0; yy < h; yy++) {
        Cell cell = this.cell(x + xx, y + yy, false);
        if (cell != null && cell.cellValue != null) {
          ret.putCell(xx, yy, cell.clone(cloneExtras));
        }
      }
    }
    return ret;
  }

  public Element toHTML(Document document, boolean includeHeaderRow, boolean includeHeaderColumn, boolean includeFooterRow) {
    Element table = document.createElement("table");
    if (tableClasses != null)
      table.setAttribute("class", tableClasses);
    if (stylesheet != null)
      table.setAttribute("style", stylesheet.format(Options.Formatter.CSS));
    int w = width();
    int h = height();
    Element tbody = document.createElement("tbody");
    // When a section is not requested, its variable points at tbody, so those rows land in the
    // body.
    Element head = includeHeaderRow ? document.createElement("thead") : tbody;
    if (includeHeaderRow)
      table.appendChild(head);
    Element foot = includeFooterRow ? document.createElement("tfoot") : tbody;
    table.appendChild(tbody);

    // Row placement for h=3: row 0 goes to head, row 1 to tbody and row 2 to foot. With h=1, the
    // only row goes to head; with h=2, nothing reaches the body.
    for (int y = 0; y < h; y++) {
      Element tr = document.createElement("tr");
      if (y == 0)
        head.appendChild(tr);
      else if (y < h - 1)
        tbody.appendChild(tr);
      else
        foot.appendChild(tr);
      ArrayList<Cell> trData = row(y);
      for (int x = 0; x < w; x++) {
        // A cell is rendered as th when it falls in a requested header row, header column or
        // footer row.
        Element e = document.createElement((y == 0 && includeHeaderRow) || (x == 0 && includeHeaderColumn) || (y == h - 1 && includeFooterRow) ? "th" : "td");
        tr.appendChild(e);
        Cell c = (trData != null && x < trData.size() && trData.get(x) != null && trData.get(x).cellValue != null) ? trData.get(x) : null;
        // Missing or valueless cells still produce an empty element, so every row has w cells.
        e.setTextContent(toString(c == null ? null : c.cellValue));
        if (c != null) {
          if (c.cellClasses != null) {
            e.setAttribute("class", c.cellClasses);
          }
          if (c.cellStyles != null) {
            e.setAttribute("style", c.cellStyles.format(Options.Formatter.CSS));
          }
        }
      }
    }
    // tfoot is appended after tbody, so it follows the body in document order.
    if (foot != tbody) {
      table.appendChild(foot);
    }
    return table;
  }
}
