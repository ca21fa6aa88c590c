/*
 * Exposes an anonymous REST GET that returns JSON with one boolean, "evalu", telling the caller
 * whether the plugin's evaluation should be treated as over. translCheck reads the license from
 * the license manager. For an active evaluation license it keeps an encrypted start-time marker in
 * a property set: the first call writes it, and later calls decrypt it to count the days elapsed.
 * encrypt and decrypt pair DES/ECB/PKCS5Padding with Base64, and both are keyed from the same hex
 * string through hexStringToByteArray.
 */
package tac.jira.languages;

import com.atlassian.jira.propertyset.JiraPropertySetFactory;
import com.atlassian.jira.util.json.JSONException;
import com.atlassian.jira.util.json.JSONObject;
import com.atlassian.plugin.spring.scanner.annotation.component.Scanned;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;
import com.atlassian.plugins.rest.common.security.AnonymousAllowed;
import com.atlassian.upm.api.license.PluginLicenseManager;
import com.atlassian.upm.api.license.entity.PluginLicense;
import com.opensymphony.module.propertyset.PropertySet;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;
import javax.inject.Inject;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.apache.commons.codec.binary.Base64;
import org.apache.log4j.Logger;

@Scanned
@Path("/call")
@AnonymousAllowed
public class SystemCall {

	private static final Logger log = Logger.getLogger(SystemCall.class);
	private final JiraPropertySetFactory jiraPropertySetFactory;
	/**
	 * Property key under which the encrypted evaluation-start marker is stored.
	 */
	private final static String CHECK = "com.atlassian.jira.info.check.key";
	/**
	 * Static, so each constructed instance replaces it; the timer task builds a property set with
	 * the same name, entity id and key, so both read and write one marker.
	 */
	protected static PropertySet ofbizPs;

	@ComponentImport
	private final PluginLicenseManager licenseManager;

	@Inject
	public SystemCall(PluginLicenseManager licenseManager,
		JiraPropertySetFactory jiraPropertySetFactory) {
		this.licenseManager = licenseManager;
		this.jiraPropertySetFactory = jiraPropertySetFactory;
		ofbizPs = this.jiraPropertySetFactory.buildCachingPropertySet("system_entity.properties", 1L);
	}

	/**
	 * The pattern keeps only minutes, so a start time parsed back from the marker has its seconds
	 * dropped.
	 */
	public static final SimpleDateFormat fmt = new SimpleDateFormat("dd.MM.yyyy HH:mm");

	@SuppressWarnings("unchecked")
	@GET
	@Path("/translCheck")
	@Produces(MediaType.APPLICATION_JSON)
	public Response translCheck() throws JSONException {
		JSONObject result = new JSONObject();
		// Defaults to false, so every early return and every caught exception reports false unless
		// a branch below has already set true.
		result.put("evalu", false);
		try {
			// Having no license at all is reported as an ended evaluation.
			if (!licenseManager.getLicense().isDefined()) {
				
				result.put("evalu", true);
			}
			else {
				PluginLicense pluginLicense = licenseManager.getLicense().get();
				if (pluginLicense.isEvaluation()) {
					// An inactive or past-expiry evaluation license reports true straight away,
					// without reading or writing the marker.
					if (!pluginLicense.isActive() || pluginLicense.getExpiryDate().get().isBeforeNow()) {
						result.put("evalu", true);
						Response response = Response.ok(result.toString()).build();
						return response;
					}
					
					Date now =  new Date();
					// The 16 hex digits become 8 key bytes; encrypt rebuilds the same bytes from
					// skey, so this key reverses what was stored.
					String skey  = "0123456789ABCDEF"; 
			        Key key = new SecretKeySpec(hexStringToByteArray(skey), "DES");
					
					
					if (ofbizPs.exists(CHECK)) { // evaluation start marker already stored
						String encrypted = ofbizPs.getString(CHECK);
					    String dec = null;

						try {
							dec = decrypt( encrypted, key);
							// A marker such as "<Date.toString>|dd.MM.yyyy HH:mm|8 hex chars|"
							// splits into three parts, because split drops the trailing empty
							// part; parts[1] is the formatted start time, since Date.toString
							// output contains no '|'.
							String[] parts = dec.split("\\|");
							Date startDate = fmt.parse(parts[1]);
							// Integer division floors the value: a start 30 days and 23 hours ago
							// gives 30, which is not over, while 31 days gives 31 and sets "evalu"
							// to true.
							Long daysDiff = (now.getTime() - startDate.getTime()) /(60 * 60 * 24 * 1000);
							Long minsDiff = (now.getTime() - startDate.getTime()) / (60 * 1000);

							if (daysDiff > 30) {
								result.put("evalu", true);
							}
						} catch (Exception ignored) {
							Response response = Response.ok(result.toString()).build();
							return response;
						}
					}
					else {
						// marker format: date|start date|random tag|
						UUID uuid = UUID.randomUUID();
						String randomUUIDString = uuid.toString();
						StringBuilder mess = new StringBuilder();
						// Written only when no marker exists, so the first evaluation call fixes
						// the start time used by every later check.
						mess.append(now).append("|").append(fmt.format(now)).append("|").append(randomUUIDString.replace("-", "").substring(0,8)).append("|");
						String message = mess.toString();
						String licenseCode = "";
						try {
							licenseCode = encrypt(message, skey);
						} catch (Exception e) {
							log.error(e, e);
							Response response = Response.ok(result.toString()).build();
							return response;
						}
						// Removes any CRLF line breaks from the Base64 text so it is stored as a
						// single line.
						String encrypted = licenseCode.replace("\r\n", "");
						ofbizPs.setString(CHECK, encrypted);
						
						 
					}

				}
			}
			
		} catch (Exception e) {
			log.error(e, e);
		}

		Response response = Response.ok(result.toString()).build();
		return response;
	}

	/**
	 * Base64-decodes the text, then decrypts it with DES/ECB/PKCS5Padding using the raw bytes of
	 * the given key and reads the result as UTF-8; a wrong key or corrupted text throws
	 * BadPaddingException or IllegalBlockSizeException.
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
	 * Reads two hex digits per byte: "0A" gives 10 and "FF" gives 255, which the cast turns into
	 * -1. An odd trailing digit is ignored because length/2 rounds down, and any non-hex pair
	 * throws NumberFormatException.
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
	 * UTF-8 bytes are encrypted with the key from generateKey and returned as Base64, which is the
	 * inverse of decrypt.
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
	 * The returned key depends only on the hex bytes of productKey, the same bytes translCheck
	 * wraps for decrypt, so encrypted markers decrypt correctly.
	 */
	protected Key generateKey(String productKey) throws Exception {
		KeyGenerator generator = KeyGenerator.getInstance("DES");
		generator.init(new SecureRandom());

		return new SecretKeySpec(hexStringToByteArray(productKey), "DES");
	}


}
