/*
 * Shows the host game's side of the SDK: onCreate inits ValdaLor with this activity and a callback
 * that routes every result to onSdkResult. Each lifecycle step, new intent and activity result is
 * passed to VALDALOR after the matching super call.
 */
package cc.valdalor.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONObject;

import cc.belvoza.openapi.ValdaLor;
import cc.valdalor.jysl.VALDALOR;

/**
 * The example game: the host's part of embedding the SDK. It inits the SDK with a result callback
 * that prints each code and its data, and hands its lifecycle, onActivityResult and the back key
 * to VALDALOR.
 */
public class GameActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Init comes right after super.onCreate, so the SDK holds this activity before onStart
        // forwards anything to VALDALOR.
        ValdaLor.getInstance().init(this, new ValdaLor.ResultCallback() {
            @Override
            public void onResult(int code, JSONObject data) {
                onSdkResult(code, data);
            }
        });
    }

    /**
     * Subclasses can override this to act on result codes; here it only prints each code with its
     * data.
     */
    protected void onSdkResult(int code, JSONObject data) {
        System.out.println("SDK result " + code + " " + data);
    }

    @Override
    protected void onStart() {
        super.onStart();
        VALDALOR.getInstance().onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        VALDALOR.getInstance().onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        VALDALOR.getInstance().onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        VALDALOR.getInstance().onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        VALDALOR.getInstance().onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        VALDALOR.getInstance().onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        VALDALOR.getInstance().onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        VALDALOR.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // A true answer means the SDK took the key, so the default back handling, which finishes
        // the activity, is skipped.
        if (!VALDALOR.getInstance().onBackPressed()) {
            super.onBackPressed();
        }
    }
}
