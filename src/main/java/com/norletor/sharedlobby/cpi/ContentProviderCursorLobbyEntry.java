/*
 * Represents one lobby entry whose fields come from a cursor through the superclass, and whose
 * reads and writes go through the content resolver. The constructor builds a single entry URI from
 * the base URI and the entry id. Every stream, update, delete and metadata call then derives its
 * target URI from that entry URI. Setters and autosave methods change both the field on this
 * object and the provider row, so the object matches what it last wrote, but it never re-reads the
 * row after construction.
 */
package com.norletor.sharedlobby.cpi;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.norletor.sharedlobby.db.CursorLobbyEntry;
import com.norletor.sharedlobby.util.StreamUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Implementation of a LobbyEntry using CursorWrappers around Content Resolvers
 */
public class ContentProviderCursorLobbyEntry extends CursorLobbyEntry {
    /**
     * Identifies this entry's row in the provider. The content, transfer, thumbnail, file and
     * metadata URIs are all derived from it on each call, so changing how it is built changes
     * every operation in this class.
     */
    private final Uri entryUri;

    private static final String TAG = "CPICursorLobbyEntry";
    
    public ContentProviderCursorLobbyEntry(Context context, Cursor entryCursor, Uri baseURI){
        super(context, entryCursor);
        // The id read here comes after the super call, which is why the entry URI can only be
        // built at this point.
        entryUri = LobbyContentProviderUtils.entryUriFromBaseUri(baseURI, id);
    }

    @Override
    public InputStream getContent() throws IOException {
        Uri contentUri = getContentURI();
        return context.getContentResolver().openInputStream(contentUri);
    }

    @Override
    public OutputStream continueContent(boolean fullAppend) throws IOException {
        Uri contentUri = getContentURI();
        // Android file modes: "wa" appends to the existing content and "w" opens for writing.
        // Either way the target is the same content URI that getContent reads.
        String mode = fullAppend ? "wa" : "w";
        return context.getContentResolver().openOutputStream(contentUri, mode);
    }

    @Override
    public OutputStream writeContent(Integer expectedSize) throws IOException{
        // Writes go to the transfer URI, which is different from the content URI used by
        // getContent and continueContent.
        Uri contentUri = getTransferContentURI();
        return context.getContentResolver().openOutputStream(contentUri, "w");            
    }
    
    public Uri getURI(){
        return entryUri;
    }
    
    public Uri getTransferContentURI(){
        return LobbyContentProviderUtils.contentTransferURIFromEntryURI(entryUri);
    }
    
    public Uri getContentURI(){
        return LobbyContentProviderUtils.contentURIfromEntryURI(entryUri);
    }
    
    public Uri getThumbnailURI(){
        return LobbyContentProviderUtils.thumbnailURIFromEntryURI(entryUri);
    }

    public Uri getFileURI(String name){
        return LobbyContentProviderUtils.fileUriFromEntryUri(entryUri, name);
    }

    @Override
    public void setDescription(String description){
        // The field is assigned whatever the provider does, because the update count is not
        // checked. A later getDescription on this object returns the new value without querying.
        this.description = description;
        ContentValues cv = new ContentValues();
        cv.put("ShortDesc", description);
        context.getContentResolver().update(entryUri, cv, null, null);
    }

    @Override
    public void setPath(String path){
        this.path = path;
        ContentValues cv = new ContentValues();
        cv.put("Path", path);
        context.getContentResolver().update(entryUri, cv, null, null);
    }

    @Override
    public boolean writeContent(InputStream stream){
        try{
            // Copies the whole stream on the calling thread. An IOException from opening or
            // copying is turned into a false result instead of being thrown.
            StreamUtils.transferStream(stream, context.getContentResolver().openOutputStream(getContentURI()));
            return true;
        }catch(IOException e2){
            return false;
        }
    }

    @Override
    public boolean writeThumbnail(InputStream stream){
        try{
            StreamUtils.transferStream(stream, context.getContentResolver().openOutputStream(getThumbnailURI()));
            return true;
        }catch(IOException e){
            return false;
        }
    }

    @Override
    public boolean writeStreamToFile(InputStream stream, String name) {
        try{
            StreamUtils.transferStream(stream, context.getContentResolver().openOutputStream(getFileURI(name)));
            return true;
        }catch(IOException e){
            return false;
        }
    }
    
    @Override
    public boolean delete() {
        // True only when the provider reports at least one deleted row.
        return context.getContentResolver().delete(entryUri, null, null) > 0;
    }

    @Override
    public InputStream getThumbnailStream() throws IOException {
        Uri contentUri = getThumbnailURI();
        return context.getContentResolver().openInputStream(contentUri);
    }

    @Override
    public InputStream getFileStream(String name) throws IOException {
        Uri contentUri = getFileURI(name);
        return context.getContentResolver().openInputStream(contentUri);
    }

    // Autosave actions: 1 = begin, 2 = commit, 3 = revert
    @Override
    public void commitAutosave() {
        // Sends action code 2 (commit) as an update on the entry row. The autosave flag is then
        // cleared regardless of how many rows changed.
        ContentValues cv = new ContentValues();
        cv.put("autosaveAction", 2);
        context.getContentResolver().update(entryUri, cv, null, null);
        this.autosave = false;
    }
    
    @Override
    public void revertAutosave(){
        ContentValues cv = new ContentValues();
        cv.put("autosaveAction", 3);
        context.getContentResolver().update(entryUri, cv, null, null);
        this.autosave = false;
    }

    @Override
    public boolean beginAutosave(){
        ContentValues cv = new ContentValues();
        cv.put("autosaveAction", 1);
        context.getContentResolver().update(entryUri, cv, null, null);
        this.autosave = true;
        // Returns true in every case; the update count is not consulted.
        return true;    }
    
    @Override
    public void writeMetadata(String key, String value){
        Uri uri = LobbyContentProviderUtils.metadataUriFromEntryUri(entryUri);
        ContentValues cv = new ContentValues();
        cv.put("value", value);
        String[] parms = {key};
        String where = "name= ?";
        
        // A null value removes the key's row. Otherwise the code does an update followed by an
        // insert: for example, writeMetadata("k", "v") with no existing row gets an update count
        // of 0 and inserts name=k, value=v. A fresh ContentValues is built because the insert also
        // needs the name column.
        if(value == null){
            context.getContentResolver().delete(uri, where, parms);
        }else{
            int updateCount = context.getContentResolver().update(uri, cv, where, parms);
            if(updateCount == 0){
                cv = new ContentValues();
                cv.put("name", key);
                cv.put("value", value);
                context.getContentResolver().insert(uri, cv);
            }
        }
    }

    @Override
    public String readMetadata(String key) {
        Uri uri = LobbyContentProviderUtils.metadataUriFromEntryUri(entryUri);
        String[] parms = {key};
        
        String where = "name= ?";
        String[] projection = {"value"};
        Cursor cursor = null;
        try{
            // Returns the value from the first row matching the key. It returns null for a null
            // cursor, for no match, or when the value column is missing. The cursor is closed in
            // the finally block on every path.
            cursor = context.getContentResolver().query(uri, projection, where, parms, null);
            if(cursor == null) return null;
            if(!cursor.moveToFirst()) return null;
            int columnId = cursor.getColumnIndex("value");
            if(columnId < 0) return null;
            return cursor.getString(columnId);
        }finally{
            if(cursor != null) cursor.close();
        }        
    }

    @Override
    public String toString() {
        // Reads the description through getDescription and adds a fixed label.
        return "CPCLobbyEntry: " + getDescription();
    }
    
}
