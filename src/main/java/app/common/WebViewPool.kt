/*
 * Keeps reusable XsWebView instances so a page can open without building a new view each time.
 * Every view is created on a MutableContextWrapper around the application context. obtainWebView
 * looks first in prePool for a view whose initUrl equals the requested URL, then in webViewPool
 * for any view not in use, and otherwise builds one; it then points the wrapper at the calling
 * Activity and marks the view in use. recycleWebView points the wrapper back at the application
 * context, clears the in-use flag and trims idle views down to one. The lists are plain ArrayLists
 * with no locking, and schedulePreload needs a Looper on the calling thread.
 */
package app.common

import android.app.Activity
import android.content.Context
import android.content.MutableContextWrapper
import android.os.Looper
import app.webview.XsWebView

//WebViewPool
object WebViewPool {
    /**
     * When false, views are neither added to the lists nor kept on recycle; they are built fresh
     * and destroyed after use.
     */
    var poolEnabled = true
    var webViewPool = arrayListOf<PooledWebView>()
    var prePool = arrayListOf<PooledWebView>()
    fun schedulePreload(activity: Context) {
        // Skips scheduling while at least one pooled view is idle, so at most one spare is
        // prepared ahead.
        if (webViewPool.filter { !it.inUse }.size >= 1) return

        //空闲时预建WebView，只执行一次
        Looper.myQueue().addIdleHandler { buildPreWebView(activity) }

    }//schedulePreload

    /**
     * The view starts on the application context and with inUse false, so the caller must rebind
     * the context and set the flag; it joins webViewPool only while pooling is on.
     */
    fun buildWebView(activity: Context): PooledWebView {
        val webView = XsWebView(
            MutableContextWrapper(activity.applicationContext)
        )
        val pooled = PooledWebView(webView, false)
        if (WebViewPool.poolEnabled){
            webViewPool.add(pooled)
        }
        AppLogger.debug("${AppLogger.tag(this)} buildWebView $pooled")
        return pooled
    }//buildWebView



    /**
     * Runs as an IdleHandler, and returning false removes the handler after one run. The blank
     * initUrl makes obtainWebView call doInit on this view before use.
     */
    fun buildPreWebView(activity: Context) :Boolean{
        val start = System.currentTimeMillis()

        val xsWebView = XsWebView(
            MutableContextWrapper(activity.applicationContext)
        )
        xsWebView.initUrl = ""
        xsWebView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null)
        if (poolEnabled){
            val pooled = PooledWebView(xsWebView, false)
            webViewPool.add(pooled)
        }else{
            // With pooling off no list holds the prebuilt view, so it is destroyed at once.
            xsWebView.destroy()
        }
        val end = System.currentTimeMillis()
        AppLogger.debug("${AppLogger.tag(this)} buildPreWebView end cast:${end-start} $xsWebView")
        AppLogger.debug("${AppLogger.tag(this)} webViewPool:$webViewPool")
        return false
    }

    fun obtainWebView(activity: Activity, url: String): XsWebView {
        val start = System.currentTimeMillis()
        var xsWebView:XsWebView
        var pooledWebView:PooledWebView
        if (poolEnabled){
            AppLogger.debug("${AppLogger.tag(this)} checkWebView url:$url")
            pooledWebView = run {
                if (poolEnabled){
                    prePool.forEach {
                        AppLogger.debug("${AppLogger.tag(WebViewPool)} PrePool item:${it.webView.initUrl}")
                        // Matches by exact string equality, and prePool entries are taken without
                        // checking their inUse flag.
                        if (it.webView.initUrl == url){
                            AppLogger.debug("${AppLogger.tag(WebViewPool)} find WebView In PrePool $it")
                            return@run it
                        }
                    }
                    webViewPool.forEach {
                        if (!it.inUse) {
                            AppLogger.debug("${AppLogger.tag(WebViewPool)} find WebView In Pool $it")
                            return@run it
                        }
                    }
                }
                //找不到可用的
                AppLogger.debug("${AppLogger.tag(this)} Not Find WebView In Pool")
                // buildWebView already adds the new view to webViewPool while pooling is on.
                buildWebView(activity)
            }

            // A non-blank initUrl marks a view loaded for a specific URL; it is moved from prePool
            // into webViewPool so recycleWebView can later find it, while a view with a blank
            // initUrl is initialized with doInit instead.
            if (pooledWebView.webView.initUrl.isNotBlank()){
                webViewPool.add(pooledWebView)
                if (prePool.contains(pooledWebView)){
                    prePool.remove(pooledWebView)
                }
            }else{
                pooledWebView.webView.doInit()
            }
            pooledWebView.inUse = true
            //重新绑定 mActivity
            (pooledWebView.webView.context as MutableContextWrapper).baseContext = activity

            //恢复预加载
            schedulePreload(activity)

            //预加载池镜像清理
            if (poolEnabled){
                // Of the idle prePool views the first is kept and the rest destroyed; for example
                // three idle views leave one and remove two.
                val freePrePool = prePool.filter { !it.inUse }
                //保留1个
                if (freePrePool.size >1){
                    val freePool = freePrePool.subList(1, freePrePool.size)
                    for (surplusView in freePool) {
                        surplusView.webView.removeAllViews()
                        surplusView.webView.destroy()
                    }
                    //删除
                    prePool.removeAll(freePool)
                    Runtime.getRuntime().gc()
                    AppLogger.debug("${AppLogger.tag(this)} clearPrePool $prePool")
                }//size > 1
            }//poolEnabled
            xsWebView = pooledWebView.webView
        }else{
            // Without pooling each call builds, rebinds and initializes a brand new view.
            pooledWebView = buildWebView(activity)

            //重新绑定 mActivity
            (pooledWebView.webView.context as MutableContextWrapper).baseContext = activity

            pooledWebView.webView.doInit()

            xsWebView = pooledWebView.webView
        }
        val end = System.currentTimeMillis()
        AppLogger.debug("${AppLogger.tag(this)} get WebView Cast:${end-start}ms $xsWebView")
        return xsWebView
    }//obtainWebView

    /**
     * Entries are matched by reference in webViewPool, and release is called on the view whether
     * or not a match was found.
     */
    fun recycleWebView(webView: XsWebView) {

        if (poolEnabled){
            webViewPool.forEach {
                if (it.webView == webView) {
                    (webView.context as MutableContextWrapper).baseContext = webView.context.applicationContext
                    it.inUse = false
                    AppLogger.debug("${AppLogger.tag(WebViewPool)} recycleWebView $it")
                }
            }
            webView.release()
            //回收
            if (poolEnabled){
                // Trims idle views to one after each recycle; for idle views A, B and C, B and C
                // are destroyed and removed while A stays for the next obtainWebView.
                val freePool = webViewPool.filter { !it.inUse }
                //保留1个
                if (freePool.size > 1){
                    val surplus = freePool.subList(1, freePool.size)
                    for (surplusView in surplus) {
                        surplusView.webView.removeAllViews()
                        surplusView.webView.destroy()
                    }
                    //删除
                    webViewPool.removeAll(surplus)
                    Runtime.getRuntime().gc()
                    AppLogger.debug("${AppLogger.tag(this)} clearPool $webViewPool")
                }//size > 1
            }//poolEnabled
        }else{
            // Without pooling nothing keeps the view, so it is destroyed.
            webView.destroy()
        }
    }//recycleWebView
}//WebViewPool
