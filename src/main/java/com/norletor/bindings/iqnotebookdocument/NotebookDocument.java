/*
 * Base that holds the native document handle used by its subclasses.
 */
package com.norletor.bindings.iqnotebookdocument;

class NotebookDocument
{
  /**
   * Subclasses set this to zero on dispose, then reject further calls.
   */
  protected long _handle;
  
  NotebookDocument(long handle)
  {
    _handle = handle;
  }
}
