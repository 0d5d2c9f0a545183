/*
 * Runs an article editor whose editing surface is a bundled HTML page in a WebView, with traffic
 * in both directions. Native code calls window functions in the page through javascript: URLs, and
 * the page calls back into this activity's @JavascriptInterface methods, exposed as jsObj. If a
 * draftId extra is given, the draft is fetched once the page has loaded and pushed into the
 * editor. Save and publish ask the page for its HTML, send it through EditorModel, and on success
 * show a notice for one second before finishing. Picked or captured photos are re-encoded on a
 * worker thread, uploaded, and inserted into the page by the URL the server returns.
 */
package efc.net.efcspace.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jcodecraeer.xrecyclerview.progressindicator.AVLoadingIndicatorView;
import com.zhy.http.okhttp.OkHttpUtils;

import efc.net.efcspace.R;
import efc.net.efcspace.callback.DialogClickListener;
import efc.net.efcspace.callback.DraftCallback;
import efc.net.efcspace.callback.FollowCallback;
import efc.net.efcspace.callback.SendYzmCallback;
import efc.net.efcspace.entity.Draft;
import efc.net.efcspace.entity.Result;
import efc.net.efcspace.model.EditorModel;
import efc.net.efcspace.model.MineModel;
import efc.net.efcspace.utils.BitmapUtils;
import efc.net.efcspace.utils.LogUtils;
import efc.net.efcspace.utils.SharedPreferencesUtils;
import efc.net.efcspace.view.IconMsgDialog;
import efc.net.efcspace.view.MessageDialog;
import efc.net.efcspace.view.PublishDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

/**
 * Acts as the single click listener for the toolbar and for the buttons inside the exit and
 * image-source dialogs, and onClick tells them apart by view id.
 */
public class EditorActivity extends BaseAppCompatActivity implements View.OnClickListener {

    private WebView webView;
    private WebSettings webSettings;
    private TextView publish;
    private ImageView save, select_img;
    private ImageView keybord;
    private IconMsgDialog draftDialog;
    /**
     * Created while the activity is constructed on the main thread, so runnables posted here run
     * on the UI thread; it is used to resume the upload after background image work and to delay
     * finish() after a success notice.
     */
    private Handler handler = new Handler();
    /**
     * A value of -1 means a new article; any other value is loaded into the editor when the page
     * finishes, sent as "id" when saving and sent as "webmagicId" when publishing.
     */
    private int draftId;
    private Button exit, exitSave, gone;
    /**
     * Both dialogs are rebuilt on every exit() or show() call, and onClick dismisses them by id,
     * so those button ids are only expected while the matching dialog exists.
     */
    private Dialog exitDialog, dialog;
    private View exitView, inflate1;
    private RelativeLayout back, mLayout;
    private Button choosePhoto, takePhoto, cancel;
    /**
     * Holds the camera output location between launching the capture intent and onActivityResult
     * for request code 1; being static, it is shared by every instance of this activity.
     */
    protected static Uri tempUri;
    private AVLoadingIndicatorView avi;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editor);
        // -1 is the fallback when the intent carries no draftId, which keeps the editor in
        // new-article mode.
        draftId = getIntent().getIntExtra("draftId", -1);
        initView();
    }

    private void initView() {
        mLayout = (RelativeLayout) findViewById(R.id.editor_layout);
        avi = (AVLoadingIndicatorView) findViewById(R.id.avi);
        // Hidden until a network request starts; each request's onBefore shows it and onAfter
        // hides it.
        avi.setVisibility(View.GONE);
        keybord = (ImageView) findViewById(R.id.keybord);
        save = (ImageView) findViewById(R.id.save_caogao);
        // Save stays disabled until the page reports savable content through canSave(true), or
        // until an image upload succeeds.
        save.setEnabled(false);
        back = (RelativeLayout) findViewById(R.id.rl_back);
        publish = (TextView) findViewById(R.id.publish);
        select_img = (ImageView) findViewById(R.id.select_img);
        // Image insertion stays disabled until focusOnTitleOrContent reports selection 1 from the
        // page.
        select_img.setEnabled(false);
        back.setOnClickListener(this);
        publish.setOnClickListener(this);
        select_img.setOnClickListener(this);
        keybord.setOnClickListener(this);
        save.setOnClickListener(this);
        webView = (WebView) findViewById(R.id.web_editor);
        webSettings = webView.getSettings();
        //设置默认文本编码
        webSettings.setDefaultTextEncodingName("utf-8");
        //设置缓存模式
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        //设置DOM存储已启用，Web Storage API即可起作用
        webSettings.setDomStorageEnabled(true);
        //启用JS脚本
        webSettings.setJavaScriptEnabled(true);
        // Makes this activity reachable from page scripts as window.jsObj; from API 17 on, only
        // methods annotated with @JavascriptInterface can be called this way.
        webView.addJavascriptInterface(this, "jsObj");
        //启用Flash插件
        webSettings.setPluginState(WebSettings.PluginState.ON);
        //设置图片自适应手机屏幕
        webSettings.setUseWideViewPort(true);
        //设置是否允许访问文件数据
        webSettings.setAllowFileAccess(true);
        //设置可以支持缩放
        webSettings.setSupportZoom(true);
        //重点：https访问 http图片资源
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        // The client below keeps navigation inside the editor page, aborts resources with
        // certificate errors, and triggers the draft load.
        webView.setWebViewClient(new WebViewClient(){

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Links in the draft are not followed: this page carries the jsObj bridge.
                return true;
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Cancelling aborts the load of the resource with the certificate error instead of
                // continuing with it.
                handler.cancel();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The draft is requested only after the page has finished loading, because
                // placeHtmlToAll calls window.placeHtmlToAll, which the editor page must already
                // define.
                if (draftId != -1) {
                    LogUtils.log("TAG","id="+draftId);
                    EditorModel.getDraftInfo(EditorActivity.this, draftId, new DraftCallback() {

                        @Override
                        public void onError(Call call, Exception e, int id) {
                            MessageDialog messageDialog = new MessageDialog(EditorActivity.this);
                            messageDialog.setMessage("连接服务器失败，显示错误！");
                            messageDialog.show();
                        }

                        @Override
                        public void onResponse(Result<Draft> response, int id) {
                            // A status of 0 is the success case; any other status shows codeMsg,
                            // or a generic message when codeMsg is empty.
                            if (response.status == 0) {
                                if (response.data != null) {
                                    // Newlines in the stored title become HTML breaks so they
                                    // survive in the editor; for example "Line1\nLine2" is sent as
                                    // "Line1<br>Line2", while the body is passed through
                                    // unchanged.
                                    String title = response.data.title.replaceAll("\n", "<br>");
                                    placeHtmlToAll(title, response.data.articleConent);
                                }
                            } else {
                                MessageDialog messageDialog = new MessageDialog(EditorActivity.this);
                                if (TextUtils.isEmpty(response.codeMsg)) {
                                    messageDialog.setMessage("连接服务器错误，请稍后再试！");
                                } else {
                                    messageDialog.setMessage(response.codeMsg);
                                }
                                messageDialog.show();
                            }
                        }
                    });
                }
            }
        });
        webView.setWebChromeClient(new WebChromeClient(){
        });
        // Starts loading the editor page; the client set above reacts to its completion.
        webView.loadUrl("file:///android_asset/htmlfiles/richTextEditor.html");
    }

    @Override
    protected void onPause() {
        // Pausing and resuming the WebView alongside the activity pauses and resumes its
        // processing while the editor is not in front.
        webView.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        webView.onResume();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            // Teardown order: blank the page, drop history, detach from the layout, then destroy,
            // after which the WebView must not be touched again.
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webView.clearHistory();
            mLayout.removeView(webView);
            webView.destroy();
            webView = null;
            // A success notice may still be showing when the activity is destroyed; dismissing it
            // here avoids leaking its window.
            if (draftDialog != null && draftDialog.isShowing()) {
                draftDialog.dismiss();
            }
            draftDialog = null;
            // Cancels any OkHttpUtils requests registered with this activity as their tag, so
            // their callbacks do not arrive after teardown.
            OkHttpUtils.getInstance().cancelTag(this);
        }
        super.onDestroy();
    }

    @JavascriptInterface
    public void focusOnTitleOrContent(final int selection) {
        LogUtils.log("TAG",selection+"");
        webView.post(new Runnable() {
            @Override
            public void run() {
                // Only a selection of 1 enables the image button; every other value disables it.
                if (selection == 1) {
                    select_img.setEnabled(true);
                } else {
                    select_img.setEnabled(false);
                }
            }
        });
    }

    @JavascriptInterface
    public void canSave(final boolean cansave) {
        LogUtils.log("TAG","cansave="+cansave);
        save.post(new Runnable() {
            @Override
            public void run() {
                save.setEnabled(cansave);
            }
        });
    }

    @JavascriptInterface
    public void showPublishHtmlText(String title, String content) {
        LogUtils.log("TAG",title+","+content);
        // These stripped copies only decide whether the title or body is effectively empty; the
        // unstripped title and content are what get published. Example: a title of "&nbsp;<br> "
        // strips to "" and shows the empty-title message. The body also drops "<div><br></div>",
        // which an editor leaves behind when its text is cleared.
        final String mTitle = title.replaceAll("&nbsp;|<br>|\n| ","");
        final String mContent = content.replaceAll("&nbsp;|<div><br></div>|<br>| ","");
        // Posted because dialogs and the confirmation prompt must be created on the UI thread,
        // while this method runs on the JavaBridge thread.
        publish.post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(mTitle)){
                    MessageDialog dialog = new MessageDialog(EditorActivity.this);
                    dialog.setMessage("标题不能为空");
                    dialog.show();
                }else if (TextUtils.isEmpty(mContent)){
                    MessageDialog dialog = new MessageDialog(EditorActivity.this);
                    dialog.setMessage("内容不能为空");
                    dialog.show();
                }else {
                    // The original, unstripped HTML goes to the confirmation dialog and then to
                    // the server.
                    publish(title,content);
                }
            }
        });
    }
    @JavascriptInterface
    public void showHtmlText(String title, String content) {
        LogUtils.log("TAG","title="+title+",content="+content);
        save.post(new Runnable() {
            @Override
            public void run() {
                Map<String, String> map = new HashMap<>();
                // The request carries the stored user code, a fixed deviceType of "1", and the raw
                // title and body under the keys the server expects.
                map.put("userCode", SharedPreferencesUtils.getUserCode(EditorActivity.this));
                map.put("deviceType", "1");
                map.put("title", title);
                map.put("articleConent", content);
                // Only an existing draft sends its id; a new article omits it.
                if (draftId != -1) {
                    map.put("id", String.valueOf(draftId));
                }
                EditorModel.saveDraft(EditorActivity.this, map, new FollowCallback() {

                    @Override
                    public void onBefore(Request request, int id) {
                        super.onBefore(request, id);
                        avi.setVisibility(View.VISIBLE);
                        save.setEnabled(false);
                        publish.setEnabled(false);
                    }

                    @Override
                    public void onAfter(int id) {
                        super.onAfter(id);
                        avi.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        save.setEnabled(true);
                        publish.setEnabled(true);
                        MessageDialog messageDialog = new MessageDialog(EditorActivity.this);
                        messageDialog.setMessage("连接服务器失败,请稍后再试!");
                        messageDialog.show();

                    }

                    @Override
                    public void onResponse(Result<Integer> response, int id) {
                        if (response.status == 0) {
                            draftDialog = new IconMsgDialog(EditorActivity.this);
                            draftDialog.setMessage("保存成功,可在我的->草稿箱中查看");
                            draftDialog.show();
                            // After 1000 ms the notice is dismissed if it is still showing, then
                            // the activity finishes; the null check covers onDestroy having
                            // already cleared draftDialog.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (draftDialog != null && draftDialog.isShowing()) {
                                        draftDialog.dismiss();
                                    }
                                    finish();
                                }
                            }, 1000);
                        } else {
                            save.setEnabled(true);
                            publish.setEnabled(true);
                            MessageDialog messageDialog = new MessageDialog(EditorActivity.this);
                            if (TextUtils.isEmpty(response.codeMsg)) {
                                messageDialog.setMessage("保存失败");
                            } else {
                                messageDialog.setMessage(response.codeMsg);
                            }
                            messageDialog.show();
                        }
                    }
                });

            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btn_goon:
                exitDialog.dismiss();
                break;
            case R.id.exit_save:
                exitDialog.dismiss();
                // Leaving with save takes the same path as the toolbar save button, so the
                // activity finishes only after the save succeeds.
                getHtmlText();
                break;
            case R.id.exit_editor:
                exitDialog.dismiss();
                finish();
                break;
            case R.id.choosePhoto:
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType("image/*");
                // Request code 0 marks a gallery pick; onActivityResult reads the image URI from
                // the returned intent.
                startActivityForResult(intent, 0);
                dialog.dismiss();
                break;
            case R.id.takePhoto:
                Intent intent1 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The camera writes the full-size photo to this fixed file, which is overwritten
                // by each capture.
                tempUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "publisImage.jpg"));
                LogUtils.log("TAG","tempuri="+tempUri.toString());
                // 将拍照所得的相片保存到SD卡根目录
                intent1.putExtra(MediaStore.EXTRA_OUTPUT, tempUri);
                // Request code 1 marks a camera capture; its result is read from tempUri because
                // the returned intent is not used for the image.
                startActivityForResult(intent1, 1);
                dialog.dismiss();
                break;
            case R.id.btn_choose_cancel:
                dialog.dismiss();
                break;
            case R.id.select_img:
                show();
                break;
            case R.id.publish:
                getPublishHtmlText();
                break;
            case R.id.save_caogao:
                getHtmlText();
                break;
            case R.id.keybord:
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    // Flag 0 hides the keyboard for the window that holds this button without
                    // extra conditions.
                    imm.hideSoftInputFromWindow(keybord.getWindowToken(), 0); //隐藏键盘
                }
                break;
            case R.id.rl_back:
                exit();
                break;
            default:
                break;
        }
    }

    private void publish(final String title, final String content) {
        // Asks for confirmation before sending; only the right button starts the request, and
        // clickLeft takes no action here.
        PublishDialog dialog = new PublishDialog(this);
        dialog.setInfo("确认要发布这篇文章吗？", "", "再想想", "确定");
        dialog.setDialogClickListener(new DialogClickListener() {
            @Override
            public void clickLeft() {

            }

            @Override
            public void clickRight() {
                Map<String, String> map = new HashMap<>();
                map.put("userCode", SharedPreferencesUtils.getUserCode(EditorActivity.this));
                map.put("deviceType", "1");
                map.put("title", title);
                map.put("articleConent", content);
                // When publishing from a draft, the draft id travels under "webmagicId" rather
                // than the "id" key used when saving.
                if (draftId != -1) {
                    map.put("webmagicId", String.valueOf(draftId));
                }
                EditorModel.publishArticle(EditorActivity.this, map, new SendYzmCallback() {

                    @Override
                    public void onBefore(Request request, int id) {
                        super.onBefore(request, id);
                        // Same duplicate-submission guard as the save request: both buttons stay
                        // disabled until an error or a rejected response.
                        avi.setVisibility(View.VISIBLE);
                        save.setEnabled(false);
                        publish.setEnabled(false);
                    }

                    @Override
                    public void onAfter(int id) {
                        super.onAfter(id);
                        avi.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        save.setEnabled(true);
                        publish.setEnabled(true);
                        MessageDialog messageDialog = new MessageDialog(EditorActivity.this);
                        messageDialog.setMessage("连接服务器失败，请稍后再试！");
                        messageDialog.show();
                    }

                    @Override
                    public void onResponse(Result<String> response, int id) {
                        if (response.status == 0) {
                            draftDialog = new IconMsgDialog(EditorActivity.this);
                            draftDialog.setMessage("发布成功!");
                            draftDialog.show();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (draftDialog != null && draftDialog.isShowing()) {
                                        draftDialog.dismiss();
                                    }
                                    // Records the isPublish flag in shared preferences before
                                    // finishing, after the notice has been dismissed.
                                    SharedPreferencesUtils.saveBoolean(EditorActivity.this, "isPublish", true);
                                    finish();
                                }
                            }, 1000);
                        } else {
                            save.setEnabled(true);
                            publish.setEnabled(true);
                            MessageDialog messageDialog = new MessageDialog(EditorActivity.this);
                            if (TextUtils.isEmpty(response.codeMsg)) {
                                messageDialog.setMessage("发布失败，请稍后再试！");
                            } else {
                                messageDialog.setMessage(response.codeMsg);
                            }
                            messageDialog.show();
                        }
                    }
                });
            }
        });
        dialog.show();
    }

    @Override
    public void onBackPressed() {
        // Back does not close the editor directly; it opens the exit sheet, which offers continue,
        // save-and-exit, or exit.
        exit();
    }

    private void exit() {
        // A fresh dialog and view are inflated on every call, replacing the previous references
        // held in the fields.
        exitDialog = new Dialog(this, R.style.MyDialogTheme);
        exitView = LayoutInflater.from(this).inflate(R.layout.dialog_exit, null);
        exitSave = (Button) exitView.findViewById(R.id.exit_save);
        exit = (Button) exitView.findViewById(R.id.exit_editor);
        gone = (Button) exitView.findViewById(R.id.btn_goon);
        exitSave.setOnClickListener(this);
        exit.setOnClickListener(this);
        gone.setOnClickListener(this);
        exitDialog.setContentView(exitView);
        Window window = exitDialog.getWindow();
        // With bottom gravity, y = 20 lifts the sheet 20 pixels above the bottom edge, and
        // MATCH_PARENT stretches it to the full window width.
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.y = 20;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
        // Touching outside dismisses the sheet, which behaves the same as the continue button.
        exitDialog.setCanceledOnTouchOutside(true);
        exitDialog.show();
    }

    private void show() {
        // Builds the image-source sheet the same way as the exit sheet, with the same bottom
        // placement and full width.
        dialog = new Dialog(this, R.style.MyDialogTheme);
        inflate1 = LayoutInflater.from(this).inflate(R.layout.dialog_sheet, null);
        choosePhoto = (Button) inflate1.findViewById(R.id.choosePhoto);
        takePhoto = (Button) inflate1.findViewById(R.id.takePhoto);
        cancel = (Button) inflate1.findViewById(R.id.btn_choose_cancel);
        choosePhoto.setOnClickListener(this);
        takePhoto.setOnClickListener(this);
        cancel.setOnClickListener(this);
        dialog.setContentView(inflate1);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.y = 20;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results are handled; a cancelled pick or capture does nothing.
        if (resultCode == RESULT_OK) {
            // Decoding, compressing and rotating the bitmap run on a new thread so this heavy work
            // stays off the UI thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Uri uri;
                        // Request code 0 reads the gallery URI from the result intent; any other
                        // code uses the camera file set in tempUri.
                        if (requestCode == 0) {
                            uri = data.getData();
                        } else {
                            uri = tempUri;
                            LogUtils.log("TAG","拍摄");
                        }
                        LogUtils.log("URi",uri.toString());
                        // Every processed image is written to the same file, publish.jpg, and
                        // false opens it for overwriting rather than appending.
                        final File file = new File(Environment.getExternalStorageDirectory(), "publish.jpg");
                        // The bitmap is compressed first; the rotation is then read from the
                        // source file's path and applied, so a photo stored sideways is inserted
                        // upright.
                        Bitmap bitmap = BitmapUtils.compressImage(BitmapUtils.getBitmapFromUri(EditorActivity.this,uri));
                        String path = BitmapUtils.getFileFromMediaUri(EditorActivity.this, uri).getAbsolutePath();
                        // 获取图片的旋转角度
                        int degree = BitmapUtils.getBitmapDegree(path);
                        // 将图片旋转一下
                        bitmap = BitmapUtils.rotateBitmapByDegree(bitmap, degree);
                        final OutputStream outputStream = new FileOutputStream(file, false);
                        // Quality 100 is the highest JPEG quality, and the bitmap is recycled
                        // right after being written because it is no longer needed.
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                        bitmap.recycle();
                        // The upload is started through the main-thread handler because its
                        // callbacks update views.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                MineModel.uploadEditorImage(EditorActivity.this, file, new SendYzmCallback() {

                                    @Override
                                    public void onBefore(Request request, int id) {
                                        super.onBefore(request, id);
                                        avi.setVisibility(View.VISIBLE);
                                    }

                                    @Override
                                    public void onAfter(int id) {
                                        super.onAfter(id);
                                        avi.setVisibility(View.GONE);
                                    }

                                    @Override
                                    public void onError(Call call, Exception e, int id) {

                                    }

                                    @Override
                                    public void onResponse(Result<String> response, int id) {
                                        if (response.status == 0) {
                                            String image = response.data;
                                            save.setEnabled(true);
                                            // A successful upload inserts the image by file name
                                            // and returned URL and enables save, since the content
                                            // has changed.
                                            insertImage(file.getName(), image);
                                        }

                                    }
                                });
                            }
                        });
                        outputStream.flush();
                        outputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }


    /**
     * 转义为可放入js单引号字符串中的内容
     */
    private static String escapeJs(String value) {
        // A null value becomes the text null, which ends up inside quotes, so a null title reaches
        // the page as the string 'null'.
        if (value == null) {
            return "null";
        }
        // Backslashes are doubled first so the backslashes added by the later replacements are not
        // doubled again; for example, O'Neil becomes O\'Neil and a newline becomes the two
        // characters \n.
        return value.replace("\\", "\\\\")
                .replace("'", "\\'")
                .replace("\n", "\\n")
                .replace("\r", "\\r");
    }

    /**
     * 调用js中的方法
     */
    @SuppressLint("JavascriptInterface")
    private void placeHtmlToAll(String title, String content) {
        // Both arguments are escaped and wrapped in single quotes, so quotes or newlines in the
        // draft cannot end the JavaScript string early.
        String call = "javascript:window.placeHtmlToAll('" + escapeJs(title) + "','" + escapeJs(content) + "')";
        // evaluateJavascript exists from API 19; older versions run the same javascript: URL
        // through loadUrl, and the returned value is ignored in both cases.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            LogUtils.log("js", call);
            webView.evaluateJavascript(call, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                }
            });
        } else {
            webView.loadUrl(call);
        }
    }

    /**
     * 调用js中的方法
     */
    @SuppressLint("JavascriptInterface")
    private void getPublishHtmlText() {
        // The return value is discarded, so the publish HTML reaches native code only when the
        // page calls showPublishHtmlText.
        String call = "javascript:window.getPublishHtml()";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            LogUtils.log("js", call);
            webView.evaluateJavascript(call, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                }
            });
        } else {
            webView.loadUrl(call);
        }
    }

    /**
     * 调用js中的方法
     */
    @SuppressLint("JavascriptInterface")
    private void getHtmlText() {
        // The return value is discarded here too; the draft HTML comes back only through the page
        // calling showHtmlText.
        String call = "javascript:window.getHtml()";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            LogUtils.log("js", call);
            webView.evaluateJavascript(call, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                }
            });
        } else {
            webView.loadUrl(call);
        }
    }

    /**
     * 调用js中的insertImage方法
     */
    @SuppressLint("JavascriptInterface")
    private void insertImage(String name, String url) {
        // The file name and the uploaded image URL are escaped the same way as the draft text
        // before being passed to window.insertImage.
        String call = "javascript:window.insertImage('" + escapeJs(name) + "','" + escapeJs(url) + "')";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            LogUtils.log("js", call);
            webView.evaluateJavascript(call, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                }
            });
        } else {
            webView.loadUrl(call);
        }
    }
}
