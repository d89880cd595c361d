/*
 * Hosts a LobbyView fed by a content-provider source built from the intent's data URI, and acts as
 * the view's delegate for closing. It owns the source and releases it in onDestroy. Touches
 * outside a focused text field clear its focus and hide the soft keyboard.
 */
package com.norletor.sharedlobby.ui;

import android.content.Context;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.norletor.sharedlobby.R;
import com.norletor.sharedlobby.cpi.ContentProviderLobbySource;

import java.util.Collection;

public class LobbyActivity extends AppCompatActivity implements LobbyViewDelegate {

    private static final String TAG = "LobbyActivity";

    private Uri baseUri;
    private ContentProviderLobbySource lobbySource;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lobby);
        setTitle(null);

        baseUri = getIntent().getData();
        Log.d(TAG, "Registering content observer for entry: " + baseUri);

        LobbyView lobbyView = findViewById(R.id.lobby_view);
        lobbySource = new ContentProviderLobbySource(this, baseUri);
        lobbyView.setSource(lobbySource);

        lobbyView.setDelegate(this);
    }

    @Override
    protected void onDestroy() {
        // Releases the source before the activity itself is torn down.
        lobbySource.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onCloseLobby() {
        // Closing the lobby behaves the same as pressing the back button.
        onBackPressed();
    }

    @Override
    public boolean onExportToUSBClicked(View v, Collection<Long> selectedItems) {
        return true;
    }

    @Override
    public boolean onDeleteClicked(View v, Collection<Long> selectedItems) {
        return true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Only the start of a touch is checked. Raw coordinates and the global visible rect are
        // both in screen space, so they compare directly.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if ( v instanceof EditText) {
                Rect outRect = new Rect();
                v.getGlobalVisibleRect(outRect);
                if (!outRect.contains((int)event.getRawX(), (int)event.getRawY())) {
                    v.clearFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
        }
        // The event is always passed on, so the touch still reaches the tapped view after the
        // keyboard is hidden.
        return super.dispatchTouchEvent(event);
    }
}
