/*
 * Lists the outcome codes carried by the Result classes, where NoError marks success and each
 * result's error constructor takes one of the others. Blank lines group related codes, such as
 * opening, archive editing, resources, pages and page groups. Inserting or reordering constants
 * changes ordinal() for every constant after them.
 */
package com.norletor.bindings.cwbloader.mnemosyne;

public enum ErrorCode {
    NoError,
    FileNotFound,
    AccessError,
    FileCorrupted,
    BadPassword,

    OpenError,
    ZipFileNotSpecified,
    LoadingPageGroupsError,

    CreateError,
    ArchiveAddFileError,
    ArchiveDeleteFileError,

    NoResourceError,
    ExtractResourceError,

    DeleteError,
    DeleteBeforeSaveError,
    RenameError,
    ReopenError,

    UnregisteredResourceError,
    OpenResourceError,

    XmlParseError,
    Aborted,

    ResourceManagerCreationError,
    ResourceManagerExpiredError,

    ManifestOpenError,
    ManifestReadError,
    MetadataReadError,

    WorkingDirectoryNotCreatedError,

    PageNotFoundError,
    PageNullError,
    PageExpiredError,
    PageInvalidSvgError,
    PageIndexOutOfRange,

    DocumentOpenedError,
    DocumentClosedError,

    AnnotationNullError,

    CreateDirectoryError,
    CopyFileError,
    ResourcePathError,

    InvalidFuture,

    PageGroupNotFound,
    PageGroupIndexOutOfRange,

    OtherError
}
