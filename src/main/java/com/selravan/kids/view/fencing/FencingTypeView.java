/*
 * Shows a two-button choice between circle and rectangle fences and keeps one button selected.
 * Taps go through choose, which ignores a tap on the shape already selected, marks the buttons
 * with setType and then emits the new type on the subject. Calling setType directly, for example
 * to show a stored shape, emits nothing.
 */
package com.selravan.kids.view.fencing;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.selravan.kids.R;

import rx.Observable;
import rx.subjects.PublishSubject;

/**
 * The fence's shape: 1 circle, 2 rectangle. setType only shows it; a tap that changes it is
 * handed out through getType().
 */
public class FencingTypeView extends LinearLayout {
    public static final int TYPE_CIRCLE = 1;
    public static final int TYPE_RECT = 2;

    private final View circleBtn;
    private final View rectBtn;
    private int type = TYPE_CIRCLE;
    /**
     * A PublishSubject gives subscribers only the taps made after they subscribe; the current type
     * is not replayed.
     */
    private final PublishSubject<Integer> typeSubject = PublishSubject.create();

    public FencingTypeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_fencing_type, this, true);
        circleBtn = findViewById(R.id.fencing_type_circle_btn);
        rectBtn = findViewById(R.id.fencing_type_rect_btn);
        circleBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                choose(TYPE_CIRCLE);
            }
        });
        rectBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                choose(TYPE_RECT);
            }
        });
        // Marks the circle button selected from the start, matching the field's initial value.
        setType(TYPE_CIRCLE);
    }

    public void setType(int type) {
        this.type = type;
        // A type other than 1 or 2 leaves both buttons unselected.
        circleBtn.setSelected(type == TYPE_CIRCLE);
        rectBtn.setSelected(type == TYPE_RECT);
    }

    public Observable<Integer> getType() {
        return typeSubject.asObservable();
    }

    private void choose(int newType) {
        if (newType != type) {
            setType(newType);
            typeSubject.onNext(newType);
        }
    }
}
