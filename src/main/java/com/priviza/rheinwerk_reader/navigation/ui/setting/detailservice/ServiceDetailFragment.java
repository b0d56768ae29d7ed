/*
 * Shows one service page for a ServiceViewType inside a WebView. newInstance stores the enum's
 * name in the arguments, and onViewCreated reads it back to set the host's title, report the
 * screen and load the type's local URL. Any link the page tries to follow is passed from
 * shouldOverrideUrlLoading to openExternalBrowser, which sends mailto links to the mail helper and
 * everything else to an ACTION_VIEW intent. The webView field is set in onCreateView and used by
 * the later callbacks, so they rely on that lifecycle order.
 */
package com.priviza.rheinwerk_reader.navigation.ui.setting.detailservice;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.priviza.rheinwerk_reader.googleanalytics.GoogleAnalyticManager;
import com.priviza.rheinwerk_reader.navigation.App;
import com.priviza.rheinwerk_reader.navigation.R;
import com.priviza.rheinwerk_reader.navigation.ui.base.NavigationActivity;
import com.priviza.rheinwerk_reader.navigation.ui.setting.ServiceViewType;
import com.priviza.rheinwerk_reader.navigation.util.Util;

import javax.inject.Inject;

public class ServiceDetailFragment extends Fragment {

    private WebView webView;

    @Inject
    GoogleAnalyticManager googleAnalyticManager;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment ServiceDetailFragment.
     */
    public static ServiceDetailFragment newInstance(@NonNull ServiceViewType type) {
        ServiceDetailFragment fragment = new ServiceDetailFragment();
        Bundle args = new Bundle();
        // The enum's name() is stored so onViewCreated can rebuild the same constant with
        // ServiceViewType.valueOf.
        args.putString("TYPE_SERVICE", type.name());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection has to happen here, before onViewCreated uses googleAnalyticManager.
        App.getAppComponent().inject(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.detail_service_fragment, container, false);
        webView = view.findViewById(R.id.setting_service_webview);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        String type = getArguments() != null ? getArguments().getString("TYPE_SERVICE") : "";
        // Settings can also be hosted by SearchActivity, which keeps its own title.
        if (getActivity() instanceof NavigationActivity) {
            ((NavigationActivity)getActivity()).updateTitle(type, true);
        }
        type = getArguments() != null ? getArguments().getString("TYPE_SERVICE") : "";
        ServiceViewType serviceViewType = ServiceViewType.valueOf(type);
        if (serviceViewType == null) {
            return;
        }
        Context context = getContext();
        // getContext is null once the fragment is detached, and the local URL needs a Context, so
        // setup stops there.
        if (context == null) {
            return;
        }

        // The screen name is the type name with a fixed suffix, e.g. a type named "ABC" is
        // reported as "ABC(LB)".
        googleAnalyticManager.sendScreen(type + "(LB)");

        setupWebView(serviceViewType.getLocalUrl(context));
    }

    @Override
    public void onResume() {
        super.onResume();

        // A new listener is set on each resume and replaces the previous one. On key-up of Back it
        // steps back in the WebView history and consumes the event, and with no history it returns
        // false so the activity handles Back as usual.
        webView.setOnKeyListener((v, keyCode, event) -> {
            if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                if (webView.canGoBack()) {
                    webView.goBack();
                    return true;
                }
            }
            return false;
        });
    }

    private void setupWebView(String url) {
        // JavaScript, file access and content access are all turned on for the page loaded from
        // the local URL.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setAllowContentAccess(true);

        webView.setWebChromeClient(new WebChromeClient() {
        });
        webView.setWebViewClient(
                new WebViewClient() {
                    @Override
                    public void onPageFinished(WebView view, String url) {
                    }

                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        // When detached, startActivity and requireContext would throw, so the
                        // WebView is left to load the URL itself.
                        if (!isAdded()) {
                            return false;
                        }
                        openExternalBrowser(url);
                        // Returning true keeps the WebView on its page, so a tapped link opens
                        // outside the app.
                        return true;
                    }
                }
        );
        // Clearing the cache, disk files included, makes each visit load the page fresh.
        webView.clearCache(true);
        webView.loadUrl(url);
    }

    private void openExternalBrowser(String url) {
        // "mailto:" has seven characters, so substring(7) keeps what follows, e.g. "mailto:x"
        // gives "x".
        if (url.startsWith("mailto:")) {
            googleAnalyticManager.sendEvent("Support-eMail", "Mail send", "Services Mail");
            Util.sendMail(requireContext(), url.substring(7));
        } else {
            // The full URL is sent as the event label. The link then opens in whichever app
            // handles ACTION_VIEW for it.
            googleAnalyticManager.sendEvent("External-Link", "URL open", url);
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
    }

}
