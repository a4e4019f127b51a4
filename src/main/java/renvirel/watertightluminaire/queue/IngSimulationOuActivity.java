/*
 * Translates text the user types and can speak or copy the source and result. When the input field
 * loses focus, its text is stored in sourceText and handed to translateIfReady. That method starts
 * a worker thread that calls the translation service over HTTP. The thread posts the outcome to a
 * main-looper Handler as message 1001 with the body, or 1002, and the Handler fills resultView or
 * shows a toast. Picking a target language or swapping languages also retranslates any stored
 * text. onCreate must look up each view before the bind methods attach listeners to it. Static
 * quicksort-style helpers also work on the shared fields sortValues, sortLow and sortHigh.
 */
package renvirel.watertightluminaire.queue;

import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.tts.TextToSpeech;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.language.Language;
import app.language.LanguageList;
import app.language2.LanguageDialog;
import graph.search.dialog.SearchDialog;

import bowofweave.directionallighting.model.HotometricObserModel;

import com.language.translator.audio.fast.R;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.net.URLEncoder;

public class IngSimulationOuActivity extends AppCompatActivity {
    public TextView sourceLabel, targetLabel, resultView;
    public ImageView swapButton, copySourceButton, copyResultButton, speakSourceButton, speakResultButton, clearButton;
    public EditText inputField;
    public TextToSpeech tts;

    public String sourceText;  // 待翻译的文本
    public String resultText;  // 翻译结果文本
    public ProgressDialog progressDialog;
    public Language sourceLanguage = LanguageList.languages.get(0);  // 源语言，默认取列表第0个，
    /**
     * Starts on the same list entry as the source; translateIfReady sends no request while this
     * language has a null locale or empty code.
     */
    public Language targetLanguage = LanguageList.languages.get(0);
    public int viewMetric;
    public boolean backClickable;

    /**
     * Partitions sortValues[low..high] around pivot, which sortRange takes from sortValues[left].
     * Because the right-hand scan runs first, the indices meet on a value no larger than the
     * pivot; that value moves into slot left and the pivot takes slot sortHigh. For {3,1,4,2} with
     * pivot 3, sortLow stops on the 4 at index 2, the 4 and the 2 swap to give {3,1,2,4}, sortHigh
     * then drops to index 2 where the scans meet, and the final moves give {2,1,3,4}.
     */
    public static void partitionRange(int low, int high, int pivot, int left, int right) {
        sortLow = low;
        sortHigh = high;

        // Each inner scan also stops at sortLow == sortHigh, so the indices meet and never cross,
        // which ends this loop.
        while(sortLow != sortHigh) {
            while(sortValues[sortHigh] >= pivot && sortLow < sortHigh) {
                --sortHigh;
            }

            while(sortValues[sortLow] <= pivot && sortLow < sortHigh) {
                ++sortLow;
            }

            // A swap happens only when both scans stopped early: sortHigh on a value below the
            // pivot and sortLow on a value above it.
            if (sortLow < sortHigh) {
                int tmp = sortValues[sortLow];
                sortValues[sortLow] = sortValues[sortHigh];
                sortValues[sortHigh] = tmp;
            }
        }

        sortValues[left] = sortValues[sortHigh];
        sortValues[sortHigh] = pivot;
        // Both recursive calls take their bounds from the static sortHigh as it stands when each
        // call is made.
        sortRange(left, sortHigh - 1);
        sortRange(sortHigh + 1, right);
    }

    /**
     * Uses the first element of the range as pivot. When from is greater than to the range is
     * empty and nothing happens. A single element passes through partitionRange without changing.
     */
    public static void sortRange(int from, int to) {
        if (from <= to) {
            partitionRange(from, to, sortValues[from], from, to);
        }
    }
    public Handler handler;
    /**
     * Array that sortRange and partitionRange work on; it must be assigned before either runs, and
     * every recursion level shares it, sortLow and sortHigh.
     */
    public static int[] sortValues;
    /**
     * handleMessage switches on the literals 1001 and 1002, not on these fields, so a change here
     * also needs the switch changed.
     */
    public final int messageSuccess;
    public static int sortLow;
    public static int sortHigh;
    /**
     * Starts false; onDestroy writes the flag file only when it is true.
     */
    public boolean persistOnExit;
    public final int messageFailure;
    public String transmittanceLabel;
    public long rowLimit;
    public String maintenanceLabel;
    public String illuminanceLabel;
    public IngSimulationOuActivity() {
        this.messageSuccess = 1001;
        this.persistOnExit = false;
        this.messageFailure = 1002;
        this.transmittanceLabel = "regular transmittance";
        this.rowLimit = 64L;
        this.maintenanceLabel = "maintenance factor";
        this.illuminanceLabel = "average cylinderical illuminance";
    }

    public void initLayoutAndSpeech() {
        setContentView(R.layout.goniophotomete);
        TextToSpeech.OnInitListener onInit = new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                // The listener fires once the engine has finished starting; the labels are filled
                // only on SUCCESS.
                if (status == TextToSpeech.SUCCESS) {
                    refreshLanguageLabels(IngSimulationOuActivity.this);
                }
            }
        };
        // Released in onDestroy by stop and shutdown.
        this.tts = new TextToSpeech(this, onInit);
    }

    /**
     * This method binds the back view so that it finishes the activity, and
     * looks up the language labels, result view and swap button. It must run before
     * bindListeners and bindSwapListener, because they add listeners to these fields.
     */
    public void bindViews(View backView) {
        View.OnClickListener onBackClick = new View.OnClickListener(){
            public void onClick(View v) {
                if (!isFinishing()) {
                    finish();
                }

            }
        };
        backView.setOnClickListener(onBackClick);
        this.sourceLabel = findViewById(R.id.damping_l);//source_language
        this.targetLabel = findViewById(R.id.ofsynchronizati);//target_language
        // Read before the local variable is reused for the swap button below.
        this.backClickable = backView.isClickable();
        this.resultView = findViewById(R.id.shieldingangle_);//result_view
        // Only the local variable is reassigned; the finish listener stays on the original back
        // view.
        backView = findViewById(R.id.network);//swap_btn
        this.swapButton = ((ImageView) backView);
    }

    /**
     * clearButton, inputField, speakSourceButton and speakResultButton must already be looked up,
     * as onCreate does, or setOnClickListener is called on null.
     */
    public void bindListeners(View backView) {
        View.OnClickListener showSourcePicker = new View.OnClickListener() {
            public void onClick(View v) {
                Language sourceLanguage = getSourceLanguage(IngSimulationOuActivity.this);
                SearchDialog.Callback onSourceSelected = new SearchDialog.Callback() {
                    @Override
                    public void onResult(String id) {
                        // The picker returns the chosen entry as a decimal index into
                        // LanguageList.languages; a non-numeric id makes parseInt throw.
                        setSourceLanguage(IngSimulationOuActivity.this, LanguageList.languages.get(Integer.parseInt(id)));
                        refreshLanguageLabels(IngSimulationOuActivity.this);
                    }
                };
                showLanguagePicker(IngSimulationOuActivity.this, sourceLanguage, onSourceSelected);
            }
        };
        sourceLabel.setOnClickListener(showSourcePicker);

        View.OnClickListener showTargetPicker = new View.OnClickListener() {
            public void onClick(View v) {
                Language targetLanguage = getTargetLanguage(IngSimulationOuActivity.this);
                SearchDialog.Callback onTargetSelected = new SearchDialog.Callback() {
                    @Override
                    public void onResult(String id) {
                        setTargetLanguage(IngSimulationOuActivity.this, LanguageList.languages.get(Integer.parseInt(id)));
                        refreshLanguageLabels(IngSimulationOuActivity.this);
                        // Only text already stored in sourceText by a focus change is
                        // retranslated, not what is currently typed.
                        if (!TextUtils.isEmpty(getSourceText(IngSimulationOuActivity.this))) {
                            triggerTranslation(IngSimulationOuActivity.this);
                        }
                    }
                };
                showLanguagePicker(IngSimulationOuActivity.this, targetLanguage, onTargetSelected);
            }
        };
        targetLabel.setOnClickListener(showTargetPicker);


        // Only the system UI flags are read from this view, and only when it exists.
        if (backView != null) {
            this.viewMetric = backView.getSystemUiVisibility();
        }

        View.OnClickListener clearAll = new View.OnClickListener() {
            public void onClick(View v) {
                // Clears both views but leaves sourceText and resultText unchanged, so speak and
                // copy use the old values until the next focus change.
                getInputField(IngSimulationOuActivity.this).setText("");
                getResultView(IngSimulationOuActivity.this).setText("");
            }
        };
        clearButton.setOnClickListener(clearAll);
        View.OnFocusChangeListener onFocusLostTranslate = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // dispatchTouchEvent clears focus on a touch outside the field, so tapping
                // elsewhere is what starts a translation.
                if (!hasFocus) {
                    sourceText = getInputField(IngSimulationOuActivity.this).getText().toString();
                    if (TextUtils.isEmpty(sourceText)) {
                        // Empty input clears the result view and stores the empty string in
                        // sourceText.
                        getResultView(IngSimulationOuActivity.this).setText(sourceText = "");
                    } else {
                        triggerTranslation(IngSimulationOuActivity.this);
                    }
                }
            }
        };
        inputField.setOnFocusChangeListener(onFocusLostTranslate);
        View.OnClickListener speakSource = new View.OnClickListener() {
            public void onClick(View v) {
                // Speaks the text stored at the last focus change, not the current field contents.
                speakInLanguage(sourceText, sourceLanguage);
            }
        };
        speakSourceButton.setOnClickListener(speakSource);
        View.OnClickListener speakResult = new View.OnClickListener() {
            public void onClick(View v) {
                speakInLanguage(resultText, targetLanguage);
            }
        };
        speakResultButton.setOnClickListener(speakResult);
    }

    public void bindSwapListener() {
        View.OnClickListener onSwap = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The temporary keeps the old source. After the swap, the stored text is
                // translated into what was the source language.
                Language temp = getSourceLanguage(IngSimulationOuActivity.this);
                setSourceLanguage(IngSimulationOuActivity.this, getTargetLanguage(IngSimulationOuActivity.this));
                setTargetLanguage(IngSimulationOuActivity.this, temp);
                refreshLanguageLabels(IngSimulationOuActivity.this);
                if (!TextUtils.isEmpty(getSourceText(IngSimulationOuActivity.this))) {
                    triggerTranslation(IngSimulationOuActivity.this);
                }
            }
        };
        swapButton.setOnClickListener(onSwap);
    }

    /**
     * Writes one integer preference synchronously with commit. copySourceButton and
     * copyResultButton must be set before the copy listeners are bound.
     */
    public void saveSettingsAndBindCopy(SharedPreferences.Editor editor) {
        editor.putInt("ectionCoefficie", 8822);
        editor.commit();

        View.OnClickListener copySource = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies sourceText as last stored, so typed text that has not yet lost focus is
                // not copied.
                copyTextFromActivity(IngSimulationOuActivity.this, getSourceText(IngSimulationOuActivity.this));
            }
        };
        copySourceButton.setOnClickListener(copySource);
        View.OnClickListener copyResult = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                copyTextFromActivity(IngSimulationOuActivity.this, getResultText(IngSimulationOuActivity.this));
            }
        };
        copyResultButton.setOnClickListener(copyResult);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setContentView runs here, before every findViewById below.
        initLayoutAndSpeech();

        // 布局实例化
        View backView =  findViewById(R.id.fixedseriescap);
        bindViews(backView);

        clearButton = findViewById(R.id.luminaireeffici);

        speakSourceButton = findViewById(R.id.incomingdegre);//source_voice

        copySourceButton = findViewById(R.id.west_methodofut);//source_copy_

        // Sets the result speak and copy buttons that bindListeners and saveSettingsAndBindCopy
        // attach listeners to.
        this.bindResultButtons();
        inputField = findViewById(R.id.reflectio);
        // By this point clearButton, inputField and both speak buttons are assigned, as
        // bindListeners requires.
        bindListeners(backView);

        // Preferences come from the shared HotometricObserModel instance, the same object
        // onDestroy passes to writeFlagFile as a Context.
        SharedPreferences.Editor editor = HotometricObserModel.getInstance().getSharedPreferences("utilizationfactprovider", Context.MODE_PRIVATE).edit();
        saveSettingsAndBindCopy(editor);


        // 翻译
        bindSwapListener();

        // 开辟一个Handler，反应从网络请求得到的结果
        handler  = new Handler(this.getMainLooper()){

            @Override
            public void handleMessage(Message msg) {
                // The Handler runs on the main looper, so the worker thread's result reaches the
                // views on the UI thread. Both cases dismiss the dialog that requestTranslation
                // opened.
                switch (msg.what) {
                    case 1001: // 消息提取成功，关闭对话框，并显示翻译结果
                        progressDialog.dismiss();
                        // msg.obj holds the raw response body, shown as it is.
                        resultText = (String) msg.obj;
                        resultView.setText(resultText);
                        break;
                    case 1002: // 检测到网络异常，关闭对话框，并提示用户
                        progressDialog.dismiss();
                        Toast.makeText(IngSimulationOuActivity.this, "Network error, please try again later", Toast.LENGTH_SHORT).show();
                        break;

                }
            }
        };
    }

    /**
     * On ACTION_DOWN, a touch outside the focused EditText hides the keyboard and clears focus,
     * which fires the input's focus listener; the event is then dispatched normally. Other actions
     * go to the window first and fall back to onTouchEvent, the same order the base class uses.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View focusedView = getCurrentFocus();        //获得当前得到焦点的View
            if (isTouchOutside(focusedView, ev)) {
                hideKeyboard(focusedView);
            }
            return super.dispatchTouchEvent(ev);
        }
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;//consume
        }
        return onTouchEvent(ev);
    }

    public void bindResultButtons() {
        speakResultButton = findViewById(R.id.rampupq);

        copyResultButton = findViewById(R.id.slope_fast);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (isPersistOnExit()) {
            IngSimulationOuActivity.sortRange(1001, 1001);
            writeFlagFile(HotometricObserModel.getInstance());
        }
        // Stops any speech and releases the engine created in initLayoutAndSpeech.
        tts.stop();
        tts.shutdown();
    }

    public final void updateLanguageLabels() {
        targetLabel.setText(targetLanguage.name);
        updateSourceLabel();
    }

    public void updateSourceLabel() {
        sourceLabel.setText(sourceLanguage.name);
    }

    /**
     * Ignores null, empty or whitespace-only text and does nothing while the engine is already
     * speaking. If the locale is unsupported or lacks data, a toast appears and speech still goes
     * ahead.
     */
    public void speakInLanguage(String text, Language language) {
        // Only if the user has opened the text-to-speech engine
        if (tts != null && text != null && !TextUtils.isEmpty(text.trim()) && !tts.isSpeaking()) {

            int supportState = tts.setLanguage(language.locale);
            if (supportState == TextToSpeech.LANG_MISSING_DATA || supportState == TextToSpeech.LANG_NOT_SUPPORTED) {
                Toast.makeText(this, "The language is not supported ", Toast.LENGTH_SHORT).show();
            }
            tts.setPitch(1.3f); //1.0 normal ,>1 higher，<1 lower
            tts.setSpeechRate(1.4f); //1.0 normal >1 faster，<1 slower
            speakText(text);
        }
    }

    /**
     * Plays on the notification stream, and QUEUE_FLUSH drops any queued speech. The utterance id
     * is the fixed string "1".
     */
    public void speakText(String text) {
        Bundle dic = new Bundle();
        dic.putInt(TextToSpeech.Engine.KEY_PARAM_STREAM, AudioManager.STREAM_NOTIFICATION);
        tts.speak(text, TextToSpeech.QUEUE_FLUSH, dic, "1");
    }

    public void copyToClipboard(String text) {
        // 获得系统剪贴板
        ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        // 设置剪贴板内容，第一个参数为描述，第二个参数为要拷贝的文本
        clipboardManager.setPrimaryClip(ClipData.newPlainText(null, text));
        Toast.makeText(this, "Content copied to clipboard", Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows a progress dialog that cannot be cancelled, then runs the blocking HTTP call on a new
     * thread. A successful response posts messageSuccess with the body. A non-success status or an
     * exception during the call posts messageFailure. An exception while building the request is
     * only printed.
     */
    public void requestTranslation(String text) {
        progressDialog = ProgressDialog.show(this, "", "Loading...", false, false);
        //start a new thread to send the request
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    try {
                        // 1.new a request
                        OkHttpClient client = new OkHttpClient();
                        // The text is URL-encoded as UTF-8, the source language is left to
                        // auto-detection, and the target code is read when the thread runs.
                        Request request = new Request.Builder()
                                .url(TranslatorApi.url("https://api.translator.example/translate/api/g?query=" + URLEncoder.encode(text, "UTF-8") + "&from=auto&to="  + getTargetLanguage(IngSimulationOuActivity.this).code ))
                                .build();
                        try {
                            // get a call to send and process the return result
                            Response response = client.newCall(request).execute();

                                if (response.isSuccessful()) {
                                    Message msg = handler.obtainMessage(messageSuccess);
                                    // The body is read into a string on the worker thread, before
                                    // the message is posted.
                                    msg.obj = response.body().string();
                                    handler.sendMessage(msg);
                                } else {
                                    handler.sendEmptyMessage(messageFailure);
                                }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // if things go wrong, remember the failure
                            handler.sendEmptyMessage(messageFailure);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
           // Each call starts its own thread, and nothing here cancels an earlier one.
           new Thread(runnable).start();

    }

    public void hideKeyboard(View view)
    {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        // Clearing focus is what fires the input field's focus listener.
        view.clearFocus();
    }

    public final boolean isPersistOnExit() {
        return this.persistOnExit;
    }

    public final void translateIfReady()
    {
        // Requires both a locale and a non-empty code on the target; otherwise a long toast asks
        // the user to choose a language.
        if (targetLanguage.locale == null || TextUtils.isEmpty(targetLanguage.code)) {
            Toast.makeText(this, "Please select what language you want to translate into first", Toast.LENGTH_LONG).show();
        }else{
            requestTranslation(sourceText);
        }
    }

    /**
     * Creates a file named d in the app's internal files directory and writes a fixed string to
     * it, only if the file does not exist yet; any I/O error is ignored.
     */
    public void writeFlagFile(Context context){
        String baseDirectory = context.getFilesDir().getAbsolutePath();
        String filePath = baseDirectory + File.separator + "d";
        File file = new File(filePath);
        if (! file.exists()) {
            try {
                 file.createNewFile();
                 FileWriter fileWriter = new FileWriter(filePath);
                 BufferedWriter bufferedWriter = new BufferedWriter(fileWriter);
                 bufferedWriter.write("VoltageShuntRea");
                 bufferedWriter.close();
            } catch (Exception ignored) { }
        }
    }

    /**
     * Returns true only for an EditText focus with the touch outside its window bounds; null or
     * non-EditText focus gives false. The edges are strict: for a field at (100,200) sized 300x80,
     * a touch at (150,250) is inside and gives false, while (100,250) lies on the left edge and
     * gives true.
     */
    public boolean isTouchOutside(View focusedView, MotionEvent e) {
        if (focusedView != null && (focusedView instanceof EditText)) {
            int[] location = new int[]{0, 0};
            //Check whether the coordinates of the touch point at the focus on EditText

            focusedView.getLocationInWindow(location);
            // Each check also overwrites viewMetric with the field's right padding.
            recordPaddingRight(focusedView);
            int left = location[0];
            int top = location[1];
            int bottom = focusedView.getHeight() + top;
            int right = focusedView.getWidth() + left;
            if (e.getX() > left && e.getX() < right && e.getY() > top && e.getY() < bottom) {
                return false;
            }
                return true;
        }
        return false;
    }

    public void recordPaddingRight(View view) {
        if (view != null) {
            this.viewMetric = view.getPaddingRight();
        }

    }

    // 复制内容
    public final void copyNonEmpty(String text) {
        // Null or empty text shows a toast and leaves the clipboard unchanged.
        if (TextUtils.isEmpty(text)){
            Toast.makeText(this, "Content is empty", Toast.LENGTH_SHORT).show();
        }else{
            copyToClipboard(text);
        }
    }

    public final void showLanguageDialog(Language lang, SearchDialog.Callback callback) {
        new LanguageDialog(this, lang).setListener(callback).show();
    }

    /**
     * These static forwarders let the anonymous listeners reach instance members through an
     * explicit activity reference.
     */
    public static void triggerTranslation(IngSimulationOuActivity activity) {
        activity.translateIfReady();
    }

    /**
     * This refreshes both labels, because updateLanguageLabels also calls
     * updateSourceLabel.
     */
    public static void refreshLanguageLabels(IngSimulationOuActivity activity) {
        activity.updateLanguageLabels();
    }

    /**
     * Returns the stored language, so the call can be used as a value.
     */
    public static Language setTargetLanguage(IngSimulationOuActivity activity, Language language) {
        activity.targetLanguage = language;
        return language;
    }

    public static Language getTargetLanguage(IngSimulationOuActivity activity) {
        return activity.targetLanguage;
    }

    public static void copyTextFromActivity(IngSimulationOuActivity activity, String text) {
        activity.copyNonEmpty(text);
    }

    public static void showLanguagePicker(IngSimulationOuActivity activity, Language language, SearchDialog.Callback callback) {
        activity.showLanguageDialog(language, callback);
    }

    public static TextView getResultView(IngSimulationOuActivity activity) {
        return activity.resultView;
    }

    public static EditText getInputField(IngSimulationOuActivity activity) {
        return activity.inputField;
    }

    public static Language getSourceLanguage(IngSimulationOuActivity activity) {
        return activity.sourceLanguage;
    }

    public static String getSourceText(IngSimulationOuActivity activity) {
        return activity.sourceText;
    }

    public static Language setSourceLanguage(IngSimulationOuActivity activity, Language language) {
        activity.sourceLanguage = language;
        return language;
    }

    public static ProgressDialog getProgressDialog(IngSimulationOuActivity activity) {
        return activity.progressDialog;
    }

    public static String setResultText(IngSimulationOuActivity activity, String text) {
        activity.resultText = text;
        return text;
    }

    public static String getResultText(IngSimulationOuActivity activity) {
        return activity.resultText;
    }

    public static Handler getHandler(IngSimulationOuActivity activity) {
        return activity.handler;
    }

    public static String setSourceText(IngSimulationOuActivity activity, String text) {
        activity.sourceText = text;
        return text;
    }

}
