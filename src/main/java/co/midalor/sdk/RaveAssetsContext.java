/*
 * Resolves skin resources (raw files, images, CSS, XML scenes, fonts and localized strings) for
 * the current locale, screen size, orientation and pixel density. Each public lookup except
 * loadImage first calls updateConfig, which clears every cache when the locale or orientation
 * changes and resolves the downloaded skin folder. A name is expanded into an ordered candidate
 * list: locale folders from most to least specific, each crossed with a device folder, an
 * orientation suffix and a scale suffix. Candidates are tried first in the unzipped skin folder
 * and then in the app assets, and the first one that opens wins. The image, XML scene and CSS
 * providers receive this instance and are reset together with its own caches.
 */
package co.midalor.sdk;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import co.midalor.sdk.internal.Constants;
import co.midalor.sdk.internal.util.Files;
import co.midalor.sdk.ui.assets.RaveCssProvider;
import co.midalor.sdk.ui.assets.RaveImageProvider;
import co.midalor.sdk.ui.assets.RaveXmlSceneProvider;
import co.midalor.util.logger.RaveLog;
import co.midalor.xmlscene.IAssetsContext;
import co.midalor.xmlscene.util.XMLSceneUtils;
import co.midalor.xmlscene.view.XMLSceneViewBuilder;

import com.valrabex.cssengine.CSSAssetsContext;
import com.valrabex.cssengine.CSSEngine;
import com.valrabex.cssengine.style.Qualifier;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A single shared instance, reached through getInstance, serves both the XML scene and the CSS
 * engine asset interfaces.
 */
public class RaveAssetsContext implements IAssetsContext, CSSAssetsContext {

    private static final String TAG = "RaveAssetsContext";
    private static final String pngExtension = ".png";
    private static final String ninePngExtension = ".9.png";
    private static final String xmlExtension = ".xml";
    private static final String cssExtension = ".css";
    private static final String jsonExtension = ".json";
    private static final String ttfExtension = ".ttf";
    private static final String orientationIndentificatorDelimiter = "_";
    private static final String portrait = "portrait";
    private static final String landscape = "landscape";
    /**
     * Device folders chosen by getDevicePath; the trailing separator lets them be joined directly
     * into a path.
     */
    private static final String phonePath = "Phone" + File.separator;
    private static final String tabletPath = "Pad" + File.separator;
    private static final String fontsPath = "Fonts" + File.separator;
    private static final String stringsFileName = "strings.json";

    /**
     * Every candidate path is relative to this root, both inside the app assets and inside the
     * unzipped skin folder.
     */
    private static final String ASSETS_ROOT_FOLDER = "resources" + File.separator;
    private static final String ASSETS_DEFAULT_FOLDER = ASSETS_ROOT_FOLDER + "default" + File.separator;

    private static final Object syncObject = new Object();
    /**
     * Shorter screen side, in inches, from which the Pad folder is used instead of Phone.
     */
    private static final float MIN_DISPLAY_HEIGHT_INCHES_FOR_TABLET_UI = 3;
    private static final int IMAGE_SCALE_MAX_VALUE = 2;
    private static final String IMAGE_SCALE_PATTERN = "@%dx";

    /**
     * volatile so the double-checked locking in getInstance never hands out a partly built object.
     */
    private static volatile RaveAssetsContext instance;

    /**
     * Creates the instance lazily; the second null check inside the lock stops two threads that
     * both saw null from each creating one.
     */
    public static RaveAssetsContext getInstance() {
        if (instance == null) {
            synchronized (syncObject) {
                if (instance == null) {
                    instance = new RaveAssetsContext();
                }
            }
        }
        return instance;
    }

    /**
     * Candidate folder lists keyed by path suffix (empty for plain files, the fonts folder for
     * fonts), built for the locale current at the time and cleared on each configuration change.
     */
    private HashMap<String, ArrayList<String>> possiblePathLists;
    /**
     * Skin folder ending in a separator, or null while no skin directory is known, in which case
     * only the assets are searched.
     */
    private String unzippedSkinFolderPath;

    private final RaveImageProvider mImageProvider;
    private final RaveXmlSceneProvider mXmlSceneProvider;
    private final RaveCssProvider mCssProvider;

    /**
     * Locale and orientation last seen by updateConfig; the initial null and -1 make sure the
     * first call counts as a change.
     */
    private Locale locale;
    private int orientation = -1;
    /**
     * Filename suffix lists keyed by extension such as ".png"; they depend on orientation, so they
     * are cleared with the other caches.
     */
    private final HashMap<String, ArrayList<SuffixInfo>> possibleFileSuffixListByExtensionHash = new HashMap<String, ArrayList<SuffixInfo>>(supportedExtensions.size());

    /**
     * Static and computed from the density of the first Context that asks for images;
     * resetCachedResources does not clear it.
     */
    private static ArrayList<ScaleInfo> possibleScaleList;

    private static final String FONTS_DIR = "Fonts/";

    private RaveAssetsContext() {
        possiblePathLists = new HashMap<>();
        mImageProvider = new RaveImageProvider(this);
        mXmlSceneProvider = new RaveXmlSceneProvider(this);
        mCssProvider = new RaveCssProvider(this);
    }

    /**
     * Returns the cached folder list for the suffix and builds it with the current locale on first
     * use; a null suffix shares the entry of the empty one.
     */
    private ArrayList<String> getPossiblePathList(Context context, String suffix) {
        if (suffix == null) {
            suffix = "";
        }

        ArrayList<String> out = possiblePathLists.get(suffix);
        if (out == null) {
            out = createNewPossiblePathList(context, locale, suffix);
            possiblePathLists.put(suffix, out);
        }
        return out;
    }

    /**
     * Builds six folders from most to least specific. Example for locale en_US on a phone with no
     * suffix: resources/en_us/Phone/, resources/en_us/, resources/en/Phone/, resources/en/,
     * resources/default/Phone/, resources/default/. Needs a non-null locale, which updateConfig
     * stores.
     */
    private static ArrayList<String> createNewPossiblePathList(Context context, Locale locale, String suffix) {
        if (suffix == null) {
            suffix = "";
        }

        String deviceFolder = getDevicePath(context);

        // languageCode
        String firstLanguageFolder = ASSETS_ROOT_FOLDER + locale.getLanguage().toLowerCase() + File.separator;
        // languageCode_countryCode
        String secondLanguageFolder = ASSETS_ROOT_FOLDER + locale.getLanguage().toLowerCase() + LOCALE_COUNTRY_CODE_SEPARATOR + locale.getCountry().toLowerCase() + File.separator;
        ArrayList<String> out = new ArrayList<>();

        out.add(secondLanguageFolder + deviceFolder + suffix);              // languageCode_countryCode/device/
        out.add(secondLanguageFolder + suffix);                             // languageCode_countryCode/
        out.add(firstLanguageFolder + deviceFolder + suffix);               // languageCode/device/
        out.add(firstLanguageFolder + suffix);                              // languageCode/
        out.add(ASSETS_DEFAULT_FOLDER + deviceFolder + suffix);             // default/device/
        out.add(ASSETS_DEFAULT_FOLDER + suffix);                            // default/
        return out;
    }

    /**
     * Picks Phone or Pad from the shorter screen side in inches (pixels divided by dpi). As a side
     * effect it sets the static scaling heights used by the XML scene and CSS engines. Example:
     * 1080x1920 at 480 dpi gives 2.25 by 4 inches; 2.25 is below 3, so the result is Phone with
     * scale height 320.
     */
    private static String getDevicePath(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        float dpWidth = (float) metrics.widthPixels / metrics.densityDpi;
        float dpHeight = (float) metrics.heightPixels / metrics.densityDpi;
        float displayHeight = Math.min(dpHeight, dpWidth);
        String deviceFolder;
        if (displayHeight < MIN_DISPLAY_HEIGHT_INCHES_FOR_TABLET_UI) {
            deviceFolder = phonePath;
            XMLSceneUtils.fixedScaleHeight = 320;
            XMLSceneUtils.textScaleHeight = 1;

            CSSEngine.fixedScaleHeight = 320;
            CSSEngine.textScaleHeight = 1;
        } else {
            deviceFolder = tabletPath;
            XMLSceneUtils.fixedScaleHeight = 768;
            XMLSceneUtils.textScaleHeight = 0.98f;

            CSSEngine.fixedScaleHeight = 768;
            CSSEngine.textScaleHeight = 0.98f;
        }
        return deviceFolder;
    }

    /**
     * Compares the context's locale and orientation with the stored ones. On any difference it
     * drops all caches before storing the new values, so later lookups rebuild their paths for the
     * new configuration. A null context leaves everything unchanged.
     */
    private void updateConfig(Context context) {
        if (null == context){
            return;
        }

        Configuration config = context.getResources().getConfiguration();
        int orientation = config.orientation;
        Locale locale = config.locale;

        if (this.locale == null || !this.locale.equals(locale) || this.orientation != orientation) {
            resetCachedResources();
            this.locale = locale;
            this.orientation = orientation;
            initUnzippedSkinFolderPath(context);
        }
    }

    /**
     * Clears strings, folder lists, provider caches and suffix lists so that each is rebuilt
     * lazily on the next lookup.
     */
    public void resetCachedResources(){
        if (stringsMap != null){
            stringsMap.clear();
            stringsMap = null;
        }

        possiblePathLists.clear();
        mImageProvider.reset();
        mXmlSceneProvider.reset();
        mCssProvider.reset();

        possibleFileSuffixListByExtensionHash.clear();
    }

    /**
     * Refreshes the configuration before delegating, so the CSS provider resolves paths for the
     * current locale and orientation.
     */
    @Override
    public Collection<Qualifier> getCss(Context context, String cssPath) {
        if (null == context || TextUtils.isEmpty(cssPath)){
            return null;
        }

        updateConfig(context);
        return mCssProvider.getCss(context, cssPath);
    }

    /**
     * Returns the first matching candidate as an open stream, which the caller must close. Returns
     * null when no candidate exists in either the skin folder or the assets.
     */
    @Override
    public InputStream getFile(Context context, String fileName) {
        if (null == context || TextUtils.isEmpty(fileName)){
            return null;
        }

        updateConfig(context);
        FileLoadingResult result =  getFileInputStream(context, fileName);

        if (result == null){
            return null;
        }
        return result.inputStream;
    }

    /**
     * Order matters: ".9.png" is checked before ".png" so a nine-patch name keeps its full
     * extension.
     */
    private static final List<String> supportedExtensions = Arrays.asList(ninePngExtension, pngExtension, xmlExtension, cssExtension, jsonExtension, ttfExtension);
    /**
     * Returns the extension with its leading dot. A known extension is matched first; otherwise
     * the Files helper's result gets a dot added, and a name without an extension gives an empty
     * string.
     */
    private static String getFileExtension(String fileName) {
        for (String extension : supportedExtensions){
            if (fileName.endsWith(extension)){
                return extension;
            }
        }

        String extension = Files.getFileExtension(fileName);
        if (TextUtils.isEmpty(extension)){
            return "";
        }

        return '.' + extension;
    }

    private FileLoadingResult getFileInputStream(Context context, String fileName) {
        ArrayList<FileInfo> possibleFiles = getPossibleFiles(context, fileName, null);
        return loadFile(context, possibleFiles);
    }

    /**
     * Skin files take priority: the unzipped folder is searched first, and the assets only when
     * nothing there opens.
     */
    private FileLoadingResult loadFile(Context context, ArrayList<FileInfo> fileVariants){
        FileLoadingResult result = null;

        // First check in the unzipped folder
        if(hasSkinFolderPath()){
            result = loadFile(context, fileVariants, false);

            if(result != null){
                return result;
            }
        }

        // Then in assets folder ( Default )
        return loadFile(context, fileVariants, true);
    }

    /**
     * Walks the candidates in order and returns the first that opens, so the most specific match
     * of locale, device, orientation and scale wins. The result records the path, its scale
     * density and which source it came from.
     */
    private FileLoadingResult loadFile(Context context, ArrayList<FileInfo> fileVariants, boolean fromAssetsFolder) {

        if (fileVariants == null){
            return null;
        }

        InputStream inputStream = null;

        for (FileInfo fileInfo : fileVariants){
            if(fromAssetsFolder){
                inputStream = getFileFromAssets(context, fileInfo.value);
            }else{
                inputStream = getFileFromUnzippedFolder(context, fileInfo.value);
            }

            if (inputStream != null){
                return new FileLoadingResult(inputStream, fileInfo.value, fileInfo.density, fromAssetsFolder);
            }
        }
        return null;
    }

    private ArrayList<FileInfo> getPossibleFiles(Context context, String fileName, String pathSuffix) {
        if (TextUtils.isEmpty(fileName)){
            return null;
        }

        String extension = getFileExtension(fileName);

        if (!TextUtils.isEmpty(fileName)){
            fileName = fileName.substring(0, fileName.length() - extension.length());
        }

        ArrayList<String> possiblePathList = getPossiblePathList(context, pathSuffix);
        ArrayList<SuffixInfo> possibleFileSuffixList = getPossibleFileSuffixList(context, extension);

        ArrayList<FileInfo> possibleFiles = new ArrayList<>(possiblePathList.size() * possibleFileSuffixList.size());

        for (String filePath : possiblePathList) {

            // filePath + fileName
            String filePathPrefix = new StringBuilder(filePath.length() + fileName.length()).append(filePath).append(fileName).toString();

            for (SuffixInfo possibleFileSuffix : possibleFileSuffixList) {

                // filePath + fileName + suffix + extension
                String path = new StringBuilder(filePathPrefix).append(possibleFileSuffix.value).append(extension).toString();
                possibleFiles.add(new FileInfo(possibleFileSuffix.density, path));
            }
        }
        return possibleFiles;
    }

    /**
     * Suffixes with an orientation come before those without, each group in scale order. A
     * non-image extension gets one scale with an empty value, so it yields only "_portrait" or
     * "_landscape", then "". The result is cached per extension until the next reset.
     */
    private ArrayList<SuffixInfo> getPossibleFileSuffixList(Context context, String extension) {
        ArrayList<SuffixInfo> out = possibleFileSuffixListByExtensionHash.get(extension);
        if (out != null) {
            return out;
        }

        out = new ArrayList<>();
        String orientationStr = getOrientationStr(orientation);
        List<ScaleInfo> possibleScaleList = getPossibleScaleList(context, extension);

        // This is reached only for non-images: getPossibleScaleList returns a fresh empty list for
        // them, while the image list always has at least one entry.
        if (possibleScaleList.size() == 0){
            possibleScaleList.add(createScale(1));
        }

        addSuffix(out, possibleScaleList, orientationStr);
        addSuffix(out, possibleScaleList, "");

        possibleFileSuffixListByExtensionHash.put(extension, out);
        return out;
    }

    private static void addSuffix(List<SuffixInfo> suffixList, List<ScaleInfo> possibleScaleList, String orientationStr) {
        for (ScaleInfo scale : possibleScaleList) {
            suffixList.add(new SuffixInfo(scale.density, orientationStr + scale.value));
        }
    }

    private static List<ScaleInfo> getPossibleScaleList(Context context, String extension) {
        List<ScaleInfo> possibleScaleList;
        if (isImage(extension)) {
            possibleScaleList = getPossibleScaleList(context);
        } else {
            possibleScaleList = new ArrayList<>();
        }
        return possibleScaleList;
    }

    /**
     * Any orientation other than landscape, including undefined or the initial -1, maps to the
     * portrait suffix.
     */
    private static String getOrientationStr(int orientation) {
        String orientationStr;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            orientationStr = orientationIndentificatorDelimiter + landscape;
        } else {
            orientationStr = orientationIndentificatorDelimiter + portrait;
        }
        return orientationStr;
    }

    private static boolean isImage(String extension) {
        return pngExtension.equals(extension) || ninePngExtension.equals(extension);
    }

    private static ArrayList<ScaleInfo> getPossibleScaleList(Context context) {
        if (possibleScaleList != null) {
            return possibleScaleList;
        }

        int density = Float.valueOf(getDeviceDensity(context)).intValue();
        if (density < 1) {
            density = 1;
        }

        if (density > IMAGE_SCALE_MAX_VALUE) {
            density = IMAGE_SCALE_MAX_VALUE;
        }

        possibleScaleList = new ArrayList<>();

        for (int i = density; i <= IMAGE_SCALE_MAX_VALUE; i++) {
            possibleScaleList.add(createScale(i));
        }
        for (int i = density - 1; i > 0; i--) {
            possibleScaleList.add(createScale(i));
        }
        return possibleScaleList;
    }

    private static float getDeviceDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    private static ScaleInfo createScale(int density) {
        String value = density < 2 ? "" : String.format(Locale.US, IMAGE_SCALE_PATTERN, density);
        return new ScaleInfo(density, value);
    }

    /**
     * A missing asset throws IOException, which here just means that the next candidate should be
     * tried.
     */
    private static InputStream getFileFromAssets(Context context, String path) {
        try {
            return context.getAssets().open(path);
        } catch (IOException e) {
            //ok
        }
        return null;
    }

    /**
     * Builds the file path by prefixing the skin folder; call it only when hasSkinFolderPath is
     * true.
     */
    private InputStream getFileFromUnzippedFolder(Context context, String path) {
        File f = new File(unzippedSkinFolderPath + path);

        if(f.exists()){
            try {
                return new FileInputStream(f);
            } catch (FileNotFoundException e) {
                RaveLog.e(TAG, "File Not Found in downloaded bundle" + e.getMessage());
            }
        }
        return null;
    }

    // Unzipped bundle path
    private void initUnzippedSkinFolderPath(Context context){
        // Bundle path
        if (unzippedSkinFolderPath == null) {
            // The path is resolved before the lookup that asked for it, so that lookup already
            // reads the skin folder.
            String defaultPath = Constants.getSkinDefaultDirectoryPath(context);
            // Once set, the path is kept across configuration changes; a null default directory
            // leaves it unset, so lookups use the assets alone.
            if(defaultPath != null) {
                unzippedSkinFolderPath = defaultPath + File.separator;
            }
        }
    }

    private boolean hasSkinFolderPath(){
        return unzippedSkinFolderPath != null;
    }

    @Override
    public Bitmap getImage(Context context, String fileName) {
        if (null == context || TextUtils.isEmpty(fileName)){
            return null;
        }

        updateConfig(context);

        return mImageProvider.getImage(context, fileName);
    }

    /**
     * Decodes a bitmap from the first matching file and closes the stream even when decoding
     * throws. Unlike getImage it does not call updateConfig, so it uses the configuration last
     * stored.
     */
    public Bitmap loadImage(Context context, String fileName) {
        if (null == context || TextUtils.isEmpty(fileName)){
            return null;
        }

        FileLoadingResult result =  getFileInputStream(context, fileName);

        if (result == null || result.inputStream == null){
            return null;
        }

        try {
            return BitmapFactory.decodeStream(result.inputStream);
        } finally {
            closeQuietly(result.inputStream);
        }
    }

    /**
     * Joins language and country in a folder name, as in en_us.
     */
    private static final String LOCALE_COUNTRY_CODE_SEPARATOR = "_";

    /////////////////////////////////////////////////// INTERNAL FILE SYSTEM STRUCTURE ////////////////////////////////////////////////////
    private static final class ScaleInfo {
        private final int density;
        private final String value;

        private ScaleInfo(int density, String value) {
            this.density = density;
            this.value = value;
        }
    }
    private static final class SuffixInfo {
        /**
         * The full suffix after the base name, orientation plus scale (e.g. "_landscape@2x"),
         * together with the scale it implies.
         */
        private final int density;
        private final String value;

        private SuffixInfo(int density, String value) {
            this.density = density;
            this.value = value;
        }
    }
    private static final class FileInfo {
        /**
         * A candidate path relative to the skin or assets root, with the scale of its suffix.
         */
        private final int density;
        private final String value;

        private FileInfo(int density, String value) {
            this.density = density;
            this.value = value;
        }

        @Override
        public String toString() {
            return "FileInfo{" +
                    "value='" + value + '\'' +
                    '}';
        }
    }

    /**
     * The outcome of a successful lookup: the open stream, which the receiver must close, plus the
     * matched path, its scale and its source.
     */
    private static final class FileLoadingResult {

        private FileLoadingResult(InputStream inputStream, String fileName, int density, boolean fromAssetsFolder) {
            this.inputStream = inputStream;
            this.density = density;
            this.fileName = fileName;
            this.isFromAssets = fromAssetsFolder;
        }

        private final InputStream inputStream;
        private final int density;
        private final String fileName;
        private final boolean isFromAssets;
    }

    //// STRINGS LOCALIZATION:
    private HashMap<CharSequence, String> stringsMap;

    /**
     * Returns the localized text for the key, or the key itself when no strings file defines it.
     * The map is loaded once per configuration and dropped on reset.
     */
    @Override
    public CharSequence getString(Context context, CharSequence string) {
        if (null == context || TextUtils.isEmpty(string)){
            return string;
        }

        updateConfig(context);
        if (stringsMap == null) {
            loadStringsMap(context);
        }
        String result = stringsMap.get(string);
        return result == null ? string : result;
    }

    /**
     * Capitalizes the first letter and each letter after a space or hyphen, so "open sans-bold"
     * becomes "Open Sans-Bold". It then looks in the Fonts folders of the skin and then of the
     * assets. Loading errors are logged, and the default face in the requested style is used
     * instead, so a failed lookup still yields a typeface.
     */
    @Override
    public Typeface getFont(Context context, String fontName, int style) {
        if (null == context || TextUtils.isEmpty(fontName)){
            return null;
        }

        char[] capitalizedFontName = fontName.toCharArray();
        for (int i = 0; i < capitalizedFontName.length; i++) {
            if (i == 0 || capitalizedFontName[i - 1] == ' ' || capitalizedFontName[i - 1] == '-') {
                capitalizedFontName[i] = Character.toUpperCase(capitalizedFontName[i]);
            }
        }
        fontName = new String(capitalizedFontName);
        updateConfig(context);
        Typeface baseFont = null;
        try {
            String fileName = findResourceInSkin(context, fontName, ttfExtension, FONTS_DIR);
            if (fileName != null) {
                try {
                    baseFont = Typeface.createFromFile(fileName);
                } catch (RuntimeException e) {
                    RaveLog.e(TAG, e.getMessage(), e);
                }
            }
            if (baseFont == null) {
                fileName = findResourceInAssets(context, fontName, ttfExtension, FONTS_DIR);
                if (fileName != null) {
                    baseFont = Typeface.createFromAsset(context.getAssets(), fileName);
                }
            }
        } catch (RuntimeException e) {
            RaveLog.e(TAG, e.getMessage(), e);
        }
        if (baseFont == null) {
            baseFont = Typeface.create((Typeface) null, style);
        } else {
            baseFont = Typeface.create(baseFont, style);
        }

        return baseFont;
    }

    /**
     * Passing the fonts folder as the path suffix puts the candidates under each locale's Fonts
     * folder. Returns an absolute path for Typeface.createFromFile, or null when there is no skin
     * folder.
     */
    private String findResourceInSkin(Context context, String baseFileName, String extension, String subDir) {
        List<FileInfo> possibles = getPossibleFiles(context, baseFileName, subDir);

        if (hasSkinFolderPath()) {
            for (FileInfo f : possibles) {
                File file = new File(unzippedSkinFolderPath + f.value + extension);
                if (file.exists()) {
                    return file.getAbsolutePath();
                }
            }
        }

        return null;
    }

    /**
     * Probes each candidate by opening and closing it and returns the first relative asset path
     * that opens.
     */
    private String findResourceInAssets(Context context, String baseFileName, String extension, String subDir) {
        List<FileInfo> possibles = getPossibleFiles(context, baseFileName, subDir);

        for (FileInfo f : possibles) {
            try {
                InputStream iStream = context.getAssets().open(f.value + extension);
                iStream.close();
                return f.value + extension;
            } catch (IOException e) {
                //ok
            }
        }
        return null;
    }

    @Override
    public XMLSceneViewBuilder getXmlScene(Context context, String fileName) {
        if (null == context || TextUtils.isEmpty(fileName)){
            return null;
        }

        updateConfig(context);
        return mXmlSceneProvider.getXmlScene(context, fileName);
    }

    /**
     * Merges every strings file found instead of taking only the first. Candidates are read from
     * least to most specific, so more specific keys overwrite general ones. Assets are read before
     * the skin folder, so skin values override asset values. Example: if default sets a title to
     * "Play" and en sets it to "Start", the map ends with "Start".
     */
    private void loadStringsMap(Context context) {
        stringsMap = new HashMap<>();
        List<FileInfo> stringFiles = getPossibleFiles(context, stringsFileName, null);

        InputStream is = null;
        for (int i = stringFiles.size() - 1; i >= 0; i--) {
            is = getFileFromAssets(context, stringFiles.get(i).value);
            if (is != null) {
                parseStringsJSON(readStreamToString(is));
            }
        }

        for (int i = stringFiles.size() - 1; i >= 0; i--) {
            is = null;
            if (hasSkinFolderPath()) {
                is = getFileFromUnzippedFolder(context, stringFiles.get(i).value);
            }

            if (is != null) {
                parseStringsJSON(readStreamToString(is));
            }
        }
    }

    /**
     * Copies only string values; numbers, objects and arrays are skipped. A malformed file is
     * logged and contributes nothing.
     */
    private void parseStringsJSON(String jsonString) {
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            Iterator<?> iterator = jsonObject.keys();
            while (iterator.hasNext()) {
                Object key = iterator.next();
                if (key instanceof String) {
                    Object value = jsonObject.get((String) key);
                    if (value instanceof String) {
                        stringsMap.put((String) key, (String) value);
                    }
                }
            }
        } catch (JSONException e) {
            RaveLog.e(TAG, e.getMessage(), e);
        }
    }

    /**
     * Joins lines without separators, which JSON parsing tolerates. It always closes the stream
     * and returns whatever was read before an error.
     */
    private static String readStreamToString(InputStream is) {
        InputStreamReader inputStreamReader = new InputStreamReader(is);
        BufferedReader reader = new BufferedReader(inputStreamReader);
        StringBuilder stringBuilder = new StringBuilder();
        String line;
        try {
            while ((line = reader.readLine()) != null) {
                stringBuilder.append(line);
            }
        } catch (IOException e) {
            RaveLog.e(TAG, e.getMessage(), e);
        } finally {
            closeQuietly(is);
        }
        return stringBuilder.toString();
    }

    /**
     * Close failures are ignored because the data has already been read or decoded.
     */
    private static void closeQuietly(InputStream is) {
        try {
            is.close();
        } catch (IOException e) {
            //ok
        }
    }

}
