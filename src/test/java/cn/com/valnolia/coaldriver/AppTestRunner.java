package cn.com.valnolia.coaldriver;

import coalserver.StubServer;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Runs the app's tests under Robolectric against one in-process backend stand-in on a free port of
 * 127.0.0.1. The server starts before any app class loads, and the app finds it through the setting
 * that AgentProperties reads. The server and this runner are shared with the sandbox, so tests see
 * the same server state.
 */
public class AppTestRunner extends RobolectricTestRunner {

	/**
	 * Port 0 takes a free port; the server starts as the class loads, before the property below is
	 * set.
	 */
	public static final StubServer server = StubServer.start(0);

	static {
		// Set before any app class loads, since the app reads the host once.
		System.setProperty("coaldriver.host", "http://127.0.0.1:" + server.port());
	}

	public AppTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("coalserver")
				.doNotAcquireClass(AppTestRunner.class.getName())
				.build();
	}
}
