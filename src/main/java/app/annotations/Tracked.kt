package app.annotations

/**
 * Marks a field that stays on the device: ApiClient's Gson skips it when writing a request body.
 * The FIELD target puts it on the Java field, where Gson's exclusion strategy looks.
 */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FIELD)
annotation class Tracked
