/* Stand-in (stubs/) for the debugger's session: its tasks, their activity providers, activities and
 * properties, read from a plain description file (session.txt of this bundle, or the file that the
 * system property com.ti.dvt.stubs.session names). It is also the application and its server of
 * activity providers. */
package com.ti.dvt.stubs;

import com.ti.debug.engine.IActivityProvider;
import com.ti.debug.engine.IActivityProviderServer;
import com.ti.debug.engine.IApplication;
import com.ti.dvt.ideadapter.IDECPU;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Parses a line-based description once, on the first get, into tasks and providers, with fields
 * split on '|'. Each activity line joins the last provider and each property line joins the last
 * activity. Task numbers are hexadecimal. An unknown line fails with IOException, which get
 * rethrows as IllegalStateException.
 */
public class Session implements IApplication, IActivityProviderServer {
	public static final String DESCRIPTION_PROPERTY = "com.ti.dvt.stubs.session";

	private static Session session;

	private final List<IDECPU> cpus = new ArrayList<IDECPU>();
	private final List<Provider> providers = new ArrayList<Provider>();

	public static synchronized Session get() {
		if (session == null) {
			String file = System.getProperty(DESCRIPTION_PROPERTY);
			try (InputStream in = file != null ? new FileInputStream(file)
					: Session.class.getResourceAsStream("/session.txt")) {
				session = new Session(in);
			} catch (IOException e) {
				throw new IllegalStateException("Cannot read the session description " + file, e);
			}
		}
		return session;
	}

	Session(InputStream in) throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
		Provider provider = null;
		Activity activity = null;
		String line;
		while ((line = reader.readLine()) != null) {
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#")) {
				continue;
			}
			String[] f = line.split("\\|", -1);
			switch (f[0]) {
			case "task":
				cpus.add(new IDECPU(f[1], f[2], Integer.parseInt(f[3], 16), Integer.parseInt(f[4], 16),
						Integer.parseInt(f[5], 16)));
				break;
			case "provider":
				provider = new Provider(f[2], f[1], Boolean.parseBoolean(f[3]));
				providers.add(provider);
				break;
			case "activity":
				activity = new Activity(f[1], f[2]);
				provider.activities.add(activity);
				break;
			case "property":
				activity.defineProperty(f[1], f[2]);
				break;
			default:
				throw new IOException("Unknown line in the session description: " + line);
			}
		}
	}

	public List<IDECPU> getCPUs() {
		return cpus;
	}

	@Override
	public IActivityProviderServer getActivityProviderServer() {
		return this;
	}

	@Override
	public int getNumActivityProviders() {
		return providers.size();
	}

	@Override
	public IActivityProvider getActivityProvider(int index) throws ActivityProviderServerException {
		if (index < 0 || index >= providers.size()) {
			throw new ActivityProviderServerException("No activity provider " + index);
		}
		return providers.get(index);
	}
}
