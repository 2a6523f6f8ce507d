/*
 * Concrete subclass of UserInfoActivity that binds its annotated fields and click handlers and
 * offers an intent builder for starting it. onCreate puts its own notifier in place around
 * super.onCreate, then sets the layout. Each setContentView override fires that notifier, which
 * calls onViewChanged to look up the views, attach the row click listeners and finally run
 * setupViews, so setupViews always runs after views exist.
 */
package com.selravan.kids.activities;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selravan.kids.R;
import com.selravan.kids.view.SimpleDraweeView;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class UserInfoActivity_
    extends UserInfoActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // init_ registers with whichever notifier is current, so this one is swapped in while
        // init_ and super.onCreate run, and the previous one is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout triggers onViewChanged, so views are bound only after the base
        // onCreate has finished.
        setContentView(R.layout.activity_user_info);
    }

    @Override
    public <T2 extends View> T2 internalFindViewById(int id) {
        // Unchecked cast that hands the caller the view typed as its field.
        return ((T2) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Launch helpers that build the intent from a context or a fragment.
     */
    public static UserInfoActivity_ .IntentBuilder_ intent(Context context) {
        return new UserInfoActivity_ .IntentBuilder_(context);
    }

    public static UserInfoActivity_ .IntentBuilder_ intent(Fragment fragment) {
        return new UserInfoActivity_ .IntentBuilder_(fragment);
    }

    /**
     * The null checks skip any row missing from the layout; setupViews is called last so that its
     * view lookups and the profile load see the bound fields.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        user_header_iv = hasViews.internalFindViewById(R.id.user_header_iv);
        user_name_tv = hasViews.internalFindViewById(R.id.user_name_tv);
        user_account_tv = hasViews.internalFindViewById(R.id.user_account_tv);
        user_gender_tv = hasViews.internalFindViewById(R.id.user_gender_tv);
        user_age_tv = hasViews.internalFindViewById(R.id.user_age_tv);
        View view_user_header_rl = hasViews.internalFindViewById(R.id.user_header_rl);
        View view_user_name_rl = hasViews.internalFindViewById(R.id.user_name_rl);
        View view_user_age_rl = hasViews.internalFindViewById(R.id.user_age_rl);
        View view_user_gender_rl = hasViews.internalFindViewById(R.id.user_gender_rl);
        if (view_user_header_rl!= null) {
            view_user_header_rl.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    UserInfoActivity_.this.changeUserHeader();
                }

            }
            );
        }
        if (view_user_name_rl!= null) {
            view_user_name_rl.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    UserInfoActivity_.this.changeUserName();
                }

            }
            );
        }
        if (view_user_age_rl!= null) {
            view_user_age_rl.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    UserInfoActivity_.this.changeUserAge();
                }

            }
            );
        }
        if (view_user_gender_rl!= null) {
            view_user_gender_rl.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    UserInfoActivity_.this.changerUserGender();
                }

            }
            );
        }
        setupViews();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<UserInfoActivity_.IntentBuilder_>
    {

        private Fragment fragment_;

        public IntentBuilder_(Context context) {
            super(context, UserInfoActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), UserInfoActivity_.class);
            // Keeping the fragment lets startForResult deliver the result to it rather than to its
            // activity.
            fragment_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Started from a fragment, the fragment receives the result; a context that is not an
            // Activity cannot receive one, so it falls back to a plain start and the request code
            // is dropped.
            if (fragment_!= null) {
                fragment_.startActivityForResult(intent, requestCode);
            } else {
                if (context instanceof Activity) {
                    ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                } else {
                    context.startActivity(intent);
                }
            }
            return new PostActivityStarter(context);
        }

    }

}
