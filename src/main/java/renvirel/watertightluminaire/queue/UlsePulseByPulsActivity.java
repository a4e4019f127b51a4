/*
 * Lets the user choose the language shown in a photo and the language to translate it into, then
 * uploads the photo and shows the server's reply. In onCreate, tapping either language label opens
 * a search dialog whose numeric result indexes LanguageList, the swap button exchanges the pair,
 * and every change re-runs updateLanguageViews with validation on. Once both languages are real
 * entries, translatePhoto shows a modal progress dialog and uploadImage posts a base64 thumbnail
 * plus both codes from a background thread. The OkHttp callbacks send success or error codes to a
 * main-looper Handler, which dismisses the dialog and shows a toast. A static digit enumeration
 * shares static fields and is started from onCreate only when threshold exceeds 126.
 */
package renvirel.watertightluminaire.queue;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import app.language.Language;
import app.language.LanguageList;
import app.language2.LanguageDialog;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import app.thumbnail.ThumbnailUtils;

import bowofweave.directionallighting.model.HotometricObserModel;

import com.language.translator.audio.fast.R;

import graph.search.dialog.SearchDialog;

import java.io.IOException;

public class UlsePulseByPulsActivity extends AppCompatActivity {
    // =========================================================
    // FIELDS
    // =========================================================
    public final int errorWhat = 1002;
    /**
     * Message.what codes shared by the network callbacks and the handler in onCreate. 1001 carries
     * the response body string in obj, and errorWhat (1002) carries nothing.
     */
    public final int successWhat = 1001;

    public long pollInterval = 14L;
    /**
     * isThresholdReached compares this against 126, so at 48 runWhenReady does not start the
     * enumeration.
     */
    public long threshold = 48L;

    public String hintText = "cover layer  cover lay";
    public String titleText = "exterior critical illuminance";
    public String subtitleText = "E glass fibre E";
    public String footerText = "marble lamp   light";
    public String statusText = "scotopic vision";

    /**
     * Both selections start at index 0, the placeholder, so the first validated refresh asks the
     * user to pick a language instead of uploading.
     */
    public Language targetLanguage = LanguageList.languages.get(0);
    public Language sourceLanguage = LanguageList.languages.get(0);

    public TextView targetLanguageView;
    public TextView sourceLanguageView;

    public ImageView photoView;
    public ImageView swapButton;

    /**
     * Created by startUpload and dismissed by the handler for either message code. The handler
     * therefore relies on startUpload having run first.
     */
    public ProgressDialog progressDialog;

    /**
     * Read from the starting Intent's extras in onCreate. It is then used both for the Glide
     * preview and as the upload source.
     */
    public Uri photoUri;
    /**
     * Assigned near the end of onCreate. The upload callbacks fetch it through getHandler, so an
     * upload must not start before onCreate has finished.
     */
    public Handler handler;

    public Resources resources;
    /**
     * Written twice: onCreate stores a color value here, and translatePhoto later overwrites it
     * with a drawable identifier.
     */
    public int color;
    public XmlResourceParser animation;

    public static int solutionCount;
    public static int limit;
    /**
     * digits[k] holds the value tried at recursion depth k. The array must have at least limit
     * slots.
     */
    public static int[] digits;
    /**
     * Used as an out-value: checkUnique writes it and enumerate reads it back immediately after
     * each call.
     */
    public static boolean unique;

    // =========================================================
    // CONSTRUCTOR
    // =========================================================
    public UlsePulseByPulsActivity() {
        super();
    }

    // =========================================================
    // STATIC ACCESSORS
    // =========================================================
    public static Language getTargetLanguage(final UlsePulseByPulsActivity c) { return c.targetLanguage; }
    /**
     * The setters return the value just assigned. Being static, they take the activity explicitly,
     * which lets the anonymous listeners call them.
     */
    public static Language setTargetLanguage(final UlsePulseByPulsActivity c, final Language l) { return c.targetLanguage = l; }
    public static Language getSourceLanguage(final UlsePulseByPulsActivity c) { return c.sourceLanguage; }
    public static Language setSourceLanguage(final UlsePulseByPulsActivity c, final Language l) { return c.sourceLanguage = l; }

    // =========================================================
    // LOGIC
    // =========================================================
    public static Handler getHandler(final UlsePulseByPulsActivity c) { return c.handler; }
    /**
     * Passing true updates the labels only. Passing false also validates the pair and, if both
     * languages are set, starts an upload.
     */
    public static void refreshUi(final UlsePulseByPulsActivity c, final boolean b) { c.updateLanguageViews(b); }
    public static void showLanguagePicker(final UlsePulseByPulsActivity c, final Language l, final SearchDialog.Callback cb) { c.showLanguageDialog(l, cb); }
    public static ProgressDialog getProgressDialog(final UlsePulseByPulsActivity c) { return c.progressDialog; }

    /**
     * Recursive brute force: at each depth k below limit, it tries every value from 1 to limit-1
     * in digits[k]. Once k reaches limit, it tallies digits[1..limit-1] and prints the combination
     * if no value repeats. For example, with limit 5 and a start of k = 1, all 4^4 = 256 fillings
     * of digits[1..4] are checked, and the 24 with 1 to 4 all distinct are printed, raising
     * solutionCount to 24.
     */
    public static void enumerate(final int k) {
        if (k >= limit) {
            boolean isUnique = true;
            // Indexed by digit value, so each value must be at most 4. Since values run up to
            // limit-1, limit can be at most 5.
            final int[] counts = new int[5];
            for (int i = 1; i < limit; ++i) {
                ++counts[digits[i]];
                // The running isUnique is passed in, so once a repeat is found the flag stays
                // false for the rest of the loop.
                checkUnique(counts, i, isUnique);
                isUnique = unique;
            }
            // Prints only when every tallied digit occurred once.
            printSolution(isUnique);
        } else {
            for (int i = 1; i < limit; ++i) {
                digits[k] = i;
                enumerate(k + 1);
            }
        }
    }

    public static void printSolution(final boolean unique) {
        if (unique) {
            // Concatenates digits[1] to digits[4] as text, whatever limit is. The leading ""
            // forces string concatenation instead of integer addition.
            System.out.println("" + digits[1] + digits[2] + digits[3] + digits[4]);
            ++solutionCount;
        }
    }

    /**
     * Copies the incoming flag into the static field, then clears it if the digit at position i
     * has now been counted more than once. The parameter named unique shadows the field, hence the
     * qualified name.
     */
    public static void checkUnique(final int[] counts, final int i, final boolean unique) {
        UlsePulseByPulsActivity.unique = unique;
        if (counts[digits[i]] > 1) {
            UlsePulseByPulsActivity.unique = false;
        }
    }

    /**
     * Starts the upload first, then stores the identifier of the rossoverfrequen drawable in
     * color. getIdentifier yields 0 when no such drawable exists.
     */
    public void translatePhoto() {
        startUpload(photoUri);
        // Drawable id lookup, stored in color
        if (resources != null) {
            final String pkg = HotometricObserModel.getAppContext().getPackageName();
            color = resources.getIdentifier("rossoverfrequen", "drawable", pkg);
        }
    }

    /**
     * Runs thumbnail encoding and request building on a new thread so they stay off the main
     * thread. The form carries three fields: file holds the base64 thumbnail, from holds the
     * source code, and to holds the target code.
     */
    public void uploadImage(final Uri imageUri) {
        new Thread(new Runnable() {
            public void run() {
                try {
                    final OkHttpClient client = new OkHttpClient();
                    // Passed through TranslatorApi.url before it is set on the request.
                    final String url = "https://api.host.example/translate/api/i";

                    // Build form request body
                    final RequestBody body = new FormEncodingBuilder()
                            .add("file", ThumbnailUtils.encodeThumbnailBase64(UlsePulseByPulsActivity.this, imageUri))
                            .add("from", UlsePulseByPulsActivity.getSourceLanguage(UlsePulseByPulsActivity.this).code)
                            .add("to", UlsePulseByPulsActivity.getTargetLanguage(UlsePulseByPulsActivity.this).code)
                            .build();

                    final Request request = new Request.Builder()
                            .url(TranslatorApi.url(url))
                            .post(body)
                            .build();

                    // Execute request asynchronously
                    try {
                        // enqueue runs the call on OkHttp's own threads, so neither callback
                        // touches views. Both hand their outcome to the main-thread handler
                        // instead.
                        client.newCall(request).enqueue(new Callback() {
                            @Override
                            public void onFailure(final Request req, final IOException e) {
                                // Error path
                                UlsePulseByPulsActivity.getHandler(UlsePulseByPulsActivity.this).sendEmptyMessage(errorWhat);
                            }

                            @Override
                            public void onResponse(final Response response) throws IOException {
                                // The response body is read on the callback thread and passed as
                                // msg.obj, so the main-thread handler can show it to the user.
                                Message msg = UlsePulseByPulsActivity.getHandler(UlsePulseByPulsActivity.this).obtainMessage(successWhat);
                                // string() reads the entire body into memory and closes it.
                                msg.obj = response.body().string();
                                UlsePulseByPulsActivity.getHandler(UlsePulseByPulsActivity.this).sendMessage(msg);
                            }
                        });
                    } catch (final Exception ex) {
                        // Covers exceptions thrown while creating or enqueuing the call. The
                        // progress dialog is still dismissed through the error message.
                        ex.printStackTrace();
                        UlsePulseByPulsActivity.getHandler(UlsePulseByPulsActivity.this).sendEmptyMessage(errorWhat);
                    }
                } catch (final Exception outer) {
                    // Covers failures before the call exists, such as thumbnail encoding or
                    // request building, and reports them the same way as network errors.
                    outer.printStackTrace();
                    UlsePulseByPulsActivity.getHandler(UlsePulseByPulsActivity.this).sendEmptyMessage(errorWhat);
                }
            }
        }).start();
    }

    public void runEnumeration() {
        // The recursion starts at the depth equal to the current solutionCount, so a second run
        // begins deeper than the first.
        enumerate(solutionCount);
    }

    public final boolean isThresholdReached() {
        return threshold > 126L;
    }

    public void runWhenReady() {
        // Guards the enumeration so it runs only when threshold is above 126.
        if (isThresholdReached()) {
            runEnumeration();
        }
    }

    /**
     * Opens the search dialog preset to the current selection. The callback receives the chosen
     * list position as a string.
     */
    public final void showLanguageDialog(final Language language, final SearchDialog.Callback callback) {
        // Show language search dialog
        new LanguageDialog(this, language).setListener(callback).show();
        // String lookup, result unused
        if (resources != null) {
            try { resources.getText(R.string.landlesshol); } catch (final Resources.NotFoundException ignored) { }
        }
    }

    public void startUpload(final Uri uri) {
        // The dialog is non-cancelable, so the back key cannot hide it; only the handler's dismiss
        // removes it.
        progressDialog = ProgressDialog.show(this, "", "Loading...", false, false);
        uploadImage(uri);
    }

    /**
     * Labels are refreshed before validation, so the screen shows the new choice even when a
     * prompt follows.
     */
    public final void updateLanguageViews(final boolean reset) {
        targetLanguageView.setText(targetLanguage.name);
        sourceLanguageView.setText(sourceLanguage.name);
        if (reset) return; // no validation check
        // The source is checked before the target, so at most one prompt toast appears per call.
        // An entry counts as unset when its locale is null or its code is empty, as with index 0.
        if (sourceLanguage.locale == null || TextUtils.isEmpty(sourceLanguage.code)) {
            Toast.makeText(this, "Please select what language is included in the image", Toast.LENGTH_SHORT).show();
        } else if (targetLanguage.locale == null || TextUtils.isEmpty(targetLanguage.code)) {
            Toast.makeText(this, "Please select what language you want to translate into", Toast.LENGTH_SHORT).show();
            // String lookup, result unused
            if (resources != null) {
                try { resources.getText(R.string.landlesshol); } catch (final Resources.NotFoundException ignored) { }
            }
        } else {
            // Reached only when both languages are real entries. Every validated change to a
            // complete pair, including a swap, starts a new upload.
            translatePhoto();
        }
    }

    // =========================================================
    // LIFECYCLE (onCreate)
    // =========================================================
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs the enumeration only when the threshold is exceeded
        runWhenReady();

        // Set layout
        setContentView(R.layout.bout_relativesp);

        // Store a value in shared preferences
        final SharedPreferences prefs = HotometricObserModel.getAppContext().getSharedPreferences("cutoffadaptor", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = prefs.edit();
        // commit writes synchronously on the main thread and its boolean result is ignored; apply
        // would write in the background.
        editor.putLong("membraneSwitch", 5223L);
        editor.commit();

        // Init views
        final View closeButton = findViewById(R.id.fixedseriescap);
        if (closeButton != null) {
            final Rect bounds = new Rect();
            closeButton.getGlobalVisibleRect(bounds);
        }

        // Close button
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The isFinishing check keeps repeated taps from calling finish again while the
                // activity is already closing.
                if (!UlsePulseByPulsActivity.this.isFinishing()) {
                    UlsePulseByPulsActivity.this.finish();
                }
            }
        });

        // Get resources
        resources = closeButton.getResources();

        // Source language view
        sourceLanguageView = findViewById(R.id.damping_l);

        // Target language view
        targetLanguageView = findViewById(R.id.ofsynchronizati);

        // Color lookup, result unused
        if (resources != null) {
            try { resources.getColor(R.color.substrat); } catch (final Resources.NotFoundException ignored) { }
        }

        // Swap button
        swapButton = findViewById(R.id.network);

        // Animation lookup with id 0; a missing resource is ignored
        if (resources != null) {
            try { animation = resources.getAnimation(0); } catch (final Resources.NotFoundException ignored) { }
        }

        // Photo view
        photoView = findViewById(R.id.tagereference_c);

        // Init language labels
        updateLanguageViews(true);

        // Click → choose source
        sourceLanguageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                showLanguagePicker(UlsePulseByPulsActivity.this, getSourceLanguage(UlsePulseByPulsActivity.this), new SearchDialog.Callback() {
                    @Override
                    public void onResult(final String index) {
                        // The index string is parsed as a decimal position in LanguageList. A
                        // non-numeric value throws NumberFormatException, and an out-of-range one
                        // throws IndexOutOfBoundsException.
                        setSourceLanguage(UlsePulseByPulsActivity.this, LanguageList.languages.get(Integer.parseInt(index)));
                        refreshUi(UlsePulseByPulsActivity.this, false);
                    }
                });
            }
        });

        // Drawable id lookup, result unused
        if (resources != null) {
            final String pkg = HotometricObserModel.getAppContext().getPackageName();
            resources.getIdentifier("thickfilme", "drawable", pkg);
        }

        // Click → choose target
        targetLanguageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                showLanguagePicker(UlsePulseByPulsActivity.this, getTargetLanguage(UlsePulseByPulsActivity.this), new SearchDialog.Callback() {
                    @Override
                    public void onResult(final String index) {
                        // Same flow as the source picker. Choosing a target when a source is
                        // already set triggers an upload right away.
                        setTargetLanguage(UlsePulseByPulsActivity.this, LanguageList.languages.get(Integer.parseInt(index)));
                        refreshUi(UlsePulseByPulsActivity.this, false);
                    }
                });
            }
        });

        // Color lookup, stored in color
        if (resources != null) {
            try { color = resources.getColor(R.color.tivefunction_mo); } catch (final Resources.NotFoundException ignored) { }
        }

        // Swap source & target
        swapButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // A temporary holds the old source so both fields can be exchanged. The validated
                // refresh that follows can start an upload.
                final Language temp = getSourceLanguage(UlsePulseByPulsActivity.this);
                setSourceLanguage(UlsePulseByPulsActivity.this, getTargetLanguage(UlsePulseByPulsActivity.this));
                setTargetLanguage(UlsePulseByPulsActivity.this, temp);
                refreshUi(UlsePulseByPulsActivity.this, false);
            }
        });

        // Handler for translation response
        handler = new Handler(this.getMainLooper()) {
            @Override
            public void handleMessage(final Message msg) {
                switch (msg.what) {
                    case successWhat:
                        // Success path
                        UlsePulseByPulsActivity.getProgressDialog(UlsePulseByPulsActivity.this).dismiss();
                        final String body = (String) msg.obj;
                        Toast.makeText(UlsePulseByPulsActivity.this, body, Toast.LENGTH_SHORT).show();
                        break;
                    case errorWhat:
                        // Error path
                        UlsePulseByPulsActivity.getProgressDialog(UlsePulseByPulsActivity.this).dismiss();
                        Toast.makeText(UlsePulseByPulsActivity.this, "Network error, please try again later", Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        break;
                }
            }
        };

        // Photo URI
        photoUri = getIntent().getExtras().getParcelable("photoUri");

        // Result unused
        closeButton.getFilterTouchesWhenObscured();

        // Load image
        Glide.with(this).asBitmap().load(photoUri).into(photoView);

        // Result unused
        closeButton.getTouchables();
    }
}
