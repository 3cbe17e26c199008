package app.image.request;

import android.content.Context;
import android.graphics.drawable.Drawable;

import e.e.a.c;
import e.e.a.l.l;
import e.e.a.l.m;
import e.e.a.l.r_2;
import e.e.a.p.a;
import e.e.a.p.d;

/**
 * This uses the same pattern as AppRequestOptions: each override casts the base result to
 * AppRequestBuilder, so chained calls keep the app type.
 */
public class AppRequestBuilder<TranscodeType> extends e.e.a.g<TranscodeType> implements Cloneable {
    public AppRequestBuilder(c glide, e.e.a.h requestManager, Class<TranscodeType> transcodeClass, Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    @Override
    public a A(int width, int height) {
        return (AppRequestBuilder) super.A(width, height);
    }

    @Override
    public a B(int resourceId) {
        return (AppRequestBuilder) super.B(resourceId);
    }

    @Override
    public a C(Drawable drawable) {
        return (AppRequestBuilder) super.C(drawable);
    }

    @Override
    public a D(e.e.a.f priority) {
        return (AppRequestBuilder) super.D(priority);
    }

    @Override
    public a H(m option, Object value) {
        return (AppRequestBuilder) super.H(option, value);
    }

    @Override
    public a I(l signature) {
        return (AppRequestBuilder) super.I(signature);
    }

    @Override
    public a J(boolean flag) {
        return (AppRequestBuilder) super.J(flag);
    }

    @Override
    public a K(r_2 transformation) {
        // Like AppRequestOptions.K, this routes through L with true instead of super.K.
        return (AppRequestBuilder) L(transformation, true);
    }

    @Override
    public a O(boolean flag) {
        return (AppRequestBuilder) super.O(flag);
    }

    @Override
    public e.e.a.g P(d listener) {
        // This returns this builder rather than the base result, so chaining after a listener
        // stays on the app type.
        super.P(listener);
        return this;
    }

    @Override
    public e.e.a.g Q_2(a options) {
        return (AppRequestBuilder) super.Q_2(options);
    }

    @Override
    public e.e.a.g X(Object model) {
        // The model is stored in K, and O is set directly on this builder. X and Y must both keep
        // setting O together with K.
        K = model;
        O = true;
        return this;
    }

    @Override
    public e.e.a.g Y(String model) {
        K = model;
        O = true;
        return this;
    }

    @Override
    public a a(a options) {
        // This delegates to Q_2 rather than the base a, so both option entry points share one
        // path.
        return (AppRequestBuilder) super.Q_2(options);
    }

    @Override
    public e.e.a.g a0(e.e.a.g thumbnailRequest) {
        // This replaces any thumbnail request set earlier. A null is stored as given.
        M = thumbnailRequest;
        return this;
    }

    @Override
    public AppRequestBuilder<TranscodeType> clone() {
        return (AppRequestBuilder<TranscodeType>) super.clone();
    }

    @Override
    public a e() {
        return (AppRequestBuilder) super.e();
    }

    @Override
    public a f_4() {
        // Returning the typed clone keeps copies as AppRequestBuilder.
        return clone();
    }

    @Override
    public a h(Class resourceClass) {
        return (AppRequestBuilder) super.h(resourceClass);
    }

    @Override
    public a i(e.e.a.l.t.k strategy) {
        return (AppRequestBuilder) super.i(strategy);
    }

    @Override
    public a k() {
        return (AppRequestBuilder) super.k();
    }

    @Override
    public a l(e.e.a.l.v.d.k strategy) {
        return (AppRequestBuilder) super.l(strategy);
    }

    @Override
    public a m(int resourceId) {
        return (AppRequestBuilder) super.m(resourceId);
    }

    @Override
    public a n(Drawable drawable) {
        return (AppRequestBuilder) super.n(drawable);
    }

    @Override
    public a o(int resourceId) {
        return (AppRequestBuilder) super.o(resourceId);
    }

    @Override
    public a p(Drawable drawable) {
        return (AppRequestBuilder) super.p(drawable);
    }

    @Override
    public a u(boolean flag) {
        return (AppRequestBuilder) super.u(flag);
    }

    @Override
    public a v() {
        return (AppRequestBuilder) super.v();
    }

    @Override
    public a w() {
        return (AppRequestBuilder) super.w();
    }

    @Override
    public a x() {
        return (AppRequestBuilder) super.x();
    }
}
