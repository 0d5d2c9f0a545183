/*
 * Exercises EditorActivity, whose WebView page talks to the activity through bridge methods. Each
 * test plays the page's part: it reads the JavaScript the activity last evaluated to see what was
 * asked, then answers through bridge, which calls the activity from a worker thread and idles the
 * main looper so posted UI work runs. The flows cover publishing and the 最新 list reloading once,
 * picking and uploading an image that the page then inserts, saving a draft and finding, reopening
 * and deleting it in the draft box, and the empty-input checks and exit sheet. Titles carry
 * System.nanoTime so rows from other runs against the same server cannot match.
 */
package efc.net.efcspace.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.bumptech.glide.request.Request;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import efc.net.efcspace.R;
import efc.net.efcspace.TestSupport;
import efc.net.efcspace.activity.DraftActivity;
import efc.net.efcspace.activity.EditorActivity;
import efc.net.efcspace.activity.MainActivity;
import efc.net.efcspace.utils.SharedPreferencesUtils;

/**
 * The editor: publish, insert an uploaded image, save a draft, the exit sheet and the draft box. The
 * page's script is the host's part here: the tests call the activity's bridge methods as the page
 * would, on a background thread like the real bridge.
 */
@RunWith(RobolectricTestRunner.class)
public class EditorTest {

    @Test
    public void publishingFromTheTabShowsTheArticleFirstInLatest() {
        TestSupport.login();
        // The community view is opened and its latest page shown; waiting for a seeded article
        // makes sure the list has loaded before publishing.
        View efc = FcqTest.openEfc();
        ViewPager pager = efc.findViewById(R.id.fcq_vp);
        pager.setCurrentItem(2);
        XRecyclerView latest = FcqTest.list(efc, 2);
        TestSupport.idleUntil(() -> FcqTest.titles(latest).contains("第一次做真空导入"));
        efc.findViewById(R.id.rl_fawen).performClick();
        Activity[] started = new Activity[1];
        // startNext can return null until the click's intent is queued, so the assignment repeats
        // inside the wait.
        TestSupport.idleUntil(() -> (started[0] = TestSupport.startNext()) != null);
        EditorActivity editor = (EditorActivity) started[0];
        WebView web = editor.findViewById(R.id.web_editor);
        assertEquals("file:///android_asset/htmlfiles/richTextEditor.html", shadowOf(web).getLastLoadedUrl());
        // a link in the content does not take the page (and its bridge) elsewhere
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://elsewhere.example/"));
        assertEquals("file:///android_asset/htmlfiles/richTextEditor.html", shadowOf(web).getLastLoadedUrl());

        editor.findViewById(R.id.publish).performClick();
        // Publishing asks the page for its content through getPublishHtml(); the page's answer
        // arrives through showPublishHtmlText.
        assertTrue(shadowOf(web).getLastEvaluatedJavascript().contains("getPublishHtml()"));
        String title = "热压罐固化心得" + System.nanoTime();
        bridge(() -> editor.showPublishHtmlText(title, "<div>升温速率控制在2℃/min</div>"));
        assertTrue(shownTexts().contains("确认要发布这篇文章吗？"));
        // The right button confirms publishing; the request is asynchronous, so the test waits for
        // the success message.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_right).performClick();
        TestSupport.idleUntil(() -> shownTexts().contains("发布成功!"));
        TestSupport.idleFor(1000);
        // After the success message and one second of idling the editor closes itself.
        assertTrue(editor.isFinishing());

        // 最新 reloads once when shown again after a publish, with the new article on top
        assertFalse(title.equals(first(FcqTest.titles(latest))));
        // Leaving the latest page and returning triggers the reload, which must put the new title
        // first.
        pager.setCurrentItem(1);
        pager.setCurrentItem(2);
        TestSupport.idleUntil(() -> title.equals(first(FcqTest.titles(latest))));
        // The isPublish flag is cleared once the reload happens, so showing the page again does
        // not reload a second time.
        assertFalse(SharedPreferencesUtils.getBoolean(editor, "isPublish"));
    }

    @Test
    public void anUploadedImageIsInsertedIntoThePage() throws Exception {
        TestSupport.login();
        EditorActivity editor = Robolectric.buildActivity(EditorActivity.class).setup().get();
        View selectImg = editor.findViewById(R.id.select_img);
        // Focus index 0 (the title) disables the image button and index 1 (the content) enables
        // it; saving stays disabled until the page reports content.
        bridge(() -> editor.focusOnTitleOrContent(0));
        assertFalse(selectImg.isEnabled());
        bridge(() -> editor.focusOnTitleOrContent(1));
        assertTrue(selectImg.isEnabled());
        assertFalse(editor.findViewById(R.id.save_caogao).isEnabled());

        selectImg.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.choosePhoto).performClick();
        // Choosing a photo starts an ACTION_PICK activity for a result rather than opening a
        // picker in-process.
        Intent pick = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // An 8 by 6 PNG is written to the cache and returned as the picked file's Uri.
        File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pick.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(editor).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));

        WebView web = editor.findViewById(R.id.web_editor);
        String files = TestSupport.server().getBaseUrl() + "/files/";
        // The evaluated script contains the server's /files/ URL only after the upload has been
        // answered, so this wait covers the upload.
        TestSupport.idleUntil(() -> String.valueOf(shadowOf(web).getLastEvaluatedJavascript()).contains(files));
        // The image is inserted through window.insertImage with publish.jpg as the first argument,
        // and the insert also enables saving.
        assertTrue(shadowOf(web).getLastEvaluatedJavascript().startsWith("javascript:window.insertImage('publish.jpg','"));
        assertTrue(editor.findViewById(R.id.save_caogao).isEnabled());
    }

    @Test
    public void aSavedDraftIsListedReopenedIntoThePageAndDeleted() {
        TestSupport.login();
        EditorActivity editor = Robolectric.buildActivity(EditorActivity.class).setup().get();
        View save = editor.findViewById(R.id.save_caogao);
        // canSave(true) is how the page reports content worth saving, which enables the save
        // button.
        bridge(() -> editor.canSave(true));
        assertTrue(save.isEnabled());
        save.performClick();
        WebView web = editor.findViewById(R.id.web_editor);
        // Saving asks the page for getHtml(); its answer comes back through showHtmlText with the
        // title and body.
        assertTrue(shadowOf(web).getLastEvaluatedJavascript().contains("getHtml()"));
        String title = "缠绕张力草稿" + System.nanoTime();
        bridge(() -> editor.showHtmlText(title, "<div>张力 30N</div>"));
        TestSupport.idleUntil(() -> shownTexts().contains("保存成功,可在我的->草稿箱中查看"));
        TestSupport.idleFor(1000);
        assertTrue(editor.isFinishing());

        // 我的 -> 草稿箱 lists it
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationBar) main.findViewById(R.id.navigationbar)).selectTab(3);
        // Waiting for the user's name shows the profile tab has loaded before its draft-box entry
        // is clicked.
        TestSupport.idleUntil(() -> TestSupport.texts(main.getWindow().getDecorView()).contains("tester"));
        main.findViewById(R.id.ll_caogaoxiang).performClick();
        DraftActivity drafts = (DraftActivity) TestSupport.startNext();
        XRecyclerView list = drafts.findViewById(R.id.rc_draft);
        TestSupport.idleUntil(() -> FcqTest.titles(list).contains(title));
        // the seeded draft's thumbnail is its first image, fetched from the server through the app's client
        ImageView thumb = FcqTest.rowTitled(list, "树脂灌注笔记（草稿）").findViewById(R.id.editor_image);
        // The view's tag holds the image loader's request; waiting for it to complete shows the
        // thumbnail was fetched.
        TestSupport.idleUntil(() -> ((Request) thumb.getTag()).isComplete());
        int count = FcqTest.titles(list).size();
        // The header's count must match the rows listed, e.g. 草稿箱(3) for three drafts.
        assertTrue(TestSupport.texts(drafts.getWindow().getDecorView()).contains("草稿箱(" + count + ")"));

        // tapping it reopens the editor, which fills the page once it has loaded
        FcqTest.rowTitled(list, title).performClick();
        EditorActivity again = (EditorActivity) TestSupport.startNext();
        WebView web2 = again.findViewById(R.id.web_editor);
        // The page never finishes loading by itself in Robolectric, so onPageFinished is called by
        // hand; the editor then fills the page with placeHtmlToAll.
        shadowOf(web2).getWebViewClient().onPageFinished(web2, shadowOf(web2).getLastLoadedUrl());
        TestSupport.idleUntil(() -> String.valueOf(shadowOf(web2).getLastEvaluatedJavascript())
                .equals("javascript:window.placeHtmlToAll('" + title + "','<div>张力 30N</div>')"));

        // a long press deletes it after confirming; a second one, before the first reply, deletes its own row
        FcqTest.rowTitled(list, title).performLongClick();
        assertTrue(shownTexts().contains("删除后将不可找回"));
        // The left button is the one that confirms deletion in this dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_left).performClick();
        // The expected remainder is worked out before any reply, so the final list must equal it
        // exactly and in order.
        List<String> rest = FcqTest.titles(list);
        rest.removeAll(Arrays.asList(title, "树脂灌注笔记（草稿）"));
        FcqTest.rowTitled(list, "树脂灌注笔记（草稿）").performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_left).performClick();
        // Both deletions finish asynchronously; the list must end two rows shorter and the header
        // must match.
        TestSupport.idleUntil(() -> FcqTest.titles(list).size() == count - 2);
        assertEquals(rest, FcqTest.titles(list));
        assertTrue(TestSupport.texts(drafts.getWindow().getDecorView()).contains("草稿箱(" + (count - 2) + ")"));
        // the server no longer holds them: a fresh draft box lists the rest
        XRecyclerView reread = Robolectric.buildActivity(DraftActivity.class).setup().get().findViewById(R.id.rc_draft);
        TestSupport.idleUntil(() -> rest.equals(FcqTest.titles(reread)));
    }

    @Test
    public void emptyTitleOrBodyIsRefusedAndTheExitSheetOffersSaveLeaveOrStay() {
        TestSupport.login();
        EditorActivity editor = Robolectric.buildActivity(EditorActivity.class).setup().get();
        // A title made only of &nbsp;, <br> and spaces counts as empty, as does a body holding
        // just an empty div.
        bridge(() -> editor.showPublishHtmlText("&nbsp;<br> ", "<div>正文</div>"));
        assertTrue(shownTexts().contains("标题不能为空"));
        bridge(() -> editor.showPublishHtmlText("标题", "<div><br></div>&nbsp;"));
        assertTrue(shownTexts().contains("内容不能为空"));

        WebView web = editor.findViewById(R.id.web_editor);
        // Back opens the exit sheet; btn_goon only dismisses it and the editor stays open.
        editor.onBackPressed();
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(R.id.btn_goon).performClick();
        assertFalse(sheet.isShowing());
        assertFalse(editor.isFinishing());
        editor.onBackPressed();
        // exit_save asks the page for getHtml() and does not close the editor while that answer is
        // pending.
        ShadowDialog.getLatestDialog().findViewById(R.id.exit_save).performClick();
        assertTrue(shadowOf(web).getLastEvaluatedJavascript().contains("getHtml()"));
        assertFalse(editor.isFinishing());
        // The back control in the layout opens the same sheet, and exit_editor closes the editor
        // without saving.
        editor.findViewById(R.id.rl_back).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.exit_editor).performClick();
        assertTrue(editor.isFinishing());
    }

    /** Calls the activity as the page's script would: from another thread, then lets the posted work run. */
    private static void bridge(Runnable call) {
        // The call runs off the main thread like the page's bridge, so anything it posts runs only
        // when the looper idles.
        Thread t = new Thread(call);
        t.start();
        try {
            // Waits at most five seconds; if the thread is still running the test carries on, and
            // an interrupt fails the test.
            t.join(5000);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        // Ten milliseconds of idling runs the work the call posted to the main thread.
        TestSupport.idleFor(10);
    }

    private static List<String> shownTexts() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // With no dialog this gives an empty list, so contains() is false rather than throwing.
        return dialog == null ? Collections.emptyList() : TestSupport.texts(dialog.getWindow().getDecorView());
    }

    private static String first(List<String> list) {
        // Gives null for an empty list, so title.equals(first(...)) is simply false before the
        // list loads.
        return list.isEmpty() ? null : list.get(0);
    }
}
