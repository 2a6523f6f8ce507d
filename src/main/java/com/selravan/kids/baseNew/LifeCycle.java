/*
 * Lifecycle callbacks that BaseActivity and MvpBaseFragment forward to each view delegate and
 * model.
 */
package com.selravan.kids.baseNew;

import android.os.Bundle;

public interface LifeCycle {

    void onCreate(Bundle savedInstanceState);

    void onStart();

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();

    void onSaveInstanceState(Bundle outState);

}
