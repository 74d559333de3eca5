package com.tbruyelle.rxpermissions3;

import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.subjects.PublishSubject;

/**
 * Stand-in for RxPermissions (not served), over the served RxJava 3: {@link #request} emits true at once
 * when every permission is held, else asks Android for the missing ones through a headless fragment and
 * emits whether all were granted.
 */
public class RxPermissions {
    private static final String TAG = "RxPermissionsStandIn";
    private final Fragment fragment;

    public RxPermissions(@NonNull Fragment fragment) {
        this.fragment = fragment;
    }

    public Observable<Boolean> request(final String... permissions) {
        return Observable.defer(() -> {
            boolean missing = false;
            for (String permission : permissions) {
                missing |= ContextCompat.checkSelfPermission(fragment.requireContext(), permission)
                        != PackageManager.PERMISSION_GRANTED;
            }
            if (!missing) {
                return Observable.just(true);
            }
            RequestFragment request = new RequestFragment();
            request.permissions = permissions;
            fragment.getChildFragmentManager().beginTransaction().add(request, TAG).commitNow();
            return request.result;
        });
    }

    /** Asks for the permissions when added and reports the answer. */
    public static class RequestFragment extends Fragment {
        final PublishSubject<Boolean> result = PublishSubject.create();
        String[] permissions;

        @Override
        public void onCreate(android.os.Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (permissions != null) {
                requestPermissions(permissions, 42);
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] names, @NonNull int[] grants) {
            boolean granted = grants.length > 0;
            for (int grant : grants) {
                granted &= grant == PackageManager.PERMISSION_GRANTED;
            }
            result.onNext(granted);
            result.onComplete();
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
