package app.image.request;

import android.graphics.drawable.Drawable;

import e.e.a.l.l;
import e.e.a.l.m;
import e.e.a.l.r_2;
import e.e.a.p.a;

/**
 * Every override here only narrows the result to AppRequestOptions, so chained option calls keep
 * the app type. Each cast throws ClassCastException if the base call returns a different options
 * type.
 */
public final class AppRequestOptions extends e.e.a.p.e_2 implements Cloneable {
    public AppRequestOptions() {
    }

    @Override
    public a A(int width, int height) {
        return (AppRequestOptions) super.A(width, height);
    }

    @Override
    public a B(int resourceId) {
        return (AppRequestOptions) super.B(resourceId);
    }

    @Override
    public a C(Drawable drawable) {
        return (AppRequestOptions) super.C(drawable);
    }

    @Override
    public a D(e.e.a.f priority) {
        return (AppRequestOptions) super.D(priority);
    }

    @Override
    public a H(m option, Object value) {
        return (AppRequestOptions) super.H(option, value);
    }

    @Override
    public a I(l signature) {
        return (AppRequestOptions) super.I(signature);
    }

    @Override
    public a J(boolean flag) {
        return (AppRequestOptions) super.J(flag);
    }

    @Override
    public a K(r_2 transformation) {
        // This goes through L with true instead of super.K, so the transformation is always
        // applied with that flag set.
        return (AppRequestOptions) L(transformation, true);
    }

    @Override
    public a O(boolean flag) {
        return (AppRequestOptions) super.O(flag);
    }

    /**
     * This is a typed entry point for merging another options object into this one.
     * AppRequestManager.p uses it to convert options of any other type.
     */
    public AppRequestOptions applyOptions(a<?> options) {
        return (AppRequestOptions) super.a(options);
    }

    @Override
    public a a(a options) {
        return (AppRequestOptions) super.a(options);
    }

    @Override
    public a b() {
        return (AppRequestOptions) super.b();
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return (AppRequestOptions) super.f_4();
    }

    @Override
    public a f_4() {
        return (AppRequestOptions) super.f_4();
    }

    @Override
    public a h(Class resourceClass) {
        return (AppRequestOptions) super.h(resourceClass);
    }

    @Override
    public a i(e.e.a.l.t.k strategy) {
        return (AppRequestOptions) super.i(strategy);
    }

    @Override
    public a k() {
        return (AppRequestOptions) super.k();
    }

    @Override
    public a l(e.e.a.l.v.d.k strategy) {
        return (AppRequestOptions) super.l(strategy);
    }

    @Override
    public a m(int resourceId) {
        return (AppRequestOptions) super.m(resourceId);
    }

    @Override
    public a n(Drawable drawable) {
        return (AppRequestOptions) super.n(drawable);
    }

    @Override
    public a o(int resourceId) {
        return (AppRequestOptions) super.o(resourceId);
    }

    @Override
    public a p(Drawable drawable) {
        return (AppRequestOptions) super.p(drawable);
    }

    @Override
    public a s() {
        // This sets y on this same instance and returns it, without calling the base s().
        y = true;
        return this;
    }

    @Override
    public a u(boolean flag) {
        return (AppRequestOptions) super.u(flag);
    }

    @Override
    public a v() {
        return (AppRequestOptions) super.v();
    }

    @Override
    public a w() {
        return (AppRequestOptions) super.w();
    }

    @Override
    public a x() {
        return (AppRequestOptions) super.x();
    }
}
