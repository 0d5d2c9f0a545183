/*
 * Provides the search screen: a saved history list, live suggestions while typing, and a jump to
 * SearchResultActivity with the chosen word under "keyWord". History is kept newest first, without
 * duplicates, capped at 20 entries, and is written to shared preferences under SEARCH_TAG after
 * every change. Typing is debounced through one Handler so a suggestion request fires only 300 ms
 * after the last edit; picking a suggestion or pressing the keyboard's search action both run the
 * same save-then-navigate steps. The history adapter holds the same list instance that this class
 * edits, so changes are made in place and followed by notifyDataSetChanged.
 */
package efc.net.efcspace.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import efc.net.efcspace.R;
import efc.net.efcspace.adapter.AutoSearchAdapter;
import efc.net.efcspace.adapter.SearchSharedAdapter;
import efc.net.efcspace.callback.OnRecyclerViewClickItemListener;
import efc.net.efcspace.callback.SearchCallback;
import efc.net.efcspace.entity.Result;
import efc.net.efcspace.model.SearchModel;
import efc.net.efcspace.utils.LogUtils;
import efc.net.efcspace.utils.SharedPreferencesUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class MainSearchActivity extends BaseAppCompatActivity {

    private RecyclerView recyclerView;
    private ImageView clear;
    private EditText input;
    private LinearLayout search_top;
    private TextView removeall, cancel;
    private SearchSharedAdapter adapter;
    /**
     * Search history, newest first; the adapter is given this exact instance, so it must be edited
     * in place and never replaced once the adapter exists.
     */
    private ArrayList<String> list = new ArrayList<>();
    /**
     * Preference key under which the history list is saved and restored.
     */
    public static final String SEARCH_TAG = "searchList";
    private AutoSearchAdapter autoAdapter;
    private RecyclerView autoRecler;
    /**
     * Current suggestions; cleared and refilled on each successful response, and indexed by the
     * suggestion rows' positions.
     */
    private ArrayList<String> arr = new ArrayList<>();
    /**
     * Latest non-empty input, read by searchRunnable when it fires, so the request uses the text
     * at that moment rather than at the keystroke that scheduled it.
     */
    private String currentWord;
    /**
     * Main-thread handler used both to debounce suggestion requests and to defer UI work.
     */
    private Handler handler = new Handler();
    /**
     * Runs once the user pauses typing: it fetches suggestions for currentWord and, on success,
     * replaces the list, shows the suggestion view only when there are entries, and builds a fresh
     * adapter and click handler for the new data.
     */
    private Runnable searchRunnable = new Runnable() {
        @Override
        public void run() {
            SearchModel.httpGetSuggest(MainSearchActivity.this, currentWord, new SearchCallback() {
                @Override
                public void onResponse(Result<List<String>> response, int id) {
                    // A null data field is treated like a failure, leaving the old suggestions on
                    // screen.
                    if (response.status == 0 && response.data != null) {
                        arr.clear();
                        arr.addAll(response.data);
                        if (arr.size() > 0) {
                            autoRecler.setVisibility(View.VISIBLE);
                        } else {
                            autoRecler.setVisibility(View.GONE);
                        }
                        LogUtils.log("xnxnxn", arr.toString());
                        autoAdapter = new AutoSearchAdapter(MainSearchActivity.this, arr, currentWord);
                        autoRecler.setAdapter(autoAdapter);
                        autoAdapter.setOnItemClickListener(new OnRecyclerViewClickItemListener() {
                            @Override
                            public void onItemClick(RecyclerView.ViewHolder view) {
                                // The layout position indexes arr, which the adapter was built
                                // from.
                                final int poistion = view.getLayoutPosition();
                                final String text = arr.get(poistion);
                                //填充到输入框里面
                                input.removeTextChangedListener(watcher);
                                input.setText(text);
                                input.setSelection(text.length());
                                input.addTextChangedListener(watcher);
                                //保存
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (TextUtils.isEmpty(text)) {
                                            return;
                                        }
                                        // An existing entry is left in place and not moved to the
                                        // top, but the search still goes ahead below.
                                        if (list != null) {
                                            //判断数据是否保存过
                                            boolean hasSave = false;
                                            for (String item : list) {
                                                if (item.equals(text)) {
                                                    hasSave = true;
                                                    break;
                                                }
                                            }
                                            if (!hasSave) {
                                                // Capping rule: under 20 entries the word is simply
                                                // prepended; at 20, prepending makes 21 and the
                                                // oldest (last) entry is dropped, so the size stays
                                                // 20.
                                                if (list.size() < 20) {
                                                    list.add(0, text);
                                                } else if (list.size() >= 20) {
                                                    list.add(0, text);
                                                    list.remove(list.size() - 1);
                                                }
                                                LogUtils.log("TGA", "list=" + list.toString());
                                                // Saved only when the list changed.
                                                SharedPreferencesUtils.setSharedPreferenceList(MainSearchActivity.this, SEARCH_TAG, list);
                                            }
                                            final boolean finalHasSave = hasSave;
                                            handler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    LogUtils.log("TAG", "xxxxxxxxx");
                                                    // The adapter is refreshed only when an entry was
                                                    // added; navigation happens either way.
                                                    if (!finalHasSave) {
                                                        if (adapter == null) {
                                                            adapter = new SearchSharedAdapter(MainSearchActivity.this, list, input, search_top);
                                                            recyclerView.setAdapter(adapter);
                                                        } else {
                                                            adapter.notifyDataSetChanged();
                                                        }
                                                    }
                                                    //跳转到搜索界面
                                                    Intent intent = new Intent(MainSearchActivity.this, SearchResultActivity.class);
                                                    intent.putExtra("keyWord", text);
                                                    startActivity(intent);
                                                }
                                            });
                                        }
                                    }
                                });

                            }
                        });
                    }
                }

                // Failures are ignored and the previous suggestions remain.
                @Override
                public void onError(Call call, Exception e, int id) {

                }
            });

        }
    };


    /**
     * Word taken from the input when the keyboard search action runs, then passed as the "keyWord"
     * extra.
     */
    private String searchWord;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        initView();

        // loadData defers its work with handler.post, so the history is filled after onCreate and
        // listener setup have returned.
        loadData();

        addListener();
    }

    private void addListener() {

        //清空
        removeall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtils.log("TAG", "点击了清空");
                // Clears the history in place, refreshes the adapter holding the same list, and
                // saves the empty list so it stays cleared on the next visit.
                list.clear();
                adapter.notifyDataSetChanged();
                SharedPreferencesUtils.setSharedPreferenceList(MainSearchActivity.this, SEARCH_TAG, list);
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //清空输入框
                input.setText("");
            }
        });

        input.addTextChangedListener(watcher);


        //监听输入法的搜索事件
        input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                LogUtils.log("TAG", "ac:" + actionId);
                // Only the search action is handled; returning false lets the default editor
                // handling run for every action.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    //保存
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The text is read when the posted task runs, not when the key event
                            // arrives.
                            searchWord = input.getText().toString();
                            LogUtils.log("TAG", searchWord);
                            if (TextUtils.isEmpty(searchWord)) {
                                return;
                            }
                            if (list != null) {
                                //判断数据是否保存过
                                boolean hasSave = false;
                                for (String item : list) {
                                    if (item.equals(searchWord)) {
                                        hasSave = true;
                                        break;
                                    }
                                }
                                // Same dedupe-and-cap rule as for a chosen suggestion: prepend new
                                // words and drop the oldest once the list would pass 20.
                                if (!hasSave) {
                                    if (list.size() < 20) {
                                        list.add(0, searchWord);
                                    } else if (list.size() >= 20) {
                                        list.add(0, searchWord);
                                        list.remove(list.size() - 1);
                                    }
                                    LogUtils.log("TGA", "list=" + list.toString());
                                    SharedPreferencesUtils.setSharedPreferenceList(MainSearchActivity.this, SEARCH_TAG, list);
                                }
                                final boolean finalHasSave = hasSave;
                                // Posting through the view also queues on the main thread, after
                                // the save above.
                                input.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        LogUtils.log("TAG", "xxxxxxxxx");
                                        if (!finalHasSave) {
                                            if (adapter == null) {
                                                adapter = new SearchSharedAdapter(MainSearchActivity.this, list, input, search_top);
                                                recyclerView.setAdapter(adapter);
                                            } else {
                                                adapter.notifyDataSetChanged();
                                            }

                                        }
                                        //跳转到搜索界面
                                        Intent intent = new Intent(MainSearchActivity.this, SearchResultActivity.class);
                                        intent.putExtra("keyWord", searchWord);
                                        startActivity(intent);
                                    }
                                });
                            }
                        }
                    });

                }
                return false;
            }
        });
    }

    /**
     * Shared by the input box and the suggestion click handler, which detaches and re-attaches
     * this same instance.
     */
    private TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Empty text hides both the clear icon and the suggestion list; any text shows the
            // icon.
            if (TextUtils.isEmpty(s)) {
                clear.setVisibility(View.INVISIBLE);
                autoRecler.setVisibility(View.GONE);
            } else {
                clear.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            currentWord = s.toString();
            // No request is sent for empty text, so clearing the box never asks for suggestions.
            if (TextUtils.isEmpty(currentWord)) {
                return;
            }
            //请求自动搜索的数据
            LogUtils.log("Tag",currentWord);
            // Debounce: each edit cancels the pending request and schedules a new one in 300 ms,
            // so typing "abc" with gaps under 300 ms sends one request, for "abc".
            handler.removeCallbacks(searchRunnable);
            handler.postDelayed(searchRunnable, 300);

        }
    };

    private void loadData() {


        handler.post(new Runnable() {
            @Override
            public void run() {
                list.clear();
                // The stored list must be non-null, since addAll throws on null.
                ArrayList<String> temp = SharedPreferencesUtils.getSharedPerferenceList(MainSearchActivity.this, SEARCH_TAG);
                list.addAll(temp);
                if (list.size() == 0) {
                    // INVISIBLE hides the history header while keeping its space in the layout.
                    search_top.setVisibility(View.INVISIBLE);
                } else {
                    search_top.setVisibility(View.VISIBLE);
                }
                LogUtils.log("TAG", list.toString());
                // The adapter is created here only when none exists yet; otherwise it is told the
                // data changed.
                handler.post(new Runnable() {
                    @Override
                    public void run() {

                        LogUtils.log("TAG2", "list=" + list.size());
                        if (adapter == null) {
                            adapter = new SearchSharedAdapter(MainSearchActivity.this, list, input, search_top);
                            recyclerView.setAdapter(adapter);
                        } else {
                            adapter.notifyDataSetChanged();
                        }

                    }
                });
            }
        });


    }

    /**
     * Views must be bound here before addListener registers listeners on them.
     */
    private void initView() {

        autoRecler = (RecyclerView) findViewById(R.id.search_auto);
        autoRecler.setLayoutManager(new LinearLayoutManager(this));
        autoRecler.setVisibility(View.GONE);
        search_top = (LinearLayout) findViewById(R.id.search_top);
        removeall = (TextView) findViewById(R.id.top_clear);
        input = (EditText) findViewById(R.id.input);
        cancel = (TextView) findViewById(R.id.tv_cancel);
        recyclerView = (RecyclerView) findViewById(R.id.search_rc);
        clear = (ImageView) findViewById(R.id.iv_clear_all);

        arr = new ArrayList<>();
        currentWord = "";

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The history list is replaced with an empty one before loadData fills it and before any
        // adapter is given it.
        list = new ArrayList<>();
    }
}
