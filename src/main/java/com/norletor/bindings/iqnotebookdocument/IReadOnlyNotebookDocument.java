/*
 * Declares asynchronous, read-only access to a notebook document: open and close, page lookup by
 * index and section, by page UUID or by title and occurrence, the document outline, and resource
 * queries. Every method returns a CompletableFuture. Named, image and sound resources each pair a
 * path query returning a StringResult with a registration check returning a BooleanResult.
 */
package com.norletor.bindings.iqnotebookdocument;

import com.norletor.bindings.cwbloader.mnemosyne.BooleanResult;
import com.norletor.bindings.cwbloader.mnemosyne.DocumentOutlineResult;
import com.norletor.bindings.cwbloader.mnemosyne.ErrorCode;
import com.norletor.bindings.cwbloader.mnemosyne.PageDescriptionResult;
import com.norletor.bindings.cwbloader.mnemosyne.StringResult;

import java.util.UUID;
import java.util.concurrent.CompletableFuture;

public interface IReadOnlyNotebookDocument
{
    CompletableFuture<ErrorCode> open(String path, String parentTagCode);
    CompletableFuture<ErrorCode> close();
    CompletableFuture<PageDescriptionResult> getPage(int index, int section);
    CompletableFuture<PageDescriptionResult> getPage(final UUID documentPageUuid);
    CompletableFuture<PageDescriptionResult> getPage(final String title, int occurrenceIndex);
    CompletableFuture<DocumentOutlineResult> getDocumentOutline();
    CompletableFuture<StringResult> getResourcePath(String resourceName);
    CompletableFuture<BooleanResult> isResourceRegistered(String resourceName);
    CompletableFuture<StringResult> getImageResourcePath(UUID imageUuid);
    CompletableFuture<BooleanResult> isImageResourceRegistered(UUID imageUuid);
    CompletableFuture<StringResult> getSoundResourcePath(UUID soundUuid);
    CompletableFuture<BooleanResult> isSoundResourceRegistered(UUID soundUuid);
}
