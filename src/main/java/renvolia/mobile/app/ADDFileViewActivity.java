/*
 * Shows a PDF or image in a PDFView, either straight from a local URI or after downloading a
 * remote URL. onCreate reads the URL and the local flag from intent extras, and it ends the
 * activity with a toast when the URL has fewer than two characters. onResume then either renders
 * the local URI or runs downloadFile on a new thread through RxJava and renders the returned file
 * on the main thread. Downloads are cached in the app's files/documents folder by file name, and a
 * non-empty cached file is reused without any network call. A render error, or an error that
 * escapes the download, hides the progress bar, shows a toast and closes the viewer.
 */
package renvolia.mobile.app;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import renvolia.mobile.framework.RenvoliaException;

import com.aan.aanconf.R;
import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.concurrent.Callable;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class ADDFileViewActivity extends Activity {

    private static final int MEGABYTE = 1024 * 1024;

    /**
     * ADDHTMLFileViewActivity uses the same "fileUrlKey" string, so one extra name works for both
     * viewers.
     */
    public static final String FILE_URI_PATH = "fileUrlKey";
    public static final String READ_FROM_STORAGE = "ReadFromStorage";
    private String url = "";
    private PDFView pdfView;
    private ProgressBar progressBar;
    private ImageView imageView;
    /**
     * When true, the URL is parsed as a URI and rendered without downloading.
     */
    private boolean isLocal = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pdf_file_viewer);
        pdfView = findViewById(R.id.pdf_viewer);
        progressBar = findViewById(R.id.progress_bar);
        progressBar.setVisibility(View.VISIBLE);
        imageView = findViewById(R.id.pdf_file_header);
        imageView.setImageResource(R.drawable.defaultadvt);

        Intent intent = getIntent();
        if(intent.hasExtra(FILE_URI_PATH)) {
            url = intent.getStringExtra(FILE_URI_PATH);
        }

        // finish() only schedules closing, so the local flag is still read. An activity finished
        // inside onCreate then goes to onDestroy without reaching onResume, so no load starts.
        if(url.length() < 2) {
            Toast.makeText(this, "Error: could not load file.", Toast.LENGTH_LONG).show();
            finish();
        }

        if(intent.hasExtra(READ_FROM_STORAGE)) {
            isLocal = intent.getBooleanExtra(READ_FROM_STORAGE, false);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Save UI state changes to the savedInstanceState.
        savedInstanceState.putString(FILE_URI_PATH, url);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // This runs only when the activity is recreated, and it replaces the URL read from the
        // intent.
        url = savedInstanceState.getString(FILE_URI_PATH, "");
        if(url.length() < 2) {
            Toast.makeText(this, "Error: could not load file.", Toast.LENGTH_LONG).show();
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume runs every time the activity returns to the front, so the file is loaded again;
        // remote files then come from the cache.
        if (isLocal) {
            loadFile(Uri.parse(url));
        }
        else {
            processFileLoad(url);
        }
    }

    public void loadFile(Uri fileUri) {
        // Rendering opens on the first page with vertical scrolling; the progress bar stays
        // visible until loading completes or fails.
        pdfView.fromUri(fileUri)
                .password(null)
                .defaultPage(0)
                .enableSwipe(true)
                .swipeHorizontal(false)
                .enableDoubletap(true)
                .enableAnnotationRendering(true)
                .onLoad(new OnLoadCompleteListener()
                {
                    @Override
                    public void loadComplete(int nbPages) {
                        progressBar.setVisibility(View.GONE);
                    }
                })
                .onError(new OnErrorListener()
                {
                    @Override
                    public void onError(Throwable t) {

                        progressBar.setVisibility(View.GONE);
                        Toast.makeText(ADDFileViewActivity.this, "Error: could not load file.", Toast.LENGTH_LONG).show();
                        finish();
                    }
                })
                .load();
    }

    public Uri downloadFile(String _url) {
        //the file to be downloaded; it is cached under files/documents by its name
        HttpResponse response = null;
        InputStream is = null;
        OutputStream os = null;
        String filename = null;
        File pdffile = null;
        try {
            try {
                URI uri = new URI(_url);
                String path = uri.getPath();
                filename = new File(path).getName();
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }

            // Only an unparseable URL gets here. With RxJava 2, a null from the callable reaches
            // the observer's onError as a NullPointerException.
            if (filename == null)
                return null;

            String path = getFilesDir().getPath();
            File folder = new File(path, "documents");
            // mkdir creates only this one level, under the app's files directory.
            if (!folder.exists()) // If there is no folder it will be created.
                folder.mkdir();
            pdffile = new File(folder, filename);
            if(!pdffile.exists()){
                pdffile.createNewFile();
            }

            // The cache key is the file name alone, so any URL ending in the same name gets this
            // file once it has content.
            if (pdffile.length() > 0)
                return Uri.fromFile(pdffile);

            HttpClient client = new DefaultHttpClient();
            HttpGet getRequest = new HttpGet(_url);

            response = client.execute(getRequest);
            int responseCode = response.getStatusLine().getStatusCode();
            // The IOException is caught below, and the method then goes on to return the file's
            // URI.
            if (responseCode != HttpStatus.SC_OK) {
                throw new IOException("HTTP response code: HTTP error occured");
            }
            HttpEntity entity = response.getEntity();
            is = entity.getContent();

            // The whole body is read into memory first, so the file is written only after the
            // content type check passes.
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] b = new byte[1024];
            int n;
            while((n = is.read(b)) != -1)
            {
                out.write(b, 0, n);
            }
            byte[] buffer = out.toByteArray();

            // Only these exact content types are stored; a value with parameters, such as a
            // charset, or no content type does not match.
            if (entity.getContentType() == null ||
                    !entity.getContentType().getValue().equals("application/pdf") &&
                    !entity.getContentType().getValue().equals("application/jpg") &&
                    !entity.getContentType().getValue().equals("application/jpeg") &&
                    !entity.getContentType().getValue().equals("application/png") &&
                    !entity.getContentType().getValue().equals("image/jpg") &&
                    !entity.getContentType().getValue().equals("image/jpeg") &&
                    !entity.getContentType().getValue().equals("image/png") &&
                    !entity.getContentType().getValue().equals("image/svg+xml")) {
                throw new IOException("");
            }

            // This is the only write to the file; every earlier exit leaves the file as it was.
            os = new FileOutputStream(pdffile);
            os.write(buffer);
        }
        catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        catch (MalformedURLException e) {
            e.printStackTrace();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        finally {
            try {
                if (is != null)
                    is.close();
                if (os != null)
                    os.close();
            } catch (IOException e) {
                RenvoliaException.InnerException(e);
            }
        }

        // Reached after any caught exception as well, so callers receive the file URI whether or
        // not the download succeeded.
        return Uri.fromFile(pdffile);
    }

    private void processFileLoad(final String url) {
        Observable<Uri> observable = Observable.fromCallable(new Callable<Uri>() {
            @Override
            public Uri call() throws Exception {
                // Runs on the new thread chosen below, so the network and file work stays off the
                // main thread.
                return downloadFile(url);
            }
        });

        // The download runs on a new thread and rendering returns to the main thread; a download
        // error (an unparseable URL gives no URI) ends the viewer as a load error does.
        observable.subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Uri>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Uri fileUri) {
                        // Delivered on the main thread, which PDFView needs for rendering.
                        loadFile(fileUri);
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        progressBar.setVisibility(View.GONE);
                        Toast.makeText(ADDFileViewActivity.this, "Error: could not load file.", Toast.LENGTH_LONG).show();
                        finish();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }


}
