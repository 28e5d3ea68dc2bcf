package com.talderio;

import java.nio.ByteBuffer;
import java.security.KeyManagementException;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLContextSpi;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLEngineResult;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLServerSocketFactory;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSessionContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

/**
 * The host's part for TLS: the JVM's default TLS context (Conscrypt's, as Robolectric sets it up),
 * with engines that finish the handshake in an unwrap. androidasync, under Ion, writes the request
 * when it sees the handshake finished, and drops that write while it is inside a wrap; here the
 * handshake finishes in a wrap (Conscrypt's empty one after the server's Finished, or the client's
 * last flight when a session is resumed), so an https request would never be sent. The engine
 * does the wrap that the unwrap asks for ahead, inside the unwrap, and sends its bytes with the
 * next wrap.
 */
public final class HostTls extends Provider {
	private static final String NAME = "HostTls";

	/** Puts this context first for SSLContext "Default"; for each test, as each has its own classes. */
	public static void install() {
		// Removing first lets install run again: insertProviderAt adds nothing when a provider of
		// this name is already present, and that instance would hold an earlier test's classes.
		Security.removeProvider(NAME);
		Security.insertProviderAt(new HostTls(), 1);
	}

	public HostTls() {
		super(NAME, "1.0", "Conscrypt's default TLS context with engines that finish in unwrap");
		// Only SSLContext "Default" is served here; the other protocol names still come from the
		// providers after this one.
		put("SSLContext.Default", Context.class.getName());
	}

	public static final class Context extends SSLContextSpi {
		private final SSLContext inner;

		public Context() throws Exception {
			// The inner context is asked of Conscrypt by name, so it never resolves back to this
			// provider.
			inner = SSLContext.getInstance("Default", "Conscrypt");
		}

		@Override
		protected void engineInit(KeyManager[] km, TrustManager[] tm, SecureRandom sr) throws KeyManagementException {
			// A Default context comes initialised; init on it must fail rather than replace its
			// managers.
			throw new KeyManagementException("the default context is initialised");
		}

		@Override
		protected SSLSocketFactory engineGetSocketFactory() {
			return inner.getSocketFactory();
		}

		@Override
		protected SSLServerSocketFactory engineGetServerSocketFactory() {
			return inner.getServerSocketFactory();
		}

		@Override
		protected SSLEngine engineCreateSSLEngine() {
			// Only engines are wrapped; the socket factories above are Conscrypt's unchanged.
			return new Engine(inner.createSSLEngine());
		}

		@Override
		protected SSLEngine engineCreateSSLEngine(String host, int port) {
			return new Engine(inner.createSSLEngine(host, port));
		}

		@Override
		protected SSLSessionContext engineGetServerSessionContext() {
			return inner.getServerSessionContext();
		}

		@Override
		protected SSLSessionContext engineGetClientSessionContext() {
			return inner.getClientSessionContext();
		}
	}

	static final class Engine extends SSLEngine {
		private final SSLEngine engine;
		private ByteBuffer ahead;
		private SSLEngineResult.HandshakeStatus aheadStatus;

		Engine(SSLEngine engine) {
			// The wrapper answers getPeerHost and getPeerPort the same as the inner engine.
			super(engine.getPeerHost(), engine.getPeerPort());
			this.engine = engine;
		}

		@Override
		public SSLEngineResult unwrap(ByteBuffer src, ByteBuffer[] dsts, int offset, int length) throws SSLException {
			SSLEngineResult result = engine.unwrap(src, dsts, offset, length);
			// Nothing to do unless the unwrap leaves a wrap pending. At most one flight is held:
			// while one waits, a further NEED_WRAP passes through for wrap to handle.
			if (result.getHandshakeStatus() != SSLEngineResult.HandshakeStatus.NEED_WRAP || ahead != null) {
				return result;
			}
			// Sized to the session's largest packet, enough for the output of one empty wrap.
			ByteBuffer out = ByteBuffer.allocate(engine.getSession().getPacketBufferSize());
			// An empty source, so only handshake bytes are produced, never application data.
			SSLEngineResult wrapped = engine.wrap(ByteBuffer.allocate(0), out);
			// A wrap that produced nothing leaves ahead null, and the next wrap goes straight to
			// the engine.
			if (wrapped.bytesProduced() > 0) {
				out.flip();
				ahead = out;
				aheadStatus = wrapped.getHandshakeStatus();
			}
			// FINISHED is reported from this unwrap, so the caller sees the handshake end here and
			// not in a wrap. When nothing was held, the wrap's status is the engine's current one.
			if (wrapped.getHandshakeStatus() == SSLEngineResult.HandshakeStatus.FINISHED || ahead == null) {
				// The byte counts stay the unwrap's; the wrapped bytes are not reported until the
				// next wrap sends them.
				return new SSLEngineResult(result.getStatus(), wrapped.getHandshakeStatus(), result.bytesConsumed(), result.bytesProduced());
			}
			// Still NEED_WRAP, so the caller calls wrap, which sends what is held.
			return result;
		}

		/**
		 * Sends what unwrap wrapped ahead first; when that finished the handshake, the data to send
		 * follows in the same call.
		 */
		@Override
		public SSLEngineResult wrap(ByteBuffer[] srcs, int offset, int length, ByteBuffer dst) throws SSLException {
			if (ahead == null) {
				return engine.wrap(srcs, offset, length, dst);
			}
			// Held bytes go out whole or not at all. The overflow leaves them in place and asks
			// for a larger dst.
			if (dst.remaining() < ahead.remaining()) {
				return new SSLEngineResult(SSLEngineResult.Status.BUFFER_OVERFLOW, SSLEngineResult.HandshakeStatus.NEED_WRAP, 0, 0);
			}
			int produced = ahead.remaining();
			dst.put(ahead);
			ahead = null;
			// The handshake is not over, so only the held bytes go out and srcs are not touched.
			if (aheadStatus != SSLEngineResult.HandshakeStatus.FINISHED) {
				return new SSLEngineResult(SSLEngineResult.Status.OK, aheadStatus, 0, produced);
			}
			// The handshake ended with the held bytes, so the caller's data follows in the same
			// dst. A request written once is therefore sent.
			SSLEngineResult data = engine.wrap(srcs, offset, length, dst);
			if (data.getStatus() != SSLEngineResult.Status.OK) {
				// When the data does not fit, the held bytes still count as sent; NEED_WRAP makes
				// the caller wrap again for the data.
				return new SSLEngineResult(SSLEngineResult.Status.OK, SSLEngineResult.HandshakeStatus.NEED_WRAP, 0, produced);
			}
			// For example, 51 held bytes followed by a 200-byte record report 251 produced.
			return new SSLEngineResult(SSLEngineResult.Status.OK, data.getHandshakeStatus(), data.bytesConsumed(), produced + data.bytesProduced());
		}

		@Override
		public SSLEngineResult.HandshakeStatus getHandshakeStatus() {
			// While bytes of an unfinished handshake wait, this is NEED_WRAP whatever the inner
			// engine says. A held FINISHED flight shows the inner status, so the caller goes on to
			// write data.
			return ahead != null && aheadStatus != SSLEngineResult.HandshakeStatus.FINISHED ? SSLEngineResult.HandshakeStatus.NEED_WRAP
					: engine.getHandshakeStatus();
		}

		@Override
		public Runnable getDelegatedTask() {
			return engine.getDelegatedTask();
		}

		@Override
		public void closeInbound() throws SSLException {
			engine.closeInbound();
		}

		@Override
		public boolean isInboundDone() {
			return engine.isInboundDone();
		}

		@Override
		public void closeOutbound() {
			engine.closeOutbound();
		}

		@Override
		public boolean isOutboundDone() {
			return engine.isOutboundDone();
		}

		@Override
		public String[] getSupportedCipherSuites() {
			return engine.getSupportedCipherSuites();
		}

		@Override
		public String[] getEnabledCipherSuites() {
			return engine.getEnabledCipherSuites();
		}

		@Override
		public void setEnabledCipherSuites(String[] suites) {
			engine.setEnabledCipherSuites(suites);
		}

		@Override
		public String[] getSupportedProtocols() {
			return engine.getSupportedProtocols();
		}

		@Override
		public String[] getEnabledProtocols() {
			return engine.getEnabledProtocols();
		}

		@Override
		public void setEnabledProtocols(String[] protocols) {
			engine.setEnabledProtocols(protocols);
		}

		@Override
		public SSLSession getSession() {
			return engine.getSession();
		}

		@Override
		public void beginHandshake() throws SSLException {
			engine.beginHandshake();
		}

		@Override
		public void setUseClientMode(boolean mode) {
			engine.setUseClientMode(mode);
		}

		@Override
		public boolean getUseClientMode() {
			return engine.getUseClientMode();
		}

		@Override
		public void setNeedClientAuth(boolean need) {
			engine.setNeedClientAuth(need);
		}

		@Override
		public boolean getNeedClientAuth() {
			return engine.getNeedClientAuth();
		}

		@Override
		public void setWantClientAuth(boolean want) {
			engine.setWantClientAuth(want);
		}

		@Override
		public boolean getWantClientAuth() {
			return engine.getWantClientAuth();
		}

		@Override
		public void setEnableSessionCreation(boolean flag) {
			engine.setEnableSessionCreation(flag);
		}

		@Override
		public boolean getEnableSessionCreation() {
			return engine.getEnableSessionCreation();
		}
	}
}
