/*
 * Inflates the search bar and passes its user input to callbacks set after construction: the
 * keyboard's search action, each text edit and the back view's click. The callbacks are looked up
 * only when an event fires, so they can be set or replaced at any time. While a callback is unset,
 * edits and clicks do nothing, and the search action falls through to default handling.
 */
package com.health.rehabair.doctor.search;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.health.rehabair.doctor.R;

/**
 * 搜索框: the search key of the keyboard hands the text to ICallBack.SearchAction, every change of
 * the text goes to ICallBack.SearchContent, and the back button runs bCallBack.BackAction.
 */
public class SearchView extends LinearLayout {
    private EditText etSearch;
    private ICallBack mCallBack;
    private bCallBack mBackCallBack;

    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The layout is inflated into this view itself, so it must supply the ids et_search and
        // search_back looked up below.
        LayoutInflater.from(context).inflate(R.layout.search_layout, this);
        etSearch = findViewById(R.id.et_search);
        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH && mCallBack != null) {
                    // The text is trimmed, so "  cold " is passed as "cold"; returning true marks
                    // the action as handled.
                    mCallBack.SearchAction(etSearch.getText().toString().trim());
                    return true;
                }
                // Other editor actions, and a search with no callback set, fall through to the
                // default handling.
                return false;
            }
        });
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (mCallBack != null) {
                    // Runs after every edit, including programmatic ones; the edit that empties
                    // the field passes an empty string.
                    mCallBack.SearchContent(s.toString().trim());
                }
            }
        });
        findViewById(R.id.search_back).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mBackCallBack != null) {
                    mBackCallBack.BackAction();
                }
            }
        });
    }

    public void setOnClickSearch(ICallBack callBack) {
        // Replaces any earlier callback; null turns off both search and text reports.
        mCallBack = callBack;
    }

    public void setOnClickBack(bCallBack backCallBack) {
        mBackCallBack = backCallBack;
    }
}
