/*
 * Shows an update prompt with the version and release notes and, on confirm, downloads the package
 * with OkHttp, moves a progress bar and opens the system package installer. onCreate inflates the
 * layout and calls initView, which binds the views, deletes an earlier download and wires the
 * buttons. startDownload's callbacks run on an OkHttp worker thread and post each view change back
 * through activity.runOnUiThread, ending in downloadFailed or install. progressBar and
 * layoutDownload are shown alternately: the bar while a download runs, the button row otherwise.
 */
package app.dialog.logout;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.bs.camera.fudge.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import app.core.util.ToastUtils;
import app.di.HostProviderKt;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

//自定义更新提醒
public class UpdateDialog extends Dialog {
    /**
     * View fields stay null until initView() runs from onCreate, so startDownload() and the click
     * handlers assume the dialog has been shown.
     */
    public TextView btnUpdate;

    public TextView btnCancel;

    public Activity activity;
    public String version;
    public String content;
    /**
     * install() applies the same exact "false" test as the cancel button, so null or any other
     * text keeps the dialog open after the installer starts.
     */
    public String mustUpdate;
    public String downloadUrl;

    public ProgressBar progressBar;
    public LinearLayout layoutDownload;


    /**
     * downloadUrl must be non-null because initView() calls lastIndexOf on it. mustUpdate is compared
     * as text, not parsed.
     */
    public UpdateDialog(Activity activity, String version, String content,String downloadUrl,String mustUpdate) {
        super(activity,R.style.TransparentDialog);
        this.activity = activity;
        this.version = version;
        this.content = content;
        this.mustUpdate = mustUpdate;
        this.downloadUrl = downloadUrl;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_update_show);
        // Back presses and outside taps cannot close the dialog, so once the cancel button is
        // hidden a forced update offers no way to dismiss it.
        setCancelable(false);
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        initView();
    }

    public final void initView() {
        btnUpdate = findViewById(R.id.tv_update);
        btnCancel = findViewById(R.id.tv_cancel);
        TextView tvTitle = findViewById(R.id.tv_title);
        TextView tvContent = findViewById(R.id.layout_content);
        TextView textCountTime = findViewById(R.id.textCountTime);
        progressBar = findViewById(R.id.pb_update_progress);

        layoutDownload = findViewById(R.id.layout_download);

        tvTitle.setText("V" + version);
        tvContent.setText(this.content);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        // E.g. ".../files/app.apk" gives "app.apk"; with no slash lastIndexOf is -1 and the whole
        // URL is used, and a trailing slash gives an empty name, making fileDel the xiya folder
        // itself.
        int lastIndex = downloadUrl.lastIndexOf("/");
        String fileName =  downloadUrl.substring(lastIndex+1,downloadUrl.length());

        // This is the path startDownload() writes to, so a copy from an earlier run is removed
        // first; a missing path is neither file nor directory, so deleteFile does nothing.
        File fileDel = new File(Environment.getExternalStorageDirectory()+"/xiya/"+ fileName);
        deleteFile(fileDel);

        String state = Environment.getExternalStorageState();
        String filePath;
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            filePath = activity.getFilesDir().getAbsolutePath() + "/xiya/xiya.apk";
        } else {
            ToastUtils.showShort("SDCard不存在或者写保护");
        }

        // The cancel button is shown only when mustUpdate is exactly "false". Any other value,
        // including null, hides it.
        if("false".equals(mustUpdate)) {
            btnCancel.setVisibility(View.VISIBLE);
        }else {
            btnCancel.setVisibility(View.GONE);
        }

        btnUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ToastUtils.showShort("开始下载");
                // Hiding the button row also stops a second tap from starting a parallel download
                // until downloadFailed() or install() shows it again.
                progressBar.setVisibility(View.VISIBLE);
                layoutDownload.setVisibility(View.GONE);
                startDownload();
            }
        });
    }



    /**
     * Deletes depth first because File.delete fails on a non-empty directory; a null from
     * listFiles, as on an I/O error, is treated as empty, and each delete result is ignored.
     */
    public  void deleteFile(File file) {
        if (file.isFile()) {
            file.delete();
            return;
        }

        if(file.isDirectory()){
            File[] childFiles = file.listFiles();
            if (childFiles == null || childFiles.length == 0) {
                file.delete();
                return;
            }

            for (File childFile : childFiles) {
                deleteFile(childFile);
            }
            file.delete();
        }
    }



    /**
     * Downloads downloadUrl into external storage's xiya folder (where initView() cleared an earlier
     * copy), moving the progress bar from 0 to 100, then hands the file to the package installer.
     * An optional update closes the dialog after that; a forced one stays up, its update button back
     * so the installer can be opened again.
     */
    public void startDownload() {
        // The name is derived exactly as in initView(), so the file lands on the path cleared
        // there.
        final File apk = new File(Environment.getExternalStorageDirectory() + "/xiya/" + downloadUrl.substring(downloadUrl.lastIndexOf("/") + 1));
        progressBar.setMax(100);
        progressBar.setProgress(0);
        // The request goes to whatever HostProviderKt.localHost returns for downloadUrl, not to
        // downloadUrl itself.
        Request request = new Request.Builder().url(HostProviderKt.localHost(downloadUrl)).build();
        // enqueue runs these callbacks on an OkHttp worker thread, which must not touch views, so
        // every UI change below is posted to the activity.
        new OkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                activity.runOnUiThread(() -> downloadFailed());
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (ResponseBody body = response.body()) {
                    // An unsuccessful status or a missing body is thrown as IOException so the
                    // single catch handles it like a network failure; try-with-resources closes
                    // the body on every path.
                    if (!response.isSuccessful() || body == null) {
                        throw new IOException("HTTP " + response.code());
                    }
                    apk.getParentFile().mkdirs();
                    // contentLength is -1 when the server sends no length; then no percentages are
                    // posted and the bar stays at 0 until the final jump to 100.
                    long total = body.contentLength();
                    long done = 0;
                    byte[] buffer = new byte[8192];
                    try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(apk)) {
                        int n;
                        while ((n = in.read(buffer)) != -1) {
                            out.write(buffer, 0, n);
                            done += n;
                            if (total > 0) {
                                // Computed in long so large files cannot overflow; e.g. done 4096
                                // of total 16384 gives 409600 / 16384 = 25.
                                final int percent = (int) (done * 100 / total);
                                activity.runOnUiThread(() -> progressBar.setProgress(percent));
                            }
                        }
                    }
                    activity.runOnUiThread(() -> {
                        progressBar.setProgress(100);
                        install(apk);
                    });
                } catch (IOException e) {
                    activity.runOnUiThread(() -> downloadFailed());
                }
            }
        });
    }

    private void downloadFailed() {
        ToastUtils.showShort("下载失败，请重试");
        progressBar.setVisibility(View.GONE);
        layoutDownload.setVisibility(View.VISIBLE);
    }

    private void install(File apk) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", apk)
                : Uri.fromFile(apk);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // NEW_TASK starts the installer in its own task; the read grant lets it open the content
        // URI.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(intent);
        if ("false".equals(mustUpdate)) {
            dismiss();
        } else {
            // For a forced update, tapping update again repeats the whole download before the
            // installer reopens.
            progressBar.setVisibility(View.GONE);
            layoutDownload.setVisibility(View.VISIBLE);
        }
    }



}
