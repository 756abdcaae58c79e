package net.belrevo.qualitytouch;

/**
 * Generierte Konstanten für die aktuelle Build-Konfiguration.
 *
 * <ul>
 *   <li>{@link #SERVER_BASE_URL} — Backend-Endpunkt.
 *   <li>{@link #VERSION_NAME} / {@link #VERSION_CODE} — Build-Identifikation.
 *   <li>{@link #DEBUG} — false in release.
 * </ul>
 */
public final class BuildConfig {
  public static final boolean DEBUG          = false;
  public static final String  BUILD_TYPE     = "release";
  public static final String  APPLICATION_ID = "net.example.qualitytouch";
  public static final String  SERVER_BASE_URL = "https://api.qualitytouch.example";
  public static final int     VERSION_CODE   = 1;
  public static final String  VERSION_NAME   = "0.1.0";
}
