package app.bridge;

import pelroren.qalebasse.com.MainActivity;

import android.content.Intent;
import android.net.Uri;
import android.os.Parcelable;

/* UI-thread intent actions for the activity: kind 0 opens a Uri externally, any other kind shows
 * a share chooser for an Intent. */
public final class IntentActionRunnable implements Runnable {
    public final int kind;
    public final MainActivity activity;
    public final Parcelable payload;

    public IntentActionRunnable(MainActivity activity, Parcelable payload, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.payload = payload;
    }

    @Override
    public final void run() {
        // The payload type must match kind: a Uri for 0, an Intent otherwise. A mismatch throws
        // ClassCastException on the UI thread.
        switch (this.kind) {
            case 0: {
                Uri uri = (Uri) this.payload;
                MainActivity.openExternalUri(this.activity, uri);
                return;
            }
            default: {
                Intent chooser = Intent.createChooser((Intent) this.payload, "Partager Pelroren");
                // Unlike kind 0, a failure here is not caught.
                this.activity.startActivity(chooser);
                return;
            }
        }
    }
}
