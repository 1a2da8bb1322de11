/*
 * Holds one mixin description read from metadata JSON: eight string fields and two int fields set
 * at construction, plus params, returnType and isStatic, which are mutable and left unset by the
 * constructor. parseMetadata turns the JSON text into entries with a small scanner built on
 * extractJsonString and extractJsonInt rather than a JSON library.
 */
package dev.elide.lang.minecraft;

import java.util.ArrayList;
import java.util.List;

public final class MixinEntry {

  public final String type;
  public final String target;
  public final String method;
  public final String at;
  public final String atTarget;
  public final String lang;
  public final String script;
  public final String export;
  public final int index;
  public final int ordinal;

  // Resolved signature (filled in by SignatureResolver at build time)
  public String[] params;     // JVM type descriptors of mixin params
  public String returnType;   // JVM return type descriptor
  public boolean isStatic;

  public MixinEntry(String type, String target, String method, String at, String atTarget,
      String lang, String script, String export, int index, int ordinal) {
    this.type = type;
    this.target = target;
    this.method = method;
    this.at = at;
    this.atTarget = atTarget;
    this.lang = lang;
    this.script = script;
    this.export = export;
    this.index = index;
    this.ordinal = ordinal;
  }

  @Override
  public String toString() {
    return "MixinEntry{"
        + "type=" + type
        + ", target=" + target
        + ", method=" + method
        + ", at=" + at
        + ", lang=" + lang
        + ", export=" + export
        + "}";
  }

  public static List<MixinEntry> parseMetadata(String json) {
    List<MixinEntry> entries = new ArrayList<>();
    if (json == null || json.isBlank()) return entries;

    int pos = 0;
    // Each object is taken as the text from a '{' to the next '}', and scanning resumes after that
    // brace, so objects are read in document order.
    while (pos < json.length()) {
      int braceStart = json.indexOf('{', pos);
      if (braceStart < 0) break;
      int braceEnd = json.indexOf('}', braceStart);
      if (braceEnd < 0) break;

      String objectStr = json.substring(braceStart + 1, braceEnd);
      pos = braceEnd + 1;

      String type = extractJsonString(objectStr, "type");
      String target = extractJsonString(objectStr, "target");
      String method = extractJsonString(objectStr, "method");
      String at = extractJsonString(objectStr, "at");
      String atTarget = extractJsonString(objectStr, "atTarget");
      String lang = extractJsonString(objectStr, "lang");
      String script = extractJsonString(objectStr, "script");
      String export = extractJsonString(objectStr, "export");
      int index = extractJsonInt(objectStr, "index", -1);
      int ordinal = extractJsonInt(objectStr, "ordinal", -1);

      // An object missing type, target, lang, script or export is skipped without notice; method,
      // at and atTarget may stay null.
      if (type != null && target != null && lang != null && script != null && export != null) {
        entries.add(new MixinEntry(type, target, method, at, atTarget, lang, script, export, index, ordinal));
      }
    }

    return entries;
  }

  private static int extractJsonInt(String json, String key, int defaultVal) {
    // The needle includes both quotes, so looking up "at" does not stop at the key "atTarget".
    String needle = "\"" + key + "\"";
    int keyStart = json.indexOf(needle);
    if (keyStart < 0) return defaultVal;
    int colon = json.indexOf(':', keyStart + needle.length());
    if (colon < 0) return defaultVal;
    int valStart = colon + 1;
    while (valStart < json.length() && json.charAt(valStart) == ' ') valStart++;
    int valEnd = valStart;
    while (valEnd < json.length() && (Character.isDigit(json.charAt(valEnd)) || json.charAt(valEnd) == '-')) valEnd++;
    // A quoted number, as in "index": "2", starts with a quote, reads no digits and returns
    // defaultVal (-1 for index and ordinal); "index": 2 returns 2.
    if (valEnd == valStart) return defaultVal;
    try {
      return Integer.parseInt(json.substring(valStart, valEnd));
    } catch (NumberFormatException e) {
      return defaultVal;
    }
  }

  private static String extractJsonString(String json, String key) {
    String needle = "\"" + key + "\"";
    int keyStart = json.indexOf(needle);
    if (keyStart < 0) return null;
    int colon = json.indexOf(':', keyStart + needle.length());
    if (colon < 0) return null;
    // The value is the text between the first two quotes after the colon; escape sequences are not
    // interpreted.
    int valStart = json.indexOf('"', colon + 1);
    if (valStart < 0) return null;
    int valEnd = json.indexOf('"', valStart + 1);
    if (valEnd < 0) return null;
    return json.substring(valStart + 1, valEnd);
  }
}
