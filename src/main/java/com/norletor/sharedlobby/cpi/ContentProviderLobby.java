/*
 * Exposes a lobby stored in a content provider rooted at a base URI. New entries are inserted
 * under the entries path and wrapped as lazily loaded entries only after a query confirms the row
 * exists. Settings such as retention days are stored as name/value rows under the settings URI and
 * written by update-then-insert. All calls use one content resolver taken from the context in the
 * constructor.
 */
package com.norletor.sharedlobby.cpi;

import android.app.Activity;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.norletor.sharedlobby.Lobby;
import com.norletor.sharedlobby.LobbyEntry;
import com.norletor.sharedlobby.ui.LobbyActivity;

/**
 * Lobby implementation backed by a content provider.
 * A lobby is a collection of Lobby Entries.
 */
public class ContentProviderLobby implements Lobby {
    /**
     * Root for every URI this lobby builds, including the entries, settings and per-entry URIs.
     */
    protected final Uri baseUri;
    protected final Context context;

    protected final ContentResolver resolver;
    
    private static final String TAG = "Lobby";
    
    private static final String COLUMN_SETTING_NAME = "name";
    private static final String COLUMN_SETTING_VALUE = "value";    
    
    private static final String SETTING_RETENTION_POLICY_DAYS = "RetentionPolicyDays";
    
    static private final int RETENTION_POLICY_DEFAULT = -1;
    
    public ContentProviderLobby(Context context, Uri baseUri) {
        this.context = context;
        this.baseUri = baseUri;
        
        resolver = context.getContentResolver();
    }

    public void batchUpdate(Runnable runnable) {
        // The cast requires the provider behind baseUri to run in this process as a
        // BaseLobbyContentProvider. Notifications are turned off while the runnable runs and
        // turned back on afterwards.
        ContentProviderClient client = resolver.acquireContentProviderClient(baseUri);
        BaseLobbyContentProvider provider = (BaseLobbyContentProvider) client.getLocalContentProvider();
        provider.disableNotifications();
        runnable.run();
        provider.enableNotifications();
        client.release();
    }

    /**
     * Add a new file into the list.
     * 
     * @param shortDescription the description of the lobby entry
     * @return lobby entry just created/added. null upon failure.
     */
    @Override
    public LobbyEntry createEntry(String shortDescription) {
        return createEntry(shortDescription, null, 0);
    }

    @Override
    public LobbyEntry createEntry(String shortDescription, long lastModificationTimeSeconds) {
        return createEntry(shortDescription, null, lastModificationTimeSeconds);
    }

    @Override
    public LobbyEntry createEntry(String shortDescription, String groupName, long lastModificationTimeSeconds) {
        
        // Builds the entries path inline, while queryEntryCount gets its URI from
        // LobbyContentProviderUtils.
        Uri uri = baseUri.buildUpon().appendPath("entries").build();
        
        ContentValues cv = new ContentValues();
        cv.put("ModifiedDate",
               lastModificationTimeSeconds == 0 ? System.currentTimeMillis() : lastModificationTimeSeconds);
        if(shortDescription != null) cv.put("ShortDesc", shortDescription);
        if(groupName != null) cv.put("GroupName", groupName);
        
        Uri newUri = resolver.insert(uri, cv);
        // Returns null when the insert fails, and queryEntry also returns null if the new row
        // cannot be found.
        if(newUri == null) return null;
        
        return queryEntry(newUri);
    }

    @Override
    public void setRetentionPolicyDays(int days) {
        ContentValues cv = new ContentValues();
        cv.put(COLUMN_SETTING_NAME, SETTING_RETENTION_POLICY_DAYS);
        cv.put(COLUMN_SETTING_VALUE, days);
        
        Uri uri = getSettingsURI();
        String where = COLUMN_SETTING_NAME + "= ?";
        String[] parms = {SETTING_RETENTION_POLICY_DAYS};
        
        // Update first, insert only if no row matched. For example, the first call with 30 gets an
        // update count of 0 and inserts name=RetentionPolicyDays, value=30.
        int updateCount = resolver.update(uri, cv, where, parms);
        if(updateCount == 0) resolver.insert(uri, cv);
        
    }

    @Override
    public int getRetentionPolicyDays() {
        Uri uri = getSettingsURI();
        String where = COLUMN_SETTING_NAME + "= ?";
        String[] parms = {SETTING_RETENTION_POLICY_DAYS};
        
        Cursor cursor = resolver.query(uri, null, where, parms, null);

        // Returns -1 when there is no cursor, no row, or no value column.
        if(cursor == null) return RETENTION_POLICY_DEFAULT;

        try{
            int days = RETENTION_POLICY_DEFAULT;
            
            if(cursor.moveToFirst()){
                int index = cursor.getColumnIndex(COLUMN_SETTING_VALUE);
                if(index >= 0){
                    days = cursor.getInt(index);
                }
            }
            
            return days;
        }finally{
            cursor.close();
        }
    }

    @Override
    public int queryEntryCount() {
        Uri uri = getEntriesURI();
        
        Cursor cursor = null;
        try{
            // Requests count(*) as the projection and reads column 0 of the first row. A null
            // cursor gives 0.
            cursor = resolver.query(uri, new String[] {"count(*)"}, null, null, null);
            if(cursor == null) return 0;
            cursor.moveToFirst();
            return cursor.getInt(0);
        }finally{
            if(cursor != null) cursor.close();
        }
    }

    private Uri getEntriesURI(){
        return LobbyContentProviderUtils.entriesUriFromBaseUri(baseUri);
    }

    private Uri getSettingsURI(){
        return LobbyContentProviderUtils.settingsUriFromBaseUri(baseUri);
    }

    @Override
    public LobbyEntry createEntry() {
        return createEntry(null);
    }


    public void openLobbyActivity(Activity activity) {
        Intent i = new Intent(activity, LobbyActivity.class);
        // The base URI is passed as the intent data so the activity opens this lobby.
        i.setData(baseUri);
        activity.startActivity(i);
    }

    private LobbyEntry queryEntry(Uri entryUri){

        // Creating the wrapper loads nothing. One exists() query lets a missing row return null
        // here rather than an entry whose getters return null later.
        ContentProviderLazyLoadCursorLobbyEntry entry = new ContentProviderLazyLoadCursorLobbyEntry(context.getContentResolver(), entryUri);
        if(!entry.exists()) return null;
        return entry;

    }

    @Override
    public LobbyEntry queryEntry(long id){
        // Turns the numeric id into this lobby's entry URI and applies the same existence check.
        return queryEntry(LobbyContentProviderUtils.entryUriFromBaseUri(baseUri, id));
    }
}
