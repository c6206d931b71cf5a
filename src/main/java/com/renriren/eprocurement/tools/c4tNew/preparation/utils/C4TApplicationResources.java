/*
 * Holds process-wide settings for the preparation tool: a resource bundle of labels for the
 * current language, a help file path per language, and two property sets loaded when the class
 * loads. Labels come from the c4t bundle, and changeLanguage can swap that bundle at runtime for
 * all later getLabel calls. A property file is read from an epps_tpt folder under the system temp
 * directory when that copy matches the bundled one on its build, version and check-URL keys, and
 * otherwise from the classpath. storeProps writes such a copy and reloads the packing properties,
 * and the boolean flags at the end are computed once from those properties during static
 * initialisation.
 */
package com.renriren.eprocurement.tools.c4tNew.preparation.utils;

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

public class C4TApplicationResources
{

    /**
     * Starts as English; only changeLanguage replaces it, and only after the new bundle has
     * loaded.
     */
    protected static String language = "en";
    /**
     * Must stay below language, because static fields initialise in text order and this one reads
     * it.
     */
    protected static ResourceBundle labels = ResourceBundle.getBundle("c4t", new Locale(language));
    /**
     * Keyed by language code; getHelpPath returns null for any language not in this map.
     */
    protected static Map<String, String> helpFilesPaths = new HashMap<String, String>()
    {
        {
            put("en", "appwithhelp/docs/appwithhelpEng-hs.xml");
            // the help is written in English only
            put("el", "appwithhelp/docs/appwithhelpEng-hs.xml");
        }
    };
    /**
     * Null if loading fails, because initProps turns any exception into a null result.
     */
    public static Properties CURRENCY_PROPS = initProps("currency.properties");
    /**
     * Declared before the boolean flags that read it through getBooleanProperty, so it is already
     * loaded when they are computed.
     */
    public static Properties PACK_PROPS = initProps("packing.properties");

    /**
     * Looks up key in the current bundle, turns the text back into ISO-8859-1 bytes and decodes
     * those bytes as UTF-8, which suits bundle files stored in UTF-8 but read as Latin-1. A
     * missing key throws MissingResourceException from the bundle, which is not caught here.
     */
    public static String getLabel(String key)
    {
        String value = "";
        try
        {
            value = labels.getString(key);
            value = new String(value.getBytes("ISO-8859-1"), "UTF8");
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Returns the bundle text without the Latin-1 to UTF-8 reinterpretation that getLabel applies.
     */
    public static String getLabelUTF8(String key)
    {
        String value = labels.getString(key);
        return value;
    }

    /**
     * Decodes the text as getLabel does, then replaces each {i} placeholder with params[i] by
     * plain text substitution: "Page {0} of {1}" with params ["2", "5"] becomes "Page 2 of 5".
     * Placeholders with no matching param stay as written, and a null element of params makes
     * replace throw NullPointerException.
     */
    public static String getLabel(String key, String[] params)
    {
        String value = "";

        try
        {
            value = labels.getString(key);
            value = new String(value.getBytes("ISO-8859-1"), "UTF8");
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }

        if (params != null)
        {
            for (int i = 0; i < params.length; i++)
            {
                value = value.replace("{" + i + "}", params[i]);
            }
        }

        return value;
    }

    /**
     * If getBundle throws, the exception is printed and both labels and language keep their old
     * values; on success getLabel and getHelpPath follow the new language.
     */
    public static final void changeLanguage(String lang)
    {
        try
        {
            labels = ResourceBundle.getBundle("c4t", new Locale(lang));
            language = lang;
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    public static String getLanguage()
    {
        return language;
    }

    public final static String getHelpPath()
    {
        return helpFilesPaths.get(language);
    }

    /**
     * The temp-folder copy is read only when it exists and isTptVersionAndBuildKeySame accepts it;
     * otherwise the classpath resource of the same name is read. Any exception, including a
     * missing classpath resource that leaves the URL null, makes the result null rather than a
     * partly loaded set.
     */
    private static Properties initProps(String propertyName)
    {
        Properties retVal = null;
        try
        {
            URL propertyFileUrl = null;
            InputStream in = null;

            File configFile = new File(System.getProperty("java.io.tmpdir") + "/epps_tpt/"
                + propertyName);

            if (!configFile.exists())
            {
                propertyFileUrl = C4TApplicationResources.class.getResource("/" + propertyName);
                in = propertyFileUrl.openStream();
            }
            else
            {
                if (isTptVersionAndBuildKeySame(propertyName))
                {
                    in = new FileInputStream(configFile);
                }
                else
                {
                    propertyFileUrl = C4TApplicationResources.class.getResource("/" + propertyName);
                    in = propertyFileUrl.openStream();
                }

            }
            retVal = new Properties();
            try
            {
                retVal.load(in);
            }
            finally
            {
                // Closes the stream even when load throws; that exception then reaches the outer
                // catch and yields null.
                in.close();
            }
        }
        catch (Exception e)
        {
            retVal = null;
        }
        return retVal;
    }

    /**
     * Writes props to the temp-folder copy of propertyName, creating the epps_tpt folder first,
     * with a creation-time comment at the top. Whatever propertyName is, PACK_PROPS is then
     * reloaded from packing.properties, so a stored packing file takes effect at once only if its
     * build, version and URL keys match the bundled ones.
     */
    public static void storeProps(String propertyName, Properties props)
    {
        FileOutputStream fos = null;
        try
        {
            File configFile = new File(System.getProperty("java.io.tmpdir") + "/epps_tpt/"
                + propertyName);
            File appConfigFolder = new File(System.getProperty("java.io.tmpdir") + "/epps_tpt/");
            if (!appConfigFolder.exists())
            {
                appConfigFolder.mkdirs();
            }
            fos = new FileOutputStream(configFile);
            props.store(fos, "Created on: " + new Date(System.currentTimeMillis()));
            PACK_PROPS = initProps("packing.properties");
        }
        catch (IOException ex)
        {
            ex.printStackTrace();
        }
        finally
        {
            try
            {
                if (fos != null)
                {
                    fos.close();
                }
            }
            catch (IOException ex)
            {
                ex.printStackTrace();
            }
        }
    }

    // The copy in the temp folder is used only if its build, version and check URL match the bundled resource.
    private static boolean isTptVersionAndBuildKeySame(String propertyName)
    {
        URL propertyFileUrl = null;
        InputStream resourceStream = null;
        InputStream fileStream = null;
        Properties resourceProps = new Properties();
        Properties fileProps = new Properties();

        try
        {
            File configFile = new File(System.getProperty("java.io.tmpdir") + "/epps_tpt/"
                + propertyName);

            if (configFile.exists())
            {
                propertyFileUrl = C4TApplicationResources.class.getResource("/" + propertyName);
                resourceStream = propertyFileUrl.openStream();
                fileStream = new FileInputStream(configFile);
                resourceProps.load(resourceStream);
                fileProps.load(fileStream);

                String buildKeyInResource = resourceProps.getProperty("test.build");
                String buildKeyInTemp = fileProps.getProperty("test.build");

                // A blank or absent test.build in the bundled file skips the build check;
                // otherwise both copies must hold the same value, e.g. bundled 12 against temp 11
                // returns false and the classpath file is used.
                if ("".equals(buildKeyInResource) || buildKeyInResource == null
                    || buildKeyInResource.equals(buildKeyInTemp))
                {
                    String versionKeyInResource = resourceProps.getProperty("tpt.version");
                    String versionKeyInTemp = fileProps.getProperty("tpt.version");
                    // Same rule for tpt.version: only a non-empty bundled value can reject the
                    // temp copy, and the key being absent from the temp file then counts as a
                    // mismatch.
                    if (!"".equals(versionKeyInResource) && versionKeyInResource != null
                            && !versionKeyInResource.equals(versionKeyInTemp))
                    {
                        return false;
                    }
                    else
                    {
                        String urlKeyInResource = resourceProps
                                .getProperty("tpt.version.check.url.main");
                        String urlKeyInTemp = fileProps.getProperty("tpt.version.check.url.main");
                        // The main check URL follows the same rule, so the temp copy is accepted
                        // only after all three keys pass.
                        if (!"".equals(urlKeyInResource) && urlKeyInResource != null
                                && !urlKeyInResource.equals(urlKeyInTemp))
                        {
                            return false;
                        }
                    }
                }
                else
                {
                    return false;
                }

                return true;
            }
            else
            {
                return false;
            }
        }
        catch (FileNotFoundException ex)
        {
            ex.printStackTrace();
        }
        catch (IOException ex)
        {
            ex.printStackTrace();
        }
        finally
        {
            try
            {
                if (resourceStream != null)
                {
                    resourceStream.close();
                }
                if (fileStream != null)
                {
                    fileStream.close();
                }
            }
            catch (IOException ex)
            {
                ex.printStackTrace();
            }
        }

        return true;
    }

    /**
     * Evaluated once at class load; later storeProps calls leave these flags as they were.
     */
    public static Boolean INVALID_TENDER_PACK_ENABLED = getBooleanProperty("invalid.tender.pack.enabled", true);
    public static Boolean WEIGHT_DISPLAYED = getBooleanProperty("weight.displayed", false);
            
    /**
     * Reads key from PACK_PROPS and falls back to defaultValue when the set failed to load or
     * lacks the key. Any present value other than a case-insensitive "true" gives false, so "yes"
     * turns off a flag whose default is true.
     */
    public static boolean getBooleanProperty(String key, boolean defaultValue)
    {
        String value = PACK_PROPS == null ? null : PACK_PROPS.getProperty(key);
        boolean result = defaultValue; 
        if (value != null)
        {
            result = Boolean.valueOf(value);
        }
        return result;
    }
   
}
