/*
 * Picks a font for each named place in the UI. Four fonts are loaded from the app's assets into
 * static fields once, when the class is first initialized. Each instance then builds its own map
 * from every TextPlace value to one of those fonts, and getTypeface(TextPlace) is a plain lookup
 * in that map. The loads go through FestivalApp.getAppContext(), so that call must return a usable
 * context the first time the class is used.
 */
package nl.galnolio.android.core.utils;

import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

import nl.galnolio.android.core.FestivalApp;

public class TypefaceHelper {

  /**
   * Names every place a font is chosen for. A new value needs a matching put in the constructor,
   * or getTypeface returns null for it.
   */
  public enum TextPlace {
    TABBAR_ITEM,
    ACTION_BAR_TITLE,
    CUSTOM_MENU_ITEM,
    FILTER_CLEAR_BUTTON,
    FILTER_TAP_HINT,
    FILTER_ITEM_REGULAR,
    FILTER_ITEM_BOLD,
    PULL_TO_REFRESH_TITLE,
    TIMETABLE_PORTRAIT_HEADER,
    TIMETABLE_PORTRAIT_HEADER_STAGE,
    TIMETABLE_PORTRAIT_LIST_ITEM_TITLE,
    TIMETABLE_PORTRAIT_LIST_ITEM_TIME,
    TIMETABLE_PORTRAIT_LIST_ITEM_PLAY_NOW,
    TIMETABLE_LANDSCAPE_PLAY_NOW_LABEL,
    TIMETABLE_LANDSCAPE_CUSTOM_MENU_ITEM,
    TIMETABLE_LANDSCAPE_TIME_RULER_DAY_OF_WEEK,
    TIMETABLE_LANDSCAPE_TIME_RULER_HOUR_LABEL,
    TIMETABLE_LANDSCAPE_TIME_RULER_LABEL,
    TIMETABLE_LANDSCAPE_STAGE_HEADER,
    TIMETABLE_LANDSCAPE_PERFORMANCE_ITEM_ARTIST,
    TIMETABLE_LANDSCAPE_PERFORMANCE_ITEM_TIME,
    TIMETABLE_LANDSCAPE_PERFORMANCE_ITEM_RSVP,
    ARTIST_LIST_HEADER,
    ARTIST_LIST_NAME,
    ARTIST_LIST_STAGE,
    ARTIST_LIST_DATE,
    ARTIST_DETAILS_NAME,
    ARTIST_DETAILS_HEADER,
    ARTIST_DETAILS_BUTTON,
    ARTIST_DETAILS_RSVP_ITEM,
    ARTIST_DETAILS_PERFORMANCE_ITEM,
    ARTIST_DETAILS_RECOMMENDED_ARTIST_ITEM,
    ARTIST_DETAILS_FRIEND_CATEGORY_HEADER,
    ARTIST_DETAILS_FACEBOOK_TIP,
    ARTIST_DETAILS_TOTAL_COUNT,
    PHOTO_BUTTON,
    PHOTO_SHARE_BUTTON,
    PHOTO_HEADER,
    PHOTO_UPLOAD_TEXT,
    FULL_BIO_NAME,
    FULL_BIO_INFO,
    SOCIAL_BUTTON_TITLE,
    SETTINGS_ITEM_TITLE,
    FESTIVAL_INFO_ITEM_TITLE,
    FOODS_DRINKS_ITEM_TITLE,
    NEWS_ITEM_TITLE,
    NEWS_ITEM_TIME,
    NEWS_DETAILS_TITLE,
    NEWS_DETAILS_DATE,
    NEWS_DETAILS_TEXT,
    NEWS_DETAILS_SHARE,
    GALLERY_DETAILS_HEADER,
    GALLERY_DETAILS_SHARE_HEADER,
    GALLERY_DETAILS_SHARE_TEXT,
    PROMO_SPLASH_TITLE,
    PROMO_SPLASH_SHARE_MSG,
    PROMO_SHARE_BUTTON
  }

  /**
   * Filled once by the constructor; nothing else writes to it.
   */
  private Map<TextPlace, Typeface> fontsByPlace;

  /**
   * Static finals are set in order during class initialization, before any constructor runs, so
   * the map can use them. An exception from any of these loads fails the initialization of the
   * whole class.
   */
  public static final Typeface displayFont = getTypeface("fonts/Dumento-Rounded.otf");
  public static final Typeface boldFont = getTypeface("fonts/BreeBold.otf");
  public static final Typeface lightFont = getTypeface("fonts/BreeLight.otf");
  public static final Typeface regularFont = getTypeface("fonts/BreeRegular.otf");

  /**
   * Each instance builds a fresh map of 57 entries, one for each enum value, but shares the four
   * static fonts.
   */
  public TypefaceHelper() {
    fontsByPlace = new HashMap<TextPlace, Typeface>();

    // Each place maps to one font.
    fontsByPlace.put(TextPlace.TABBAR_ITEM, displayFont);
    fontsByPlace.put(TextPlace.ACTION_BAR_TITLE, displayFont);
    fontsByPlace.put(TextPlace.CUSTOM_MENU_ITEM, boldFont);
    fontsByPlace.put(TextPlace.FILTER_TAP_HINT, boldFont);
    fontsByPlace.put(TextPlace.FILTER_CLEAR_BUTTON, boldFont);
    // The filter rows pair by name: the regular item gets the regular face and the bold item gets
    // the bold one.
    fontsByPlace.put(TextPlace.FILTER_ITEM_REGULAR, regularFont);
    fontsByPlace.put(TextPlace.FILTER_ITEM_BOLD, boldFont);
    fontsByPlace.put(TextPlace.PULL_TO_REFRESH_TITLE, displayFont);
    // Portrait timetable: the headers and the play-now marker use regular, and the list titles and
    // times use light.
    fontsByPlace.put(TextPlace.TIMETABLE_PORTRAIT_HEADER, regularFont);
    fontsByPlace.put(TextPlace.TIMETABLE_PORTRAIT_HEADER_STAGE, regularFont);
    fontsByPlace.put(TextPlace.TIMETABLE_PORTRAIT_LIST_ITEM_TITLE, lightFont);
    fontsByPlace.put(TextPlace.TIMETABLE_PORTRAIT_LIST_ITEM_TIME, lightFont);
    fontsByPlace.put(TextPlace.TIMETABLE_PORTRAIT_LIST_ITEM_PLAY_NOW, regularFont);
    // Landscape timetable: the play-now label, time ruler and menu item use regular, stage headers
    // use display, and performance items use light.
    fontsByPlace.put(TextPlace.TIMETABLE_LANDSCAPE_PLAY_NOW_LABEL, regularFont);
    fontsByPlace.put(TextPlace.TIMETABLE_LANDSCAPE_TIME_RULER_DAY_OF_WEEK, regularFont);
    fontsByPlace.put(TextPlace.TIMETABLE_LANDSCAPE_TIME_RULER_HOUR_LABEL, regularFont);
    fontsByPlace.put(TextPlace.TIMETABLE_LANDSCAPE_TIME_RULER_LABEL, regularFont);
    fontsByPlace.put(TextPlace.TIMETABLE_LANDSCAPE_STAGE_HEADER, displayFont);
    fontsByPlace.put(TextPlace.TIMETABLE_LANDSCAPE_CUSTOM_MENU_ITEM, regularFont);
    fontsByPlace.put(TextPlace.TIMETABLE_LANDSCAPE_PERFORMANCE_ITEM_ARTIST, lightFont);
    fontsByPlace.put(TextPlace.TIMETABLE_LANDSCAPE_PERFORMANCE_ITEM_TIME, lightFont);
    fontsByPlace.put(TextPlace.TIMETABLE_LANDSCAPE_PERFORMANCE_ITEM_RSVP, lightFont);
    // Artist screens mix all four faces. Names use regular in both the list and the details, while
    // the header is bold in the list but display in the details.
    fontsByPlace.put(TextPlace.ARTIST_LIST_HEADER, boldFont);
    fontsByPlace.put(TextPlace.ARTIST_LIST_NAME, regularFont);
    fontsByPlace.put(TextPlace.ARTIST_LIST_STAGE, boldFont);
    fontsByPlace.put(TextPlace.ARTIST_LIST_DATE, lightFont);
    fontsByPlace.put(TextPlace.ARTIST_DETAILS_NAME, regularFont);
    fontsByPlace.put(TextPlace.ARTIST_DETAILS_HEADER, displayFont);
    fontsByPlace.put(TextPlace.ARTIST_DETAILS_BUTTON, regularFont);
    fontsByPlace.put(TextPlace.ARTIST_DETAILS_RSVP_ITEM, displayFont);
    fontsByPlace.put(TextPlace.ARTIST_DETAILS_PERFORMANCE_ITEM, lightFont);
    fontsByPlace.put(TextPlace.ARTIST_DETAILS_RECOMMENDED_ARTIST_ITEM, regularFont);
    fontsByPlace.put(TextPlace.ARTIST_DETAILS_FRIEND_CATEGORY_HEADER, regularFont);
    fontsByPlace.put(TextPlace.ARTIST_DETAILS_FACEBOOK_TIP, lightFont);
    fontsByPlace.put(TextPlace.ARTIST_DETAILS_TOTAL_COUNT, lightFont);
    // Photo screens: the button uses regular, the share button and header use display, and the
    // upload text uses light.
    fontsByPlace.put(TextPlace.PHOTO_BUTTON, regularFont);
    fontsByPlace.put(TextPlace.PHOTO_SHARE_BUTTON, displayFont);
    fontsByPlace.put(TextPlace.PHOTO_HEADER, displayFont);
    fontsByPlace.put(TextPlace.PHOTO_UPLOAD_TEXT, lightFont);
    fontsByPlace.put(TextPlace.GALLERY_DETAILS_HEADER, regularFont);
    fontsByPlace.put(TextPlace.GALLERY_DETAILS_SHARE_HEADER, displayFont);
    fontsByPlace.put(TextPlace.GALLERY_DETAILS_SHARE_TEXT, lightFont);
    fontsByPlace.put(TextPlace.FULL_BIO_NAME, lightFont);
    fontsByPlace.put(TextPlace.FULL_BIO_INFO, lightFont);
    fontsByPlace.put(TextPlace.SOCIAL_BUTTON_TITLE, displayFont);
    fontsByPlace.put(TextPlace.SETTINGS_ITEM_TITLE, regularFont);
    fontsByPlace.put(TextPlace.FESTIVAL_INFO_ITEM_TITLE, regularFont);
    fontsByPlace.put(TextPlace.FOODS_DRINKS_ITEM_TITLE, regularFont);
    // News list rows are light. In the details only the title is regular, and share uses display.
    fontsByPlace.put(TextPlace.NEWS_ITEM_TITLE, lightFont);
    fontsByPlace.put(TextPlace.NEWS_ITEM_TIME, lightFont);
    fontsByPlace.put(TextPlace.NEWS_DETAILS_TITLE, regularFont);
    fontsByPlace.put(TextPlace.NEWS_DETAILS_DATE, lightFont);
    fontsByPlace.put(TextPlace.NEWS_DETAILS_TEXT, lightFont);
    fontsByPlace.put(TextPlace.NEWS_DETAILS_SHARE, displayFont);
    fontsByPlace.put(TextPlace.PROMO_SPLASH_TITLE, regularFont);
    fontsByPlace.put(TextPlace.PROMO_SPLASH_SHARE_MSG, regularFont);
    fontsByPlace.put(TextPlace.PROMO_SHARE_BUTTON, regularFont);
  }

  /**
   * Resolves an asset path against the application's AssetManager; within this class it runs only
   * for the four static fonts. A String argument selects this overload, and a TextPlace selects
   * the lookup below.
   */
  protected static Typeface getTypeface(String assetPath) {
    return Typeface.createFromAsset(FestivalApp.getAppContext().getAssets(), assetPath);
  }

  /**
   * The constructor puts every TextPlace value, so any non-null place gets one of the four fonts.
   * A null place returns null, because HashMap accepts a null key.
   */
  public Typeface getTypeface(TextPlace place) {
    return fontsByPlace.get(place);
  }

}
