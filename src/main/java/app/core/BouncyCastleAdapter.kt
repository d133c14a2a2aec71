/*
 * Lets OkHttp negotiate ALPN over Bouncy Castle JSSE sockets. The companion factory accepts a
 * socket only when the Bouncy Castle platform is supported and the socket is a BCSSLSocket. It
 * then creates an adapter that writes the offered protocol names into the socket parameters and
 * later reads the chosen one back.
 */
package app.core

import javax.net.ssl.SSLSocket
import okhttp3.Protocol
import okhttp3.internal.platform.BouncyCastlePlatform
import okhttp3.internal.platform.Platform
import okhttp3.internal.platform.android.DeferredSocketAdapter
import okhttp3.internal.platform.android.SocketAdapter
import org.bouncycastle.jsse.BCSSLSocket

internal class BouncyCastleAdapter : SocketAdapter {

	override fun getSelectedProtocol(socket: SSLSocket): String? {
		val protocol = (socket as BCSSLSocket).applicationProtocol
		// An empty name means nothing was negotiated, so it is reported as null, the same as a
		// missing one.
		return if (protocol.isNullOrEmpty()) null else protocol
	}

	override fun configureTlsExtensions(socket: SSLSocket, sniHostname: String?, protocols: List<Protocol>) {
		if (matchesSocket(socket)) {
			socket as BCSSLSocket
			val parameters = socket.parameters
			// Each Protocol becomes its ALPN name; for example, HTTP_2 and HTTP_1_1 give "h2" and
			// "http/1.1".
			parameters.applicationProtocols = Platform.alpnProtocolNames(protocols).toTypedArray()
			socket.parameters = parameters
		}
	}

	override fun isSupported(): Boolean = BouncyCastlePlatform.isSupported

	override fun matchesSocket(socket: SSLSocket): Boolean = socket is BCSSLSocket

	companion object {

		val factory = object : DeferredSocketAdapter.Factory {

			override fun matchesSocket(socket: SSLSocket): Boolean {
				return BouncyCastlePlatform.isSupported && socket is BCSSLSocket
			}

			override fun create(socket: SSLSocket) = BouncyCastleAdapter()
		}
	}
}
