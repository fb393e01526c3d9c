// Stand-in for the KuaiShou ad SDK (com.kwad.sdk, a vendor AAR that no registry serves): a splash ad.
// load() fills, its callback on the main looper, once KsAd.init() has run and a position id is given.
// getFragment() gives the fragment that shows it as the plain placeholder: on screen is the show start,
// a tap is a click, "Skip" skips it and the end of its 5 s is the show end. An ad shows once: a second
// fragment reports a show error. No network.
package com.kwad.sdk.api;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

public class KsSplashScreenAd {
    public interface SplashScreenAdInteractionListener {
        void onAdClicked();

        void onAdShowError(int code, String extra);

        void onAdShowStart();

        void onAdShowEnd();

        void onSkippedAd();
    }

    public interface LoadListener {
        void onSplashScreenAdLoad(KsSplashScreenAd ad);

        void onError(int code, String msg);
    }

    public static final long SHOW_MILLIS = 5000;
    private final String posId;
    private boolean shown;

    private KsSplashScreenAd(String posId) {
        this.posId = posId;
    }

    public static void load(final String posId, final LoadListener listener) {
        KsAd.post(() -> {
            int code = KsAd.check(posId);
            if (code != 0) {
                listener.onError(code, "no ad: " + code);
            } else {
                listener.onSplashScreenAdLoad(new KsSplashScreenAd(posId));
            }
        });
    }

    public Fragment getFragment(SplashScreenAdInteractionListener listener) {
        SplashFragment fragment = new SplashFragment();
        fragment.ad = this;
        fragment.listener = listener;
        return fragment;
    }

    public static class SplashFragment extends Fragment {
        KsSplashScreenAd ad;
        SplashScreenAdInteractionListener listener;
        private final Handler handler = new Handler(Looper.getMainLooper());
        private boolean showing;
        private boolean started;
        private boolean ended;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            FrameLayout frame = new FrameLayout(inflater.getContext());
            if (ad == null || listener == null) {
                return frame;
            }
            if (ad.shown) {
                handler.post(() -> listener.onAdShowError(1, "splash ad already shown"));
                return frame;
            }
            ad.shown = true;
            showing = true;
            frame.setBackgroundColor(Color.rgb(110, 40, 130));
            TextView text = new TextView(inflater.getContext());
            text.setText("KuaiShou splash ad · Position " + ad.posId);
            text.setTextColor(Color.WHITE);
            text.setGravity(Gravity.CENTER);
            frame.addView(text, new FrameLayout.LayoutParams(-1, -1));
            frame.setOnClickListener(v -> listener.onAdClicked());
            TextView skip = new TextView(inflater.getContext());
            skip.setText("Skip");
            skip.setTextColor(Color.BLACK);
            skip.setBackgroundColor(Color.rgb(240, 240, 240));
            skip.setPadding(16, 8, 16, 8);
            skip.setOnClickListener(v -> end(false));
            frame.addView(skip, new FrameLayout.LayoutParams(-2, -2, Gravity.TOP | Gravity.END));
            return frame;
        }

        @Override
        public void onResume() {
            super.onResume();
            if (showing && !started) {
                started = true;
                listener.onAdShowStart();
                handler.postDelayed(() -> end(true), SHOW_MILLIS);
            }
        }

        private void end(boolean timeUp) {
            if (ended) {
                return;
            }
            ended = true;
            handler.removeCallbacksAndMessages(null);
            if (timeUp) {
                listener.onAdShowEnd();
            } else {
                listener.onSkippedAd();
            }
        }

        @Override
        public void onDestroy() {
            handler.removeCallbacksAndMessages(null);
            super.onDestroy();
        }
    }
}
