/*
 * EditText that trims input whose length, as measured by ProductUtil.calculateLength, exceeds
 * maxLength. The limit is either set directly or read from an InputFilter.LengthFilter among the
 * filters. That read happens whenever setFilters runs, on attach, or lazily in getMaxLength. A
 * TextWatcher added by every constructor enforces the limit after each change, removing itself
 * while it edits so that its own edits do not re-enter it.
 */
package cn.brinobex.product.ui;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;

import cn.brinobex.product.util.ProductUtil;

import java.lang.reflect.Field;

public class LengthEditText extends AppCompatEditText {

    /**
     * -1 means not yet read from the filters, and 0 or less disables trimming. If setFilters runs
     * during the superclass constructor, this initializer runs afterwards and resets the value.
     * onAttachedToWindow and getMaxLength then read it again.
     */
    private int maxLength = -1;

    public LengthEditText(Context context) {
        super(context);
        init();
    }

    public LengthEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LengthEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }

    public int getMaxLength() {
        if(maxLength < 0){
            maxLength = getThisMaxLength();
        }
        return maxLength;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if(maxLength <= 0){
            maxLength = getThisMaxLength();
        }
    }

    @Override
    public void setFilters(InputFilter[] filters) {
        super.setFilters(filters);
        maxLength = getThisMaxLength(filters);
    }

    private void init() {
        addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(maxLength > 0){
                    try {
                        String tmp = s.toString();
                        // The cursor positions are taken before editing so the trimmed text can be
                        // restored with the cursor moved left once per removal.
                        int selectStart = getSelectionStart();
                        int selectEnd = getSelectionEnd();

                        removeTextChangedListener(this);
                        if (!TextUtils.isEmpty(getText())) {
                            final Editable editable = getText();
                            // Each pass deletes from just before the cursor to the selection end,
                            // normally the character just typed, and moves the cursor back one. At
                            // the start of the text it cuts from the end instead.
                            while (ProductUtil.calculateLength(s.toString()) > maxLength) {
                                if (selectStart > 0) {
                                    editable.delete(selectStart - 1, selectEnd);
                                    selectStart--;
                                    selectEnd--;
                                } else {
                                    // Nothing lies before the cursor, so trim from the end instead.
                                    editable.delete(editable.length() - 1, editable.length());
                                }
                            }
                            tmp = editable.toString();
                        }
                        // The text is cleared and rewritten from tmp, and the cursor is put back
                        // at selectStart.
                        final Editable editable = getText();
                        editable.clear();

                        editable.append(tmp);
                        setSelection(selectStart);
                        addTextChangedListener(this);
                    } catch (Exception e) {
                        // On failure the watcher is re-added. It is removed first so it is never
                        // registered twice.
                        removeTextChangedListener(this);
                        addTextChangedListener(this);
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    public  int getThisMaxLength() {
        InputFilter [] filters = getFilters();
        return getThisMaxLength(filters);
    }

    public int getThisMaxLength(InputFilter [] filters) {
        //获取此文本框的已设置的最大长度
        int maxLength = 0;
        // On Lollipop and later the public getMax is used, and the last LengthFilter with a
        // positive max wins. Earlier releases read the mMax field by reflection. An exception ends
        // the scan and keeps what was found so far, and with no LengthFilter the result is 0.
        if (filters != null && filters.length >= 0) {
            try {
                for (InputFilter filter : filters) {
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                        if (filter != null
                                && filter instanceof InputFilter.LengthFilter) {
                            InputFilter.LengthFilter lengthFilter = (InputFilter.LengthFilter) filter;
                            if (lengthFilter.getMax() > 0) {
                                maxLength = lengthFilter.getMax();
                            }
                        }
                    } else {
                        Class<?> clazz = filter.getClass();
                        if (clazz.getName().equals("android.text.InputFilter$LengthFilter")) {
                            for (Field field : clazz.getDeclaredFields()) {
                                if (field.getName().equals("mMax")) {
                                    field.setAccessible(true);
                                    maxLength = (Integer) field.get(filter);
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {

            }
            return maxLength;
        }
        return 0;
    }

    /**
     * Measured with the same ProductUtil.calculateLength used to enforce the limit.
     */
    public int getRealLength(){
        return ProductUtil.calculateLength(getText().toString());
    }

}
