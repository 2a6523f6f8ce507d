/*
 * An ImageView that loads images through Glide, with an optional circular crop taken from the
 * roundAsCircle XML attribute. Each setImageURI overload first adjusts its arguments: it parses a
 * string into a Uri or leaves a null string as a null Uri, and it leaves a null context for the
 * final overload to replace. All of them end in setImageURI(Uri, Context), which builds the Glide
 * request and loads the result into this view.
 */
package com.selravan.kids.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.selravan.kids.R;

public class SimpleDraweeView extends AppCompatImageView {

    /**
     * Read only at construction; it stays false when the attribute is absent or the view is
     * created from code.
     */
    private boolean roundAsCircle = false;

    public SimpleDraweeView(Context context) {
        this(context, null);
    }

    public SimpleDraweeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SimpleDraweeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // attrs is null for the one-argument constructor, so nothing is read then; the TypedArray
        // is recycled right after the single read, as the platform requires.
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SimpleDraweeView);
            if (typedArray != null) {
                roundAsCircle = typedArray.getBoolean(R.styleable.SimpleDraweeView_roundAsCircle, false);
                typedArray.recycle();
            }
        }
    }

    @Override
    public void setImageURI(Uri uri) {
        setImageURI(uri, (Context) null);
    }

    public void setImageURI(@Nullable String uriString) {
        // Without the cast, a bare null would resolve to the more specific Activity overload; the
        // cast picks the Context one instead.
        setImageURI(uriString, (Context) null);
    }

    public void setImageURI(@Nullable String uriString, @Nullable Activity activity) {
        // An Activity is a Context, so this resolves to setImageURI(Uri, Context).
        setImageURI((uriString != null ? Uri.parse(uriString) : null), activity);
    }

    public void setImageURI(@Nullable String uriString, @Nullable Context context) {
        setImageURI((uriString != null ? Uri.parse(uriString) : null), context);
    }

    public void setImageURI(Uri uri, @Nullable Context context) {
        // A null context falls back to the view's own, which is the case for every overload that
        // takes no context.
        if (context == null) {
            context = getContext();
        }
        // Glide.with ties the request to the lifecycle of the given context, so an Activity passed
        // in scopes the load to that Activity.
        RequestBuilder<Drawable> builder = Glide.with(context).load(uri);
        if (roundAsCircle) {
            builder.apply(RequestOptions.bitmapTransform(new CircleCrop()));
        }
        builder.into(this);
    }

}
