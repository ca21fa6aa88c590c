/*
 * Registers itself for plugin-framework events when constructed. When the framework starts or
 * warm-restarts, it schedules a new CheckRuLanguageAvaliabilityTask on a java.util.Timer, first
 * run 10 seconds later, then every 10 seconds at a fixed rate. The collaborators it holds are used
 * only to build each task. Shutdown cancels the timer, and a restart cancels the previous timer
 * before creating its replacement.
 */
package tac.jira.languages.listener;

import com.atlassian.event.api.EventListener;
import com.atlassian.event.api.EventPublisher;
import com.atlassian.jira.config.properties.ApplicationProperties;
import com.atlassian.jira.plugin.JiraPluginSystemListener;
import com.atlassian.jira.propertyset.JiraPropertySetFactory;
import com.atlassian.jira.user.preferences.UserPreferencesManager;
import com.atlassian.plugin.PluginAccessor;
import com.atlassian.plugin.event.events.PluginFrameworkDelayedEvent;
import com.atlassian.plugin.event.events.PluginFrameworkShutdownEvent;
import com.atlassian.plugin.event.events.PluginFrameworkStartedEvent;
import com.atlassian.plugin.event.events.PluginFrameworkWarmRestartedEvent;
import com.atlassian.plugin.spring.scanner.annotation.component.Scanned;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;
import com.atlassian.upm.api.license.PluginLicenseManager;

import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import javax.inject.Inject;

import org.apache.log4j.Logger;


@Scanned
public class RuLanguageSListener implements JiraPluginSystemListener {

	private static final Logger log = Logger.getLogger(RuLanguageSListener.class);
	/**
	 * Stays null until the first start or restart event, which is why shutdown and restart test it
	 * before cancelling.
	 */
	private Timer timer = null;
	private final PluginAccessor pluginAccessor;
	private final UserPreferencesManager userPreferencesManager;
	private final ApplicationProperties applicationProperties;
	private final JiraPropertySetFactory jiraPropertySetFactory;
	@ComponentImport
	private final PluginLicenseManager licenseManager;

	@Inject
	public RuLanguageSListener(
		EventPublisher eventPublisher,
		PluginAccessor pluginAccessor,
		UserPreferencesManager userPreferencesManager,
		PluginLicenseManager licenseManager,
		ApplicationProperties applicationProperties,
		JiraPropertySetFactory jiraPropertySetFactory) {
		this.pluginAccessor = pluginAccessor;
		this.userPreferencesManager = userPreferencesManager;
		this.licenseManager = licenseManager;
		this.applicationProperties = applicationProperties;
		this.jiraPropertySetFactory = jiraPropertySetFactory;
		// Registering here is what lets the @EventListener methods below receive events.
		eventPublisher.register(this);
	}

	@EventListener
	public void onPluginSystemStarted(PluginFrameworkStartedEvent event) {
		Calendar now = Calendar.getInstance();
		now.setTime(new Date());
		// Delays the first run by 10 seconds from when the event is handled.
		now.add(Calendar.SECOND, 10);

		TimerTask checkRuLanguageAvaliabilityTask =
			new CheckRuLanguageAvaliabilityTask(this.pluginAccessor, this.userPreferencesManager,
				this.licenseManager, this.applicationProperties, this.jiraPropertySetFactory);
		this.timer = new Timer();
		// Fixed-rate scheduling times runs from the first start time at 10000 ms steps, so a late
		// run is followed by catch-up runs; the Timer's single background thread runs them one at
		// a time.
		this.timer.scheduleAtFixedRate(checkRuLanguageAvaliabilityTask, now.getTime(),
				10000L);

	}

	@EventListener
	public void onPluginSystemShutdown(final PluginFrameworkShutdownEvent event) {
		if (this.timer != null) {
			// Cancelling stops all future runs, and a cancelled Timer cannot take new tasks, so a
			// later restart has to create a new one.
			this.timer.cancel();
		}
	}


	@EventListener
	public void onPluginSystemRestarted(PluginFrameworkWarmRestartedEvent event) {
		Calendar now = Calendar.getInstance();
		now.setTime(new Date());
		now.add(Calendar.SECOND, 10);

		TimerTask checkRuLanguageAvaliabilityTask =
			new CheckRuLanguageAvaliabilityTask(this.pluginAccessor, this.userPreferencesManager,
				this.licenseManager, this.applicationProperties, this.jiraPropertySetFactory);
		if (this.timer != null) {
			// Cancelling the old timer first means its task stops before the new timer starts
			// running the replacement task.
			this.timer.cancel();
		}
		this.timer = new Timer();
		this.timer.scheduleAtFixedRate(checkRuLanguageAvaliabilityTask, now.getTime(),
				10000L);
	}


	@EventListener
	public void onPluginSystemDelayed(PluginFrameworkDelayedEvent event) {
	}


}
