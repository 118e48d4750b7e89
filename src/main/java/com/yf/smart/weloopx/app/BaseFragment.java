/*
 * Page fragments share a toast helper. It does nothing while getActivity() is null, for example
 * after the fragment is detached, instead of failing.
 */
package com.yf.smart.weloopx.app;

import android.support.v4.app.Fragment;
import android.widget.Toast;

/**
 * Base of the app's page fragments.
 */
public class BaseFragment extends Fragment {

    public void showToast(String message) {
        if (getActivity() != null) {
            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
        }
    }
}
