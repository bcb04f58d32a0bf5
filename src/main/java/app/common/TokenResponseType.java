package app.common;

import com.ixmeto.library.entity.CommonResp;

import f.d.e.f0.TypeToken;

/**
 * Carries the CommonResp type for JSON parsing of the token reply.
 */
public final class TokenResponseType extends TypeToken<CommonResp> {
}
