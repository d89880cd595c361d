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
 * This interface handles editing of .notebook files through a notebook document.
 * 
 * Changes made through the setters and delete methods are written out with
 * {@link #saveTo(String)} or {@link #copyTo(String)}; the document is then closed
 * with {@link #close()}.
 */
public interface IReadWriteNotebookDocument extends IReadOnlyNotebookDocument
{
  /**
   * Update (create/modify) a page annotation.
   * 
   * @param pageId Id of the page to add/modify the annotation to.
   * @param annotation The annotation. Its handle is released and passed to the document.
   * @return Completion object. On completion, an error code is provided. Success or failure.
   */
  CompletableFuture<ErrorCode> setPageAnnotation (UUID pageId, AnnotationRecordHandle annotation);
  
  /**
   * Delete a page annotation.
   * 
   * @param pageId Id of the page that the annotation is on.
   * @param annotationId Id of the annotation to be deleted.
   * @return Completion object. On completion, an error code is provided. Success or failure.
   */
  CompletableFuture<ErrorCode> deletePageAnnotation (UUID pageId, UUID annotationId);

  /**
   * Update (create/modify) a style annotation.
   * 
   * @param styleId Id of the style to add/modify the annotation to.
   * @param annotation The annotation. Its handle is released and passed to the document.
   * @return Completion object. On completion, an error code is provided. Success or failure.
   */
  CompletableFuture<ErrorCode> setStyleAnnotation (UUID styleId, AnnotationRecordHandle annotation);
  
  /**
   * Delete a style annotation.
   * 
   * @param styleId Id of the style that the annotation is on.
   * @param annotationId Id of the annotation to be deleted.
   * @return Completion object. On completion, an error code is provided. Success or failure.
   */
  CompletableFuture<ErrorCode> deleteStyleAnnotation (UUID styleId, UUID annotationId);

  /**
   * Update (create/modify) a page.
   * 
   * @param page Page to add/modify.
   * @return Completion object. On completion, an error code is provided. Success or failure.
   */
  CompletableFuture<ErrorCode> setPage (PageRecordHandle page);

  /**
   * Update (create/modify) a page.
   * The specified bounds will be used as the page's bounds. 
   *        
   * @param page Page to add/modify.
   * @param bounds New value of the page's bounds.
   * @return Completion object. On completion, an error code is provided. Success or failure.
   */
  CompletableFuture<ErrorCode> setPage (PageRecordHandle page, RectD bounds);

  /**
   * Update (create/modify) a page.
   * The specified values will be used to set the page's position.
   * 
   * @param page Page to add/modify.
   * @param x New value of the page's x position
   * @param y New value of the page's y position
   * @return Completion object. On completion, an error code is provided. Success or failure.
   */
  CompletableFuture<ErrorCode> setPage (PageRecordHandle page, int x, int y);
  
  /**
   * Update (create/modify) a page.
   * The specified position will be used to set the page's position.
   *       
   * @param page Page to add/modify.
   * @param position  String representation of this page's position.
   * @param index Index of the page's position.
   * @return Completion object. On completion, an error code is provided. Success or failure.
   */
  CompletableFuture<ErrorCode> setPage (PageRecordHandle page, String position, int index);

  /**
   * Update (create/modify) a page.
   * The specified position and bounds will be used to set the page's position and bounds.
   *        
   * @param page Page to add/modify.
   * @param bounds New value of the page's bounds.
   * @param x New value of the page's x position
   * @param y New value of the page's y position
   * @return Completion object. On completion, an error code is provided. Success or failure.
   */
  CompletableFuture<ErrorCode> setPage (PageRecordHandle page, RectD bounds, int x, int y);
  
  /**
   * Update (create/modify) a page.
   * The specified position and bounds will be used to set the page's position and bounds.
   * 
   * @param page Page to add/modify.
   * @param bounds New value of the page's bounds.
   * @param position String representation of this page's position.
   * @param index Index of the page's position.
   * @return Completion object. On completion, an error code is provided. Success or failure.
   */
  CompletableFuture<ErrorCode> setPage (PageRecordHandle page, RectD bounds,
                                        String position, int index);

  /**
   * Delete a page.
   * 
   * @param pageId Id of the page to delete.
   * @return Completion object. On completion, an error code is provided. Success or failure.
   */
  CompletableFuture<ErrorCode> deletePage (UUID pageId);

  /**
   * sets a particular style to a particular page.
   * 
   * @param pageId PageId to set the style.
   * @param styleId Style to set to pageId
   * @return Completion object. On completion, an error code is provided. Success or failure.
   */
  CompletableFuture<ErrorCode> setPageStyle(UUID pageId, UUID styleId);
    
  /**
   * removes the style from the page.
   * 
   * @param pageId Id of the page.
   * @return Completion object. On completion, an error code is provided. Success or failure.
   */
  CompletableFuture<ErrorCode> deletePageStyle(UUID pageId);
  
  /**
   * Sets the bounds of a particular page.
   * 
   * @param pageId Id of the page.
   * @param bounds New value of the page's bounds.
   * @return Completion object. On completion, an error code is provided. Success or failure.
   */
  CompletableFuture<ErrorCode> setPageBounds(UUID pageId, RectD bounds);
  
  /**
   * Sets the title of a particular page.
   * 
   * @param pageId Id of the page.
   * @param title New title of the page.
   * @return Completion object. On completion, an error code is provided. Success or failure.
   */
  CompletableFuture<ErrorCode> setPageTitle(UUID pageId, String title);

  /**
   * sets the x,y position on a particular page.
   * 
   * @param pageId Id of the page.
   * @param x New value of the page's x position
   * @param y New value of the page's y position
   * @return Completion object. On completion, an error code is provided. Success or failure.
   */
  CompletableFuture<ErrorCode> setPagePosition(UUID pageId, int x, int y);

  /**
   * sets the position for a particular page. 
   *       
   * @param pageId Id of the page.
   * @param position String representation of this page's position.
   * @param index Index of the page's position.
   * @return Completion object. On completion, an error code is provided. Success or failure.
   */
  CompletableFuture<ErrorCode> setPagePosition(UUID pageId, String position, int index);
  
  /**
   * Update (create/modify) a style.
   * 
   * @param style Style to add/modify.
   * @return Completion object. On completion, an error code is provided. Success or failure.
   */
  CompletableFuture<ErrorCode> setStyle(PageStyleRecordHandle style);
  
  /**
   * Delete a Style.
   * 
   * @param styleId Id of the style to delete.
   * @return Completion object. On completion, an error code is provided. Success or failure.
   */
  CompletableFuture<ErrorCode> deleteStyle(UUID styleId);
  
  /**
   * Set an image resource without overwriting an existing one.
   * 
   * @param path Filesystem path to the resource.
   * @param id Id of the resource.
   * @return Completion object. On completion, an error code is provided. Success or failure.
   */
  CompletableFuture<ErrorCode> setImageResource (String path, UUID id);
  
  /**
   * Set an image resource. If "overwriteExisting" is set to "true", then an existing
   * resource will get replaced by the new resource.
   * 
   * @param path Filesystem path to the resource.
   * @param id Id of the resource.
   * @param overwriteExisting Whether to overwrite an existing resource, if it exists.
   * @return Completion object. On completion, an error code is provided. Success or failure.
   */
  CompletableFuture<ErrorCode> setImageResource(String path, UUID id, boolean overwriteExisting);
  
  /**
   * Set a sound resource without overwriting an existing one.
   * 
   * @param path
   *          Filesystem path to the resource.
   * @param id
   *          Id of the resource.
   * @return Completion object. On completion, an error code is provided. Success or failure.
   */
  CompletableFuture<ErrorCode> setSoundResource(String path, UUID id);
  
  /**
   * Set a sound resource. If "overwriteExisting" is set to "true", then an existing
   * resource will get replaced by the new resource.
   * 
   * @param path
   *          Filesystem path to the resource.
   * @param id
   *          Id of the resource.
   * @param overwriteExisting Whether to overwrite an existing resource, if it exists.
   * @return Completion object. On completion, an error code is provided. Success or failure.
   */
  CompletableFuture<ErrorCode> setSoundResource(String path, UUID id, boolean overwriteExisting);
  
  /**
   * Set an asset resource without overwriting an existing one.
   * 
   * @param path Filesystem path to the resource.
   * @param name Name of the resource within the underlying container.
   * @return Future object. On completion, an error code is provided. Success or failure.
   */
  CompletableFuture<ErrorCode> setResource (String path, String name);
  
  /**
   * Set an asset resource. If "overwriteExisting" is set to "true", then an existing
   * resource will get replaced by the new resource.
   * 
   * @param path Filesystem path to the resource.
   * @param name Name of the resource within the underlying container.
   * @param overwriteExisting Whether to overwrite an existing resource, if it exists.
   * @return Future object. On completion, an error code is provided. Success or failure.
   */
  CompletableFuture<ErrorCode> setResource(String path, String name, boolean overwriteExisting);
  
  
  /**
   * Set an asset resource directory without overwriting an existing one.
   * 
   * @param path
   *          Filesystem path to the resource directory.
   * @param name
   *          Name of the resource within the underlying container.
   * @return Completion object. On completion, an error code is provided. Success or failure. 
   */
  CompletableFuture<ErrorCode> setResourceDirectory(String path, String name);
  
  /**
   * Set an asset resource directory. If "overwriteExisting" is set to "true", then an existing
   * resource will get replaced by the new resource.
   * 
   * @param path
   *          Filesystem path to the resource directory.
   * @param name
   *          Name of the resource within the underlying container.
   * @param overwriteExisting Whether to overwrite an existing resource, if it exists.
   * @return Completion object. On completion, an error code is provided. Success or failure. 
   */
  CompletableFuture<ErrorCode> setResourceDirectory(String path, String name, boolean overwriteExisting);
  
  /**
   * Set the preview for the document.
   *
   * @param path
   *          Path to the preview.
   * @return Completion object. On completion, an error code is provided. Success or failure.
   */
  CompletableFuture<ErrorCode> setPreview(String path);
  
  /**
   * Save the preview to disk.
   *
   * @param path
   *          Path to the output preview.
   * @return Completion object. On completion, an error code is provided. Success or failure.
   */
  CompletableFuture<ErrorCode> savePreview(String path);
  
  /**
   * Copy the document to disk.
   *
   * @param path
   *          Path to the output document.
   * @return Completion object. On completion, an error code is provided. Success or failure.
   */
  CompletableFuture<ErrorCode> copyTo (String path);
  
  /**
   * Save the document to disk.
   *
   * @param path
   *          Path to the output document.
   * @return Completion object. On completion a BooleanResult is provided, true on success.
   */
  CompletableFuture<BooleanResult> saveTo (String path);
}
