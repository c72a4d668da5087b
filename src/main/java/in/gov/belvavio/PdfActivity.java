/*
 * Downloads a schedule PDF over HTTP and shows it in a PDFView. onCreate reads the address from
 * the default shared preference "schedule_pdf_url", falls back to URL, and starts the stream-based
 * AsyncTask. The bytes-based task does the same download but buffers the whole body first. Each
 * task shows an indeterminate progress dialog in onPreExecute and fetches on a worker thread. Back
 * on the UI thread it dismisses the dialog and either loads the PDF or shows a "Network Error"
 * toast. mDialog is shared by both tasks and by onDestroy, which closes any dialog still open.
 */
package in.gov.belvavio;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.widget.Toast;

import com.github.barteksc.pdfviewer.PDFView;
import com.google.firebase.perf.metrics.AppStartTrace;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.commons.io.IOUtils;

public class PdfActivity extends BaseActivity {

    /**
     * Default address of the schedule PDF (setting "schedule_pdf_url"); onCreate passes it to the
     * stream-based download, not the byte-array one.
     */
    public static final String URL = "http://www.schoolboard.example/pdf_files/March_trans_schedule_2018.pdf";
    /**
     * Bound in onCreate before the download is started there, so the task's onPostExecute finds it
     * set.
     */
    PDFView pdfView;
    /**
     * Holds the dialog from the most recent onPreExecute; onPostExecute dismisses it, and so does
     * onDestroy if it is still set.
     */
    private ProgressDialog mDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The start trace is stamped before super.onCreate, so it comes before the activity's own
        // setup; onStart and onResume follow the same order.
        AppStartTrace.setLauncherActivityOnCreateTime("in.gov.belvavio.PdfActivity");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pdf_web_layout);
        getSupportActionBar().setTitle("PDF Page");

        pdfView = (PDFView) findViewById(R.id.pdfView);
        executeAsyncTaskStream(PreferenceManager.getDefaultSharedPreferences(this).getString("schedule_pdf_url", URL));
    }

    /**
     * The task's result is the open response stream, not its contents, so the PDF body is read
     * only when PDFView loads it.
     */
    public void executeAsyncTaskStream(String url) {
        AsyncTask<String, Void, InputStream> mTask = new AsyncTask<String, Void, InputStream>() {

            @Override
            protected InputStream doInBackground(String... strings) {
                InputStream inputStream = null;

                try {
                    URL url = new URL(strings[0]);

                    // The connection is wrapped by Firebase Performance so the request is timed;
                    // getResponseCode sends the request and blocks this worker thread until a
                    // status arrives.
                    HttpURLConnection httpURLConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    // Any status other than 200, for example 404 or 500, leaves inputStream null
                    // and ends in the toast.
                    if (httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        inputStream = new BufferedInputStream(httpURLConnection.getInputStream());
                    }
                } catch (IOException e) {}
                return inputStream;
            }

            @Override
            protected void onPostExecute(InputStream inputStream) {
                mDialog.dismiss();
                // Null means a non-200 status or an IOException, as in the bytes variant.
                if (inputStream != null) {
                    pdfView.fromStream(inputStream).load();
                } else {
                    Toast.makeText(PdfActivity.this,"Network Error",Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                mDialog = ProgressDialog.show(PdfActivity.this, "Please wait...", "Retrieving data ...", true);
            }
        };

        // Trigger the accessor task on a different thread

        // Honey comb check

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            // The thread-pool executor lets this task run alongside other AsyncTasks rather than
            // queue behind them on the serial executor that execute() uses from Honeycomb on.
            mTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
        } else {
            mTask.execute(url);
        }

    }

    /**
     * Same flow as executeAsyncTaskStream, but the whole response is read into memory on the
     * worker thread before the UI thread gets it.
     */
    public void executeAsyncTaskBytes(String url) {
        AsyncTask<String, Void, byte[]> mTask = new AsyncTask<String, Void, byte[]>() {

            @Override
            protected byte[] doInBackground(String... strings) {
                byte[] bytes = null;

                try {
                    URL url = new URL(strings[0]);

                    HttpURLConnection httpURLConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    if (httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        // toByteArray reads to the end of the stream; a failure midway throws
                        // before bytes is assigned, so a partial file is never passed to the
                        // viewer.
                        bytes = IOUtils.toByteArray(new BufferedInputStream(httpURLConnection.getInputStream()));
                    }
                } catch (IOException e) {}
                return bytes;
            }

            @Override
            protected void onPostExecute(byte[] pdf) {
                mDialog.dismiss();
                if (pdf != null) {
                    pdfView.fromBytes(pdf).load();
                } else {
                    Toast.makeText(PdfActivity.this,"Network Error",Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                mDialog = ProgressDialog.show(PdfActivity.this, "Please wait...", "Retrieving data ...", true);
            }
        };

        // Trigger the accessor task on a different thread

        // Honey comb check

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            mTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
        } else {
            mTask.execute(url);
        }

    }

    @Override
    protected void onDestroy() {
        // Null when no download was started; dismissing here keeps a dialog from outliving the
        // activity's window.
        if (mDialog != null) {
            mDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("in.gov.belvavio.PdfActivity");
        super.onResume();
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("in.gov.belvavio.PdfActivity");
        super.onStart();
    }
}
