/*
 * Shows a help or privacy page from the vendor website in a WebView, choosing the URL from two
 * intent extras. "LocalLanguage" picks a language folder and "WebsitePage" picks the page path.
 * The URL is the base plus folder plus path, and JavaScript is turned off before loading.
 */
package com.quavirex.asymmetrylite;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;

public class HelpActivity extends AppCompatActivity {
    private String baseUrl = "https://vendor.example/";
    private String helpPath = "mobilesupport/";
    private String privacyPath = "privacy_policy/";
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        String langfolder;
        String urlPage;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        Intent intent = getIntent();
        String localLanguage = intent.getStringExtra("LocalLanguage");
        String page = intent.getStringExtra("WebsitePage");
        if (localLanguage == null || localLanguage.equals("")) {
            localLanguage = "en";
        }
        /* the website folder is the language code, except "jp" for Japanese; unknown languages use English */
        switch (localLanguage) {
            case "de":
            case "en":
            case "es":
            case "fr":
            case "it":
            case "pt":
            case "ru":
            case "nl":
            case "zh":
                // For example "fr" gives "fr/", so the help URL becomes baseUrl +
                // "fr/mobilesupport/".
                langfolder = localLanguage + "/";
                break;
            case "ja":
                langfolder = "jp/";
                break;
            default:
                langfolder = "en/";
                break;
        }
        webView = (WebView) findViewById(R.id.wvPage);
        webView.getSettings().setJavaScriptEnabled(false);
        // Only "help" and "privacy" use the language folder; any other value loads the English
        // help page whatever the language, e.g. page "faq" with language "de" gives baseUrl +
        // "en/mobilesupport/".
        switch (page) {
            case "help":
                urlPage = baseUrl + langfolder + helpPath;
                break;
            case "privacy":
                urlPage = baseUrl + langfolder + privacyPath;
                break;
            default:
                urlPage = baseUrl + "en/" + helpPath;
                break;
        }
        webView.loadUrl(urlPage);
    }
}
