/*
 * Builds OkHttp-backed ExoPlayer HTTP data sources that share one call factory, user agent,
 * optional cache control, optional transfer listener and a fixed header map. The shorter
 * constructors pass null for the missing listener or cache control to the full constructor, which
 * only stores the values. The base factory calls createDataSourceInternal with its default request
 * properties, and each new source gets the stored headers before the listener is attached.
 */
package com.renvolia.framework.player

import com.google.android.exoplayer2.ext.okhttp.OkHttpDataSource
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.HttpDataSource
import com.google.android.exoplayer2.upstream.TransferListener
import okhttp3.CacheControl
import okhttp3.Call

class OkHttpDataSourceFactory : HttpDataSource.BaseFactory {
    private val callFactory: Call.Factory
    private val userAgent: String?
    private val listener: TransferListener?
    private val cacheControl: CacheControl?
    private val headers: Map<String, String>?

    constructor(callFactory: Call.Factory, userAgent: String?, headers: Map<String, String>?) : this(
        callFactory,
        userAgent,
        null,
        null,
        headers
    )

    constructor(
        callFactory: Call.Factory,
        userAgent: String?,
        cacheControl: CacheControl?,
        headers: Map<String, String>?
    ) : this(callFactory, userAgent, null, cacheControl, headers)

    constructor(
        callFactory: Call.Factory,
        userAgent: String?,
        listener: TransferListener?,
        headers: Map<String, String>?
    ) : this(callFactory, userAgent, listener, null, headers)

    constructor(
        callFactory: Call.Factory,
        userAgent: String?,
        listener: TransferListener?,
        cacheControl: CacheControl?,
        headers: Map<String, String>?
    ) {
        this.callFactory = callFactory
        this.userAgent = userAgent
        this.listener = listener
        this.cacheControl = cacheControl
        this.headers = headers
    }

    override fun createDataSourceInternal(defaultRequestProperties: HttpDataSource.RequestProperties): OkHttpDataSource {
        val dataSource = OkHttpDataSource(
            callFactory,
            userAgent, cacheControl, defaultRequestProperties
        )
        // The stored headers are set on this source after it is built, as its own request
        // properties alongside the defaults passed in.
        setHeadersForDataSource(dataSource, headers)
        if (listener != null) {
            dataSource.addTransferListener(listener)
        }
        return dataSource
    }

    protected fun setHeadersForDataSource(
        dataSource: DataSource?,
        headers: Map<String, String>?
    ) {
        // A null source or header map leaves the source unchanged.
        if (dataSource == null || headers == null) {
            return
        }

        // Only HttpDataSource accepts request properties, so any other source type is skipped.
        if (dataSource is HttpDataSource) {
            for ((header, value) in headers) {
                dataSource.setRequestProperty(header, value)
            }
        }
    }
}
