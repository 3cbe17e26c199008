package app.repository

object ErrorResponseMapper : s.a.s.f<Throwable, z.z_2<Unit>> by s.a.s.f<Throwable, z.z_2<Unit>>({
    val buffer = x.f().y0("", 0, 0, Charsets.UTF_8)
    val body = w.g0.g.a(buffer, null, buffer.g)
    val builder = w.f0.a()
    builder.g = z.r_2.c(body.c(), body.a())
    /**
     * Status 500 marks the substitute response as an error, whatever the original failure was. Its
     * body is empty.
     */
    builder.c = 500
    builder.e("Response.error()")
    builder.f(w.a0.HTTP_1_1)
    val requestBuilder = w.b0.a()
    requestBuilder.i("http://localhost/")
    builder.g(requestBuilder.b())
    z.z_2.a<Unit>(body, builder.a())
})
