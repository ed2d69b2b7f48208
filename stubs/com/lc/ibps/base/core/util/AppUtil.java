// Stand-in for the platform library's AppUtil (no registry serves it): settings read from Spring's Environment.
package com.lc.ibps.base.core.util;

import org.springframework.context.EnvironmentAware;
import org.springframework.core.env.Environment;
import org.springframework.stereotype.Component;

@Component
public class AppUtil implements EnvironmentAware {
	private static Environment environment;

	@Override
	public void setEnvironment(Environment env) { environment = env; }

	public static String getProperty(String key) { return environment.getProperty(key); }

	public static String getProperty(String key, String defaultValue) { return environment.getProperty(key, defaultValue); }
}
