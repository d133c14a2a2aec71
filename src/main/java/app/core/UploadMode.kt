package app.core

/**
 * How a request is sent to the backend: DEFAULT sends it as it is; GZIP compresses the body.
 */
enum class UploadMode {
    DEFAULT, GZIP
}
