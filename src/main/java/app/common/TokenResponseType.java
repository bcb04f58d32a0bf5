package app.common;

import com.ixmeto.library.entity.CommonResp;

import com.google.gson.reflect.TypeToken;

/**
 * Carries the CommonResp type for JSON parsing of the token reply.
 */
public final class TokenResponseType extends TypeToken<CommonResp> {
}
