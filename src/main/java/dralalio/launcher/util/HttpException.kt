package dralalio.launcher.util

/**
 * A backend answer other than a success, with its HTTP status: the same exception as
 * ServerConnectionException, built with the status code.
 */
typealias HttpException = ServerConnectionException
