/*
 * Shows a text file as colored HTML in a WebView with in-page search. onCreate reads the title and
 * file path from the launching Intent, wires the search and clear buttons, then reads the file on
 * a background thread. readFile2 wraps each line through getColorLine, and the finished page is
 * loaded on the UI thread, where the progress indicator is also hidden. The buttons share the
 * mSearch field with searchMethod, which chooses between stepping to the next match and starting a
 * fresh search.
 */
package jp.drasavia.debug;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;

import jp.drasavia.common.R;
import jp.drasavia.manager.ProgressManager;

public class LogViewerActivity extends AppCompatActivity {

    /**
     * Intent extra keys: the KEY_NAME value becomes the action bar title and the KEY_PATH value is
     * the path of the file to display.
     */
    public final static String KEY_NAME = "LogViewerActivity_KEY_NAME";
    public final static String KEY_PATH = "LogViewerActivity_KEY_PATH";

    private WebView mWebView = null;
    private EditText mEditText = null;
    private Button mBtnUp = null;
    private Button mBtnClear = null;

    /**
     * Holds the full HTML page. It is written on the worker thread before runOnUiThread is called
     * and read inside that UI runnable, so the load sees the finished text.
     */
    private String mStrLog = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        {
            setContentView(R.layout.activity_log_view);

            // Shown before loading starts; both the found and the not-found branches hide it once
            // a page is loaded.
            ProgressManager.getIns().showProgress(this);

            this.mWebView = (WebView) findViewById(R.id.act_log_view_text);
            this.mEditText = (EditText) findViewById(R.id.act_log_view_edittext);
            this.mBtnUp = (Button) findViewById(R.id.act_log_view_btn_up);
            this.mBtnClear = (Button) findViewById(R.id.act_log_view_btn_clear);

            {
                mWebView.setBackgroundColor(Color.BLACK);
                mWebView.setHorizontalScrollBarEnabled(true);
                mWebView.setVerticalScrollBarEnabled(true);
                mWebView.getSettings().setSupportZoom(true);
                mWebView.getSettings().setBuiltInZoomControls(true);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    mWebView.getSettings().setDisplayZoomControls(false);
                }
                else {
                    // older versions: turn off the built-in zoom controls through reflection
                    try {
                        Field nameField = mWebView.getSettings().getClass().getDeclaredField("mBuiltInZoomControls");
                        nameField.setAccessible(true);
                        nameField.set(mWebView.getSettings(), false);
                    } catch (Exception e) {
                        // Any failure of the reflective write, such as a missing field, falls back
                        // to the public setter, which also turns the controls off.
                        mWebView.getSettings().setBuiltInZoomControls(false);
                    }
                }
                mWebView.setWebChromeClient(new WebChromeClient());
            }

            Intent intent = getIntent();
                String name = intent.getStringExtra(KEY_NAME);
                getSupportActionBar().setTitle(name);
                // KEY_PATH must be present: a null extra makes new File(path) throw
                // NullPointerException on the worker thread before any page is loaded.
                final String path = intent.getStringExtra(KEY_PATH);

                this.mBtnUp.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        searchMethod(mEditText.getText().toString());
                        hideKeyboad();
                    }
                });
                this.mBtnClear.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mEditText != null) {
                            mEditText.setText("");
                        }
                        hideKeyboad();
                        // Clearing the matches after clearing the field resets mSearch to null, so the
                        // next search is treated as a new term.
                        mSearch = null;
                        mWebView.clearMatches();
                    }
                });

            // File reading runs off the main thread. All WebView calls are sent back to the main
            // thread, through runOnUiThread when the file exists and through mWebView.post
            // otherwise.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    File file = new File(path);
                    if(file.exists()) {
                        mStrLog = readFile2(file);

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if(mWebView != null) {
                                    // loadData reads the page as a data URL, so '%' and '#' are escaped.
                                    mWebView.loadData(mStrLog.replace("%", "%25").replace("#", "%23"), "text/html; charset=utf-8", "UTF-8");
                                }
                                startFullScroll();
                                ProgressManager.getIns().hideProgress();
                            }
                        });

                    } else {
                        mWebView.post(new Runnable() {
                            @Override
                            public void run() {
                                mWebView.loadData("Not File", "text/html; charset=utf-8", "UTF-8");
                                ProgressManager.getIns().hideProgress();
                            }
                        });
                    }
                }
            }).start();
        }
    }

    /**
     * Hides the soft keyboard tied to the search field's window; does nothing if the field was not
     * found in the layout.
     */
    public void hideKeyboad() {
        if (this.mEditText != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
        }
    }
    /**
     * Last search text. It starts empty, so a first search with an empty field goes straight to
     * findNext with no prior find. The clear button sets it to null, so any next text starts a new
     * search.
     */
    String mSearch = "";
    /**
     * Repeating the same search text steps to the next match; new text restarts the search.
     */
    public void searchMethod(String search) {
        // Example: searching "fatal" runs a full find, pressing again with "fatal" moves forward
        // to the next match, and changing the text to "error" replaces the term and finds again.
        if(mSearch != null && mSearch.equals(search)) {
            mWebView.findNext(true);
            return;
        }
        mSearch = search;
        // findAllAsync exists from API 16; older devices use the blocking findAll.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            mWebView.findAllAsync(search);
        } else {
            mWebView.findAll(search);
        }
    }

    private void startFullScroll() {
        if (this.mWebView != null) {
            this.mWebView.post(new Runnable() {
                @Override
                public void run() {
                }
            });
        }
    }

    private String readFile2(File file) {
        String ret = "<!DOCTYPE html><html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\"></head><body style=\"color: #fff; background-color: #000;\" >";
        try {
            FileInputStream fis = new FileInputStream(file);
            DataInputStream in = new DataInputStream(fis);
            // An InputStreamReader with no charset decodes using the platform default charset; the
            // page built here is later handed to loadData as UTF-8.
            BufferedReader br = new BufferedReader(new InputStreamReader(in));

            String strLine = "";
            // Each line becomes one HTML fragment. On an IOException the lines read so far are
            // kept, and the page is still closed with the end tags below.
            while ((strLine = br.readLine()) != null) {
                ret += getColorLine(strLine);
            }

            in.close();
        } catch(IOException e) {
            ThrowableExtension.printStackTrace(e);
        }
        ret += "</body></html>";
        return ret;
    }

    /**
     * Line text is HTML-escaped, so any '<' or '&' in the log is shown as text.
     */
    private String getColorLine(String line) {

        String log = null;

        String mode = null;

        // Splits on runs of whitespace. For a line like "01-02 10:00:00.000 123 456 E Tag: msg",
        // data[4] is "E". Leading whitespace adds an empty first token, which shifts the columns
        // by one.
        String data[] = line.split("\\s+");

        // Lines with fewer than five tokens have no mode and are shown without color.
        if(data.length > 4) {
            mode = data[4];
        }

        // lines whose fifth column contains "E" are shown in red
        if(mode != null && mode.contains("E")) {

            // nobr keeps long lines on one row, relying on the horizontal scroll bar enabled in
            // onCreate.
            log = "<nobr><font color=\"#FF0000\">" + TextUtils.htmlEncode(line) + "</font></nobr><br>";
        } else {
            log = "<nobr>" + TextUtils.htmlEncode(line) + "</nobr><br>";
        }

        return log;
    }

}
