package com.renriren.eprocurement.tools.c4t.preparation.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.ResourceBundle;

/**
 * Utility to read resources from properties files
 */
public class C4TApplicationResources {

    /**
     * The same code selects the bundle locale and the key in helpFilesPaths, so changeLanguage
     * updates both together.
     */
    protected static String language = "en";

    /**
     * This is loaded during class initialisation; if the "c4t" bundle is missing, ResourceBundle
     * throws and the class fails to load.
     */
    protected static ResourceBundle labels =
            ResourceBundle.getBundle("c4t", new Locale(language));

    /**
     * Only "en" is mapped, so getHelpPath returns null for any other language.
     */
    protected static Map<String, String> helpFilesPaths =
            new HashMap<String, String>() {

                {
                    put("en", "appwithhelp/docs/appwithhelpEng-hs.xml");
                }

            };

    /**
     * Static fields initialise in declaration order, and INVALID_TENDER_PACK_ENABLED reads
     * PACK_PROPS, so it must stay declared after PACK_PROPS.
     */
    public static Properties CURRENCY_PROPS = initProps("currency.properties");
    public static Properties PACK_PROPS = initProps("packing.properties");
    /**
     * Whether invalid tender pack (application packing) is enabled (true) or
     * disabled (false).
     */
    public static Boolean INVALID_TENDER_PACK_ENABLED =
            getBooleanProperty("invalid.tender.pack.enabled", true);

    /**
     * An unknown key is not caught here; getString throws MissingResourceException.
     */
    public static String getLabel(String key) {

        String value = "";
        try {
            value = labels.getString(key);
            // This decodes the text again as UTF-8, for bundles read as ISO-8859-1. For example,
            // UTF-8 bytes C3 A9 read as "Ã©" become "é" again.
            value = new String(value.getBytes("ISO-8859-1"), "UTF8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return value;
    }

    /**
     * This returns the bundle text as read, without the re-decoding done in getLabel.
     */
    public static String getLabelUTF8(String key) {

        String value = labels.getString(key);
        return value;
    }

    public static String getLabel(String key, String[] params) {

        String value = "";
        try {

            value = labels.getString(key);
            value = new String(value.getBytes("ISO-8859-1"), "UTF8");

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // Placeholders are replaced by position, at every occurrence. For example, "File {0} of
        // {1}" with ["a", "b"] gives "File a of b".
        if (params != null) {


            for (int i = 0; i < params.length; i++) {
                value = value.replace("{" + i + "}", params[i]);
            }
        }

        return value;
    }

    /**
     * Chang one language to another
     *
     * @param lang language
     */
    public static final void changeLanguage(String lang) {
        try {
            // The language is set only after the bundle loads, so on failure the old bundle and
            // language both stay in place.
            labels = ResourceBundle.getBundle("c4t", new Locale(lang));
            language = lang;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Find path of help documents
     *
     * @return String of path
     */
    public static final String getHelpPath() {
        return helpFilesPaths.get(language);
    }

    /**
     * The copy in the temp folder is used only when it exists and matches the bundled file on the
     * checked keys; otherwise the classpath resource is read. Any failure returns null.
     */
    private static Properties initProps(String propertyName) {
        Properties retVal = null;
        try {
            URL propertyFileUrl = null;
            InputStream in = null;

            // check if file exists in temp directory
            File configFile = new File(
                    System.getProperty("java.io.tmpdir") + "/epps_tpt/"
                            + propertyName);
            if (!configFile.exists()) {
                propertyFileUrl =
                        C4TApplicationResources.class.getResource("/"
                                + propertyName);
                in = propertyFileUrl.openStream();
            } else {
                // the file exists, check if compares with the one in resources
                // (by checking app version and build version)
                if (isTptVersionAndBuildKeySame(propertyName)) {
                    // old config in temp is the same with the latest app
                    // version
                    // so we keep using the config in temp
                    in = new FileInputStream(configFile);
                } else {
                    // versions not the same, get properties from resources
                    propertyFileUrl =
                            C4TApplicationResources.class.getResource("/"
                                    + propertyName);
                    in = propertyFileUrl.openStream();
                }
            }
            retVal = new Properties();
            retVal.load(in);
            in.close();
        } catch (Exception e) {
            retVal = null;
        }

        return retVal;
    }

    /**
     * This writes into the same temp folder that initProps reads and creates the folder on first
     * use.
     */
    public static void storeProps(String propertyName, Properties props) {
        FileOutputStream fos = null;

        try {
            File configFile = new File(
                    System.getProperty("java.io.tmpdir") + "/epps_tpt/"
                            + propertyName);
            File appConfigFolder = new File(
                    System.getProperty("java.io.tmpdir") + "/epps_tpt/");
            if (!appConfigFolder.exists()) {
                appConfigFolder.mkdirs();
            }
            fos = new FileOutputStream(configFile);
            props.store(fos,
                    "Created on: " + new Date(System.currentTimeMillis()));
            // Only PACK_PROPS is reloaded, whatever file was stored. The new file is picked up
            // only if test.build, tpt.version and tpt.version.check.url.main still match the
            // bundled values.
            PACK_PROPS = initProps("packing.properties");
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }

    }

    /**
     * Check if the property in temp and in resource hold the same build key,
     * tpt version key and version check url
     *
     * @param propertyName name of the properties file
     * @return false if the file in temp is missing or differs from the one in
     *         resources, otherwise true
     */
    private static boolean isTptVersionAndBuildKeySame(String propertyName) {
        // Keys are checked in order (build, version, url), and the first mismatch gives false.
        // Read errors give true, so the temp copy is then used.
        boolean result = true;
        URL propertyFileUrl = null;
        InputStream is1 = null;
        InputStream is2 = null;
        Properties properties1 = new Properties();
        Properties properties2 = new Properties();
        try {
            // check if file exists in temp directory
            File configFile = new File(
                    System.getProperty("java.io.tmpdir") + "/epps_tpt/"
                            + propertyName);
            if (!configFile.exists()) {
                result = false;
            } else {
                propertyFileUrl =
                        C4TApplicationResources.class.getResource("/"
                                + propertyName);
                is1 = propertyFileUrl.openStream();
                is2 = new FileInputStream(configFile);

                properties1.load(is1);
                properties2.load(is2);
                // compare build
                String buildKeyInResource = properties1.getProperty("test.build");
                String buildKeyInTemp = properties2.getProperty("test.build");
                // An empty bundled value skips the comparison for that key.
                if (!"".equals(buildKeyInResource) &&
                        buildKeyInResource != null &&
                        !buildKeyInResource.equals(buildKeyInTemp)) {
                    result = false;
                } else {
                    // compare version
                    String versionKeyInResource = properties1.getProperty("tpt.version");
                    String versionKeyInTemp = properties2.getProperty("tpt.version");
                    if (!"".equals(versionKeyInResource) &&
                            !"".equals(versionKeyInResource) &&
                            !versionKeyInResource.equals(versionKeyInTemp)) {
                        result = false;
                    } else {
                        // compare url
                        String urlKeyInResource = properties1.getProperty("tpt.version.check.url.main");
                        String urlKeyInTemp = properties2.getProperty("tpt.version.check.url.main");

                        if (!"".equals(urlKeyInResource) &&
                                !"".equals(urlKeyInResource) &&
                                !urlKeyInResource.equals(urlKeyInTemp)) {
                            result = false;
                        } else {
                            // all key matches
                            result = true;
                        }
                    }
                }
            }
        } catch (FileNotFoundException ex) {
            result = true;
            ex.printStackTrace();
        } catch (IOException ex) {
            result = true;
            ex.printStackTrace();
        } finally {
            try {
                if (is1 != null) {
                    is1.close();
                }
                if (is2 != null) {
                    is2.close();
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        return result;
    }
    
    
    /**
     * Get from the config property file the property given from the key. If it is found in properties 
     * then it is returned as Boolean (A default "value" can also been passed in case the property 
     * is not found).
     * 
     * <p>
     * It uses {@link Boolean#valueOf(String)} in order to parse the property to Boolean.
     * </p>
     *
     * @param key           the key of the property
     *
     * @param defaultValue  the default value to be returned
     *
     * @return  the value of the property if the key is found in the properties, otherwise return
     *          the default "value" which has been passed to the method. 
     *          
     *          <p>
     *          In case, the value of the property will be parsed as Boolean using
     *          <code>{@link Boolean#valueOf(String)}</code> and will be returned as boolean.
     *          </p>
     */
    public static boolean getBooleanProperty( String key, boolean defaultValue ){
        
        // Read the property
        String value = C4TApplicationResources.PACK_PROPS.getProperty( key );
        
        boolean result = defaultValue;
        
        if( value != null ){
            // Only "true", in any case, gives true; any other text, such as "yes" or "1", gives
            // false.
            result = Boolean.valueOf( value );
        }
        
        return result;
        
    }

}
