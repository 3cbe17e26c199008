package app.repository

/**
 * Keeps a response only when its b() check is true.
 */
object ResponseSuccessFilter : s.a.s.g<z.z_2<*>> by s.a.s.g<z.z_2<*>>({ response -> response.b() })
