/*
 * A TimerTask that, on every run, enables or disables the ru_RU module under RU_LANG_MODULE_KEY
 * according to the plugin's license. run first disables two other ru_RU modules and then reads the
 * license. A missing license or one with an error disables the module, and a non-evaluation
 * license enables it. An evaluation license is judged against a 30-day window measured from an
 * encrypted start marker kept in the same property set the REST resource uses. Disabling also
 * switches the default locale, and every user set to ru_RU, to en_UK.
 */
package tac.jira.languages.listener;

import com.atlassian.core.AtlassianCoreException;
import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.config.properties.ApplicationProperties;
import com.atlassian.jira.propertyset.JiraPropertySetFactory;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.user.preferences.ExtendedPreferences;
import com.atlassian.jira.user.preferences.UserPreferencesManager;
import com.atlassian.jira.user.util.UserManager;
import com.atlassian.plugin.ModuleDescriptor;
import com.atlassian.plugin.PluginAccessor;
import com.atlassian.plugin.spring.scanner.annotation.component.Scanned;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;
import com.atlassian.upm.api.license.PluginLicenseManager;
import com.atlassian.upm.api.license.entity.PluginLicense;
import com.opensymphony.module.propertyset.PropertySet;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.TimerTask;
import java.util.UUID;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;
import javax.inject.Inject;

import org.apache.commons.codec.binary.Base64;
import org.apache.log4j.Logger;

@Scanned
public final class CheckRuLanguageAvaliabilityTask extends TimerTask {

	private static final String RU_LANG_MODULE_KEY = "com.atlassian.confluence.plugins.jirarussianlocal:ru_RU";
	private static final Logger log = Logger.getLogger(CheckRuLanguageAvaliabilityTask.class);
	private final PluginAccessor pluginAccessor;
	private final UserPreferencesManager userPreferencesManager;
	private final ApplicationProperties applicationProperties;
	private final JiraPropertySetFactory jiraPropertySetFactory;
	private final static String CHECK = "com.atlassian.jira.info.check.key";
	/**
	 * Static, so each constructor replaces it; its name, entity id and CHECK key match SystemCall,
	 * so the two share one marker.
	 */
	protected static PropertySet ofbizPs;

	@ComponentImport
	private final PluginLicenseManager licenseManager;

	@Inject
	public CheckRuLanguageAvaliabilityTask(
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
		ofbizPs = this.jiraPropertySetFactory.buildCachingPropertySet("system_entity.properties", 1L);
	}

	/**
	 * Without force, only an enabled module is found, so once the module is disabled, later calls
	 * skip both the disable step and the locale reset. With force, the module is found whether
	 * enabled or not, so both run again; run always passes false.
	 */
	protected void removeRuLanguageTask(boolean force) {
		ModuleDescriptor ruLanguageModule = this.pluginAccessor
				.getEnabledPluginModule(RU_LANG_MODULE_KEY);
		if (force) {
			ruLanguageModule = this.pluginAccessor.getPluginModule(RU_LANG_MODULE_KEY);
		}

		if (ruLanguageModule != null) {
			ComponentAccessor.getPluginController()
					.disablePluginModule(RU_LANG_MODULE_KEY);
			
			UserManager userManager  = ComponentAccessor.getUserManager();
			Collection <ApplicationUser> users = userManager.getUsers();
			// The global default locale is switched before any user is examined, whatever those
			// users have set.
			this.applicationProperties.setText("jira.i18n.default.locale", "en_UK");
			for (ApplicationUser user : users) {

				ExtendedPreferences userExtendedPreferences = this.userPreferencesManager
						.getExtendedPreferences(userManager.getUserByName(user.getName()));
				// Only an exact "ru_RU" locale is changed; if setting it fails for one user, the
				// error is logged and the loop continues with the rest.
				if ("ru_RU".equals(userExtendedPreferences.getText("jira.user.locale"))) {
					try {
						userExtendedPreferences.setText("jira.user.locale", "en_UK");
					} catch (AtlassianCoreException e) {
						log.error(e, e);
					}
				}

			}

		}
	}

	/**
	 * Acts only when the module is installed but not enabled, so repeated calls on every tick do
	 * nothing once it is on.
	 */
	protected void addRuLanguageTask() {
		ModuleDescriptor enabledRuLanguageModule = this.pluginAccessor
				.getEnabledPluginModule(RU_LANG_MODULE_KEY);
		if (enabledRuLanguageModule == null) {

			ModuleDescriptor ruLanguageModule = this.pluginAccessor.getPluginModule(RU_LANG_MODULE_KEY);
			if (ruLanguageModule != null) {
				ComponentAccessor.getPluginController().enablePluginModule(RU_LANG_MODULE_KEY);
			}

		}
	}

	/**
	 * Same minute-precision pattern as SystemCall, so markers written by either class parse in
	 * both.
	 */
	public static final SimpleDateFormat fmt = new SimpleDateFormat("dd.MM.yyyy HH:mm");

	@Override
	public void run() {
		String skey  = "0123456789ABCDEF"; 
        // Built from the same skey that encrypt uses below, so it decrypts the stored marker.
        Key key = new SecretKeySpec(hexStringToByteArray(skey), "DES");
		try {
			// Runs on every tick before the license is read, so these two modules end up disabled
			// whatever the license outcome.
			removeSystemTranslation();
			if (licenseManager.getLicense().isDefined()) {
				PluginLicense pl = this.licenseManager.getLicense().get();	
				// A license that carries an error disables the module and ends the run.
				if (pl.getError().isDefined() ) {
					removeRuLanguageTask(false);
					return;
				}
					// " flow control if check licences evaluation== true"
					if (pl.isEvaluation()) {
					Date now =  new Date();
					
					// After the marker is first written, control falls through to the checks
					// below, so on that run the module is enabled unless maintenance has expired.
					if (!ofbizPs.exists(CHECK)) {
						// marker format: date|start date|random tag|
						UUID uuid = UUID.randomUUID();
						String randomUUIDString = uuid.toString();
						StringBuilder mess = new StringBuilder();
						mess.append(now).append("|").append(fmt.format(now)).append("|").append(randomUUIDString.replace("-", "").substring(0,8)).append("|");
						String message = mess.toString();
						String licenseCode = "";
						try {
							licenseCode = encrypt(message, skey);
						} catch (Exception e) {
							log.error(e, e);
							return;
						}
						String encrypted = licenseCode.replace("\r\n", "");
						ofbizPs.setString(CHECK, encrypted);
					}else {
						String encrypted = ofbizPs.getString(CHECK);
					    String dec = null;

						
						try {
							dec = decrypt( encrypted, key);
							String[] parts = dec.split("\\|");
							Date startDate = fmt.parse(parts[1]);
							
							// Floored day count: 31 full days gives 31, which is over 30, so the
							// module is disabled and the run ends.
							Long daysDiff = (now.getTime() - startDate.getTime()) /(60 * 60 * 24 * 1000);
							Long minsDiff =(now.getTime() - startDate.getTime()) / (60 * 1000);
							if (daysDiff > 30) {
								removeRuLanguageTask(false);
								return;
							}
						} catch (Exception e) {

						}
						
					}
				}
				// Each branch from here returns, so exactly one of enable or disable runs per tick
				// once the license is defined.
				if (!pl.isEvaluation()) {
					// " flow control if check licences evaluation== false"
					addRuLanguageTask();
					return;
				} else {
					// " flow control if check licences evaluation== true"
					if (pl.isMaintenanceExpired()) {
						removeRuLanguageTask(false);
						return;
					} else {
						addRuLanguageTask();
						return;
					}
				}
			
			} else {
				removeRuLanguageTask(false);
				return;
			}
		}catch (Exception ignored) {}

	}

	/**
	 * Each module is disabled only if it is currently enabled; unlike removeRuLanguageTask, no
	 * locales are changed.
	 */
	private void removeSystemTranslation() {

		final ModuleDescriptor ruSoftwareLanguageModule = this.pluginAccessor
				.getEnabledPluginModule("tac.jira software.languages.ru_RU:ru_RU");
		final ModuleDescriptor ruCoreLanguageModule = this.pluginAccessor
				.getEnabledPluginModule("tac.jira core.languages.ru_RU:ru_RU");

		if (ruSoftwareLanguageModule != null) {
			ComponentAccessor.getPluginController()
					.disablePluginModule("tac.jira software.languages.ru_RU:ru_RU");
		}
		if (ruCoreLanguageModule != null) {
			ComponentAccessor.getPluginController()
					.disablePluginModule("tac.jira core.languages.ru_RU:ru_RU");
		}

	}

	/**
	 * Base64-decodes the text, decrypts it with DES/ECB/PKCS5Padding using the key's raw bytes,
	 * and reads the result as UTF-8; a wrong key or corrupt input throws.
	 */
	protected String decrypt(String encrypted, Key key)
			throws InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException,
			IllegalBlockSizeException, BadPaddingException, IOException {
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        SecretKeySpec sks = new SecretKeySpec(key.getEncoded(), "DES");
        cipher.init(Cipher.DECRYPT_MODE, sks);

        Base64 decoder = new Base64();
        byte[] raw = decoder.decode(encrypted);
        byte[] stringBytes = cipher.doFinal(raw);
        String clear = new String(stringBytes, "UTF8");

        return clear;
	}
	
	/**
	 * Two hex digits per byte, e.g. "FF" gives -1 after the cast; an odd trailing digit is
	 * dropped, and non-hex input throws NumberFormatException.
	 */
	protected static byte[] hexStringToByteArray(String s) {
		byte[] b = new byte[s.length() / 2];
		for (int i = 0; i < b.length; i++) {
			int index = i * 2;
			int v = Integer.parseInt(s.substring(index, index + 2), 16);
			b[i] = (byte) v;
		}
		return b;
	}

	/**
	 * Encrypts the UTF-8 bytes and returns Base64; decrypt reverses it when given a key built from
	 * the same productKey.
	 */
	protected String encrypt(String message, String productKey) throws Exception {
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		Key key = generateKey(productKey);
		cipher.init(Cipher.ENCRYPT_MODE, key);

		byte[] stringBytes = message.getBytes("UTF8");
		byte[] raw = cipher.doFinal(stringBytes);
		Base64 encoder = new Base64();
		String base64 = encoder.encodeToString(raw);
		return base64;
	}

	/**
	 * The result comes only from productKey's hex bytes, matching the key run builds for decrypt.
	 */
	protected Key generateKey(String productKey) throws Exception {
		KeyGenerator generator = KeyGenerator.getInstance("DES");
		generator.init(new SecureRandom());

		return new SecretKeySpec(hexStringToByteArray(productKey), "DES");
	}
}
