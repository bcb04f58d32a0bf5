/*
 * Captures Map<String, String> as a runtime type for header parsing.
 */
package app.webbridge;

import com.google.gson.reflect.TypeToken;

import java.util.Map;

public final class MapTypeToken extends TypeToken<Map<String, ? extends String>> {}
