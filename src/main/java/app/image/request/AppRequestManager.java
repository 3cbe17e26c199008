package app.image.request;

import android.content.Context;
import android.graphics.drawable.Drawable;

import e.e.a.c;
import e.e.a.m.m;

public class AppRequestManager extends e.e.a.h {

    public AppRequestManager(c glide, e.e.a.m.h lifecycle, m requestTracker, Context context) {
        super(glide, lifecycle, requestTracker, context);
    }

    @Override
    public e.e.a.g i(Class resourceClass) {
        // Every builder made by this manager is an AppRequestBuilder, and the casts in j, k and m
        // depend on that.
        return new AppRequestBuilder<>(f_3, this, resourceClass, g);
    }

    @Override
    public e.e.a.g j() {
        return (AppRequestBuilder) super.j();
    }

    @Override
    public e.e.a.g k() {
        return (AppRequestBuilder) i(Drawable.class);
    }

    @Override
    public e.e.a.g m(String string) {
        e.e.a.g builder = k();
        builder.Y(string);
        return (AppRequestBuilder) builder;
    }

    @Override
    public void p(e.e.a.p.e_2 requestOptions) {
        // The base always receives AppRequestOptions. Options of any other type are first copied
        // into a fresh instance.
        if (requestOptions instanceof AppRequestOptions) {
            super.p(requestOptions);
        } else {
            super.p(new AppRequestOptions().applyOptions(requestOptions));
        }
    }
}
