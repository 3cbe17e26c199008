/*
 * Marks a network request as started, succeeded or failed.
 */
package app.network

enum class RequestStatus {
    STARTED, SUCCEEDED, FAILED
}
