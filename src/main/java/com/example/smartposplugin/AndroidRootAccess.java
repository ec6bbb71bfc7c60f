/*
 * Gates use of the app behind an RSA signature issued by a server for this app package and this
 * device. show collects a 16-digit PIN and hands it to redeem on a background worker. redeem posts
 * the PIN with a hashed device identifier and stores the returned grant only after verify accepts
 * it. isAuthorized later reloads the grant and installation id from the same private preferences
 * file and checks the signature again. A grant verifies only with the ANDROID_ID and installation
 * id that device() hashed when it was issued.
 */
package com.example.smartposplugin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Base64;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

/** Unlocks use on rooted Android devices with a PIN redeemed for a signed, device-bound grant. */
public final class AndroidRootAccess {
    /**
     * Holds both the "installation" and "grant" keys; renaming this file leaves existing grants
     * unreadable, so every device would have to redeem a PIN again.
     */
    private static final String PREFERENCES = "cerp_android_root_access_v1";
    private static final String ENDPOINT =
            "https://api.vendor.example/api/services/app/AndroidRootAccess/Redeem";
    /**
     * Base64 X.509 RSA public key that verify uses; a grant passes only if it was signed by the
     * matching private key.
     */
    private static final String PUBLIC_KEY =
            "MIICIjANBgkqhkiG9w0BAQEFAAOCAg8AMIICCgKCAgEA3aEVzwJnVrWVdrclhPyR" +
            "0psd/s5fsb5I9iXK57x6FdwI8fjr3Wis0CDG61GAeGzMZcMs6ECwZAbXQ6Dh0LxG" +
            "Li/7pughd42eQHNzVnvS25uzoT7vbVjf/SKap4D2vDYnp3Ff/uPrzr92uTRPcupH" +
            "pKzB2t4NQ2ilCZwqgAgB/3awmPPh7DSeK0u7qRtmyPHun5gbIrPR/qqKPVi3TLXt" +
            "sua+PiXF+sdON/kdqjwdrwHQO6v7pFEv/HKnsuIb9uG7lnE2V8ZSVF9zjaAS+vJ8" +
            "ZCFbTok1ZyOJzqtpXMss0kufZnQn9AU7cak2AMOjjxlopDDxwhSu8OejLHMQChnk" +
            "63JfvEjn3HjSVGKPIsGzslG3C6fykByekvKk+r1kBTypbyC9QYHMrs/9PoYaHYLj" +
            "SKfml/Ay6VpdR2bbKDm2zvL0Zcd6eB0QfF6gJcL6m/7YI0ZA0LlyI6etznwXNzZT" +
            "UJ+u3WFamnzVrncsUmgFJpzuN69gJeKl11RkBuvRLGnqXd9j9+gWmYGSj+VUv4aI" +
            "OULbeibowT8Bx7H5Kc91ZEaGc3qZWL5UH+/s1FsDH2JvKK+eoj7T6e7LUTMG595+" +
            "0xtp10BaJ/PgnsexE1EixkOQqWc5YRUEV4/gyU7BsPKAiTZIhc1oIdBesgaDpCv+" +
            "o3FvU+8n+Xh8t4OMbBmWSJUCAwEAAQ==";
    /**
     * A single thread runs redemptions one at a time, so two quick submissions cannot both create
     * and commit different installation ids.
     */
    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor();

    private AndroidRootAccess() {
    }

    /**
     * Returns false when either key is missing, and otherwise runs a full RSA verification on
     * every call rather than trusting the stored value.
     */
    public static boolean isAuthorized(Context context) {
        SharedPreferences prefs = preferences(context);
        String grant = prefs.getString("grant", null);
        String installation = prefs.getString("installation", null);
        return grant != null && installation != null && verify(context, installation, grant);
    }

    /**
     * The caller's message comes before the notice. Cancel finishes the activity, and onAuthorized
     * runs on the UI thread only after a successful redemption.
     */
    public static void show(Activity activity, String message, Runnable onAuthorized) {
        String label = activity.getString(AppResourceIds.string.android_root_pin_label);
        String notice = activity.getString(AppResourceIds.string.android_root_pin_notice);
        String unlock = activity.getString(AppResourceIds.string.android_root_pin_submit);
        String invalid = activity.getString(AppResourceIds.string.android_root_pin_failure);
        EditText pin = new EditText(activity);
        pin.setHint(label);
        pin.setSingleLine(true);
        pin.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        pin.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});
        // The positive button gets a null listener so the dialog does not dismiss itself on tap.
        // The real listener is attached below, after show(), because the button only exists once
        // the dialog is shown.
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setMessage(message + "\n\n" + notice)
                .setView(pin)
                .setCancelable(false)
                .setNegativeButton(android.R.string.cancel, (d, w) -> activity.finish())
                .setPositiveButton(unlock, null)
                .create();
        if (dialog.getWindow() != null) {
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
        dialog.show();
        pin.requestFocus();
        Button submit = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        // Character.digit accepts any Unicode decimal digit and the loop rewrites each one as
        // ASCII, so Arabic-Indic digits become "0" to "9". The field is capped at 16 characters,
        // so any separator leaves fewer than 16 digits and the entry is rejected.
        submit.setOnClickListener(click -> {
            StringBuilder digits = new StringBuilder(16);
            String raw = pin.getText().toString();
            for (int index = 0; index < raw.length(); index++) {
                int digit = Character.digit(raw.charAt(index), 10);
                if (digit >= 0) {
                    digits.append((char) ('0' + digit));
                }
            }
            if (digits.length() != 16) {
                pin.setError(invalid);
                return;
            }
            // Both controls stay disabled while the network call runs, which prevents a second
            // submission of the same PIN.
            submit.setEnabled(false);
            pin.setEnabled(false);
            WORKER.execute(new Runnable() {
                @Override public void run() {
                    boolean ok = redeem(activity.getApplicationContext(), digits.toString());
                    activity.runOnUiThread(() -> {
                        // The result can arrive after the activity is closing. The UI is then left
                        // untouched, although a successful grant has already been saved by redeem.
                        if (activity.isFinishing() || activity.isDestroyed()) {
                            return;
                        }
                        if (ok) {
                            dialog.dismiss();
                            onAuthorized.run();
                        } else {
                            pin.setEnabled(true);
                            submit.setEnabled(true);
                            pin.setError(invalid);
                        }
                    });
                }
            });
        });
    }

    /**
     * Returns true only when the server answers 200 with a grant that verifies here and is
     * committed to preferences. Every failure returns false, so the dialog shows the same error
     * text in every case.
     */
    private static boolean redeem(Context context, String pin) {
        HttpURLConnection connection = null;
        try {
            SharedPreferences prefs = preferences(context);
            String installation = prefs.getString("installation", null);
            // The installation id is created lazily and saved with a synchronous commit before it
            // is hashed into the request. If the commit fails, the id is never sent, because a
            // grant bound to an unsaved id could never verify later.
            if (installation == null) {
                installation = UUID.randomUUID().toString();
                if (!prefs.edit().putString("installation", installation).commit()) {
                    return false;
                }
            }
            byte[] body = new JSONObject()
                    .put("app", context.getPackageName())
                    .put("pin", pin)
                    .put("device", device(context, installation))
                    .put("model", Build.MODEL)
                    .toString()
                    .getBytes(StandardCharsets.UTF_8);
            // A non-HTTPS URL would make this cast throw, and the catch below turns that into
            // false.
            connection = (HttpsURLConnection) new URL(ENDPOINT).openConnection();
            // A redirect is not followed, and its 3xx code fails the 200 check below.
            connection.setInstanceFollowRedirects(false);
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(10_000);
            connection.setReadTimeout(15_000);
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestProperty("Accept", "application/json");
            connection.setDoOutput(true);
            // The body length is known in advance, so the request is sent with a Content-Length
            // header instead of chunked encoding.
            connection.setFixedLengthStreamingMode(body.length);
            try (OutputStream stream = connection.getOutputStream()) {
                stream.write(body);
            }
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            String grant;
            InputStream in = connection.getInputStream();
            try {
                ByteArrayOutputStream response = new ByteArrayOutputStream();
                byte[] chunk = new byte[1024];
                int read;
                // Example: with 7,800 bytes already buffered, a further 1,024-byte read would
                // reach 8,824, which is over 8,192, so the whole redemption fails.
                while ((read = in.read(chunk)) != -1) {
                    // Refuse oversized responses.
                    if (response.size() + read > 8192) {
                        return false;
                    }
                    response.write(chunk, 0, read);
                }
                // A response without "result" yields "", which verify rejects.
                grant = new JSONObject(response.toString("UTF-8")).optString("result", "");
            } finally {
                in.close();
            }
            // The grant is persisted only if the signature matches this device, so a rejected
            // grant never replaces an existing one.
            return verify(context, installation, grant)
                    && prefs.edit().putString("grant", grant).commit();
        } catch (Exception error) {
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * The signed message is a fixed prefix, the package name and the device hash joined by
     * newlines. Changing any part of that format invalidates every grant already issued. Malformed
     * Base64 or key errors return false.
     */
    private static boolean verify(Context context, String installation, String grant) {
        try {
            Signature verifier = Signature.getInstance("SHA256withRSA");
            verifier.initVerify(KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(PUBLIC_KEY, Base64.DEFAULT))));
            verifier.update(("cerp-android-root-v1\n" + context.getPackageName() + "\n"
                    + device(context, installation)).getBytes(StandardCharsets.UTF_8));
            return verifier.verify(Base64.decode(grant, Base64.DEFAULT));
        } catch (Exception error) {
            return false;
        }
    }

    /**
     * Produces 64 lowercase hex characters from SHA-256 of ANDROID_ID, a newline and the
     * installation id. A null ANDROID_ID is treated as an empty string.
     */
    private static String device(Context context, String installation) throws NoSuchAlgorithmException {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(
                ((androidId == null ? "" : androidId) + "\n" + installation).getBytes(StandardCharsets.UTF_8));
        StringBuilder value = new StringBuilder(64);
        for (byte part : digest) {
            // Masking with 0xff stops sign extension: the byte 0xAB is -85 as a Java byte, but
            // (0xAB & 0xff) >>> 4 is 10, which yields "a", and the low nibble yields "b".
            value.append(Character.forDigit((part & 0xff) >>> 4, 16));
            value.append(Character.forDigit(part & 0x0f, 16));
        }
        return value.toString();
    }

    /**
     * MODE_PRIVATE keeps the file readable only by this app's user id.
     */
    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
