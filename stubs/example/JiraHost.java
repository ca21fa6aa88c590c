// Example that does Jira's part here: sets up the stand-in host services, creates the plugin's classes with them,
// publishes the plugin framework's events and serves the REST resource on localhost.
package example;

import com.atlassian.core.AtlassianCoreException;
import com.atlassian.event.api.EventPublisher;
import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.config.properties.ApplicationProperties;
import com.atlassian.jira.propertyset.JiraPropertySetFactory;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.user.preferences.UserPreferencesManager;
import com.atlassian.jira.user.util.UserManager;
import com.atlassian.plugin.PluginAccessor;
import com.atlassian.plugin.PluginController;
import com.atlassian.plugin.event.events.PluginFrameworkShutdownEvent;
import com.atlassian.plugin.event.events.PluginFrameworkStartedEvent;
import com.atlassian.upm.api.license.PluginLicenseManager;
import com.sun.jersey.api.container.ContainerFactory;
import com.sun.jersey.api.core.DefaultResourceConfig;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.log4j.BasicConfigurator;
import org.w3c.dom.Element;

import tac.jira.languages.SystemCall;
import tac.jira.languages.listener.RuLanguageSListener;

/**
 * Plays the Jira host without a running Jira: it fills the host services, builds the plugin's
 * listener and REST resource by hand where Jira would inject them, and drives the plugin with
 * framework events.
 */
public class JiraHost {

	public static final String RU_LANGUAGE_MODULE = "com.atlassian.confluence.plugins.jirarussianlocal:ru_RU";
	public static final String[] RU_SYSTEM_MODULES = { "tac.jira software.languages.ru_RU:ru_RU",
			"tac.jira core.languages.ru_RU:ru_RU" };

	public final PluginAccessor pluginAccessor = new PluginAccessor();
	public final PluginController pluginController = new PluginController(pluginAccessor);
	public final UserManager userManager = new UserManager();
	public final UserPreferencesManager userPreferencesManager = new UserPreferencesManager();
	public final ApplicationProperties applicationProperties = new ApplicationProperties();
	public final JiraPropertySetFactory jiraPropertySetFactory = new JiraPropertySetFactory();
	public final PluginLicenseManager licenseManager = new PluginLicenseManager();
	public final EventPublisher eventPublisher = new EventPublisher();

	// users given as name=locale, or name= for a user with no locale set
	public JiraHost(String... users) throws AtlassianCoreException {
		pluginAccessor.install(RU_LANGUAGE_MODULE, true);
		for (String key : RU_SYSTEM_MODULES) {
			pluginAccessor.install(key, true);
		}
		for (String user : users) {
			String[] nameAndLocale = user.split("=", 2);
			ApplicationUser applicationUser = userManager.addUser(nameAndLocale[0]);
			if (nameAndLocale.length == 2 && !nameAndLocale[1].isEmpty()) {
				userPreferencesManager.getExtendedPreferences(applicationUser).setText("jira.user.locale", nameAndLocale[1]);
			}
		}
		ComponentAccessor.initialise(pluginController, userManager);
	}

	public String locale(String userName) {
		return userPreferencesManager.getExtendedPreferences(userManager.getUserByName(userName)).getText("jira.user.locale");
	}

	public boolean enabled(String moduleKey) {
		return pluginAccessor.getEnabledPluginModule(moduleKey) != null;
	}

	public void startPlugin() {
		new RuLanguageSListener(eventPublisher, pluginAccessor, userPreferencesManager,
				licenseManager, applicationProperties, jiraPropertySetFactory);
		eventPublisher.publish(new PluginFrameworkStartedEvent());
	}

	public void stopPlugin() {
		eventPublisher.publish(new PluginFrameworkShutdownEvent());
	}

	public static void main(String[] args) throws Exception {
		BasicConfigurator.configure();
		JiraHost host = new JiraHost(args);
		DefaultResourceConfig config = new DefaultResourceConfig();
		config.getFeatures().put(DefaultResourceConfig.FEATURE_DISABLE_WADL, true);
		config.getSingletons().add(new SystemCall(host.licenseManager, host.jiraPropertySetFactory));
		host.startPlugin();
		Runtime.getRuntime().addShutdownHook(new Thread(host::stopPlugin));

		Element rest = (Element) DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(JiraHost.class.getResourceAsStream("/atlassian-plugin.xml")).getElementsByTagName("rest").item(0);
		String path = "/rest" + rest.getAttribute("path") + "/" + rest.getAttribute("version");
		int port = Integer.getInteger("port", 2990);
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		// No login is checked on this server, whereas Jira's REST layer asks for one unless a
		// resource is marked for anonymous access.
		server.createContext(path, ContainerFactory.createContainer(HttpHandler.class, config));
		server.start();
		System.out.println("Serving http://localhost:" + port + path + "/call/translCheck");
	}
}
