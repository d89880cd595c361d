package com.norletor.bindings.iqnotebookdocument;

import com.norletor.bindings.cwbdocument.AnnotationRecordHandle;
import com.norletor.bindings.cwbdocument.PageRecordHandle;
import com.norletor.bindings.cwbdocument.PageStyleRecordHandle;
import com.norletor.bindings.cwbloader.mnemosyne.BooleanResult;
import com.norletor.bindings.cwbloader.mnemosyne.ErrorCode;
import com.norletor.bindings.smartgraphictypes.RectD;

import java.util.UUID;
import java.util.concurrent.CompletableFuture;

/**
 * This class handles editing of .notebook files through a native notebook document.
 * <p/>
 * Record handles passed to the setters are released and handed over to the native document.
 * Changes are written out with {@link #saveTo(String)} or {@link #copyTo(String)}.
 */
public class ReadWriteNotebookDocument extends ReadOnlyNotebookDocument implements IReadWriteNotebookDocument
{
  /**
   * Calls this class's private initialize(), not the base one, and passes the handle to the
   * protected base constructor.
   */
  public ReadWriteNotebookDocument()
  {
    super(initialize());
  }
  
  @Override
  public CompletableFuture<com.norletor.bindings.cwbloader.mnemosyne.ErrorCode> open (String path,
                                                             String hint)
  {
    // Overridden so the handle reaches this class's native open; the base open() calls the
    // read-only native of the same name.
    throwIfClosed();
    return new FutureErrorCode( open( _handle, path, hint ) );
  }

  /**
   * Overridden so the handle is released by this class's native destroy, matching the initialize()
   * that made it. close() and the read calls are inherited, and they pass this same handle to
   * ReadOnlyNotebookDocument's natives.
   */
  @Override
  public void dispose()
  {
    if ( _handle != 0 )
    {
      destroy( _handle );
      // Makes dispose() idempotent and makes throwIfClosed() reject every later call.
      _handle = 0;
    }
  }

  @Override
  public void finalize()
  {
    // Dispatches to this class's dispose(), so a document that was never disposed is released by
    // its own native destroy.
    dispose();
  }
  
  /**
   * Declared again because the base version is private; the rule is the same, a zero handle means
   * dispose() has run.
   */
  private void throwIfClosed()
  {
    if ( _handle == 0 )
    {
      throw new IllegalStateException("NotebookDocumentBlocking is closed.");
    }
  }
  
  
  // functions for writing objects
  
  /**
   * Update (create/modify) a page annotation.
   *
   * @param pageId Id of the page to add/modify the annotation to.
   * 
   * @param annotationHandle
   *                       The annotation. Its handle is released and passed
   *                       to the document.
   * @return Completion object. On completion provides success status.
   */
  @Override
  public CompletableFuture<com.norletor.bindings.cwbloader.mnemosyne.ErrorCode> setPageAnnotation (UUID pageId,
                              AnnotationRecordHandle annotationHandle)
  {
    // The check runs before release(), so a call on a disposed document leaves the caller still
    // holding the annotation handle.
    throwIfClosed();
    // release() is evaluated before the native call, and its long value is what the document takes
    // over. A null annotationHandle throws NullPointerException here, after the closed check.
    return new FutureErrorCode( setPageAnnotation( _handle, pageId,
                                                   annotationHandle.release() ) );
  }

  
  /**
   * Delete a page annotation.
   *
   * @param pageId Id of the page that the annotation is on.
   * @param annotationId Id of the annotation to be deleted.
   * @return Completion object. On completion provides success status.
   */
  @Override
  public CompletableFuture<ErrorCode> deletePageAnnotation (UUID pageId, UUID annotationId)
  {
    throwIfClosed();
    // Only ids cross to native code; no record handle is released.
    return new FutureErrorCode( deletePageAnnotation( _handle, pageId, annotationId ) );
  }
  
  
  /**
   * Update (create/modify) a style annotation.
   *
   * @param styleId Id of the style to add/modify the annotation to.
   * @param annotationHandle The annotation. 
   * @return Completion object. On completion provides success status.
   */
  @Override
  public CompletableFuture<ErrorCode> setStyleAnnotation (UUID styleId, AnnotationRecordHandle annotationHandle)
  {
    throwIfClosed();
    // Same order as setPageAnnotation: closed check first, then release() passes the annotation to
    // the document.
    return new FutureErrorCode( setStyleAnnotation( _handle, styleId, annotationHandle.release() ) );
  }
  
  /**
   * Delete a style annotation.
   *
   * @param styleId Id of the style that the annotation is on.
   * @param annotationId Id of the annotation to be deleted.
   * @return Completion object. On completion provides success status.
   */
  @Override
  public CompletableFuture<ErrorCode> deleteStyleAnnotation (UUID styleId, UUID annotationId)
  {
    throwIfClosed();
    return new FutureErrorCode( deleteStyleAnnotation( _handle, styleId, annotationId ) );
  }
  
  
  /**
   * Update (create/modify) a page.
   *
   * @param pageHandle Page to add/modify.
   * @return Completion object. On completion provides success status.
   */
  @Override
  public CompletableFuture<com.norletor.bindings.cwbloader.mnemosyne.ErrorCode> setPage (PageRecordHandle pageHandle)
  {
    throwIfClosed();
    // Every setPage overload releases pageHandle after the closed check; the extra arguments go to
    // the native call unchanged.
    return new FutureErrorCode( setPage( _handle, pageHandle.release() ) );
  }
  
  
  /**
   * Update (create/modify) a page. The specified bounds will be used as the
   * page's bounds.
   *
   * @param pageHandle Page to add/modify.
   * @param bounds New value of the page's bounds.
   * @return Completion object. On completion provides success status.
   */
  @Override
  public CompletableFuture<com.norletor.bindings.cwbloader.mnemosyne.ErrorCode> setPage (PageRecordHandle pageHandle,
                              RectD bounds)
  {
    throwIfClosed();
    // bounds is passed as the RectD object itself, not unpacked into numbers.
    return new FutureErrorCode( setPage( _handle, pageHandle.release(), bounds ) );
  }
  
  
  /**
   * Update (create/modify) a page. The specified page x,y position will be
   * used to set the page's position.
   *
   * @param pageHandle Page to add/modify.
   * @param x New value of the page's x position
   * @param y New value of the page's y position
   * @return Completion object. On completion provides success status.
   */
  @Override
  public CompletableFuture<com.norletor.bindings.cwbloader.mnemosyne.ErrorCode> setPage (PageRecordHandle pageHandle,
                              int x, int y)
  {
    throwIfClosed();
    // x and y are passed as given; no range check runs on the Java side.
    return new FutureErrorCode( setPage( _handle, pageHandle.release(), x, y ) );
  }
  
  /**
   * Update (create/modify) a page. The specified position will be used to set
   * the page's position.
   *       
   * @param pageHandle Page to add/modify.
   * @param position   String representation of this page's position.
   * @param index Index of the page's position.
   * @return Completion object. On completion provides success status.
   */
  @Override
  public CompletableFuture<com.norletor.bindings.cwbloader.mnemosyne.ErrorCode> setPage (PageRecordHandle pageHandle,
                                                             String position, int index)
  {
    throwIfClosed();
    // position and index are not validated here.
    return new FutureErrorCode( setPage( _handle, pageHandle.release(), position, index ) );
  }
  
  /**
   * Update (create/modify) a page. The specified page x,y position and bounds
   * will be used to set the page's position/bounds.
   *       
   * @param pageHandle Page to add/modify.
   * @param bounds New value of the page's bounds.
   * @param x New value of the page's x position
   * @param y New value of the page's y position
   * @return Completion object. On completion provides success status.
   */
  @Override
  public CompletableFuture<com.norletor.bindings.cwbloader.mnemosyne.ErrorCode> setPage (PageRecordHandle pageHandle,
                              RectD bounds, int x, int y)
  {
    throwIfClosed();
    // Bounds and x,y position are applied in one native call together with the released page.
    return new FutureErrorCode( setPage( _handle, pageHandle.release(), bounds, x, y ) );
  }
  
  /**
   * Update (create/modify) a page. The specified position and bounds will be
   * used to set the page's position/bounds.
   *
   * @param pageHandle Page to add/modify.
   * @param bounds New value of the page's bounds.
   * @param position String representation of this page's position.
   * @param index Index of the page's position.
   * @return Completion object. On completion provides success status.
   */
  @Override
  public CompletableFuture<com.norletor.bindings.cwbloader.mnemosyne.ErrorCode> setPage (PageRecordHandle pageHandle,
                              RectD bounds, 
                              String position, int index)
  {
    throwIfClosed();
    // Bounds and string position are applied in one native call together with the released page.
    return new FutureErrorCode( setPage( _handle, pageHandle.release(), bounds, position, index ) );
  }
  
  /**
   * Delete a page.
   *
   * @param pageId Id of the page to delete.
   * @return Completion object. On completion provides success status.
   */
  @Override
  public CompletableFuture<ErrorCode> deletePage (UUID pageId)
  {
    throwIfClosed();
    return new FutureErrorCode( deletePage( _handle, pageId ) );
  }
  
  
  /**
   * sets a particular style to a particular page.
   * 
   * @param pageId PageId to set the style.
   * @param styleId Style to set to pageId
   * @return Completion object. On completion provides success status.
   */
  @Override
  public CompletableFuture<ErrorCode> setPageStyle(UUID pageId, UUID styleId)
  {
    throwIfClosed();
    // Both ids go to native code as they are; nothing here checks that the style exists.
    return new FutureErrorCode( setPageStyle( _handle, pageId, styleId ) );    
  }
  
  /**
   * removes the style from the page
   * @param pageId Id of the page.
   * @return Completion object. On completion provides success status.
   */
  @Override
  public CompletableFuture<ErrorCode> deletePageStyle(UUID pageId)
  {
    throwIfClosed();
    return new FutureErrorCode( deletePageStyle( _handle, pageId ) );
  }
  
  /**
   * Sets the bounds of a particular page.
   * 
   * @param pageId Id of the page.
   * @param bounds New value of the page's bounds.
   * @return Completion object. On completion provides success status.
   */
  @Override
  public CompletableFuture<ErrorCode> setPageBounds(UUID pageId, RectD bounds)
  {
    throwIfClosed();
    // Changes the bounds by page id without a record handle, unlike setPage(pageHandle, bounds).
    return new FutureErrorCode( setPageBounds( _handle, pageId, bounds ) );
  }

  /**
   * Sets the title of a particular page.
   * 
   * @param pageId Id of the page.
   * @param title New title of the page.
   * @return Completion object. On completion provides success status.
   */
  @Override
  public CompletableFuture<ErrorCode> setPageTitle(UUID pageId, String title)
  {
    throwIfClosed();
    return new FutureErrorCode( setPageTitle( _handle, pageId, title ) );
  }
  
  /**
   * sets the x,y position on a particular page.
   * 
   * @param pageId Id of the page.
   * @param x New value of the page's x position
   * @param y New value of the page's y position
   * @return Completion object. On completion provides success status.
   */
  @Override
  public CompletableFuture<ErrorCode> setPagePosition(UUID pageId, int x, int y)
  {
    throwIfClosed();
    return new FutureErrorCode( setPagePosition( _handle, pageId, x, y ) );    
  }
  
  /**
   * sets the position for a particular page. 
   * 
   * @param pageId Id of the page.
   * @param position String representation of this page's position.
   * @param index Index of the page's position.
   * @return Completion object. On completion provides success status.
   */
  @Override
  public CompletableFuture<ErrorCode> setPagePosition(UUID pageId, String position, int index)
  {
    throwIfClosed();
    // Same as the x,y overload but takes the string position and index.
    return new FutureErrorCode( setPagePosition( _handle, pageId, position, index ) );    
    
  }

  /**
   * Update (create/modify) a style.
   *
   * @param styleHandle Style to add/modify.
   * @return Completion object. On completion provides success status.
   */
  @Override
  public CompletableFuture<ErrorCode> setStyle(PageStyleRecordHandle styleHandle)
  {
    throwIfClosed();
    // The style handle follows the same release-after-check order as the page setters.
    return new FutureErrorCode( setStyle( _handle, styleHandle.release() ) );
  }
  
  
  /**
   * Delete a Style.
   *
   * @param styleId Id of the style to delete.
   * @return Completion object. On completion provides success status.
   */
  @Override
  public CompletableFuture<ErrorCode> deleteStyle(UUID styleId)
  {
    throwIfClosed();
    return new FutureErrorCode( deleteStyle( _handle, styleId ) );
  }
  
  
  /**
   * Set an image resource without overwriting an existing one.
   *
   * @param path Filesystem path to the resource.
   * @param id Id of the resource.
   * @return Completion object. On completion provides success status.
   */
  @Override
  public CompletableFuture<ErrorCode> setImageResource (String path, UUID id)
  {
    // Delegates with overwriteExisting false; the closed check runs in the three-argument
    // overload.
    return setImageResource( path, id, false );
  }
  
  
  /**
   * Set an image resource. If "overwriteExisting" is set to "true", then an
   * existing resource will be replaced by the new resource.
   * 
   * @param path Filesystem path to the resource.
   * @param id Id of the resource.
   * @param overwriteExisting Whether to overwrite an existing resource.
   * @return Completion object. On completion provides success status.
   */
  @Override
  public CompletableFuture<ErrorCode> setImageResource(String path, UUID id,
      boolean overwriteExisting)
  {
    throwIfClosed();
    // The overwrite choice is passed to native code together with the path and id.
    return new FutureErrorCode( setImageResource( _handle, path, id, overwriteExisting ) );
  }

  
  /**
   * Set a sound resource without overwriting an existing one.
   * 
   * @param path Filesystem path to the resource.
   * @param id Id of the resource.
   * @return Completion object. On completion provides success status.
   */
  @Override
  public CompletableFuture<ErrorCode> setSoundResource(String path, UUID id)
  {
    // Delegates with overwriteExisting false; the closed check runs in the three-argument
    // overload.
    return setSoundResource( path, id, false );
  }
  
  
  /**
   * Set a sound resource. If "overwriteExisting" is set to "true", then an
   * existing resource will be replaced by the new resource.
   * 
   * @param path Filesystem path to the resource.
   * @param id Id of the resource.
   * @param overwriteExisting Whether to overwrite an existing resource.
   * @return Completion object. On completion provides success status.
   */
  @Override
  public CompletableFuture<ErrorCode> setSoundResource(String path, UUID id,
      boolean overwriteExisting)
  {
    throwIfClosed();
    return new FutureErrorCode( setSoundResource( _handle, path, id, overwriteExisting ) );
  }

  
  /**
   * Set an asset resource without overwriting an existing one.
   * 
   * @param path Filesystem path to the resource.
   * @param name Name of the resource within the underlying container.
   * @return Completion object. On completion provides success status.
   */
  @Override
  public CompletableFuture<ErrorCode> setResource (String path, String name)
  {
    // Delegates with overwriteExisting false; resources here are keyed by name, not by UUID.
    return setResource( path, name, false );
  }
  
  
  /**
   * Set an asset resource. If "overwriteExisting" is set to "true", then an
   * existing resource will be replaced by the new resource.
   *
   * @param path Filesystem path to the resource.
   * @param name Name of the resource within the underlying container.
   * @param overwriteExisting Whether to overwrite an existing resource.
   * @return Completion object. On completion provides success status.
   */
  @Override
  public CompletableFuture<ErrorCode> setResource(String path, String name,
      boolean overwriteExisting)
  {
    throwIfClosed();
    return new FutureErrorCode( setResource( _handle, path, name, overwriteExisting ) );
  }

  
  /**
   * Set an asset resource directory without overwriting an existing one.
   * 
   * @param path
   *          Filesystem path to the resource directory.
   * @param name
   *          Name of the resource within the underlying container.
   * @return Completion object. On completion provides success status.
   */
  @Override
  public CompletableFuture<ErrorCode> setResourceDirectory(String path, String name)
  {
    // Delegates with overwriteExisting false; the closed check runs in the three-argument
    // overload.
    return setResourceDirectory( path, name, false );
  }

  
  /**
   * Set an asset resource directory.
   * 
   * @param path
   *          Filesystem path to the resource directory.
   * @param name
   *          Name of the resource within the underlying container.
   * @param overwriteExisting Whether to overwrite an existing resource.
   * @return Completion object. On completion provides success status.
   */
  @Override
  public CompletableFuture<ErrorCode> setResourceDirectory(String path, String name,
      boolean overwriteExisting)
  {
    throwIfClosed();
    return new FutureErrorCode( setResourceDirectory( _handle, path, name, overwriteExisting ) );
  }

  
  /**
   * Set the preview for the document.
   *
   * @param path Path to the preview.
   * @return Completion object. On completion provides success status.
   */
  @Override
  public CompletableFuture<ErrorCode> setPreview(String path)
  {
    throwIfClosed();
    return new FutureErrorCode( setPreview( _handle, path ) );
  }

  
  /**
   * Save the preview to disk.
   *
   * @param path Path to the output preview.
   * @return Completion object. On completion provides success status.
   */
  @Override
  public CompletableFuture<ErrorCode> savePreview(String path)
  {
    throwIfClosed();
    return new FutureErrorCode( savePreview( _handle, path ) );
  }


  /**
   * Copy the document to disk.
   *
   * @param path Path to the output document.
   * @return Completion object. On completion provides success status.
   */
  @Override
  public CompletableFuture<ErrorCode> copyTo(String path)
  {
    throwIfClosed();
    // Returns an ErrorCode future, while saveTo returns a BooleanResult future.
    return new FutureErrorCode( copyTo( _handle, path ) );
  }


  /**
   * Save the document to disk.
   * 
   * @param path Path to the output document.
   * @return Completion object. On completion a BooleanResult is returned,
   *         indicating success.
   */
  @Override
  public CompletableFuture<BooleanResult> saveTo(String path)
  {
    throwIfClosed();
    // The native long is wrapped in FutureBooleanResult, so success is read as true rather than as
    // an error code.
    return new FutureBooleanResult( saveTo( _handle, path ) );
  }

  
  // native methods
  private static native long initialize();
  /**
   * Declared again because the base's private statics are not inherited, and JNI binds these under
   * this class's name.
   */
  private static native long open( long handle, String path, String hint );
  private static native void destroy( long handle );
  /**
   * annotationHandle is the long returned by release(), not the Java record object.
   */
  private static native long setPageAnnotation( long handle, UUID pageId, long annotationHandle );
  private static native long deletePageAnnotation( long handle, UUID pageId, UUID annotationId );
  private static native long setStyleAnnotation( long handle, UUID styleId, long annotationHandle );
  private static native long deleteStyleAnnotation( long handle, UUID styleId, UUID annotationId );
  private static native long setPage( long handle, long pageHandle );
  private static native long setPage( long handle, long pageHandle, RectD bounds );
  private static native long setPage( long handle, long pageHandle,
                                      int x, int y );
  private static native long setPage( long handle, long pageHandle,
                                      String position, int index );
  private static native long setPage( long handle, long pageHandle,
                                      RectD bounds, int x, int y );
  private static native long setPage( long handle, long pageHandle, 
                                      RectD bounds, 
                                      String position, int index );
  
  private static native long deletePage( long handle, UUID pageId );
  private static native long setPageStyle( long handle, UUID pageId, UUID styleId );
  private static native long deletePageStyle( long handle, UUID pageId );
  private static native long setPageBounds( long handle, UUID pageId, RectD bounds );
  private static native long setPageTitle( long handle, UUID pageId, String title );
  private static native long setPagePosition( long handle, UUID pageId, int x, int y );
  private static native long setPagePosition( long handle, UUID pageId, 
                                              String position, int index );
  /**
   * styleHandle is likewise the value returned by release().
   */
  private static native long setStyle( long handle, long styleHandle );
  private static native long deleteStyle( long handle, UUID styleId );
  private static native long setImageResource( long handle, String path, UUID id, boolean overwriteExisting );
  private static native long setSoundResource( long handle, String path, UUID id, boolean overwriteExisting ); 
  private static native long setResource( long handle, String path, String name, boolean overwriteExisting );
  private static native long setResourceDirectory( long handle, String path, String name, boolean overwriteExisting );
  private static native long setPreview( long handle, String path );
  private static native long savePreview( long handle, String path );
  private static native long copyTo( long handle, String path );
  private static native long saveTo( long handle, String path );
}
