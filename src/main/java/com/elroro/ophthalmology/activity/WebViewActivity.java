package com.elroro.ophthalmology.activity;

/**
 * The web page screen of the newer screens: the page under "url", shown as WebADActivity shows it.
 */
public class WebViewActivity extends WebADActivity {
}
