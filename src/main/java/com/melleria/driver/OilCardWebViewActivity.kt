/*
 * Hosts a WebView that loads a page URL passed in the launching Intent and gives that page a
 * JavaScript bridge named $api for asking for the coordinates also passed in the Intent. onCreate
 * has to call initWebView first, because it reads the url, lat and lng extras and turns JavaScript
 * on before the bridge is attached and the page is loaded. listener then sends mailto and tel
 * links to outside apps. It also makes the hardware back key and the back icon step through
 * WebView history. The bridge answers by running a script in the page, and only when the page's
 * host matches the launch URL's host.
 */
package com.melleria.driver

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import com.melleria.driver.utils.Logger

class OilCardWebViewActivity : AppCompatActivity() {
    /**
     * Set from the "url" extra in initWebView; its host is the only host allowed to receive
     * coordinates from getLocation.
     */
    var url: String? = ""
    /**
     * Set from the "lat" and "lng" extras, 0.0 when absent; getLocation reads these fields on each
     * call.
     */
    var lat: Double = 0.0
    var lng: Double = 0.0
    var page = 1

    //定义一个内部类
    inner class JsEventInterface {

        //API方法上必须 加上注解@JavascriptInterface
        @JavascriptInterface
        fun getLocation(funcName: String) {
            //回调页面方法，参数为：是否成功，坐标对象
            Logger.e("jrq", "====getLocation=====$funcName")
            // For funcName "cb", lat 31.2 and lng 121.5 this builds
            // javascript:cb(1,{lat:31.2,lng:121.5}); the leading 1 tells the page the call
            // succeeded, and funcName is inserted as given.
            val callScript = "javascript:" + funcName + "(1,{lat:" + lat + ",lng:" + lng + "})"
            //只回调给本站页面，其他站点拿不到坐标
            findViewById<WebView>(R.id.webView).post {
                // Checks the host of the page shown when the post runs, so a page on another host
                // reached by navigation never gets the script.
                if (Uri.parse(findViewById<WebView>(R.id.webView).url ?: "").host == Uri.parse(url).host) {
                    findViewById<WebView>(R.id.webView).loadUrl(callScript)
                }
            }
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_oil_card_web_view)
        // Has to run before addJavascriptInterface and loadUrl, since it fills url, lat and lng
        // and enables JavaScript.
        initWebView()
        // Page scripts see this object as $api and call $api.getLocation("name").
        findViewById<WebView>(R.id.webView).addJavascriptInterface(
            JsEventInterface(), "\$api"
        )

        listener()

        findViewById<WebView>(R.id.webView).loadUrl(url!!)
    }

    fun listener() {
        findViewById<WebView>(R.id.webView).webViewClient = object : WebViewClient() {
            // Returning false lets the WebView load the link itself; only mailto: and tel: links
            // are handed to another app through ACTION_VIEW and consumed with true.
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                //如果页面中链接，如果希望点击链接继续在当前browser中响应，而不是新开Android的系统browser中响应该链接，必须覆盖WebView的WebViewClient对象；
                //如果打开的URL是一个邮件地址或者是需要用外部程序打开的,就使用Intent来处理
                if (url.startsWith("mailto:") || url.startsWith("tel:")) {
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                    startActivity(intent)
                    return true
                } else {
                    return false
                }
            }
        }

        //设置WebView的返回键监听
        findViewById<WebView>(R.id.webView).setOnKeyListener { view, keyCode, event ->
            if (event.action == KeyEvent.ACTION_DOWN) {
                when (keyCode) {
                    // Back pops WebView history and consumes the key. On the first page it returns
                    // false, so the activity's normal back handling closes it.
                    KeyEvent.KEYCODE_BACK -> {
                        if (findViewById<WebView>(R.id.webView).canGoBack()) {
                            findViewById<WebView>(R.id.webView).goBack() //返回上一页面
                            true
                        } else {
                            false
                        }
                    }
                    else -> false
                }
            } else {
                false
            }
        }

        // Matches the back key, but calls finish directly when there is no history.
        findViewById<ImageView>(R.id.ivBack).setOnClickListener {
            if (findViewById<WebView>(R.id.webView).canGoBack()) {
                findViewById<WebView>(R.id.webView).goBack() //返回上一页面
            } else {
                finish()
            }
        }

    }

    fun initWebView() {
        url = intent.getStringExtra("url")
        lat = intent.getDoubleExtra("lat", 0.0)
        lng = intent.getDoubleExtra("lng", 0.0)


        // Adds ";isApp" to the default user agent so the served page can tell it is running inside
        // this app.
        var userAgent =
            findViewById<WebView>(R.id.webView)!!.settings.userAgentString + ";isApp"
        findViewById<WebView>(R.id.webView)!!.settings.userAgentString = userAgent
        // mixedContentMode exists only from Lollipop; with NEVER_ALLOW, https pages do not load
        // http resources.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            /*https网页不加载http内容*/
            findViewById<WebView>(R.id.webView)!!.settings.mixedContentMode =
                WebSettings.MIXED_CONTENT_NEVER_ALLOW
        }

        /**启动硬件加速 */
        findViewById<WebView>(R.id.webView)!!.setLayerType(View.LAYER_TYPE_HARDWARE, null)
        findViewById<WebView>(R.id.webView)!!.settings.setSupportZoom(false)   //设置是否支持缩放
        findViewById<WebView>(R.id.webView)!!.settings.javaScriptEnabled = true//启用js功能，意为是否支持js
        findViewById<WebView>(R.id.webView)!!.settings.cacheMode =
            WebSettings.LOAD_DEFAULT   //设置缓存模式
        findViewById<WebView>(R.id.webView)!!.settings.blockNetworkImage = false    //开启或者禁用网络资源

        /**设置DOM存储(HTML5) */
        findViewById<WebView>(R.id.webView)!!.settings.domStorageEnabled = true

        // getDir creates these folders if needed as private directories of the app.
        findViewById<WebView>(R.id.webView)!!.settings.setDatabasePath(
            this.getDir("databases", Context.MODE_PRIVATE).path
        )
        findViewById<WebView>(R.id.webView)!!.settings.setGeolocationDatabasePath(
            this.getDir("geolocation", Context.MODE_PRIVATE)
                .path
        )
        findViewById<WebView>(R.id.webView)!!.settings.setGeolocationEnabled(true)

        //开启数据库存储
        findViewById<WebView>(R.id.webView)!!.settings.databaseEnabled = true
        //是否允许WebView使用File协议
        findViewById<WebView>(R.id.webView)!!.settings.setAllowFileAccess(true)
        //设置WebView是否支持缩放
        findViewById<WebView>(R.id.webView)!!.settings.setSupportZoom(true)
        //设置WebView是否使用其内置的变焦机制，该机制结合屏幕缩放控件使用
        findViewById<WebView>(R.id.webView)!!.settings.builtInZoomControls = true // 设置出现缩放工具
        findViewById<WebView>(R.id.webView)!!.settings.setUseWideViewPort(true)
        findViewById<WebView>(R.id.webView)!!.settings.setLoadWithOverviewMode(true)
        //禁用弹窗
        findViewById<WebView>(R.id.webView)!!.settings.setSupportMultipleWindows(false)
        //开启JavaScript支持
        findViewById<WebView>(R.id.webView)!!.settings.setJavaScriptEnabled(true)
    }


}
