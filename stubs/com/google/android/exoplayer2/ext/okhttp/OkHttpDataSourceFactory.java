// Stand-in for ExoPlayer's extension-okhttp factory (not served at 2.19.1): HTTP data sources that load through OkHttp.
package com.google.android.exoplayer2.ext.okhttp;

import android.net.Uri;
import androidx.annotation.Nullable;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.upstream.BaseDataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.upstream.HttpUtil;
import com.google.android.exoplayer2.upstream.TransferListener;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Builds HTTP data sources that load through an OkHttp Call.Factory. Each open() merges the
 * factory, per-source and spec headers, adds Range, User-Agent, cache control and identity
 * encoding, runs the call synchronously, and skips to the position when a 200 answer ignores the
 * range. read() then streams the body within the expected length, and close() ends the transfer
 * and releases the response.
 */
public final class OkHttpDataSourceFactory extends HttpDataSource.BaseFactory {

    private final Call.Factory callFactory;
    @Nullable private final String userAgent;
    @Nullable private final TransferListener listener;
    @Nullable private final CacheControl cacheControl;

    public OkHttpDataSourceFactory(Call.Factory callFactory, @Nullable String userAgent,
            @Nullable TransferListener listener, @Nullable CacheControl cacheControl) {
        this.callFactory = callFactory;
        this.userAgent = userAgent;
        this.listener = listener;
        this.cacheControl = cacheControl;
    }

    @Override
    protected HttpDataSource createDataSourceInternal(HttpDataSource.RequestProperties defaultRequestProperties) {
        OkHttpDataSource dataSource = new OkHttpDataSource(defaultRequestProperties);
        if (listener != null) {
            dataSource.addTransferListener(listener);
        }
        return dataSource;
    }

    /** One request at a time: open() sends it from the spec's position, read() takes the body. */
    private final class OkHttpDataSource extends BaseDataSource implements HttpDataSource {

        private final RequestProperties defaultRequestProperties;
        private final RequestProperties requestProperties = new RequestProperties();
        @Nullable private DataSpec dataSpec;
        @Nullable private Response response;
        @Nullable private InputStream stream;
        private long bytesToRead;
        private long bytesRead;
        private boolean opened;

        OkHttpDataSource(RequestProperties defaultRequestProperties) {
            super(/* isNetwork= */ true);
            this.defaultRequestProperties = defaultRequestProperties;
        }

        @Override
        public long open(DataSpec dataSpec) throws HttpDataSourceException {
            this.dataSpec = dataSpec;
            bytesRead = 0;
            transferInitializing(dataSpec);

            // Headers: factory defaults, then this source's, then the spec's own (e.g. Icy-MetaData).
            Map<String, String> headers = new HashMap<>(defaultRequestProperties.getSnapshot());
            headers.putAll(requestProperties.getSnapshot());
            headers.putAll(dataSpec.httpRequestHeaders);
            Request.Builder request = new Request.Builder().url(dataSpec.uri.toString());
            for (Map.Entry<String, String> header : headers.entrySet()) {
                request.header(header.getKey(), header.getValue());
            }
            String range = HttpUtil.buildRangeRequestHeader(dataSpec.position, dataSpec.length);
            if (range != null) {
                request.header("Range", range);
            }
            if (userAgent != null) {
                request.header("User-Agent", userAgent);
            }
            if (cacheControl != null) {
                request.cacheControl(cacheControl);
            }
            if (!dataSpec.isFlagSet(DataSpec.FLAG_ALLOW_GZIP)) {
                request.header("Accept-Encoding", "identity");
            }
            RequestBody body = dataSpec.httpBody != null ? RequestBody.create(dataSpec.httpBody)
                    : dataSpec.httpMethod == DataSpec.HTTP_METHOD_POST ? RequestBody.create(new byte[0]) : null;
            request.method(dataSpec.getHttpMethodString(), body);

            Response response;
            try {
                response = callFactory.newCall(request.build()).execute();
            } catch (IOException e) {
                throw HttpDataSourceException.createForIOException(e, dataSpec, HttpDataSourceException.TYPE_OPEN);
            }
            this.response = response;
            stream = response.body().byteStream();

            // Every non-2xx answer fails here, with the body read as error data and a null cause.
            // ExoPlayer's OkHttpDataSource first treats a 416 whose Content-Range document size
            // equals the requested position as an opened source already at end of input.
            if (!response.isSuccessful()) {
                byte[] errorBody;
                try {
                    errorBody = response.body().bytes();
                } catch (IOException e) {
                    errorBody = new byte[0];
                }
                Map<String, List<String>> responseHeaders = response.headers().toMultimap();
                closeConnection();
                throw new InvalidResponseCodeException(response.code(), response.message(), null,
                        responseHeaders, dataSpec, errorBody);
            }

            // A server that ignores the range answers 200 from the start: skip up to the position.
            long bytesToSkip = response.code() == 200 && dataSpec.position != 0 ? dataSpec.position : 0;
            if (dataSpec.length != C.LENGTH_UNSET) {
                bytesToRead = dataSpec.length;
            } else {
                long contentLength = response.body().contentLength();
                bytesToRead = contentLength != -1 ? contentLength - bytesToSkip : C.LENGTH_UNSET;
            }
            opened = true;
            transferStarted(dataSpec);

            try {
                byte[] scratch = new byte[4096];
                while (bytesToSkip > 0) {
                    int read = stream.read(scratch, 0, (int) Math.min(bytesToSkip, scratch.length));
                    if (read == -1) {
                        throw new IOException("Stream ended before the requested position");
                    }
                    bytesToSkip -= read;
                    bytesTransferred(read);
                }
            } catch (IOException e) {
                closeConnection();
                throw HttpDataSourceException.createForIOException(e, dataSpec, HttpDataSourceException.TYPE_OPEN);
            }
            return bytesToRead;
        }

        @Override
        public int read(byte[] buffer, int offset, int length) throws HttpDataSourceException {
            if (length == 0) {
                return 0;
            }
            if (bytesToRead != C.LENGTH_UNSET) {
                long remaining = bytesToRead - bytesRead;
                if (remaining == 0) {
                    return C.RESULT_END_OF_INPUT;
                }
                length = (int) Math.min(length, remaining);
            }
            int read;
            try {
                read = stream.read(buffer, offset, length);
            } catch (IOException e) {
                throw HttpDataSourceException.createForIOException(e, dataSpec, HttpDataSourceException.TYPE_READ);
            }
            if (read == -1) {
                return C.RESULT_END_OF_INPUT;
            }
            bytesRead += read;
            bytesTransferred(read);
            return read;
        }

        @Override
        public void close() {
            if (opened) {
                opened = false;
                transferEnded();
            }
            closeConnection();
        }

        private void closeConnection() {
            if (response != null) {
                response.body().close();
                response = null;
            }
            stream = null;
        }

        @Nullable
        @Override
        public Uri getUri() {
            return response == null ? null : Uri.parse(response.request().url().toString());
        }

        @Override
        public int getResponseCode() {
            return response == null ? -1 : response.code();
        }

        @Override
        public Map<String, List<String>> getResponseHeaders() {
            return response == null ? Collections.emptyMap() : response.headers().toMultimap();
        }

        @Override
        public void setRequestProperty(String name, String value) {
            requestProperties.set(name, value);
        }

        @Override
        public void clearRequestProperty(String name) {
            requestProperties.remove(name);
        }

        @Override
        public void clearAllRequestProperties() {
            requestProperties.clear();
        }
    }
}
