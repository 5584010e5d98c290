/*
 * A title-less dialog built from dialog_rate_us with two buttons. The Builder only holds a Context
 * and creates the dialog; showing it is left to the caller.
 */
package unnamed;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.Window;

import research.visulizations.photocollagemaker.R;

/**
 * Asks the user to rate the app. Rating opens the app's store page and sets "SetRateUs", so the
 * share screen stops asking; "later" only closes the dialog.
 */
public class RateUsDialog extends Dialog {

    public RateUsDialog(final Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_rate_us);
        findViewById(R.id.rate_now).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The store-scheme Uri and the web fallback both end in this suffix, built from
                // the running package name.
                String page = "details?id=" + context.getPackageName();
                try {
                    // ACTION_VIEW on the market scheme throws ActivityNotFoundException when no
                    // app handles it, so the catch opens the same page on the web instead.
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://" + page)));
                } catch (ActivityNotFoundException e) {
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/" + page)));
                }
                // The flag is written only after one of the two pages was opened without an
                // exception, and before the dialog closes.
                PrefsUtils.putBoolean(context, "SetRateUs", true);
                dismiss();
            }
        });
        findViewById(R.id.rate_later).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public static class Builder {
        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public RateUsDialog build() {
            return new RateUsDialog(context);
        }
    }
}
