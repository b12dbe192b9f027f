/*
 * Keeps the reader's display settings and app preferences in memory and mirrors them in a private
 * SharedPreferences file named by FILENAME. The one-argument constructor loads stored values over
 * the field defaults through readSetting. The reset constructor instead picks defaults by screen
 * width and writes every setting key. Each setter updates its field and commits that one key at
 * once, so memory and file stay in step as long as writes go through setters. setNightOn and
 * setNightOff swap the background and colors, keeping the day values under separate keys, and
 * IsOnNightMode detects the night background.
 */
package com.zalvalia.entities;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.zalvalia.R;

/**
 * Several fields are public and can be assigned directly; such assignments are not written to the
 * file, so a later readSetting replaces them with the stored value.
 */
public class ReadSettingEntity {


    /**
     * Both constructors open the file under this name, so every instance in the process reads and
     * writes the same stored settings.
     */
    public static String FILENAME = "iReadSetting";
    Context mContext;
    /**
     * Must be opened before readSetting or any setter runs, which is why each constructor assigns
     * it before anything else touches the file.
     */
    SharedPreferences settings;
    // 字体大小
    public int fontSize = 42;
    // 字体颜色
    public int textColor = Color.rgb(58, 53, 41);
    // 书籍内容左右边距
    public int marginWidth = 38;// 左右与边缘的距离
    /**
     * Defaults for narrower screens; the reset constructor raises these, together with font size
     * and line spacing, on displays wider than 1000 pixels.
     */
    public int marginTop = 80;
    public int marginBottom = 80;
    public int topInfoMarginTop = 30;
    // 行间距
    public int verticalSpacing = 15;
    // 背景
    public int backgroudImage = R.drawable.reading_bg_4;
    // 提示字体大小
    private int infoFontSize = 20;
    // 提示字体颜色
    public int infoTextColor = Color.rgb(58, 53, 41);

    /**
     * The default of -1 is written unchanged by the reset constructor, and readSetting uses the
     * field's current value as its fallback.
     */
    private int brightness = -1;
    private int emptyLineHeight = 20;
    /**
     * changePage, screenOffTime, autoPlayTime, autoCheckNewVersion, autoDownLoadCount and
     * batteryDisplay are ints in memory but are stored as strings; readSetting parses them back
     * with Integer.parseInt.
     */
    private int changePage = 3;
    private int shelf_sort = 0;
    /**
     * These Boolean fields are boxed; a setter given null fails when putBoolean unboxes it, and in
     * that case the field is already null.
     */
    private Boolean showfullscreen = true;
    private Boolean disableLight = true;
    private Boolean continueread = false;
    private int screenOffTime = -1;
    private int shelfDisplay = 1;
    private Boolean volumekey = true;
    private int autoPlayTime = 25;
    private int autoCheckNewVersion = 1;
    private int autoDownLoadCount = 2;
    public int batteryDisplay = 0;
    private String fontType = "default";
    public static int NIGHT_BRIGHTNESS = 1;


    /**
     * A key that is absent from the file leaves its field at the default declared above.
     */
    public ReadSettingEntity(Context context) {
        mContext = context;
        settings = mContext.getSharedPreferences(FILENAME, Context.MODE_PRIVATE);
        readSetting();
    }

    // 按屏幕宽度选定默认值并写回全部设置
    public ReadSettingEntity(Context context, boolean reset) {


        mContext = context;

        // Screen width in pixels selects one of two default layouts. For example, a 1080-wide
        // display gets fontSize 52, verticalSpacing 26 and margins 50/120/120, while a 720-wide
        // display keeps 42, 15 and 38/80/80.
        DisplayMetrics outMetrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) mContext
                .getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(outMetrics);

        // The test is strict, so a display exactly 1000 pixels wide keeps the smaller defaults.
        if (outMetrics.widthPixels > 1000) {
            fontSize = 52;
            verticalSpacing = 26;
            marginWidth = 50;
            topInfoMarginTop = 50;
            marginTop = 120;
            marginBottom = 120;
        }

        // Stored values are not read here, so anything saved earlier is replaced by these defaults
        // when the editor commits.
        settings = mContext.getSharedPreferences(FILENAME, Context.MODE_PRIVATE);

        // A single editor collects every key so that one commit writes them all together.
        SharedPreferences.Editor editor = settings.edit();

        editor.putInt("backgroudimage", backgroudImage);
        editor.putInt("verticalSpacing", verticalSpacing);
        editor.putInt("fontSize", fontSize);
        editor.putInt("textColor", textColor);
        editor.putInt("infoTextColor", infoTextColor);
        editor.putInt("infoFontSize", infoFontSize);
        editor.putInt("marginWidth", marginWidth);
        editor.putInt("marginTop", marginTop);
        editor.putInt("topInfoMarginTop", topInfoMarginTop);
        editor.putInt("marginBottom", marginBottom);
        editor.putInt("brightness", brightness);
        editor.putString("fontType", fontType);
        // These six values go in as strings to match the getString and parseInt pairs in
        // readSetting and the string-writing setters; storing one with putInt would make getString
        // throw ClassCastException on the next load.
        editor.putString("changePage", Integer.toString(changePage));
        editor.putString("autoDownLoadCount", Integer.toString(autoDownLoadCount));
        editor.putString("autoCheckNewVersion", Integer.toString(autoCheckNewVersion));
        editor.putString("autoPlayTime", Integer.toString(autoPlayTime));
        editor.putBoolean("volumekey", volumekey);
        editor.putString("screenOffTime", Integer.toString(screenOffTime));
        editor.putBoolean("disableLight", disableLight);
        editor.putBoolean("showfullscreen", showfullscreen);
        editor.putBoolean("continueread", continueread);
        editor.putInt("shelf_sort", shelf_sort);
        editor.putInt("shelfDisplay", shelfDisplay);
        editor.putInt("emptyLineHeight", emptyLineHeight);
        editor.putString("batteryDisplay", Integer.toString(batteryDisplay));
        // commit writes synchronously, blocking the calling thread until the file is written.
        editor.commit();

    }

    /**
     * Replaces each field with its stored value, using the field's current value as the fallback
     * when a key is missing. Each key must keep the type its getter expects.
     */
    public void readSetting() {
        backgroudImage = settings.getInt("backgroudimage", backgroudImage);
        fontSize = settings.getInt("fontSize", fontSize);
        textColor = settings.getInt("textColor", textColor);
        marginWidth = settings.getInt("marginWidth", marginWidth);
        marginTop = settings.getInt("marginTop", marginTop);
        topInfoMarginTop = settings.getInt("topInfoMarginTop", topInfoMarginTop);
        marginBottom = settings.getInt("marginBottom", marginBottom);
        verticalSpacing = settings.getInt("verticalSpacing", verticalSpacing);
        infoFontSize = settings.getInt("infoFontSize", infoFontSize);
        infoTextColor = settings.getInt("infoTextColor", infoTextColor);
        // A stored string that is not a decimal integer makes Integer.parseInt throw
        // NumberFormatException, and the fields after that line are not loaded.
        autoPlayTime = Integer.parseInt(settings.getString("autoPlayTime", Integer.toString(autoPlayTime)));
        // getBrightness returns the field itself, so this works like the plain getInt lines around
        // it.
        brightness = settings.getInt("brightness", getBrightness());
        emptyLineHeight = settings.getInt("emptyLineHeight", emptyLineHeight);
        shelf_sort = settings.getInt("shelf_sort", shelf_sort);
        shelfDisplay = settings.getInt("shelfDisplay", shelfDisplay);

        disableLight = settings.getBoolean("disableLight", disableLight);
        continueread = settings.getBoolean("continueread", continueread);
        showfullscreen = settings.getBoolean("showfullscreen", showfullscreen);

        fontType = settings.getString("fontType", fontType);
        changePage = Integer.parseInt(settings.getString("changePage", Integer.toString(changePage)));
        batteryDisplay = Integer.parseInt(settings.getString("batteryDisplay", Integer.toString(batteryDisplay)));
        autoCheckNewVersion = Integer.parseInt(settings.getString("autoCheckNewVersion", Integer.toString(autoCheckNewVersion)));
        // Unlike the other loads, this line and the volumekey line go through setters, so every
        // readSetting also commits these two values back to the file.
        setAutoDownLoadCount(Integer.parseInt(settings.getString("autoDownLoadCount", Integer.toString(getAutoDownLoadCount()))));
        screenOffTime = Integer.parseInt(settings.getString("screenOffTime", Integer.toString(screenOffTime)));
        setVolumekey(settings.getBoolean("volumekey", getVolumekey()));
    }

    /**
     * Copies the day background, text color and brightness to keys ending in 1 before any change.
     * This order is needed because the setters below overwrite the fields being saved. A second
     * call while night mode is on stores the night values under those keys.
     */
    public void setNightOn(){
        SharedPreferences.Editor editor = settings.edit();

        editor.putInt("backgroudImage1", backgroudImage);
        editor.putInt("textColor1", textColor);
        editor.putInt("brightness1", brightness);
        editor.commit();

        // R.color.read_bg also serves as the marker that IsOnNightMode compares against.
        setBackgroudImage( R.color.read_bg);
        setTextColor(0xD04C4C4C);
        setInfoTextColor(0xD04C4C4C);
    }
    /**
     * Reads back what setNightOn saved. If those keys were never written, the current fields are
     * the fallback and the night colors stay in place.
     */
    public void setNightOff(){
        setBackgroudImage(settings.getInt("backgroudImage1", backgroudImage));
        setTextColor(settings.getInt("textColor1", textColor));
        setInfoTextColor(settings.getInt("textColor1", textColor));
    }
    public int getVerticalSpacing() {
        return verticalSpacing;
    }

    /**
     * Like every setter in this class, it sets the field and commits its key right away, so the
     * value survives a restart without a separate save call.
     */
    public void setVerticalSpacing(int m_VerticalSpacing) {
        this.verticalSpacing = m_VerticalSpacing;

        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("verticalSpacing", verticalSpacing);
        editor.commit();
    }

    public int getBackgroudImage() {
        return backgroudImage;
    }

    /**
     * Writes the key "backgroudimage" with a lower-case i, the key readSetting reads; the night
     * backup uses the separate key "backgroudImage1".
     */
    public void setBackgroudImage(int backgroudImage) {
        this.backgroudImage = backgroudImage;

        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("backgroudimage", backgroudImage);
        editor.commit();
    }

    public int getFontSize() {
        return fontSize;
    }

    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("fontSize", fontSize);
        editor.commit();
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("textColor", textColor);
        editor.commit();
    }

    public int getMarginWidth() {
        return marginWidth;
    }

    public void setMarginWidth(int marginWidth) {
        this.marginWidth = marginWidth;
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("marginWidth", marginWidth);
        editor.commit();
    }

    public int getMarginTop() {
        return marginTop;
    }

    public void setMarginTop(int marginTop) {
        this.marginTop = marginTop;
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("marginTop", marginTop);
        editor.commit();
    }

    public int getMarginBottom() {
        return marginBottom;
    }

    public void setMarginBottom(int marginBottom) {
        this.marginBottom = marginBottom;
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("marginBottom", marginBottom);
        editor.commit();
    }

    public int getInfoFontSize() {
        return infoFontSize;
    }

    public int getTopInfoMarginTop() {
        return topInfoMarginTop;
    }

    public void setInfoFontSize(int infoFontSize) {
        this.infoFontSize = infoFontSize;
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("infoFontSize", infoFontSize);
        editor.commit();
    }

    public int getInfoTextColor() {
        return infoTextColor;
    }

    public void setInfoTextColor(int infoTextColor) {
        this.infoTextColor = infoTextColor;
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("infoTextColor", infoTextColor);
        editor.commit();
    }

    public int getBrightness() {
        return brightness;
    }

    /**
     * Brightness is stored as an int, unlike screenOffTime and the other string-stored numbers.
     */
    public void setBrightness(int brightness) {
        this.brightness = brightness;
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("brightness", brightness);
        editor.commit();
    }

    /**
     * The result is derived from the font size by a right shift that halves it: fontSize 42 gives
     * 21, and 52 gives 26.
     */
    public int getEmptyLineHeight() {
        return fontSize >> 1;
    }

    public void setEmptyLineHeight(int emptyLineHeight) {
        this.emptyLineHeight = emptyLineHeight;
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("emptyLineHeight", emptyLineHeight);
        editor.commit();
    }

    public int getChangePage() {
        return changePage;
    }

    /**
     * Stored as a string so that readSetting's parseInt can read it back.
     */
    public void setChangePage(int changePage) {
        this.changePage = changePage;
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("changePage", Integer.toString(changePage));
        editor.commit();
    }

    public int getShelfSort() {
        return shelf_sort;
    }

    public void setShelfSort(int shelf_sort) {
        this.shelf_sort = shelf_sort;
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("shelf_sort", shelf_sort);
        editor.commit();
    }

    public Boolean getDisableLight() {
        return disableLight;
    }

    /**
     * Passing null fails when putBoolean unboxes it, after the field has already been set to null.
     */
    public void setDisableLight(Boolean disableLight) {
        this.disableLight = disableLight;
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("disableLight", disableLight);
        editor.commit();
    }

    public Boolean getContinueread() {
        return continueread;
    }

    public void setContinueread(Boolean continueread) {
        this.continueread = continueread;
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("continueread", continueread);
        editor.commit();
    }

    public int getScreenOffTime() {
        return screenOffTime;
    }

    /**
     * Stored as a string; the default of -1 round-trips as "-1" through Integer.toString and
     * parseInt.
     */
    public void setScreenOffTime(int screenOffTime) {
        this.screenOffTime = screenOffTime;
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("screenOffTime", Integer.toString(screenOffTime));
        editor.commit();
    }

    public int getShelfDisplay() {
        return shelfDisplay;
    }

    public void setShelfDisplay(int shelfDisplay) {
        this.shelfDisplay = shelfDisplay;
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("shelfDisplay", shelfDisplay);
        editor.commit();
    }

    public Boolean getVolumekey() {
        return volumekey;
    }

    /**
     * readSetting calls this setter too, so every load writes the loaded value back to the file.
     */
    public void setVolumekey(Boolean volumekey) {
        this.volumekey = volumekey;

        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("volumekey", volumekey);
        editor.commit();
    }

    public int getAutoPlayTime() {
        return autoPlayTime;
    }

    public void setAutoPlayTime(int autoPlayTime) {
        this.autoPlayTime = autoPlayTime;
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("autoPlayTime", Integer.toString(autoPlayTime));
        editor.commit();
    }

    public int getAutoCheckNewVersion() {
        return autoCheckNewVersion;
    }

    public void setAutoCheckNewVersion(int autoCheckNewVersion) {
        this.autoCheckNewVersion = autoCheckNewVersion;
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("autoCheckNewVersion", Integer.toString(autoCheckNewVersion));
        editor.commit();
    }

    public int getAutoDownLoadCount() {
        return autoDownLoadCount;
    }

    /**
     * Also called from readSetting, so every load commits this value again as a string.
     */
    public void setAutoDownLoadCount(int autoDownLoadCount) {
        this.autoDownLoadCount = autoDownLoadCount;
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("autoDownLoadCount", Integer.toString(autoDownLoadCount));
        editor.commit();
    }

    public String getFontType() {
        return fontType;
    }

    public void setFontType(String fontType) {
        this.fontType = fontType;
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("fontType", fontType);
        editor.commit();
    }

    public Boolean getShowfullscreen() {
        return showfullscreen;
    }

    public void setShowfullscreen(Boolean showfullscreen) {
        this.showfullscreen = showfullscreen;
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("showfullscreen", showfullscreen);
        editor.commit();
    }

    public int getBatteryDisplay() {

        return batteryDisplay;
    }
    /**
     * Returns true only while the background id equals R.color.read_bg. setNightOn sets that id,
     * but any other call that sets the same id also reads as night mode.
     */
    public boolean IsOnNightMode()
    {
        return getBackgroudImage()== R.color.read_bg;
    }

    /**
     * Stored as a string, matching the reset constructor and the parseInt in readSetting.
     */
    public void setBatteryDisplay(int batteryDisplay) {
        this.batteryDisplay = batteryDisplay;
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("batteryDisplay", Integer.toString(batteryDisplay));
        editor.commit();
    }
}
