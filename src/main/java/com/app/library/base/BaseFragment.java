/*
 * A Fragment base that gives screens a blocking progress dialog, long toasts, a vertical list and
 * a stateful view found by fixed ids, and a package-installed check. The progress dialog is
 * created on first use and then reused, so showProgressBar can be called again just to change the
 * message, and dismissProgressBar hides it without discarding it.
 */
package com.app.library.base;

import android.app.ProgressDialog;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.library.R;
import com.gturedi.views.StatefulLayout;

public class BaseFragment extends Fragment {

    protected RecyclerView recyclerView;
    protected StatefulLayout statefulLayout;
    private ProgressDialog progressDialog;

    public void showProgressBar(String message) {
        // With no activity (before attach or after detach) there is nothing to host the dialog, so
        // nothing is shown.
        if (getActivity() == null)
            return;
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getActivity());
            // Not cancelable, so only dismissProgressBar closes it.
            progressDialog.setCancelable(false);
        }
        progressDialog.setMessage(message);
        if (!progressDialog.isShowing())
            progressDialog.show();
    }

    public void dismissProgressBar() {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }

    public void showToast(String message) {
        if (getActivity() != null)
            Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
    }

    /** The view's list with id recyclerView, laid out vertically. */
    public void setUpVerticalRecyclerView(View view) {
        // The layout must hold a RecyclerView with this id, or the next line fails on null.
        recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
    }

    /** The view's StatefulLayout with id statefulLayout. */
    public void initEmptyView(View view) {
        statefulLayout = view.findViewById(R.id.statefulLayout);
    }

    public boolean appInstalledOrNot(String packageName) {
        try {
            // A package that isn't there throws NameNotFoundException, which becomes false;
            // requireActivity throws when the fragment is detached.
            requireActivity().getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
