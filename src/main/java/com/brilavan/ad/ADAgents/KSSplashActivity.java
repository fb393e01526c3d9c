/*
 * Shows a splash ad full screen and reports what happens to it. onCreate reads an ADParam from the
 * launching intent and takes the ad object stored in the static KSSpalsh.ksSplashScreenAd. It asks
 * that ad for a fragment, passes it a listener, and puts the fragment into the layout container.
 * The listener reports click, show, error and end events to the ADParam. When no ADParam came with
 * the intent, clicks and shows are tracked through ADParam.splashTrack instead. The activity
 * finishes on a show error, on the end of the ad, on a skip, or when the ad or its fragment is
 * null.
 */
package com.brilavan.ad.ADAgents;

import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.kwad.sdk.R;
import com.kwad.sdk.api.KsSplashScreenAd;
import com.brilavan.ad.common.ADParam;
import com.brilavan.core.kinetic.config.ConfigVigame;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

public class KSSplashActivity extends FragmentActivity {

    public String logTag = "KuaiShouSpalsh";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kuaishou_splash_container);
        ConfigVigame.getInstance().setFullScreen(this);
        // The intent may lack this extra, so adParam can be null, and every callback below checks
        // it before use.
        ADParam adParam = (ADParam)getIntent().getSerializableExtra("AD_PARAM");
        // The ad comes from shared static state rather than from the intent, so it must be stored
        // before this activity starts; if it is still null, the else branch reports a failure and
        // finishes.
        KsSplashScreenAd ksSplashScreenAd =  KSSpalsh.ksSplashScreenAd;
        if(ksSplashScreenAd!=null){
            Fragment fragment = ksSplashScreenAd.getFragment(new KsSplashScreenAd.SplashScreenAdInteractionListener() {
                @Override
                public void onAdClicked() {
                    Log.i(logTag, "开屏⼴告点击");
                    Toast.makeText(KSSplashActivity.this,"正在下载...",Toast.LENGTH_SHORT).show();
                    if(adParam!=null)
                    {
                        adParam.onClicked();
                    }
                    else
                    {
                        // With no ADParam, the click is still counted through the static tracker,
                        // tagged "kuaishou" and the static ad code.
                        ADParam.splashTrack("kuaishou", ADParam.EVENTStatus.CLICKED, KSSpalsh.adCode);
                    }
                }
                @Override
                public void onAdShowError(int code, String extra) {
                    Log.i(logTag, "开屏⼴告显示错误" + " " + code + " extra " + extra);
                    if(adParam!=null)
                    {
                        // The int code is turned into a String by concatenation, so 40001 becomes
                        // "40001".
                        adParam.openFail(code+"",extra);
                    }
                    finish();
                }
                @Override
                public void onAdShowStart() {
                    Log.i(logTag, "开屏⼴告显示开始");
                    if(adParam!=null)
                    {
                        // Open success and the show event are both raised here, at the moment the
                        // ad starts displaying.
                        adParam.openSuccess();
                        adParam.onADShow();
                    }
                    else
                    {
                        ADParam.splashTrack("kuaishou", ADParam.EVENTStatus.SHOW, KSSpalsh.adCode);
                    }

                }
                @Override
                public void onAdShowEnd() {
                    Log.i(logTag, "开屏⼴告显示结束");
                    if(adParam!=null)
                    {
                        // Marking the ad closed before finish() lets the close be reported whether
                        // the ad ended or the user skipped it.
                        adParam.setStatusClosed();
                    }
                    finish();
                }
                @Override
                public void onSkippedAd() {
                    Log.i(logTag, "⽤户跳过开屏⼴告" );
                    if(adParam!=null)
                    {
                        adParam.setStatusClosed();
                    }
                    finish();
                }
            });
            if (fragment != null) {
                FragmentTransaction fragmentTransaction =
                        getSupportFragmentManager().beginTransaction();
                // replace clears anything already in the container, so only one splash fragment is
                // shown.
                fragmentTransaction.replace(R.id.splash_fragment_container, fragment);
                fragmentTransaction.commit();
            } else {
                if(adParam!=null) {
                    // There is no SDK error code for this case, so an empty code string is passed.
                    adParam.openFail("", "fragment is null");
                }
                finish();
            }
        }else{
            if(adParam!=null) {
                // Reached when no splash ad object is stored; the failure carries an empty code
                // string.
                adParam.openFail("", "adparam is null");
            }
            finish();
        }
    }

    /**
     * Back presses are swallowed, so the user can leave only through the skip or end callbacks,
     * which call finish().
     */
    @Override
    public void onBackPressed() {
        //禁用开屏广告Back键
    }
}
