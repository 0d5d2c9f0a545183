package efc.net.efcspace.library;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.jcodecraeer.xrecyclerview.XRecyclerView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import efc.net.efcspace.R;
import efc.net.efcspace.TestSupport;

/** Small view helpers shared by the tests of this package. */
final class Views {
    private Views() {
    }

    /** Types the text into the search box and presses the keyboard's search key. */
    static void imeSearch(Activity activity, int inputId, String text) {
        EditText input = activity.findViewById(inputId);
        input.setText(text);
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** Texts of the latest dialog, or none. */
    static List<String> dialogTexts() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null ? Collections.<String>emptyList() : TestSupport.texts(dialog.getWindow().getDecorView());
    }

    /**
     * Lays the list out, as the screen would, and counts its data rows (-1 before it has an adapter);
     * the XRecyclerView stand-in adds one footer row after them.
     */
    static int dataCount(RecyclerView list) {
        layout(list);
        RecyclerView.Adapter adapter = list.getAdapter();
        if (adapter == null) {
            return -1;
        }
        return list instanceof XRecyclerView ? adapter.getItemCount() - 1 : adapter.getItemCount();
    }

    static void layout(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
    }

    static View row(RecyclerView list, int i) {
        layout(list);
        return list.getLayoutManager().findViewByPosition(i);
    }

    static List<String> rowTexts(RecyclerView list) {
        layout(list);
        return TestSupport.texts(list);
    }

    /**
     * Points the app at a server whose category list of the given type fails at once (status 1)
     * while every other list answers one category half a second later; close() points it back.
     */
    static AutoCloseable categoriesFailing(String type) {
        return TestSupport.answering(uri -> {
            if (Arrays.asList(uri.getQuery().split("&")).contains("type=" + type)) {
                return "{\"status\":1,\"code\":1}";
            }
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            return "{\"status\":0,\"data\":[{\"id\":7,\"name\":\"类别\"}]}";
        });
    }

    /** Runs the main looper for the given real time, for replies that come late on purpose. */
    static void idleReal(long millis) {
        final long end = System.currentTimeMillis() + millis;
        TestSupport.idleUntil(() -> System.currentTimeMillis() >= end);
    }

    /**
     * Searches the screen again while the server answers a success without records, and returns
     * the list's data rows once the empty view shows.
     */
    static int searchAnsweredWithoutRecords(Activity search) {
        try (AutoCloseable none = TestSupport.answering("{\"status\":0}")) {
            imeSearch(search, R.id.cpk_input, "无此词");
            TestSupport.idleUntil(() -> search.findViewById(R.id.ll_none).getVisibility() == View.VISIBLE);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        return dataCount(search.findViewById(R.id.cpk_search_rc));
    }
}
