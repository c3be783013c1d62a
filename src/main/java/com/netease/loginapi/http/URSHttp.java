/*
 * Builds configured HTTP communication objects for the login API. Static factory methods hand out
 * fluent builders, and a builder's want or wantString records the expected result type and calls
 * create. The sync builder returns an HttpCommsImpl built from itself; the async builder wraps one
 * in an AsyncHttpCommsImpl. A static initializer registers a ParameterAdapter and fills the shared
 * httpConfig, which every created comms object receives when it is not null. Async builders copy
 * settings from a process-wide default set through setDefaultAsyncCommsBuilder, so that default
 * must be set before the builders meant to inherit it are constructed.
 */
package com.netease.loginapi.http;

import com.netease.loginapi.NEConfig;
import com.netease.loginapi.expose.MethodReserved;
import com.netease.loginapi.expose.Progress;
import com.netease.loginapi.expose.URSAPI;
import com.netease.loginapi.expose.URSAPIBuilder;
import com.netease.loginapi.http.AsyncHttpComms.AsyncCommsCallback;
import com.netease.loginapi.http.impl.AsyncHttpCommsImpl;
import com.netease.loginapi.http.impl.HttpCommsImpl;
import com.netease.loginapi.library.ResponseModel;
import com.netease.loginapi.util.Commons;
import com.netease.urs.android.http.CompressType;
import com.netease.urs.android.http.Header;
import com.netease.urs.android.http.HttpConfig;
import com.netease.urs.android.http.message.BasicHttpHeader;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * 用urs api请求http的工具类
 */
public class URSHttp implements MethodReserved {

    /**
     * 通过请求头传递版本号：yd-version:2.1.3.2
     */
    private static HttpConfig httpConfig;

    /**
     * Every async overload runs the no-argument constructor first, so the default pretask and
     * inherited defaults are in place before any from code or callback passed here overrides them.
     */
    public static AsyncCommsBuilder async(int ursapiCode, AsyncCommsCallback callback) {
        return new AsyncCommsBuilder(ursapiCode, callback);
    }

    public static AsyncCommsBuilder async(URSAPI ursapi, AsyncCommsCallback callback) {
        return new AsyncCommsBuilder(ursapi, callback);
    }

    public static AsyncCommsBuilder async() {
        return new AsyncCommsBuilder();
    }

    public static AsyncCommsBuilder async(AsyncCommsCallback callback) {
        return new AsyncCommsBuilder(callback);
    }

    public static SyncCommsBuilder sync() {
        return new SyncCommsBuilder();
    }

    /**
     * Binding both type parameters makes the inherited setters return SyncCommsBuilder and makes
     * want and wantString return HttpComms, so calls chain without casts.
     */
    public static class SyncCommsBuilder extends HttpCommsBuilder<HttpComms, SyncCommsBuilder> {

        public SyncCommsBuilder() {
        }

        @Override
        public HttpComms create() {
            HttpComms comm = new HttpCommsImpl(this);
            if (httpConfig != null)
                comm.setHttpConfig(httpConfig);
            return comm;
        }

    }

    /**
     * Because this extends the raw HttpCommsBuilder, inherited methods such as want, setAcceptCode
     * and setResponseReader return Object, and callers must cast their results.
     */
    public static class AsyncCommsBuilder extends HttpCommsBuilder {

        /**
         * NEConfig.https() is read each time a builder is constructed; inheritDefaults may then
         * replace this value with the default builder's protocol.
         */
        private String httpProtocal = NEConfig.https() ? "https" : "http";
        private AsyncCommsCallback callback;
        /**
         * Being a set, it keeps only one of two pretasks that are equal by equals and hashCode.
         */
        private HashSet<Pretask> pretasks = new HashSet<Pretask>(3);
        private boolean parallelEnabled;
        private Object tag;
        private URSAPIBuilder ursapiBuilder;
        private URLBuilder urlBuilder;
        private Progress progress;
        private int minInterval;

        /**
         * Shared by all instances and read only when a builder is constructed, so changing it does
         * not affect builders that already exist.
         */
        private static AsyncCommsBuilder defaultBuilder = null;

        protected AsyncHttpComms buildComms() {
            HttpComms comms = new HttpCommsImpl(this);
            if (httpConfig != null)
                comms.setHttpConfig(httpConfig);
            // The async object wraps a synchronous comms object that already carries the shared
            // config, together with this builder.
            return new AsyncHttpCommsImpl(comms, this);
        }

        @Override
        protected Object create() {
            return buildComms();
        }

        public AsyncCommsBuilder() {
            // The default pretask is added here, not inherited: inheritDefaults copies no
            // pretasks, headers, compression, progress, minInterval or URSAPIBuilder.
            pretasks.add(new com.netease.loginapi.impl.task.DefaultPretask());
            inheritDefaults();
        }

        public AsyncCommsBuilder(URSAPI ursapi, AsyncCommsCallback callback) {
            this();
            setFrom(ursapi.code);
            setCallback(callback);
        }

        public AsyncCommsBuilder(int ursapiCode, AsyncCommsCallback callback) {
            this();
            setFrom(ursapiCode);
            setCallback(callback);
        }

        public AsyncCommsBuilder(AsyncCommsCallback callback) {
            this();
            setCallback(callback);
        }

        /**
         * Copies references, not copies of the objects, so the accept code array, reader and URL
         * builder are the same objects the default builder holds.
         */
        private void inheritDefaults() {
            if (defaultBuilder != null) {
                tag = defaultBuilder.tag;
                from = defaultBuilder.from;
                callback = defaultBuilder.callback;
                parallelEnabled = defaultBuilder.parallelEnabled;
                urlBuilder = defaultBuilder.urlBuilder;
                httpProtocal = defaultBuilder.httpProtocal;
                setAcceptCode(defaultBuilder.getAcceptCode());
                setResponseReader(defaultBuilder.getReader());
            }
        }

        public static void setDefaultAsyncCommsBuilder(AsyncCommsBuilder defaultOne) {
            AsyncCommsBuilder.defaultBuilder = defaultOne;
        }

        public AsyncCommsBuilder setURSAPIBuilder(URSAPIBuilder ursapiBuilder) {
            this.ursapiBuilder = ursapiBuilder;
            // A null builder is stored but leaves progress and minInterval unchanged; a later
            // setProgress or setMinInterval call overrides the values applied here.
            applyUrsapiBuilder(ursapiBuilder);
            return this;
        }

        private void applyUrsapiBuilder(URSAPIBuilder ursapiBuilder) {
            if (ursapiBuilder != null) {
                setProgress(ursapiBuilder.getProgress());
                setMinInterval(ursapiBuilder.getMinInterval());
            }
        }

        public AsyncCommsBuilder addPretask(Pretask pretask) {
            pretasks.add(pretask);
            return this;
        }

        /**
         * please no more using this.
         * use @link{AsyncCommsBuilder#clearPretasks} instead.
         */
        @Deprecated
        public AsyncCommsBuilder clearConditions() {
            return clearPretasks();
        }

        /**
         * clear the pretask.
         */
        public AsyncCommsBuilder clearPretasks() {
            // Clearing also drops the DefaultPretask added by the constructor.
            if (pretasks != null) {
                pretasks.clear();
            }
            return this;
        }

        public AsyncCommsBuilder setHttpProtocal(String httpProtocal) {
            // Only the exact lowercase strings are accepted; anything else, such as "HTTPS" or
            // null, is ignored and the current protocol stays.
            if ("http".equals(httpProtocal) || "https".equals(httpProtocal)) {
                this.httpProtocal = httpProtocal;
            }
            return this;
        }

        public AsyncCommsBuilder setTag(Object tag) {
            this.tag = tag;
            return this;
        }

        public Object getTag() {
            return tag;
        }

        public AsyncCommsBuilder setCallback(AsyncCommsCallback callback) {
            this.callback = callback;
            return this;
        }

        public AsyncCommsCallback getCallback() {
            return callback;
        }

        /**
         * Returns the live set, so changes made by the caller affect this builder.
         */
        public HashSet<Pretask> getPretasks() {
            return pretasks;
        }

        public AsyncCommsBuilder setFrom(int from) {
            this.from = from;
            return this;
        }

        public int getFrom() {
            return from;
        }

        public URLBuilder getURLBuilder() {
            return urlBuilder;
        }

        public URSAPIBuilder getURSAPIBuilder() {
            return ursapiBuilder;
        }

        /**
         * Nothing in the builder sets the flag back to false once this has been called.
         */
        public AsyncCommsBuilder parallel() {
            parallelEnabled = true;
            return this;
        }

        public AsyncCommsBuilder setURLBuilder(URLBuilder urlBuilder) {
            this.urlBuilder = urlBuilder;
            return this;
        }

        public boolean isParallel() {
            return parallelEnabled;
        }

        public String getHttpProtocal() {
            return httpProtocal;
        }

        public AsyncCommsBuilder setProgress(Progress progress) {
            this.progress = progress;
            return this;
        }

        public AsyncCommsBuilder setMinInterval(int minInterval) {
            this.minInterval = minInterval;
            return this;
        }

        public Progress getProgress() {
            return progress;
        }

        public int getMinInterval() {
            return minInterval;
        }

        /**
         * Object.clone is shallow, so the clone shares the pretask set, header list and accept
         * code array with the original.
         */
        public Object clone() throws CloneNotSupportedException {
            return super.clone();
        }
    }

    public static abstract class HttpCommsBuilder<T, R> implements MethodReserved, Cloneable {

        protected Class<?> resultClass;
        /**
         * -1 marks that no origin code has been set.
         */
        protected int from = -1;

        /**
         * By default both 201 and 200 count as accepted response codes.
         */
        private int[] acceptCode = new int[]{201, 200};
        private List<Header> headers = new ArrayList<Header>(5);
        private ResponseReader reader;
        private CompressType compress;

        public HttpCommsBuilder() {
        }

        protected abstract T create();

        public List<Header> getHeaders() {
            return headers;
        }

        public ResponseReader getReader() {
            return reader;
        }

        public CompressType getCompress() {
            return compress;
        }

        public int[] getAcceptCode() {
            return acceptCode;
        }

        public Class<?> getResultClass() {
            return resultClass;
        }

        public R setResponseReader(ResponseReader reader) {
            this.reader = reader;
            return (R) this;
        }

        public R enableCompress(CompressType encoderType) {
            this.compress = encoderType;
            return (R) this;
        }

        public HttpCommsBuilder<T, R> addHeader(String name, String value) {
            Header header = new BasicHttpHeader(name, value);
            // A header equal to one already in the list is skipped, so adding the same name and
            // value twice keeps one entry.
            if (!headers.contains(header))
                headers.add(header);
            return this;
        }

        /**
         * 设置预期收到的结果类型并创建请求
         */
        public T want(Class<?> type) {
            resultClass = type;
            // For a ResponseModel subtype, a ModelResponseReader replaces any reader set earlier;
            // for other types, such as String.class, the current reader is kept.
            if (Commons.classInstanceOf(type, ResponseModel.class))
                setResponseReader(new com.netease.loginapi.http.reader.ModelResponseReader());
            return create();
        }

        /**
         * Unlike want, this never changes the reader, so whatever reader is set, or null, stays in
         * use.
         */
        public T wantString() {
            resultClass = String.class;
            return create();
        }

        public R setAcceptCode(int... code) {
            // The varargs array is stored without a copy; calling with no arguments stores an
            // empty array.
            acceptCode = code;
            return (R) this;
        }

        public int getFrom() {
            return from;
        }

    }

    static {
        // Runs once when the class loads, so registration and config setup happen before any
        // builder can create comms.
        com.netease.urs.android.http.utils.parameter.ParameterRegistry.register(new ParameterAdapter());
        // TimeUnit.SECONDS.toMillis(5) gives 5000, so both the socket read timeout and the connect
        // timeout are 5000 ms.
        httpConfig = new HttpConfig().setCharset("utf-8").addHeader("yd-version", "2.1.3.2").setSoTimeout((int) TimeUnit.SECONDS.toMillis(5)).setConnectTimeout((int) TimeUnit.SECONDS.toMillis(5)).setInterceptor(new com.netease.loginapi.http.security.SecurityInterceptor());
    }
}
