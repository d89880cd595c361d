package com.norletor.bindings.iqnotebookdocument;

import com.norletor.bindings.cwbloader.mnemosyne.BooleanResult;
import com.norletor.bindings.cwbloader.mnemosyne.DocumentOutlineResult;
import com.norletor.bindings.cwbloader.mnemosyne.ErrorCode;
import com.norletor.bindings.cwbloader.mnemosyne.PageDescriptionResult;
import com.norletor.bindings.cwbloader.mnemosyne.StringResult;

import java.util.UUID;
import java.util.concurrent.CompletableFuture;

/**
 * This class handles read access to .notebook files through a native notebook document.
 * <br/>
 * Call {@link #dispose()} when done so that the native document is released.
 */
public class ReadOnlyNotebookDocument extends NotebookDocument implements IReadOnlyNotebookDocument
{
  /**
   * Creates the native document through this class's own native initialize().
   */
  public ReadOnlyNotebookDocument()
  {
    super(initialize());
  }
  
  /**
   * Lets a subclass supply a handle made by its own native initialize().
   */
  protected ReadOnlyNotebookDocument(long handle)
  {
    super(handle);
  }

  /**
   * Opens a document with a given path with '.notebook' extension.
   *
   * @param path String of the path of the file to be opened.
   * @param hint
   *             Hint passed to the native open call.
   * 
   * @return Completion object. On completion, an error code will be returned
   *         with success or failure.
   */
  @Override
  public  CompletableFuture<com.norletor.bindings.cwbloader.mnemosyne.ErrorCode> open (String path,
                                        String hint)
  {
    throwIfClosed();
    return new FutureErrorCode( open( _handle, path, hint ) );
  }
  
  /**
   * Closes the document.
   *
   * @return Completion object. On completion an error code is returned,
   *         indicating success or failure.
   */
  @Override
  public CompletableFuture<com.norletor.bindings.cwbloader.mnemosyne.ErrorCode> close()
  {
    // Only dispose() zeroes the handle, so after close() the handle stays set and later calls
    // still reach the native document instead of throwing.
    throwIfClosed();
    return new FutureErrorCode( close( _handle ) );
  }
  
  /**
   * Releases the native document once; zeroing the handle makes repeat calls, including the one
   * from finalize(), do nothing.
   */
  public void dispose()
  {
    if ( _handle != 0 )
    {
      destroy( _handle );
      // Later checked calls throw IllegalStateException instead of passing a destroyed handle to
      // native code.
      _handle = 0;
    }
  }

  /**
   * Releases the native document if the owner never called dispose().
   */
  @Override
  public void finalize()
  {
    dispose();
  }
  
  /**
   * A zero handle means dispose() has run.
   */
  private void throwIfClosed()
  {
    if ( _handle == 0 )
    {
      throw new IllegalStateException("NotebookDocumentBlocking is closed.");
    }
  }
  
  /**
   * Get the document outline.
   * 
   * @return Completion object. On completion a DocumentOutlineResult is returned.
   */
  @Override
  public CompletableFuture<DocumentOutlineResult> getDocumentOutline()
  {
    throwIfClosed();
    // The native call returns a long that FutureDocumentOutlineResult wraps into the returned
    // future.
    return new FutureDocumentOutlineResult( getDocumentOutline( _handle ) );
  }
  
  /**
   * Check whether a image resource exists.
   *
   * @param id UUID of the image resource.
   * @return Completion object. On completion a BooleanResult is returned,
   *         indicating true on success.
   */
  @Override
  public CompletableFuture<BooleanResult> isImageResourceRegistered (UUID id)
  {
    throwIfClosed();
    // Same pattern as the other reads: the native call's long result is wrapped, here in a
    // FutureBooleanResult.
    return new FutureBooleanResult( isImageResourceRegistered( _handle, id ) );
  }
  
  /**
   * Check whether a sound resource exists.
   *
   * @param id
   *            UUID of the sound resource.
   *            
   * @return Completion object. On completion a BooleanResult is returned,
   *         indicating true on success.
   */
  @Override
  public CompletableFuture<BooleanResult> isSoundResourceRegistered(UUID id)
  {
    throwIfClosed();
    return new FutureBooleanResult( isSoundResourceRegistered( _handle, id ) );
  }

  /**
   * Check whether a resource exists.
   *
   * @param name
   *          Name of the resource within the underlying container.
   *
   * @return Completion object. On completion a BooleanResult is returned,
   *         indicating true on success.
   */
  @Override
  public CompletableFuture<BooleanResult> isResourceRegistered(String name)
  {
    throwIfClosed();
    return new FutureBooleanResult( isResourceRegistered( _handle, name ) );
  }

  /**
   * Retrieve the path to an image resource.
   *
   * @param id UUID of the image resource.
   * 
   * @return Completion object. On completion a StringResult is returned,
   *         indicating success.
   */
  @Override
  public CompletableFuture<StringResult> getImageResourcePath (UUID id)
  {
    throwIfClosed();
    return new FutureStringResult( getImageResourcePath( _handle, id ) );
  }
  
  /**
   * Retrieve path to a sound resource.
   *
   * @param id UUID of the sound resource.
   * @return Function that on complete provides success status and path
   *         to the requested sound resource.
   */
  @Override
  public CompletableFuture<StringResult> getSoundResourcePath (UUID id)
  {
    throwIfClosed();
    return new FutureStringResult( getSoundResourcePath( _handle, id ) );
  }

  /**
   * Retrieve path to a resource.
   *
   * @param name Name of the resource within the underlying container.
   * @return Function that on complete provides success status and path
   *         to the requested resource.
   */
  @Override
  public CompletableFuture<StringResult> getResourcePath (String name)
  {
    throwIfClosed();
    return new FutureStringResult( getResourcePath( _handle, name ) );
  }

  /**
   * Retrieve description of page.
   *
   * @param positionIndex
   *                Index of page.
   *                          
   * @param positionSubIndex
   *                Sub-index of page.
   *                
   * @return Completion object. On completion a PageDescriptionResult
   *         is returned.
   */
  @Override
  public CompletableFuture<PageDescriptionResult> getPage (int positionIndex, int positionSubIndex)
  {
    throwIfClosed();
    // Looks a page up by numeric position and sub-index; the other overloads take a string
    // position with an index, or the page id.
    return new FuturePageDescriptionResult( getPage( _handle, positionIndex, positionSubIndex ) );
  }

  /**
   * Retrieve description of page.
   *
   * @param position String position of the page
   * 
   * @param index Index of the page
   *            
   * @return Completion object. On completion a PageDescriptionResult
   *         is returned.
   */
  @Override
  public CompletableFuture<PageDescriptionResult> getPage (String position, int index)
  {
    throwIfClosed();
    return new FuturePageDescriptionResult( getPage( _handle, position, index ) );
  }
  
  /**
   * Retrieve description of page.
   *
   * @param id
   *                ID of the page.
   *                
   * @return Completion object. On completion a PageDescriptionResult
   *         is returned.
   */
  @Override
  public CompletableFuture<PageDescriptionResult> getPage (UUID id)
  {
    throwIfClosed();
    return new FuturePageDescriptionResult( getPage( _handle, id ) );
  }
  
  // native methods
  private static native long initialize();
  /**
   * Static natives take the handle explicitly. JNI binds them by class name, so
   * ReadWriteNotebookDocument's natives with the same names are separate functions.
   */
  private static native long open( long handle, String path, String hint );
  private static native long close( long handle );
  /**
   * The only native that returns nothing; every other one returns a long for a future wrapper.
   */
  private static native void destroy( long handle );
  private static native long getDocumentOutline( long handle );
  private static native long isImageResourceRegistered( long handle, UUID id );
  private static native long isSoundResourceRegistered( long handle, UUID id );
  private static native long isResourceRegistered( long handle, String name );
  private static native long getImageResourcePath( long handle, UUID id );
  private static native long getSoundResourcePath( long handle, UUID id );
  private static native long getResourcePath( long handle, String name );
  private static native long getPage( long handle, int positionIndex,
                                      int positionSubIndex );
  private static native long getPage( long handle, String position, int index );
  private static native long getPage( long handle, UUID id );
  
}
