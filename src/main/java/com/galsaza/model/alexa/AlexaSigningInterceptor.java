/*
 * Signs each outgoing OkHttp request with AWS Signature Version 4 before it is sent. intercept
 * hands the request to signRequest, which copies the URL, query parameters, method and body into
 * an AWS DefaultRequest. An AWS4Signer fixed to one service and region then signs it, with
 * credentials fetched again for each request. The resulting headers are copied onto a rebuilt
 * request, and the URL is normalised on both sides so the signed path matches the one sent.
 */
package com.galsaza.model.alexa;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.amazonaws.DefaultRequest;
import com.amazonaws.auth.AWS4Signer;
import com.amazonaws.auth.AWSCredentialsProvider;
import com.amazonaws.http.HttpMethodName;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.Buffer;

/**
 * OkHttp interceptor that signs requests with AWS Signature V4.
 */
public class AlexaSigningInterceptor implements Interceptor {

  @NonNull
  private final String serviceName;

  @NonNull
  private final AWS4Signer signer;

  @NonNull
  private final AWSCredentialsProvider credentials;

  /**
   * Constructor for signer.
   *
   * @param credentials   AWS credentials
   * @param serviceName   name of service
   * @param regionName    name of region
   */
  public AlexaSigningInterceptor(@NonNull final AWSCredentialsProvider credentials,
                             @NonNull final String serviceName, @NonNull String regionName) {

    this.credentials = credentials;
    this.serviceName = serviceName;
    this.signer = new AWS4Signer();

    signer.setServiceName(serviceName);
    signer.setRegionName(regionName);
  }

  @Override
  public Response intercept(@NonNull final Chain chain) throws IOException {
    return chain.proceed(signRequest(chain.request()));
  }

  @NonNull
  private Request signRequest(@NonNull final Request request) throws IOException {
    final Request.Builder builder = request.newBuilder();
    final DefaultRequest<Void> signableRequest = new DefaultRequest<>(serviceName);
    // Normalising first keeps the builder and the signed request on the same URL; the query
    // parameters are then read from that URL.
    final HttpUrl normalizedUrl = applyEndpoint(builder, signableRequest, request.url());

    addQueryParameters(signableRequest, normalizedUrl);
    setMethod(signableRequest, request.method());
    setBody(signableRequest, request.body());

    // AWS4Signer adds its authentication headers to signableRequest, and addHeaders copies them;
    // builder.header replaces any existing value with the same name.
    signer.sign(signableRequest, credentials.getCredentials());
    addHeaders(builder, signableRequest.getHeaders());

    return builder.build();
  }

  @NonNull
  private HttpUrl applyEndpoint(@NonNull final Request.Builder builder, @NonNull final DefaultRequest signableRequest,
                                @NonNull final HttpUrl url) {
    final HttpUrl normalizedUrl = normalizeUrl(builder, url);

    signableRequest.setEndpoint(normalizedUrl.uri());

    return normalizedUrl;
  }

  private void addQueryParameters(@NonNull final DefaultRequest signableRequest, @NonNull final HttpUrl url) {
    for (final String parameterName : url.queryParameterNames()) {
      signableRequest.addParameter(parameterName, url.queryParameter(parameterName));
    }
  }

  private void setMethod(@NonNull final DefaultRequest signableRequest, @NonNull final String method) {
    // valueOf needs the method name to match an HttpMethodName constant such as GET or POST; any
    // other name throws IllegalArgumentException.
    signableRequest.setHttpMethod(HttpMethodName.valueOf(method));
  }

  private void setBody(@NonNull final DefaultRequest signableRequest, @Nullable final RequestBody requestBody)
      throws IOException {
    // Requests without a body are signed with no content. Otherwise the body is written into an
    // in-memory buffer so the signer can read its bytes as a stream.
    if (requestBody != null) {
      final Buffer buffer = new Buffer();

      requestBody.writeTo(buffer);

      signableRequest.setContent(new ByteArrayInputStream(buffer.readByteArray()));
      signableRequest.addHeader("Content-Length", String.valueOf(requestBody.contentLength()));

      buffer.close();
    }
  }

  private void addHeaders(@NonNull final Request.Builder builder, @NonNull final Map<String, String> headers) {
    for (Map.Entry<String, String> header : headers.entrySet()) {
      builder.header(header.getKey(), header.getValue());
    }
  }

  @NonNull
  private HttpUrl normalizeUrl(@NonNull final Request.Builder builder, @NonNull HttpUrl url) {
    // Ensures the URL path ends with a trailing slash.
    if (!url.pathSegments().get(url.pathSize() - 1).isEmpty()) {
      url = url.newBuilder()
          .addPathSegment("")
          .build();

      builder.url(url);
    }

    return url;
  }
}
