/*
 * Loads the home page's single web block from AppSettings.webView into the layout's banner widget.
 * The JSON keys are read with optString, so a missing key gives an empty string.
 */
package com.qualaro.robin.activity

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import app.config.AppSettings
import com.mymariahsboutique.R
import com.qualaro.robin.kotlin.customWidget.webviewbanner.WebviewBannerWidget

/** The home page: the web block the app config names (`webView`: code_block_id, content_type, content). */
class HomeFragment : Fragment(R.layout.fragment_home) {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val block = AppSettings.webView
        val widget = view.findViewById<WebviewBannerWidget>(R.id.home_banner)
        // A missing code_block_id gives an empty id, which HomeActivity.findWidget can still
        // match.
        widget.codeBlockId = block.optString("code_block_id")
        val contentType = block.optString("content_type")
        val content = block.optString("content")
        // With empty content, the widget shows neither a spinner nor a page.
        if (content.isNotEmpty()) {
            widget.showLoading()
            // The URL flag is true only for a content type of exactly "url". The callback ignores
            // its result.
            widget.loadContent(content, contentType == "url", contentType, widget.codeBlockId) {}
        }
    }
}
